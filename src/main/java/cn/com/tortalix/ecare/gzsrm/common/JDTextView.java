/*
 * Marquee scrolling runs only on a focused or selected view, so returning true here keeps it
 * running without real focus.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always counts as focused, so a marquee ellipsize keeps scrolling.
 */
public class JDTextView extends TextView {

	public JDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
