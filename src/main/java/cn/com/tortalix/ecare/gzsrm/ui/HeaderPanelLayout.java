/*
 * A header bar with a left button, a right button and a middle title. onFinishInflate finds the
 * three views by id, and the setters change the title or icons only when that view exists. Clicks
 * are not wired until initHeaderPanel is called. After that, each click sends 32, 64 or 128 to the
 * callback.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.activity.R;

public class HeaderPanelLayout extends RelativeLayout implements View.OnClickListener {

	private TextView mMiddleTv;
	private ImageButton mLeftBtn,mRightBtn;
	
	private HeaderPanelCallBackProtocal mCallBackProtocal;
	
	public void setCallBackProtocal(HeaderPanelCallBackProtocal callBackProtocal) {
		this.mCallBackProtocal = callBackProtocal;
	}

	public HeaderPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMiddleTv = (TextView) findViewById(R.id.middle_text);
		mRightBtn = (ImageButton) findViewById(R.id.right_btn);
		mLeftBtn = (ImageButton) findViewById(R.id.left_btn);
	}
	
	public void setText(String value) {
		if(mMiddleTv != null) {
			mMiddleTv.setText(value);
		}
	}
	
	public void setLeftImg(int resid) {
		if(mLeftBtn != null) {
			mLeftBtn.setImageResource(resid);
		}
	}
	public void setRightImg(int resid) {
		if(mRightBtn != null) {
			mRightBtn.setImageResource(resid);
		}
	}
	
	/**
	 * Must be called after inflation, because the view fields are null before onFinishInflate.
	 * Without this call the three views have no click listener and the callback never fires.
	 */
	public void initHeaderPanel() {
		if(mLeftBtn != null) {
			mLeftBtn.setOnClickListener(this);
		}
		if(mRightBtn != null) {
			mRightBtn.setOnClickListener(this);
		}
		if(mMiddleTv != null) {
			mMiddleTv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int index = -1;
		switch (v.getId()) {
		case R.id.left_btn:
			// The three codes are distinct powers of two. A callback tells the views apart by
			// comparing the index with 32, 64 and 128.
			index = 32;
			break;

		case R.id.right_btn:
			index = 64;
			break;
			
		case R.id.middle_text:
				index = 128;
				break;

		default:
			break;
		}
		if(mCallBackProtocal != null) {
			mCallBackProtocal.onClickCallBack(index);
		}
	}

	/**
	 * Receives 32, 64 or 128 for the view that was clicked.
	 */
	public interface HeaderPanelCallBackProtocal{
		public void onClickCallBack(int index);
	}
}
