/*
 * setAdapter wraps the given adapter in a BaseAdapter that forwards count, items, ids and
 * observers, and adjusts each row returned by the inner getView. Each setAdapter call creates its
 * own set of open positions. The wrapper and a data observer on the inner adapter share that set.
 */
package cn.com.tortalix.ecare.gzsrm.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.tortalix.ecare.gzsrm.activity.R;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows may hold a toggle view (R.id.expandable_toggle_button) and a content view
 * (R.id.expandable). A click on the toggle shows or hides that row's content. The open rows are
 * remembered by position and forgotten when the data changes.
 */
public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		final Set<Integer> open = new HashSet<Integer>();
		// Any change to the inner data clears the set, since saved positions may then point at
		// different items.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				open.clear();
			}
		});
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				View toggle = row.findViewById(R.id.expandable_toggle_button);
				final View target = row.findViewById(R.id.expandable);
				if (toggle != null && target != null) {
					// Visibility is set on every bind because recycled rows carry the previous
					// row's state. The listener is replaced for the same reason, so it captures
					// this position.
					target.setVisibility(open.contains(position) ? View.VISIBLE : View.GONE);
					toggle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// remove returns true only if the position was open, so one call both
							// tests and closes it.
							if (open.remove(position)) {
								target.setVisibility(View.GONE);
							} else {
								open.add(position);
								target.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				return row;
			}
		});
	}
}
