/*
 * Runs the home screen: a title bar with the saved hospital name and a family-member button, a
 * bottom panel of four tabs that swap fragments in one container, and a version check that offers
 * a download. Panel clicks return through onClickCallBack, which maps the item index to a tag.
 * setTabSection then detaches the current fragment and attaches or adds the one for the new tag,
 * all in a single transaction. mFragmentTransaction is shared by ensureTransaction,
 * detachFragment, attachFragment and commitTransaction, which must run in that order within one
 * switch.
 */
package cn.com.tortalix.ecare.gzsrm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.tortalix.ecare.gzsrm.R;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.fragment.BaseFragment;
import cn.com.tortalix.ecare.gzsrm.minterface.HandingBusiness;
import cn.com.tortalix.ecare.gzsrm.model.YxtUserList;
import cn.com.tortalix.ecare.gzsrm.runner.AppCheckHandler;
import cn.com.tortalix.ecare.gzsrm.ui.HomeBottomPanelLayout;
import cn.com.tortalix.ecare.gzsrm.update.UpdateService;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.DeviceHelp;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

@SuppressLint("NewApi")
public class HomePageActivity extends BaseActivity implements
		HomeBottomPanelLayout.BottomPanelCallBackProtocal {
	private HomeBottomPanelLayout mBottomPanelLayout;
	/**
	 * Used by getFragment, so it is set in initView before the first setTabSection call.
	 */
	public FragmentManager mFragmentManager;
	/**
	 * The transaction being built for the current tab switch. It is null between switches.
	 */
	private FragmentTransaction mFragmentTransaction = null;
	/**
	 * Tag of the fragment now shown. It stays empty until the first switch, so that switch has
	 * nothing to detach.
	 */
	public String currFagTag = "";

	@Override
	public void setView() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_home_menu);
	}

	@Override
	public void initView() {
		initTitleBar();
		leftMenu.setVisibility(View.GONE);
		actionLeftTv.setVisibility(View.GONE);
		menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "医讯通"));
		menuTitle.setTextSize(18);
		menuRight.setTextSize(14);

		// 204 of 255 leaves the title bar background about 80% opaque.
		action_relativelayout.getBackground().setAlpha(204);

		initUI();
		mFragmentManager = getSupportFragmentManager();
		// With saved userinfo JSON, the button shows the label and the user's name on a second
		// line via the HTML break. onResume repeats this so the text refreshes after returning
		// from other screens.
		if (StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {// 有医院和就诊人信息
			YxtUserList user = JSON.parseObject(
					PreferencesUtils.getString(oThis, "userinfo"),
					YxtUserList.class);
			String htmlContentString = "家庭成员<br/>" + user.getName();
			menuRight.setText(Html.fromHtml(htmlContentString));
			menuRight.setTextSize(14);
		} else {
			String htmlContentString = "家庭成员";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}

		menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "医讯通"));

		if (getIntent() != null) {
			// itemId 3 opens the message tab by clicking the fourth panel button, so the panel's
			// checked state and its callback both run. Any other value, including a missing extra
			// (0), shows the first tab.
			if (getIntent().getIntExtra("itemId", 0) == 3) {// 跳转消息界面
				mBottomPanelLayout.getFour_btn().performClick();
			} else {
				defaultFirstScreen();
			}
		}
		AppCheckHandler appCheckHandler = new AppCheckHandler(oThis);
		appCheckHandler.handingBusiness(new HandingBusiness() {

			@Override
			public void onHandingSuccess(Object info) {
                if(info!=null){
                    // The result is parsed as a JSON array string, and only its first object is
                    // read.
                    JSONArray jsonArray =  JSONArray.parseArray((String) info);
                    if(jsonArray.size()>0){
                        JSONObject jsonObj=jsonArray.getJSONObject(0);
                        String updateMessage = jsonObj.getString("updateMessage");
                        final  String apkUrl = jsonObj.getString("url");
                        int apkCode =jsonObj.getIntValue("versionCode");
                        DeviceHelp deviceHelp = new DeviceHelp(oThis);
                        // The installed version code arrives as a string and is parsed. The prompt
                        // appears only when the server's code is strictly greater, for example 12
                        // against 11, and not for 11 against 11.
                        int versionCode = Integer.parseInt(deviceHelp.getPackageVersionCode());
                        if(apkCode>versionCode){
                            MessageUtils.showMsgDialogClick(oThis, "升级", updateMessage , new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming passes the server URL to goToDownload.
                                    goToDownload(apkUrl);
                                }
                            });
                        }
                    }
                }
			}

			// A failed check is ignored, and no message is shown.
			@Override
			public void onHandingFail(String errorCode, String errorDisc) {

			}
		}, "");
	}
	private void goToDownload(String apkUrl){
		// UpdateService receives the download URL under the "apkurl" extra.
		Intent intent = new Intent(oThis.getApplicationContext(), UpdateService.class);
		intent.putExtra("apkurl", apkUrl);
		oThis.startService(intent);
	}
	@Override
	public void setListener() {
		// The checks run in order: not logged in leads to login, a logged-in user with an empty
		// name leads to completing registration, and only a full profile opens the user list. The
		// cancel buttons do nothing.
		menuRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin()) {// 先登录
					MessageUtils.showMsgDialogClick(oThis, "您尚未登录！", "是否立即登录?", new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(oThis, LoginActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						public void onClick(View v) {

						}
					});
				} else if (StringUtil.isEmpty(MyApplication.getInstance().getCurrentUser().getName())) {// 再完善注册信息
					MessageUtils.showMsgDialogClick(oThis, "您尚未完善注册信息！", "是否立即完善?", new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(oThis, PerfectUserActivity.class);
							startActivity(intent);
							AnimUtils.inRightOutleft(oThis);
						}
					}, new OnClickListener() {
						public void onClick(View v) {

						}
					});
				} else {
					Intent intent = new Intent(oThis, UserListActivity.class);
					startActivity(intent);
					AnimUtils.inRightOutleft(oThis);
				}
			}
		});
	}

	// 首屏
	private void defaultFirstScreen() {
		// If defaultChecked also fires the panel callback, the tag comparison in setTabSection
		// makes this second call a no-op.
		mBottomPanelLayout.defaultChecked();
		setTabSection("首页");
	}

	private void initUI() {
		mBottomPanelLayout = (HomeBottomPanelLayout) findViewById(R.id.bottom_panel);
		mBottomPanelLayout.initBottomPanel();
		// Routes panel clicks to onClickCallBack.
		mBottomPanelLayout.setCallBackProtocal(this);
	}

	@Override
	public void onClickCallBack(int itemID) {
		// An itemID outside 0 to 3 leaves the tag empty. setTabSection still treats that as a new
		// tab when it differs from the current one.
		String tag = "";
		if (itemID == 0) {
			tag = "首页";
		} else if (itemID == 1) {
			tag = "住院";
		} else if (itemID == 2) {
			tag = "个人";
		} else if (itemID == 3) {
			tag = "消息";
		}
		setTabSection(tag);
	}

	/**
	 * 显示Fragment的指定页面
	 * 
	 * @param tag
	 */
	public void setTabSection(String tag) {
		// Clicking the tab already shown does nothing, so its fragment is not rebuilt.
		if (!StringUtil.isEquals(tag, currFagTag)) {
			ensureTransaction();
			// Skipped on the first switch, when currFagTag is still empty.
			if (StringUtil.isNotEmpty(currFagTag))
				detachFragment(getFragment(currFagTag));

			attachFragment(R.id.fragment_panel, getFragment(tag), tag);
			commitTransaction();
			// The current tag is recorded only after the commit has run.
			currFagTag = tag;
		}
	}

	/**
	 * Detaches the fragment
	 * 
	 * @param fragment
	 */
	private void detachFragment(Fragment fragment) {
		if (fragment != null) {
			// Detaching only a fragment still attached keeps a repeated detach out of the
			// transaction.
			if (fragment.isDetached() == false)
				mFragmentTransaction.detach(fragment);
		}
	}

	/**
	 * Attach the fragment
	 * 
	 * @param contentId
	 * @param fragment
	 */
	private void attachFragment(int contentId, Fragment fragment, String tag) {
		if (fragment != null) {
			// A detached fragment is reattached as the same instance. One never added goes into
			// the container under its tag, so later findFragmentByTag calls find it. A fragment
			// already attached is left alone.
			if (fragment.isDetached()) {
				mFragmentTransaction.attach(fragment);
			} else {
				if (!fragment.isAdded()) {
					mFragmentTransaction.add(contentId, fragment, tag);
				}
			}
		}
	}

	public Fragment getFragment(String tag) {
		// Looking up by tag reuses each tab's fragment across switches.
		// BaseFragment.newInstanceHome creates one only when the manager holds none for that tag.
		Fragment fr = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
		if (fr == null) {
			fr = BaseFragment.newInstanceHome(tag);
		}
		return fr;
	}

	/**
	 * Make sure we have a instance of FragmentTransaction available. Do nothing
	 * if we already have a transaction ready to commit.
	 */
	private void ensureTransaction() {
		if (mFragmentTransaction == null) {
			// Each switch gets the fade transition plus the in_from_right and out_to_left
			// animations.
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			mFragmentTransaction.setCustomAnimations(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Commit the transaction if we have one.
	 */
	private void commitTransaction() {
		if (mFragmentTransaction != null) {
			// commitAllowingStateLoss avoids an exception when state was already saved.
			// executePendingTransactions applies the switch at once, so the next getFragment
			// lookup sees it. Nulling the field makes the next switch start a fresh transaction.
			mFragmentTransaction.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
			mFragmentTransaction = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// The first press of back exits through exitApp and consumes the event. Repeats from a
		// held key and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();// 退出系统
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the title-button refresh from initView, so a family member chosen on another
		// screen shows on return.
		if (StringUtil.isNotEmpty(PreferencesUtils.getString(oThis, "userinfo", ""))) {// 有医院和就诊人信息
			YxtUserList user = JSON.parseObject(
					PreferencesUtils.getString(oThis, "userinfo"),
					YxtUserList.class);
			String htmlContentString = "家庭成员<br/>" + user.getName();
			menuRight.setText(Html.fromHtml(htmlContentString));
			menuRight.setTextSize(14);
		} else {
			String htmlContentString = "家庭成员";
			menuRight.setText(Html.fromHtml(htmlContentString));
		}

		menuTitle.setText(PreferencesUtils.getString(oThis, "yymc", "诊捷患者端"));
		
		getUnreadMsgCountTotal();
	}
	
}
