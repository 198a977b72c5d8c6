/*
 * Shows the splash image and plays three animations in a chain: a 500 ms fade-in, a 1500 ms
 * scale-and-fade-in, then a 500 ms fade-out, each started from the previous one's end callback.
 * When the fade-out starts, hospital settings are written to preferences, a hospital menu request
 * is issued, and the screen hands over to the home page or the hospital list and finishes. Before
 * that, a logged-in user with no preference entry for today is logged in again, and a failed login
 * clears the stored user. The animation fields stay null until initView runs, so setListener needs
 * initView to have run first. Back needs two presses within 2 seconds to exit.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.common.AsyncImageLoader;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.common.MyTimeUtil;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.runner.HospitalMenuHandler;
import cn.com.tortalix.ecare.gzsrm.runner.UserLoginHandler;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动欢迎页界面
 */

public class SplashActivity extends BaseActivity {

	private ImageView imageView_pic;
	private Drawable mPicture_1; // 本地图片
	private Animation mFadeIn; // 渐现动画
	private Animation mFadeInScale; // 变大和渐现的动画
	private Animation mFadeOut; // 渐隐动画
	private static final String IMAGENAME = "splash.png"; // 背景图的文件名
	/**
	 * Static, so every instance shares the pending-exit flag; the Timer thread below is what
	 * resets it.
	 */
	private static Boolean isExit = false;
	private TextView textView_desc;

	@Override
	public void initView() {
		imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
		textView_desc = (TextView) findViewById(R.id.textView_desc);
		init();
	}

	private void init() {
		// The key is today's date in the yyyy_MM_dd pattern, a hyphen and the current user's login
		// account. Only an empty or absent value for that key triggers a fresh login, and because
		// the date is part of the key, a stored value applies to the current day only.
		if (MyApplication.getInstance().isLogin() && StringUtil.isEmpty(PreferencesUtils.getString(oThis, MyTimeUtil.DateToStr(MyTimeUtil.yyyy_MM_dd, new Date())+"-"+MyApplication.getInstance().getCurrentUser().getDlzh(), ""))) {
			new UserLoginHandler(oThis).handingBusinessBack(new HandingBusiness() {
				
				@Override
				public void onHandingSuccess(Object obj) {
				}
				
				@Override
				public void onHandingFail(String errcode, String err) {
					// A failed login empties the three stored user keys and calls logout before
					// showing the server's message.
					PreferencesUtils.putString(oThis, "userinfo",  "");
					PreferencesUtils.putString(oThis, "user",  "");
					PreferencesUtils.putString(oThis, "dlzh",  "");
					MyApplication.getInstance().logout(null);
					MessageUtils.showMsgToastBottom(oThis, err);
				}
			}, MyApplication.getInstance().getCurrentUser().getDlzh(), "");
		}
		// 初始化动画
		initAnim();
		mPicture_1 = getResources().getDrawable(R.drawable.splash);
		imageView_pic.setImageDrawable(mPicture_1);
		imageView_pic.startAnimation(mFadeIn);
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {
		// 渐显
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		// setDuration replaces the duration from the animation resource. With 500, 1500 and 500 ms
		// the page moves on about 2000 ms after start, because navigation fires when the fade-out
		// begins rather than when it ends.
		mFadeIn.setDuration(500);
		// 变大和渐显
		mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);
		mFadeInScale.setDuration(1500);
		// 渐隐
		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_out);
		mFadeOut.setDuration(500);
	}

	@Override
	public void setListener() {
		// 渐显动画播放结束监听
		mFadeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeInScale);
			}
		});
		// 变大和渐显动画播放结束监听
		mFadeInScale.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeOut);
			}
		});
		// 渐隐动画开始时保存医院信息并进入下一页面
		mFadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				PreferencesUtils.putString(oThis, "yydm", "gz_gy_02");
				PreferencesUtils.putString(oThis, "yymc", "示例医院");
				PreferencesUtils.putString(oThis, "yydetail",
						"{\"apikey\":\"YOUR_API_KEY\",\"brcx\":1,\"czrq\":1432860075000,\"czrqDis\":\"2015-05-29 08:41:15\",\"dzbm\":\"00120001\",\"hosturl\":\"203.0.113.10:8060\",\"id\":24,\"jlzt\":1,\"px\":1,\"pym\":\"slyy\",\"qzjhost\":\"\",\"sjbz\":1432860082000,\"sjbzDis\":\"2015-05-29 08:41:22\",\"visiturl\":\"https://ecare.example:8070/EcareServerGzGy02/\",\"xgrq\":1432860086000,\"xgrqDis\":\"2015-05-29 08:41:26\",\"xmpport\":\"5222\",\"yydm\":\"gz_gy_01\",\"yymc\":\"示例医院\",\"zzjd\":1}");
				PreferencesUtils.putString(oThis, "visiturl", "https://ecare.example:8070/EcareServerGzGy02/");
				new HospitalMenuHandler(oThis).handingBusinessYy(null, "");
				// 进入主页面
				if (StringUtil.isEmpty(PreferencesUtils.getString(oThis, "yydm", ""))) {
					Intent intent = new Intent(oThis, HospitalListActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
					finish();
				} else {
					Intent intent = new Intent(oThis, HomePageActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
					finish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	@Override
	public void setView() {
		this.setContentView(R.layout.splash);
	}

	/**
	 * Runnable whose run only calls localImgLoading.
	 */
	private class LocalImgHandler implements Runnable {

		@Override
		public void run() {
			localImgLoading();
		}

	}

	/**
	 * 本地图片加载
	 */
	private void localImgLoading() {
		new AsyncImageLoader(getApplicationContext()).loadImageS(IMAGENAME, "http://203.0.113.10:8090/down/splash.png");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts (repeat count 0), so holding Back is not a double
		// press. Returning true stops the default Back handling from closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitBy2Click(); // 调用双击退出函数
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			MessageUtils.showMsgToastBottom(oThis, "再按一次退出程序");
			// A new Timer is created on each first press. After 2000 ms its thread clears isExit,
			// so a second press that comes later than that starts the cycle over.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出
		} else {
			// On a second press within the window, every activity in activityList is finished and
			// the process is killed. With an empty activityList the press does nothing, and isExit
			// stays true until the timer clears it.
			if (activityList.size() > 0) {
				for (Activity activity : activityList) {
					activity.finish();
				}

				android.os.Process.killProcess(android.os.Process.myPid());// 杀掉进程
				return;
			}
		}
	}
}
