// Stand-in for the Easemob demo app's HXSDKHelper: login state and logout over the stand-in EMChatManager.
package com.easemob.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class HXSDKHelper {
	private static HXSDKHelper instance = new HXSDKHelper();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public void notifyForRecevingEvents() {
		// No chat server sends events: nothing to start.
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isConnected();
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
