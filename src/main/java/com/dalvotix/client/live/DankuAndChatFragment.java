/*
 * Hosts a ViewPager whose first page is a ChatListTabFragment, and relays live-socket callbacks to
 * that page. onCreateView must run first to find the pager. onActivityCreated then installs an
 * adapter built on the child FragmentManager. Each forwarding callback logs the message, looks up
 * page 0 through getChatListFragment and passes the message to the page's matching method; when no
 * page is found, nothing happens and the message is not kept. onEventMainThread moves the pager to
 * position 0 or 1 without animation when a PageSwitchEvent arrives.
 */
package com.dalvotix.client.live;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.event.PageSwitchEvent;
import com.dalvotix.client.live.helper.FragmentUtils;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.socket.LiveSocketClient;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.ManagerMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.widget.CustomViewPager;

import java.util.ArrayList;

public class DankuAndChatFragment extends SingBaseWorkerTabFragment implements LiveSocketClient.LiveMessageListener {

    /**
     * Set in onCreateView, so onActivityCreated, the page lookup and the page-switch handler all
     * depend on the view having been created first.
     */
    private CustomViewPager viewPager;

    /**
     * Returns null when the activity is gone, page 0 has no fragment yet, or that fragment is
     * detached or of another type, so every caller must null-check. The lookup uses this fragment's
     * child FragmentManager because the adapter in onActivityCreated was built with that same
     * manager.
     */
    private ChatListTabFragment getChatListFragment() {
        ChatListTabFragment fragment = null;
        if (getActivity() != null) {
            Fragment f = FragmentUtils.findFragment(getChildFragmentManager(), viewPager, 0);
            if (f != null && !f.isDetached() && f instanceof ChatListTabFragment) {
                fragment = (ChatListTabFragment) f;
            }
        }
        return fragment;
    }

