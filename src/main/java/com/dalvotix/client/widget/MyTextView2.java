/*
 * Text view built on CommentTextView that reads raw attributes into a private Paint at
 * construction and exposes pass-throughs to the inherited setText and append.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class MyTextView2 extends CommentTextView{
    private final String emptyText = "";
    private String text;
    private float textSize;
    private int textColor;
    private float paddingLeft;
    private float paddingRight;
    private float marginLeft;
    private float marginRight;
    private Paint paint ;

    /**
     * Without attributes the Paint keeps its defaults and text stays null.
     */
    public MyTextView2(Context context) {
        super(context);
        paint = new Paint();
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // Attributes are looked up by bare name with an empty namespace; getAttributeValue gives
        // null and the int readers give the stated default when nothing matches.
        text = attrs.getAttributeValue("","text");
        // Defaults: size 15 and blue colour; margins and paddings 0.
        textSize = attrs.getAttributeIntValue("","textSize", 15);
        textColor = attrs.getAttributeIntValue("","textColor", Color.BLUE);
        paddingLeft = attrs.getAttributeIntValue("","paddingLeft", 0);
        paddingRight = attrs.getAttributeIntValue("","paddingRight", 0);
        marginLeft = attrs.getAttributeIntValue("","marginLeft", 0);
        marginRight = attrs.getAttributeIntValue("","marginRight", 0);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);//如果不设置此项，绘制的文字会模糊，立体感不显示
    }

    public MyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        text = attrs.getAttributeValue("","text");
        textSize = attrs.getAttributeIntValue("","textSize", 15);
        // Same reads as the two-argument constructor, but the default colour here is white instead
        // of blue.
        textColor = attrs.getAttributeIntValue("","textColor", Color.WHITE);
        paddingLeft = attrs.getAttributeIntValue("","paddingLeft", 0);
        paddingRight = attrs.getAttributeIntValue("","paddingRight", 0);
        marginLeft = attrs.getAttributeIntValue("","marginLeft", 0);
        marginRight = attrs.getAttributeIntValue("","marginRight", 0);

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);//如果不设置此项，绘制的文字会模糊，立体感不显示
    }

    public void setTextSafe(CharSequence  buffer,String msg){
        super.setText(buffer);
    }

    public void appendText(CharSequence  buffer) {
        super.append(buffer);
    }
}
