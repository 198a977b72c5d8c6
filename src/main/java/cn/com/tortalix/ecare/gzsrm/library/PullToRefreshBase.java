/*
 * The constructor adds three children in order: the header label, the view from
 * createRefreshableView, and the footer label; the wrapped view takes the spare height. Touch
 * handling watches only down and up to measure the drag, then always passes the event on, so the
 * wrapped view still scrolls normally. The mRefreshing flag is set by refresh and cleared only by
 * onRefreshComplete, and both labels and callbacks depend on it.
 */
package cn.com.tortalix.ecare.gzsrm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view. A drag down past a sixth of the height while the view shows its start,
 * or setRefreshing(), calls onPullDownToRefresh; a drag up while it shows its end calls
 * onPullUpToRefresh, as the mode allows. A refresh shows a line of text above (or below) the view
 * and runs until onRefreshComplete; no other refresh starts meanwhile.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeader, mFooter;
	private CharSequence mLastUpdated = "";
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = label("正在刷新...");
		// Called from this constructor, before a subclass's own field initialisers have run, so
		// implementations must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mFooter = label("正在加载...");
	}

	private TextView label(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		tv.setPadding(0, 10, 0, 10);
		tv.setVisibility(GONE);
		addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated = label == null ? "" : label;
		// The header always keeps its first line. A null label leaves only that line and an empty
		// second one.
		mHeader.setText("正在刷新...\n" + mLastUpdated);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/**
	 * Over-scrolling of the wrapped view: its edge effect is shown only when enabled.
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
	}

	public void setRefreshing() {
		refresh(true);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void refresh(boolean down) {
		// A second pull while one refresh is running is ignored until onRefreshComplete clears the
		// flag.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		(down ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener != null) {
			if (down) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			// With a height of 600 px the threshold is 100 px. Releasing 150 px below the press
			// point refreshes from the start if the mode and isReadyForPullStart allow.
			int min = getHeight() / 6;
			if (dy > min && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
				refresh(true);
			} else if (-dy > min && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
				refresh(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
