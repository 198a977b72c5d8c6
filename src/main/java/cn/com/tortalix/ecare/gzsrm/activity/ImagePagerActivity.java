/*
 * The adapter builds one ImageView per page and starts its download at once. load runs
 * MyPagerGalleryView.download on ThreadPoolUtils and hands the bitmap back to the main thread.
 * Pages hold no cache, so a page that is destroyed and recreated downloads again, and a missing
 * extra gives an empty pager.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.com.tortalix.ecare.gzsrm.ui.MyPagerGalleryView;
import cn.com.tortalix.ecare.gzsrm.utils.ThreadPoolUtils;


/**
 * Full-screen pager over the images of extra "image_urls", opened at "image_index". Each image is
 * downloaded in the background when its page is created.
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String[] extra = getIntent().getStringArrayExtra("image_urls");
		final String[] urls = extra == null ? new String[0] : extra;
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so comparing
				// identities is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				container.addView(image);
				// Called while the page is being added. The image stays blank until the download
				// returns, and stays blank if download gives null.
				load(urls[position], image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		setContentView(pager);
	}

	private void load(final String url, final ImageView image) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = MyPagerGalleryView.download(url);
				if (bitmap != null) {
					// View methods must run on the main thread, so the bitmap is posted there
					// rather than set from the pool thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
