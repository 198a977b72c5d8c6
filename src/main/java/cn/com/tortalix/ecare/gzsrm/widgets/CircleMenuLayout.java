/*
 * Lays its children out as a ring inside a square. onMeasure makes the layout square and every
 * child exactly a quarter of its side, and onLayout spaces the children evenly round a circle.
 * setMenuItemIconsAndTexts rebuilds the children, each a vertical icon-and-caption cell whose
 * click goes to the listener with its index. Clicks that land on no child reach the layout's own
 * listener as a centre click.
 */
package cn.com.tortalix.ecare.gzsrm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Places one icon-and-caption item per menu entry on a circle, the first at the top, going
 * clockwise. A tap on an item reports its index; a tap elsewhere on the layout is a centre click.
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	/**
	 * Null until set; clicks made before then are ignored.
	 */
	private OnMenuItemClickListener mListener;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.itemCenterClick(v);
				}
			}
		});
	}

	/**
	 * Replaces all items. Arrays of different length give as many items as the shorter one.
	 */
	public void setMenuItemIconsAndTexts(int[] icons, String[] texts, boolean first) {
		removeAllViews();
		int n = Math.min(icons.length, texts.length);
		for (int i = 0; i < n; i++) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(icons[i]);
			TextView tv = new TextView(getContext());
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			item.addView(iv);
			item.addView(tv);
			final int pos = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The side is the width when the height is unbounded or zero, otherwise the smaller of the
		// two, so a 1080x720 bound gives 720.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0 ? w : Math.min(w, h);
		setMeasuredDimension(size, size);
		// Every child is forced to exactly size/4 square, whatever its icon's own size; 720 gives
		// 180 px cells.
		int childSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		int size = getMeasuredWidth();
		int item = size / 4;
		// Radius to the cell centres, (size - item)/2, keeps every cell inside the square: (720 -
		// 180)/2 = 270.
		double radius = (size - item) / 2.0;
		for (int i = 0; i < n; i++) {
			// Starting at -90° puts item 0 at the top. Because screen y grows downward, four items
			// sit at -90, 0, 90 and 180 degrees: top, right, bottom, left, going clockwise.
			double angle = Math.toRadians(360.0 * i / n - 90);
			// The cell's top-left corner is its point on the circle minus half a cell. For item 0
			// at size 720: left = 360 + 0 - 90 = 270, top = 360 - 270 - 90 = 0.
			int left = (int) (size / 2.0 + radius * Math.cos(angle) - item / 2.0);
			int top = (int) (size / 2.0 + radius * Math.sin(angle) - item / 2.0);
			getChildAt(i).layout(left, top, left + item, top + item);
		}
	}
}
