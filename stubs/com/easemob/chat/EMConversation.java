// Stand-in for the Easemob chat SDK's EMConversation: a local conversation holding only its unread count.
package com.easemob.chat;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private EMConversationType type;
	private int unreadMsgCount;

	EMConversation(EMConversationType type) {
		this.type = type;
	}

	public EMConversationType getType() {
		return type;
	}

	/**
	 * Always 0 in this stub; Easemob counts the conversation's unread messages.
	 */
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}
}
