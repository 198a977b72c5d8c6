/*
 * Plain View with only the inflation constructor; it draws nothing of its own and takes its size,
 * background and clicks from the layout.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Home-page tile; its look comes from the layout's background.
 */
public class MHomeButton extends View {

	public MHomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
