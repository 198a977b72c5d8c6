/*
 * Static helpers that build an AlertDialog or Toast on the given activity; View listeners are
 * adapted to dialog listeners so callers pass the same type everywhere.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Message dialogs and toasts.
 */
public class MessageUtils {

	/**
	 * Called when the user confirms a redirectToRecevier dialog.
	 */
	public interface CommonClickCallBack {
		void onCommonClickCallBack();
	}

	public static void showMsgDialog(Activity activity, String msg) {
		// A null listener on "确定" means the button only closes the dialog.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * A yes/no question; "取消" only closes the dialog.
	 */
	public static void showMsgDialogClick(Activity activity, String title, String msg, View.OnClickListener yes) {
		showMsgDialogClick(activity, title, msg, yes, null);
	}

	/**
	 * A yes/no question; each listener gets the button that was pressed.
	 */
	public static void showMsgDialogClick(Activity activity, String title, String msg, View.OnClickListener yes,
			View.OnClickListener no) {
		// AlertDialog dismisses itself after either button, so listeners run while the dialog is
		// closing.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", toDialogListener(yes)).setNegativeButton("取消", toDialogListener(no)).show();
	}

	public static void showMsgToastBottom(Activity activity, String msg) {
		// Shown with the short duration at the system's default position.
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows msg; pressing "确定" calls back (the dialog cannot be dismissed otherwise).
	 */
	public static void redirectToRecevier(Activity activity, String msg, final CommonClickCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// callBack must be non-null, or pressing the button throws.
						callBack.onCommonClickCallBack();
					}
				}).show();
	}

	private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
		// Returning null lets the builder treat the button as close-only.
		if (listener == null) {
			return null;
		}
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// getButton(which) maps the dialog constant to the real Button, which is what the
				// View listener receives.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}
}
