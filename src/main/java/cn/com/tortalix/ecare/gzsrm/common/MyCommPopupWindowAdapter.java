/*
 * A BaseAdapter over a Node list owned by the caller. Each row is a bare TextView showing
 * Node.getText, and the position doubles as the item id.
 */
package cn.com.tortalix.ecare.gzsrm.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.model.Node;

import java.util.List;

/**
 * Rows of the pop-up list: one line of text per Node.
 */
public class MyCommPopupWindowAdapter extends BaseAdapter {

	private Context context;
	private List<Node> list;

	public MyCommPopupWindowAdapter(Context context, List<Node> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 12 dp in pixels: on a density 2.0 screen the padding is 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextSize(16);
		tv.setText(list.get(position).getText());
		return tv;
	}
}
