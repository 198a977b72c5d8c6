// Stand-in for android-viewbadger's BadgeView: a small rounded label drawn over a target view. The target is
// wrapped in a FrameLayout (at its place in its parent) that also holds the badge.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public static final int POSITION_CENTER = Gravity.CENTER;

	/**
	 * This stub sets no background or text colour until setBadgeBackgroundColor is called, while
	 * the library's badge starts red with white text.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(2 * pad, pad, 2 * pad, pad);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			parent.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
	}

	public void setBadgePosition(int position) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = position;
			requestLayout();
		}
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		background.setColor(color);
		setBackgroundDrawable(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
