/*
 * Lists InviteInfo entries by real name, with an invite button on each row. Tapping the button
 * records a stat. When type is 2, it then opens WeiboShareActivity with the person's real name
 * after a network check and a name check. Any other type opens an SMS composer addressed to the
 * entry's getThirdId() value, with fixed invitation text. Only an SMS hand-off that starts without
 * error posts InviteRewardEvent(4) on the default EventBus. Each holder keeps its last bound entry
 * in invite, and its click listener reads that field at tap time.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.WeiboShareActivity;
import com.dalvotix.client.find.FriendsRelationship.entity.InviteInfo;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class InviteFriendsAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<InviteInfo> invites;
    private int type;


    public InviteFriendsAdapter(Context context, ArrayList<InviteInfo> invites,int type ) {
        this.invites = invites;
        this.context = context;
        this.type = type;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row is inflated against the parent but not attached, so its XML layout params
            // apply.
            return new InviteFriendsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invite_friends, parent, false));


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InviteFriendsViewHolder) ((InviteFriendsViewHolder) holder).bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (invites != null)
            return invites.size();
        else
            return 0;
    }

    public class InviteFriendsViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView,inviteButton;

        private InviteInfo invite;

        public InviteFriendsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            inviteButton = (TextView) itemView.findViewById(R.id.invite);
        }

        public void bind(final int position) {

            if (position >= 0 && position < invites.size()) {
                invite = invites.get(position);
                // A null entry sets invite to null and leaves the previous name and tag in place;
                // the early return in onClick then makes the button do nothing.
                if (invite != null) {
                    nameView.setText(invite.getRealname());
                    inviteButton.setTag(invite);
                }
                // The listener is set for every in-range position, even for a null entry.
                inviteButton.setOnClickListener(inviteClickListener);
            }

        }




        /**
         * Reads invite and the adapter's type at tap time rather than capturing them at bind.
         */
        private View.OnClickListener inviteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (invite == null) {
                    return;
                }
                if (2 == type) {
                    // The stat is recorded before openWeiboShare's checks, so it counts even when
                    // the share stops for lack of network or an empty name.
                    AddConcernStats.addConcernWeiboFriendsInvitation();
                    openWeiboShare(invite.getRealname());

                } else {

                    AddConcernStats.addConcernMailListFriendsInvitation();
                    // 发短信的操作
                    Uri uri = Uri.parse("smsto:" + invite.getThirdId());
                    // ACTION_SENDTO with an smsto: URI is handled by SMS apps, and the sms_body
                    // extra pre-fills the message.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    sendIntent.putExtra("sms_body", "你好,我邀请你使用5sing音乐，让你享受不一样的音乐~马上体验:http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvotix.client");
                    try {
                        context.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        return;
                    }
                    // Reached only after startActivity returned normally.
                    EventBus.getDefault().post(new InviteRewardEvent(4));
                }

            }

        };

    }

    /**
     * Checks run in order. No network shows the no-network toast, and an empty or null name shows
     * a name toast; each returns early. Only then is WeiboShareActivity started with the name
     * under the "name" extra.
     */
    private void openWeiboShare(String name) {
        // 打开微博去分享.
        if (!ToolUtils.checkNetwork(context)) {
            ToolUtils.showToast(context, context.getString(R.string.err_no_net));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToolUtils.showToast(context, "名字不能为空!");
            return;
        }
        Intent weiboShareIntent = new Intent(context, WeiboShareActivity.class);
        weiboShareIntent.putExtra("name", name);
        context.startActivity(weiboShareIntent);

    }


}
