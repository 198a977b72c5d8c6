/*
 * onCreate does all decoding up front: crop produces the bitmap kept in cropped, and if that fails
 * the activity finishes before any view is built. The layout is a black column with the image
 * taking the spare height over a two-button bar. Only the 确定 button reaches save, which reads
 * cropped, so save relies on onCreate having succeeded.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the centre square of the image at extra "PATH", at most 480 px a side. 确定 saves it as a
 * JPEG in the cache directory and returns RESULT_OK with that file's path as "PATH"; 取消, or an
 * image that cannot be read, returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	private static final int MAX_SIZE = 480;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cropped = crop(getIntent().getStringExtra("PATH"));
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		image.setImageBitmap(cropped);
		// Height 0 with weight 1 gives the image all the height the button bar leaves.
		layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(bar);
		setContentView(layout);
	}

	private static Bitmap crop(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the full image is never held in memory just
		// to measure it. An unreadable file leaves the sizes at -1, so the loop below never runs
		// and the second decode returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubles the sample size only while the next step still keeps the short side at least
		// MAX_SIZE. For 3000x2000 the side is 2000: the size goes to 2, then 4, and stops because
		// 2000/8 is 250.
		while (side / (opts.inSampleSize * 2) >= MAX_SIZE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		// Takes the centred square of the short side. A 750x500 decode gives size 500 at offsets
		// 125 and 0, which is then scaled down to 480.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
		return size > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
	}

	private void save() {
		try {
			File file = File.createTempFile("crop", ".jpg", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("PATH", file.getAbsolutePath()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
