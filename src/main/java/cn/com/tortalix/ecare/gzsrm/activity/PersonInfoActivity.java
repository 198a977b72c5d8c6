/*
 * Shows one person's details and card numbers, which arrive as JSON in the intent extra "userjtcy"
 * and are parsed into a YxtUserList by setView. initView fills the text fields. For each non-empty
 * card number, electronic and physical, it renders a QR image and shows it, and an empty number
 * hides that image. setListener wires the title-bar back button and two tappable rows. Each row
 * opens a dialog sized from the screen that shows the name, the labelled card number, a CODE_128
 * barcode and a QR code. setView must run before initView and setListener, because both read
 * userList.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.BitmapUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class PersonInfoActivity extends BaseActivity {
	/**
	 * Person data set once in setView from the intent JSON; every other method reads it without a
	 * null check.
	 */
	private YxtUserList userList;
	private TextView personinfo_name, personinfo_sfzh,
			personinfo_sjh, personinfo_xb, personinfo_blh;
	private ImageView personinfo_dzk, personinfo_stk;
	private LinearLayout personinfo_dzkhxx, personinfo_stkhxx;
	private TextView personinfo_dzkh, personinfo_stkh,personinfo_dzkh_xm, personinfo_dzkh_kh;
	private ImageView personinfo_dzkh_ewm, personinfo_dzkh_txm;
	/**
	 * Most recently opened card dialog; both row listeners assign it, and its back-key listener
	 * dismisses through this field.
	 */
	private AlertDialog alert_msg;

	@Override
	public void setView() {
		setContentView(R.layout.personinfo);
		// initView dereferences userList without checking it, so the extra must hold a JSON object
		// for YxtUserList.
		userList = JSON.parseObject(this.getIntent().getStringExtra("userjtcy"),
				YxtUserList.class);
	}

	@Override
	public void initView() {
		this.initTitleBar();
		// 个人信息
		personinfo_name = (TextView) this.findViewById(R.id.personinfo_name);
		personinfo_sfzh = (TextView) this.findViewById(R.id.personinfo_sfzh);
		personinfo_sjh = (TextView) this.findViewById(R.id.personinfo_sjh);
		personinfo_xb = (TextView) this.findViewById(R.id.personinfo_xb);
		personinfo_blh = (TextView) this.findViewById(R.id.personinfo_blh);
		// 电子信息
		personinfo_dzk = (ImageView) this.findViewById(R.id.personinfo_dzk);
		personinfo_dzkh = (TextView) this.findViewById(R.id.personinfo_dzkh);
		// 实体信息
		personinfo_stk = (ImageView) this.findViewById(R.id.personinfo_stk);
		personinfo_stkh = (TextView) this.findViewById(R.id.personinfo_stkh);
		personinfo_dzkhxx = (LinearLayout) this.findViewById(R.id.personinfo_dzkhxx);
		personinfo_stkhxx = (LinearLayout) this.findViewById(R.id.personinfo_stkhxx);

		menuTitle.setText("个人电子信息");
		// 个人信息
		personinfo_name.setText(userList.getName());
		personinfo_sfzh.setText(userList.getCertno());
		personinfo_sjh.setText(userList.getLxdh());
		personinfo_xb.setText(userList.getXbdis());
		personinfo_blh.setText(userList.getBlh());
		
		// Both card sections share one try block, so a WriterException while encoding the
		// electronic number skips the whole physical-card section and leaves its views as the
		// layout defines them.
		String dzcardno = userList.getDzcardno();
		String cardno = userList.getCardno();
		// 电子信息和实体信息
		try {
			// 电子信息
			if (StringUtil.isNotEmpty(userList.getDzcardno())) {
				personinfo_dzkh.setText(userList.getDzcardno());

				// 二维码
				Bitmap dzkbm = BitmapUtils.qr_code(dzcardno, BarcodeFormat.QR_CODE);
				personinfo_dzk.setImageBitmap(dzkbm);

				personinfo_dzk.setVisibility(View.VISIBLE);
			} else {
				// When StringUtil.isNotEmpty rejects the number, only the QR image is hidden; the
				// number's text view keeps its layout default.
				personinfo_dzk.setVisibility(View.GONE);
			}
			// 实体信息
			if (StringUtil.isNotEmpty(userList.getCardno())) {
				personinfo_stkh.setText(userList.getCardno());

				// 二维码
				Bitmap stkbm = BitmapUtils.qr_code(cardno, BarcodeFormat.QR_CODE);
				personinfo_stk.setImageBitmap(stkbm);

				personinfo_stk.setVisibility(View.VISIBLE);
			} else {
				personinfo_stk.setVisibility(View.GONE);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setListener() {
		// TitleBar监听
		leftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oThis.finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		// 电子卡号信息
		personinfo_dzkhxx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row does nothing when the person has no electronic card number.
				String dzcardno = userList.getDzcardno();
				if (StringUtil.isNotEmpty(dzcardno)) {
					// 填写dialog布局
					LayoutInflater inflater = LayoutInflater.from(oThis);
					View imptEntryView = inflater.inflate(
							R.layout.personinfo_dzkh, null);
					// 对话框
					alert_msg = new AlertDialog.Builder(oThis).create();
					alert_msg.setView(imptEntryView);
					// 点击对话框外部可关闭
					alert_msg.setCanceledOnTouchOutside(true);
					// 显示对话框
					alert_msg.show();
					// 非常重要：设置对话框的大小
					WindowManager.LayoutParams params = alert_msg.getWindow()
							.getAttributes();
					// Integer arithmetic: on a 1080×1920 screen the dialog becomes 945 wide
					// (1080*7/8) and 1440 tall (1920*3/4), applied after show().
					params.width = screenwidth * 7 / 8;
					params.height = screenheight * 3 / 4;
					alert_msg.getWindow().setAttributes(params);
					// 重要：在对话框显示内容
					alert_msg.getWindow().setContentView(
							R.layout.personinfo_dzkh);

					// Looked up on the dialog after its window content is set, so the ids resolve
					// inside personinfo_dzkh and not in the activity layout.
					personinfo_dzkh_xm = (TextView) alert_msg
							.findViewById(R.id.personinfo_dzkh_xm);
					personinfo_dzkh_xm.setText(userList.getName());
					
					personinfo_dzkh_kh = (TextView) alert_msg
							.findViewById(R.id.personinfo_dzkh_kh);
					personinfo_dzkh_kh.setText("电子卡号:" + dzcardno);
					
					personinfo_dzkh_ewm = (ImageView) alert_msg
							.findViewById(R.id.personinfo_dzkh_ewm);
					personinfo_dzkh_txm = (ImageView) alert_msg
							.findViewById(R.id.personinfo_dzkh_txm);
					// Both images are built from the same number; if either encoding throws,
					// neither image is set, while the name and number text are already filled.
					try {
						// 条形码
						Bitmap dztxm = BitmapUtils.qr_code(dzcardno, BarcodeFormat.CODE_128);
						// 二维码
						Bitmap dzkbm = BitmapUtils.qr_code(dzcardno, BarcodeFormat.QR_CODE);
						personinfo_dzkh_txm.setImageBitmap(dztxm);
						personinfo_dzkh_txm.setVisibility(View.VISIBLE);
						
						personinfo_dzkh_ewm.setImageBitmap(dzkbm);
						personinfo_dzkh_ewm.setVisibility(View.VISIBLE);
						
						// 设置图片大小
						LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(screenwidth-80, 180);
						personinfo_dzkh_txm.setLayoutParams(param1); 
						LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(screenwidth-150, screenwidth-150);
						personinfo_dzkh_ewm.setLayoutParams(param2); 
						
					} catch (WriterException e) {
						e.printStackTrace();
					}

					alert_msg.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Only the first back-key event dismisses; auto-repeat events with a
							// repeat count above 0 are ignored. Returning false leaves the key
							// unconsumed, so the dialog's own back handling also runs.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								alert_msg.dismiss();
							}
							return false;
						}
					});
				}
			}
		});
		// 实体卡号信息
		personinfo_stkhxx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same dialog flow as the electronic-card row, reusing the personinfo_dzkh layout
				// and the same view fields, but labelled as the physical card number; an empty
				// number makes the tap do nothing.
				String cardno = userList.getCardno();
				if (StringUtil.isNotEmpty(cardno)) {
					// 填写dialog布局
					LayoutInflater inflater = LayoutInflater.from(oThis);
					View imptEntryView = inflater.inflate(
							R.layout.personinfo_dzkh, null);
					// 对话框
					alert_msg = new AlertDialog.Builder(oThis).create();
					alert_msg.setView(imptEntryView);
					// 点击对话框外部可关闭
					alert_msg.setCanceledOnTouchOutside(true);
					// 显示对话框
					alert_msg.show();
					// 非常重要：设置对话框的大小
					WindowManager.LayoutParams params = alert_msg.getWindow()
							.getAttributes();
					// Same sizing as the electronic-card dialog, e.g. 945×1440 on a 1080×1920
					// screen.
					params.width = screenwidth * 7 / 8;
					params.height = screenheight * 3 / 4;
					alert_msg.getWindow().setAttributes(params);
					// 重要：在对话框显示内容
					alert_msg.getWindow().setContentView(
							R.layout.personinfo_dzkh);

					personinfo_dzkh_xm = (TextView) alert_msg
							.findViewById(R.id.personinfo_dzkh_xm);
					personinfo_dzkh_xm.setText(userList.getName());
					
					personinfo_dzkh_kh = (TextView) alert_msg
							.findViewById(R.id.personinfo_dzkh_kh);
					personinfo_dzkh_kh.setText("实体卡号:" + cardno);
					
					personinfo_dzkh_ewm = (ImageView) alert_msg
							.findViewById(R.id.personinfo_dzkh_ewm);
					personinfo_dzkh_txm = (ImageView) alert_msg
							.findViewById(R.id.personinfo_dzkh_txm);
					try {
						// 条形码
						Bitmap sttxm = BitmapUtils.qr_code(cardno, BarcodeFormat.CODE_128);
						// 二维码
						Bitmap stkbm = BitmapUtils.qr_code(cardno, BarcodeFormat.QR_CODE);
						personinfo_dzkh_ewm.setImageBitmap(stkbm);
						personinfo_dzkh_ewm.setVisibility(View.VISIBLE);
						
						personinfo_dzkh_txm.setImageBitmap(sttxm);
						personinfo_dzkh_txm.setVisibility(View.VISIBLE);
						
						// 设置图片大小
						LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(screenwidth-80, 180);
						personinfo_dzkh_txm.setLayoutParams(param1); 
						LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(screenwidth-150, screenwidth-150);
						personinfo_dzkh_ewm.setLayoutParams(param2); 
						
					} catch (WriterException e) {
						e.printStackTrace();
					}

					alert_msg.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								alert_msg.dismiss();
							}
							return false;
						}
					});
				}
			}
		});
	}

}
