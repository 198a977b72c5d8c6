/*
 * Broadcast receiver whose onReceive only compares the incoming intent's action string with a
 * fixed name.
 */
package cn.com.tortalix.ecare.gzsrm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarmreceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		intent.getAction().equals("arui.alarm.action");
	}

}
