/*
 * Adds nothing to HImageText and only passes context and attributes on to its constructor.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab button of BottomPanelLayout; same look and behaviour as HImageText.
 */
public class ImageText extends HImageText {

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
