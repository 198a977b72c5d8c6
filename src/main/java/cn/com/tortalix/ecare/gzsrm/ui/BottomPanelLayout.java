/*
 * A three-tab bottom bar built from ImageText children. After inflation it finds the three tabs by
 * id and registers itself as click listener on every direct child. A click reapplies each tab's
 * default text and icon, marks the clicked tab checked and passes its position to the callback: 0,
 * 1 or 2, or -1 for a child with another id. initBottomPanel and defaultChecked depend on the tab
 * fields, which stay null until onFinishInflate has run.
 */
package cn.com.tortalix.ecare.gzsrm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.tortalix.ecare.gzsrm.activity.R;

public class BottomPanelLayout extends LinearLayout implements View.OnClickListener {

	private ImageText bussiness_btn, person_btn, message_btn;
	
	private BottomPanelCallBackProtocal mCallBackProtocal;
	
	public void setCallBackProtocal(BottomPanelCallBackProtocal callBackProtocal) {
		this.mCallBackProtocal = callBackProtocal;
	}

	public BottomPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initBottomPanel() {
		initItemBtn(bussiness_btn, "服务", R.drawable.icon_service);
		initItemBtn(person_btn, "个人", R.drawable.icon_personal);
		initItemBtn(message_btn, "消息", R.drawable.icon_messenger);
	}
	
	/**
	 * The null check lets the layout leave out any tab; a tab that findViewById did not find is
	 * skipped.
	 */
	private void initItemBtn(ImageText itv, String text, int resId) {
		if(itv != null) {
			itv.setText(text);
			itv.setImage(resId);
		}
	}
	
	public void defaultChecked() {
		// Needs onFinishInflate to have found bussiness_btn. The argument 0 is the same position
		// onClick uses for this tab.
		bussiness_btn.setChecked(0);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bussiness_btn = (ImageText) findViewById(R.id.bussiness_btn);
		person_btn = (ImageText) findViewById(R.id.person_btn);
		message_btn = (ImageText) findViewById(R.id.message_btn);
		initClickEvent();
	}
	
	private void initClickEvent() {
		int n = this.getChildCount();
		if(n == 0) {
			return;
		}
		// The listener goes on every direct child, not only the three tabs, so a click on any
		// other child still reaches onClick and reports -1.
		for(int i=0; i<n; i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Default text and icons go back on all tabs before the clicked one is marked.
		initBottomPanel();
		int index = -1;
		switch (v.getId()) {
		case R.id.bussiness_btn://业务
			index = 0;
			bussiness_btn.setChecked(index);
			break;
		case R.id.person_btn://个人
			index = 1;
			person_btn.setChecked(index);
			break;
		
		case R.id.message_btn://消息
			index = 2;
			message_btn.setChecked(index);
			break;

		default:
			break;
		}
		// The callback is optional and receives -1 when the click matched none of the three ids.
		if(mCallBackProtocal != null) {
			mCallBackProtocal.onClickCallBack(index);
		}
	}

	public ImageText getBussiness_btn() {
		return bussiness_btn;
	}

	public void setBussiness_btn(ImageText bussiness_btn) {
		this.bussiness_btn = bussiness_btn;
	}

	public ImageText getPerson_btn() {
		return person_btn;
	}

	public void setPerson_btn(ImageText person_btn) {
		this.person_btn = person_btn;
	}

	public ImageText getMessage_btn() {
		return message_btn;
	}

	public void setMessage_btn(ImageText message_btn) {
		this.message_btn = message_btn;
	}

	/**
	 * Receives the clicked tab's position: 0, 1 or 2, or -1.
	 */
	public interface BottomPanelCallBackProtocal{
		public void onClickCallBack(int index);
	}
}
