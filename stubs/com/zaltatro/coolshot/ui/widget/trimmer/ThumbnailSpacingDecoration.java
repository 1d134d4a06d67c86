// Stands in for the embedded video-trimmer library's strip decoration: the first and last thumbs get the edge as outer margin, so the strip scrolls within the range bar, and the margins are shaded with the given colour.
package com.zaltatro.coolshot.ui.widget.trimmer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int edge;
    private final int count;
    private final Paint paint = new Paint();

    public ThumbnailSpacingDecoration(int edge, int count, int color) {
        this.edge = edge;
        this.count = count;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = edge;
        }
        if (position == count - 1) {
            outRect.right = edge;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.drawRect(0, 0, edge, parent.getHeight(), paint);
        canvas.drawRect(parent.getWidth() - edge, 0, parent.getWidth(), parent.getHeight(), paint);
    }
}
