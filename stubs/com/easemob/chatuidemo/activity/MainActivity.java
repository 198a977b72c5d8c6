// Stand-in for the Easemob demo app's chat MainActivity: a plain screen saying the chat is not included.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("聊天功能（环信替身）：本版本不含聊天界面");
		setContentView(text);
	}
}
