/*
 * The page count comes from the URL array when one is given, else from the local ids; start resets
 * all state, builds one dot per page and runs one download per URL. A Handler-posted tick advances
 * the selection, the selection listener repaints dots and caption, and the current mBitmaps array
 * marks which start call a late download belongs to.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.utils.IO;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Banner: shows the image URLs given to start (each downloaded in the background, the first local
 * image standing in until it arrives) or, with no URLs, the local images. A row of dots and a
 * caption follow the current page, and the page advances by itself every interval.
 */
public class MyPagerGalleryView extends Gallery {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private MyOnItemClickListener mListener;
	private String[] mUrls;
	private int[] mLocalIds = new int[0];
	/**
	 * One slot per URL, null until its image arrives; the whole array is null when start had no
	 * URLs.
	 */
	private Bitmap[] mBitmaps;
	private int mInterval = 3000;
	private LinearLayout mDots;
	private int mFocusedDot, mNormalDot;
	private TextView mCaption;
	private String[] mCaptions;
	/**
	 * Created with no Looper argument, so ticks run on the thread that built the view.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves; with 3 pages and page 2 selected, (2 + 1) % 3
			// wraps to page 0.
			if (getCount() > 1) {
				setSelection((getSelectedItemPosition() + 1) % getCount());
			}
			mHandler.postDelayed(this, mInterval);
		}
	};

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// URLs win when present: an empty URL array gives 0 pages even if local ids exist.
			return mUrls != null ? mUrls.length : mLocalIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Local mode shows the page's own id; URL mode shows the downloaded bitmap, else the
			// first local id as a placeholder, else an empty view.
			if (mUrls == null) {
				iv.setImageResource(mLocalIds[position]);
			} else if (mBitmaps[position] != null) {
				iv.setImageBitmap(mBitmaps[position]);
			} else if (mLocalIds.length > 0) {
				iv.setImageResource(mLocalIds[0]);
			}
			return iv;
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setUnselectedAlpha(1f);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	public void start(final Activity activity, String[] urls, int[] localIds, int interval, LinearLayout dots,
			int focusedDot, int normalDot, TextView caption, String[] captions) {
		// Stops any running tick first so it cannot advance the old adapter while the new data is
		// being set up.
		stopTimer();
		mUrls = urls;
		mLocalIds = localIds == null ? new int[0] : localIds;
		mInterval = interval;
		mDots = dots;
		mFocusedDot = focusedDot;
		mNormalDot = normalDot;
		mCaption = caption;
		mCaptions = captions == null ? new String[0] : captions;
		// The fresh array is both the field and a captured local, so each download can later check
		// whether its start call is still the current one.
		final Bitmap[] bitmaps = mBitmaps = urls == null ? null : new Bitmap[urls.length];
		setAdapter(mAdapter);
		mDots.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 0, 4, 0);
			mDots.addView(dot);
		}
		showPosition(0);
		for (int i = 0; urls != null && i < urls.length; i++) {
			final int index = i;
			final String url = urls[i];
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread; a failed download leaves the slot null, so the
					// placeholder stays.
					final Bitmap bitmap = download(url);
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Drops images of an older start call.
								if (bitmaps == mBitmaps) {
									bitmaps[index] = bitmap;
									mAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});
		}
		startTimer();
	}

	private void showPosition(int position) {
		// Dot i gets the focused image only when i equals position; with 3 pages and position 1,
		// dots read normal, focused, normal.
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? mFocusedDot : mNormalDot);
		}
		if (mCaption != null) {
			// Captions may be shorter than the page list; with 2 captions, page 2 shows an empty
			// string.
			mCaption.setText(position < mCaptions.length ? mCaptions[position] : "");
		}
	}

	/** Fetches and decodes an image (blocking); null when it fails. */
	public static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			Bitmap bitmap = IO.readBitmap(conn.getInputStream());
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public void startTimer() {
		// Removing first keeps repeated calls from stacking several ticks.
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, mInterval);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTick);
	}
}
