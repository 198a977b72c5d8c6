/*
 * Shows an electronic card image with share and back buttons, and a long-press menu on the image.
 * Both share actions only show a "coming soon" toast. The "save to phone" item checks that
 * external storage is mounted, then saveImage writes the bundled gzsrm drawable as a PNG into the
 * images folder on external storage and broadcasts a media scan so the new file gets indexed.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.ActionSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CodeActivity extends BaseActivity {
	private TextView accountmanage_fx; // 分享
	private ImageView accountmanage_back;// 返回
	private ImageView account_dialog;// 电子卡
	/**
	 * Fixed folder under the external storage root; the same gzsrm.png name is reused on every
	 * save.
	 */
	private static final File imageDir = new File(// 电子卡图片
			Environment.getExternalStorageDirectory() + "/images/");// 保存文件路径
	@Override
	public void setView() {
		setContentView(R.layout.accountmanage_dialog);
	}

	@Override
	public void initView() {
		accountmanage_fx = (TextView)findViewById(R.id.accountmanage_fx);
		accountmanage_back = (ImageView)findViewById(R.id.accountmanage_back);
		account_dialog = (ImageView)findViewById(R.id.account_dialog);
	}

	@Override
	public void setListener() {
		//分享
		accountmanage_fx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(oThis,"敬请期待",Toast.LENGTH_SHORT).show();
			}
		});
	
		//返回
		accountmanage_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				AnimUtils.inLeftOutRight(oThis);
			}
		});
		
		account_dialog.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Map<String, String> map=new HashMap<>();
				initDownDialog(map);
				// Returning false leaves the long press unconsumed, so the view may still handle
				// the release as a normal click.
				return false;
			}
		});
	}
	//弹框
	private void initDownDialog(final Map<String, String> map) {
		// The sheet cannot be dismissed by back or by an outside touch.
		new ActionSheetDialog(oThis).builder().setCancelable(false)
					.setTitle("选定操作").setCanceledOnTouchOutside(false)
					// 选择一：
					.addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								public void onClick(int which) {
									 Toast.makeText(oThis,"敬请期待",Toast.LENGTH_SHORT).show();
								}
							})
					// 选择二：
					.addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								public void onClick(int which) {
									// Saving needs mounted external storage; otherwise the user is
									// told and no file is written.
									boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
									if (!sdCardExist) {
										Toast.makeText(oThis, "未安装sd卡，保存图片失败", Toast.LENGTH_SHORT).show();
										return;
									}
									saveImage();
								}
							}).show();
				}
	//保存图片逻辑
	protected void saveImage() {
			// An existing image is deleted before writing; a missing folder is created first.
			if (imageDir.exists()) {
				new File(imageDir, "gzsrm.png").delete();
			} else {
				imageDir.mkdirs();
			}
			FileOutputStream Out = null;
			try {
				Out = new FileOutputStream(imageDir.getPath()
						+ "/gzsrm.png");
				Bitmap bmps = BitmapFactory.decodeResource(getResources(),
						R.drawable.gzsrm);
				// The PNG is written at quality 100, which for lossless PNG does not change the
				// output.
				bmps.compress(Bitmap.CompressFormat.PNG, 100, Out);
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, a failure toast is shown and flush, close and the
				// scan broadcast are skipped.
				e.printStackTrace();
				Toast.makeText(oThis, "报存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				Out.flush();
				Out.close();
				// Asks the media scanner to index the new file so it shows up in gallery apps.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.parse("file://" + imageDir.getPath()
						+ "/gzsrm.png");
				intent.setData(uri);
				sendBroadcast(intent);
				Toast.makeText(oThis, "报存成功", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(oThis, "报存失败", Toast.LENGTH_SHORT).show();
			}
		}
}
