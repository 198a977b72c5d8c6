// Stand-in for the Easemob demo app's UserDao: keeps the contact list in memory instead of SQLite.
package com.easemob.chatuidemo.db;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

public class UserDao {
	private static List<User> contacts = new ArrayList<User>();

	public UserDao(Context context) {
	}

	public void saveContactList(List<User> users) {
		contacts = new ArrayList<User>(users);
	}
}