    @Override
    public void onConnected() {
        Logger.debug("DankuAndChatFragment", "连接成功");
        // The page is looked up on every callback rather than held in a field, so a re-created or
        // detached page is never used through a stale reference.
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onConnected();
        }
    }

    @Override
    public void onConnectError(int retryCount, String message) {
        // retryCount and message reach the page unchanged; this class keeps no retry state of its
        // own.
        Logger.debug("DankuAndChatFragment", "连接错误:" + retryCount + ":" + message);
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onConnectError(retryCount, message);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onReady() {
    }

    public void onRoomInfo(LiveRoomInfo info) {
        // Forwards room info to page 0 the same way as the socket callbacks; with no page present
        // the info is simply dropped.
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onRoomInfo(info);
        }
    }

    @Override
    public void onSpeakRestored(RestoreMsg restoreMsg) {
        Logger.debug("DankuAndChatFragment", "恢复发言:" + restoreMsg.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onRestore(restoreMsg);
        }
    }

    @Override
    public void onChatMessage(ChatMessage chatMessage) {
        // Each relay builds its log line with toString on the incoming message before the page
        // lookup, so a null message throws NullPointerException even when no page exists.
        Logger.debug("DankuAndChatFragment", "聊天:" + chatMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onChatMessage(chatMessage);
        }
    }

    @Override
    public void onEnterRoom(EnterRoomMessage enterRoomMessage) {
        Logger.debug("DankuAndChatFragment", "进入房间:" + enterRoomMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onEnterRoom(enterRoomMessage);
        }
    }

    @Override
    public void onFlowerSent(FlowerMessage flowerMessage) {
        Logger.debug("DankuAndChatFragment", "送花:" + flowerMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            // Callback and page method names differ here (onFlowerSent goes to onFlower,
            // onGiftReceived to onGift, and so on), so renaming either side means keeping this
            // mapping by hand.
            fragment.onFlower(flowerMessage);
        }
    }

    @Override
    public void onFlyScreen(FlyScreenMessage flyScreenMessage) {
        Logger.debug("DankuAndChatFragment", "飞屏:" + flyScreenMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onFlyScreen(flyScreenMessage);
        }
    }

    @Override
    public void onGiftReceived(GiftMessage giftMessage) {
        Logger.debug("DankuAndChatFragment", "送礼物:" + giftMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onGift(giftMessage);
        }
    }

    @Override
    public void onManagerPromoted(ManagerMessage managerMessage) {
        Logger.debug("DankuAndChatFragment", "提升为管理:" + managerMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onPromoteManager(managerMessage);
        }
    }

    @Override
    public void onManagerRevoked(ManagerMessage managerMessage) {
        Logger.debug("DankuAndChatFragment", "撤销管理:" + managerMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onRevokeManager(managerMessage);
        }
    }

    @Override
    public void onMuted(MuteMessage muteMessage) {
        Logger.debug("DankuAndChatFragment", "禁言:" + muteMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onMute(muteMessage);
        }
    }

    @Override
    public void onNotice(NoticeMessage noticeMessage) {
        Logger.debug("DankuAndChatFragment", "公告:" + noticeMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onNotice(noticeMessage);
        }
    }

    @Override
    public void onKickedOut(KickMsg kickMsg) {
        Logger.debug("DankuAndChatFragment", "踢出房间:" + kickMsg.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onKick(kickMsg);
        }
    }

    @Override
    public void onLiveStarted(LiveStartMessage liveStartMessage) {
        Logger.debug("DankuAndChatFragment", "开播:" + liveStartMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onLiveStart(liveStartMessage);
        }
    }

    @Override
    public void onLiveStopped(LiveStopMessage liveStopMessage) {
        Logger.debug("DankuAndChatFragment", "停播:" + liveStopMessage.toString());
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onLiveStop(liveStopMessage);
        }
    }

    @Override
    public void onErrorCode(LiveSocketClient.ErrorCode error, String message) {
        // The error is passed through as the LiveSocketClient.ErrorCode value itself, so the page
        // decides how each code is shown; a null error throws while the log line is built.
        Logger.debug("DankuAndChatFragment", "错误号:" + error.toString() + " 错误信息:" + message);
        ChatListTabFragment fragment = getChatListFragment();
        if (fragment != null) {
            fragment.onErrorCode(error, message);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only one tab is added, so getCount returns 1 and position 0 is the chat list that the
        // relays look up.
        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());
        adapter.addTab(ChatListTabFragment.class, ChatListTabFragment.createArguments());
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the first page with no scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is not given layout params from
        // container; the inflater and container passed to this method are not used.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_danku_chat, null);
        viewPager = (CustomViewPager) root.findViewById(R.id.pager);
        viewPager.setPagingEnabled(false);
        // Keeps up to two pages on each side of the shown one alive, so page 0 stays created and
        // keeps receiving socket messages while another page is on screen.
        viewPager.setOffscreenPageLimit(2);
        return root;
    }

    public void onEventMainThread(PageSwitchEvent event) {
        // Any position other than 0 or 1 is ignored.
        if (event.position == 1) {
            viewPager.setCurrentItem(1, false);
        } else if (event.position == 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Creates each page from a stored class name and arguments. FragmentPagerAdapter calls getItem
     * only when its FragmentManager has no fragment yet for that position, and afterwards
     * reattaches the existing one.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        static final class TabInfo {
            private final Class<?> fragmentClass;
            private final Bundle arguments;

            TabInfo(Class<?> _class, Bundle bundle) {
                fragmentClass = _class;
                arguments = bundle;
            }
        }

        /**
         * The order of addTab calls fixes each page's position index.
         */
        private final ArrayList<TabInfo> tabs = new ArrayList<>();
        private final Context context;

        public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        public void addTab(Class<?> _class, Bundle bundle) {
            tabs.add(new TabInfo(_class, bundle));
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tab = tabs.get(position);
            // Fragment.instantiate needs a public no-argument constructor on the class and
            // attaches the stored Bundle as the new fragment's arguments.
            return Fragment.instantiate(context, tab.fragmentClass.getName(), tab.arguments);
        }
    }

}
