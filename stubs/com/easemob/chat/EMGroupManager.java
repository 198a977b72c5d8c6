// Stand-in for the Easemob chat SDK's EMGroupManager: there are no groups without the chat server.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		// No groups are kept locally: nothing to load.
	}
}
