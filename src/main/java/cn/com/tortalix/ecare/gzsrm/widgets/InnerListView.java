/*
 * Both features stay off until their setters run: with maxHeight at 0 it measures as a normal
 * ListView, and with no parent set it skips the touch handling.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * List inside a ScrollView: its height is capped by setMaxHeight, and while touched it keeps the
 * parent ScrollView from taking the scroll.
 */
public class InnerListView extends ListView {

	private ScrollView parentScrollView;
	private int maxHeight;

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			// AT_MOST lets a short list stay short while a long one stops at maxHeight; a 600 px
			// cap with rows totalling 300 px measures 300. The parent's height spec is ignored
			// here.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getAction();
			// Down and move events ask the ScrollView not to intercept, so it cannot take over a
			// drag inside the list. Up or cancel lifts the hold, so the next gesture starts with
			// normal interception.
			parentScrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
