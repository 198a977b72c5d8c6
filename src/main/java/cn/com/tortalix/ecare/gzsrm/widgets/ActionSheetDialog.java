/*
 * Builds a bottom-anchored sheet entirely in code. builder() creates the vertical container, a
 * hidden title row and the Dialog, and must run before any other method, since they all use those
 * fields. Each addSheetItem appends a row whose click closes the sheet and reports the number
 * fixed when it was added; show() appends the cancel row last, so it sits below every item.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet: an optional title, one row per added item, then a 取消 row. Tapping an item closes
 * the sheet and reports the item's 1-based number.
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue, Red
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout content;
	private TextView txt_title;
	/**
	 * Numbers items from 1 and is never reset, so each item keeps its number for the life of this
	 * instance.
	 */
	private int count = 0;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The title row is added first so it stays at the top even if setTitle is called after
		// items are added; while GONE it takes no space.
		txt_title = row("", Color.GRAY);
		txt_title.setVisibility(View.GONE);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width, with the height wrapping the rows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView row(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		// 14 dp converted to pixels and used on all four sides; at density 2.0 this is 28 px.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		content.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Captured now, so the first item added reports 1 and the third reports 3, whatever order
		// they are tapped in.
		final int which = ++count;
		row(strItem, color == SheetItemColor.Red ? 0xFFFD4A2E : 0xFF037BFF).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sheet closes even when listener is null.
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(which);
						}
					}
				});
		return this;
	}

	public void show() {
		// Added at show time so it follows all items; it only closes the sheet and reports no
		// number.
		row("取消", Color.BLACK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
