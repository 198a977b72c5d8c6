/*
 * Serves as the common base for the four home tabs. A static factory maps a tab label to its
 * subclass, and protected fields hold list views, the shared row list and paging values for
 * subclasses. onConversationInit marks every message read in the chat conversation keyed by the
 * stored "yydm" preference.
 */
package cn.com.tortalix.ecare.gzsrm.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.com.tortalix.ecare.gzsrm.library.PullToRefreshListView;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Title: BaseFragment.java
 * @Description: 首页——基础Fragment
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "base";

    protected ListView mListView;
    protected PullToRefreshListView mPullRefreshListView;
    protected View rootView;
    /**
     * Paging offset and page size start at 0 and 20; nothing in this class changes them.
     */
    protected int start = 0;
    protected int limit = 20;
    protected List<Map<String, String>> listmain = new ArrayList<Map<String, String>>();
    /**
     * Assigned only when onConversationInit runs while the chat client is connected.
     */
    private EMConversation conversation;

    /**
     * 功能介绍 : 加载应用首页（4个tab）
     *
     * @param tag
     * @return
     */
    public static BaseFragment newInstanceHome(String tag) {
        BaseFragment fragment = null;

        // "首页" is tested on its own, and the else-if chain below cannot match it, so FirstFragment
        // is kept; any tag outside the four labels returns null.
        if (StringUtil.isEquals(tag, "首页")) {
            fragment = new FirstFragment();
        }
        if (StringUtil.isEquals(tag, "住院")) {
            fragment = new SecondFragment();
        } else if (StringUtil.isEquals(tag, "个人")) {
            fragment = new ThirdFragment();
        } else if (StringUtil.isEquals(tag, "消息")) {
            fragment = new FourFragment();
        }

        return fragment;
    }

    /**
     * 功能介绍：初始化环信会话
     */
    protected void onConversationInit() {
        // When the client is not connected, nothing happens and conversation keeps its previous
        // value.
        if (EMChatManager.getInstance().isConnected()) {
            conversation = EMChatManager.getInstance().getConversationByType(
                    PreferencesUtils.getString(getActivity(), "yydm", ""), EMConversation.EMConversationType.Chat);
            conversation.markAllMessagesAsRead();
        }
    }
}
