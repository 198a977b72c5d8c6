/*
 * A process-wide holder for one UserRecords object. The first getInstance call creates the
 * instance with its argument, and later calls return that same instance and ignore their argument,
 * so setUserRecords is how the data is replaced. init starts a thread that serializes the current
 * records to JSON, keeping null fields, and wraps the result as a "userrecords" name–value pair.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import cn.com.tortalix.ecare.gzsrm.model.UserRecords;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRecord{
	
	private UserRecords userRecords;
	
	private static UserRecord singleton = null;
	
	private  UserRecord(UserRecords userRecords){
		this.userRecords = userRecords;
	}
	
	public static UserRecord getInstance(UserRecords userRecords){
			// Once the instance exists, the argument of any later call has no effect.
			if(singleton==null){
				singleton = new UserRecord(userRecords);
			}
			
		return singleton;
	}
	
	/**
	 * Each call starts a new thread.
	 */
	public void init(){
		//初始化广播发送线程
		new Thread(new BroadCast()).start();
	}

	private void broadCast(){
		
		List<NameValuePair> ls = new ArrayList<NameValuePair>();
		
		// This runs on the background thread, so it reads whatever userRecords holds at that
		// moment, including a value set after init.
		String userinfo = JsonBuilder.getInstance().toJsonWithNull( userRecords);
		
		ls.add(new BasicNameValuePair("userrecords", userinfo));
	}
	
	
	
	private class BroadCast implements Runnable{
		public void run() {
			broadCast();
		}
	}

	public UserRecords getUserRecords() {
		return userRecords;
	}

	public void setUserRecords(UserRecords userRecords) {
		this.userRecords = userRecords;
	}

}
