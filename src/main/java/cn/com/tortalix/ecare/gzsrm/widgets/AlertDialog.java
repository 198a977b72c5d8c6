/*
 * Builds a plain dialog in code. builder() stacks title, message and button text views in a padded
 * white panel and creates the Dialog; it must be called before any setter or show, which all use
 * the fields it fills. The button is a TextView, so it does nothing until setPositiveButton gives
 * it a handler. That handler always closes the dialog first and then runs the caller's listener if
 * one was given.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message and one button, all built in code.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title, txt_msg, btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// 16 dp in pixels, used for the panel padding, the message's top and bottom padding, and,
		// halved, above the button; at density 3.0 this is 48 px and 24 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		txt_title = new TextView(context);
		txt_title.setTextSize(18);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setGravity(Gravity.CENTER);
		txt_msg = new TextView(context);
		txt_msg.setTextColor(Color.DKGRAY);
		txt_msg.setPadding(0, pad, 0, pad);
		btn_pos = new TextView(context);
		btn_pos.setTextSize(16);
		btn_pos.setTextColor(0xFF037BFF);
		btn_pos.setGravity(Gravity.CENTER);
		btn_pos.setPadding(0, pad / 2, 0, 0);
		layout.addView(txt_title);
		layout.addView(txt_msg);
		layout.addView(btn_pos);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return this;
	}

	public void setTitle(String title) {
		txt_title.setText(title);
	}

	public void setMsg(String msg) {
		txt_msg.setText(msg);
	}

	public void setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		// A key listener that returns true for a key consumes it, so the dialog does not handle
		// that key itself, for example back.
		dialog.setOnKeyListener(listener);
	}

	public void show() {
		dialog.show();
	}
}
