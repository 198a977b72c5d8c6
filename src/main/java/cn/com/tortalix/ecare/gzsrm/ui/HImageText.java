/*
 * Vertical LinearLayout that builds its own ImageView and TextView in code; its look is driven
 * only by three calls, and there is no separate call to undo a selection.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab button: an icon over a caption. setText/setImage draw it unselected; setChecked then marks
 * it as the selected tab.
 */
public class HImageText extends LinearLayout {

	private static final int COLOR_NORMAL = Color.GRAY;
	private static final int COLOR_CHECKED = 0xFF1E88E5;

	private ImageView mImageView;
	private TextView mTextView;

	/**
	 * Children are added image first, so with VERTICAL orientation the icon sits above the
	 * caption; attrs only reach the superclass.
	 */
	public HImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		mTextView.setTextSize(12);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(COLOR_NORMAL);
		addView(mImageView);
		addView(mTextView);
	}

	public void setImage(int resId) {
		mImageView.setImageResource(resId);
		// Clearing the filter undoes a setChecked tint, so setImage together with setText returns
		// the tab to its unselected look.
		mImageView.clearColorFilter();
	}

	public void setText(String text) {
		mTextView.setText(text);
		mTextView.setTextColor(COLOR_NORMAL);
	}

	/**
	 * index is the tab's position in its panel; every tab uses the same highlight.
	 */
	public void setChecked(int index) {
		// Tints both caption and icon; a later setText resets only the caption colour.
		mTextView.setTextColor(COLOR_CHECKED);
		mImageView.setColorFilter(COLOR_CHECKED);
	}
}
