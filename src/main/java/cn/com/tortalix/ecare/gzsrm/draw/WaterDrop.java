/*
 * All styling happens once, in the constructor, so the badge needs no drawable resources.
 */
package cn.com.tortalix.ecare.gzsrm.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread-count badge: white text on a red oval.
 */
public class WaterDrop extends TextView {

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable drop = new GradientDrawable();
		drop.setShape(GradientDrawable.OVAL);
		drop.setColor(Color.RED);
		setBackgroundDrawable(drop);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// Sizes convert dp to pixels. An 18 dp minimum width and an equal minimum height make
		// short counts a circle; longer text stretches it into an oval.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (18 * context.getResources().getDisplayMetrics().density));
		setMinHeight(getMinWidth());
	}
}
