/*
 * Supplies a plain ListView and tells the base class when the list sits at either end.
 */
package cn.com.tortalix.ecare.gzsrm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// Ready only when the first item is shown and not scrolled partly off the top. An empty
		// list counts as ready.
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		// Ready when the last item is in view. An empty list has last position -1 and count minus
		// one is also -1, so it is ready too.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1;
	}
}
