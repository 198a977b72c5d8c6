/*
 * Dialog subclass that builds its own content in the constructor: a centred, padded column with
 * the default indeterminate spinner above a message line, on a window without a title. setMessage
 * only changes that text view, so it works both before and after show.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled dialog with a spinning progress bar and a message line under it.
 */
public class CustomProgressDialog extends Dialog {

	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.DKGRAY);
		layout.addView(new ProgressBar(context));
		layout.addView(tvMsg);
		setContentView(layout);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String strMessage) {
		tvMsg.setText(strMessage);
	}
}
