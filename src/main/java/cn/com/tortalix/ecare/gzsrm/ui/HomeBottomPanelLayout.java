/*
 * A four-tab bottom bar built from HImageText children. onFinishInflate gives each tab its own
 * NoDoubleClickListener. Each listener reapplies every tab's default text and icon, checks the
 * tapped tab with its position 0 to 3, stores that position in index and passes it to the
 * callback. Unlike BottomPanelLayout, all four ids must be present in the layout, because
 * onFinishInflate sets a listener on each one without a null check.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.widgets.NoDoubleClickListener;

public class HomeBottomPanelLayout extends LinearLayout  {

	private HImageText first_btn,second_btn,third_btn,four_btn;

	private BottomPanelCallBackProtocal mCallBackProtocal;

	public HomeBottomPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBackProtocal(BottomPanelCallBackProtocal callBackProtocal) {
		this.mCallBackProtocal = callBackProtocal;
	}

	public void initBottomPanel() {
		initItemBtn(first_btn, "首页", R.drawable.icon_home_s);
		initItemBtn(second_btn, "住院", R.drawable.icon_service);
		initItemBtn(third_btn, "个人", R.drawable.icon_personal);
		initItemBtn(four_btn, "消息", R.drawable.icon_messenger);
	}

	/**
	 * Skips a tab whose field is null, such as one cleared through its setter.
	 */
	private void initItemBtn(HImageText itv, String text, int resId) {
		if(itv != null) {
			itv.setText(text);
			itv.setImage(resId);
		}
	}

	/**
	 * Position 0 is the same value the first tab's listener reports.
	 */
	public void defaultChecked() {
		first_btn.setChecked(0);
	}
	/**
	 * Holds the position of the last tapped tab and is shared by all four listeners. It stays -1
	 * until the first tap.
	 */
	int index = -1;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		first_btn = (HImageText) findViewById(R.id.first_btn);
		second_btn = (HImageText) findViewById(R.id.second_btn);
		third_btn = (HImageText) findViewById(R.id.third_btn);
		four_btn = (HImageText) findViewById(R.id.four_btn);
		// The four listener blocks differ only in the tab and its position. A fifth tab would need
		// its own block with position 4.
		first_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Defaults go back on every tab before the tapped one is checked.
				initBottomPanel();
				index = 0;
				first_btn.setChecked(index);
				if(mCallBackProtocal != null) {
					mCallBackProtocal.onClickCallBack(index);
				}
			}
		});
		second_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				initBottomPanel();
				index = 1;
				second_btn.setChecked(index);
				if(mCallBackProtocal != null) {
					mCallBackProtocal.onClickCallBack(index);
				}
			}
		});
		third_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				initBottomPanel();
				index = 2;
				third_btn.setChecked(index);
				if(mCallBackProtocal != null) {
					mCallBackProtocal.onClickCallBack(index);
				}
			}
		});
		// The fourth tab reports position 3.
		four_btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				initBottomPanel();
				index = 3;
				four_btn.setChecked(index);
				if(mCallBackProtocal != null) {
					mCallBackProtocal.onClickCallBack(index);
				}
			}
		});
	}



	public HImageText getFirst_btn() {
		return first_btn;
	}

	public void setFirst_btn(HImageText first_btn) {
		this.first_btn = first_btn;
	}

	public HImageText getSecond_btn() {
		return second_btn;
	}

	public void setSecond_btn(HImageText second_btn) {
		this.second_btn = second_btn;
	}

	public HImageText getThird_btn() {
		return third_btn;
	}

	public void setThird_btn(HImageText third_btn) {
		this.third_btn = third_btn;
	}

	public HImageText getFour_btn() {
		return four_btn;
	}

	public void setFour_btn(HImageText four_btn) {
		this.four_btn = four_btn;
	}

	/**
	 * Receives the tapped tab's position, from 0 to 3.
	 */
	public interface BottomPanelCallBackProtocal{
		public void onClickCallBack(int index);
	}
}
