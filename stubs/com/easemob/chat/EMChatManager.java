// Stand-in for the Easemob chat SDK's EMChatManager: logs in locally (no chat server) and keeps conversations in memory.
package com.easemob.chat;

import java.util.Hashtable;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private String user;
	private String nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Any password passes and onSuccess runs at once on the caller's thread in this stub; Easemob
	 * checks the login with its chat server and answers asynchronously.
	 */
	public void login(String user, String password, EMCallBack callback) {
		this.user = user;
		callback.onSuccess();
	}

	public void logout() {
		user = null;
		conversations.clear();
	}

	public boolean isConnected() {
		return user != null;
	}

	public void loadAllConversations() {
		// Conversations live only in memory: nothing to load.
	}

	public boolean updateCurrentUserNick(String nick) {
		this.nick = nick;
		return true;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(type);
			conversations.put(username, conversation);
		}
		return conversation;
	}
}
