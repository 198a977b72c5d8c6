/*
 * Uses the same cached-view pattern as SecondFragment. The account button checks the "user"
 * preference itself, the same test as MyApplication.isLogin. It then either offers the login
 * screen or opens account management.
 */
package cn.com.tortalix.ecare.gzsrm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.gzsrm.activity.AccountManageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.LoginActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.utils.MessageUtils;
import cn.com.tortalix.ecare.gzsrm.utils.PreferencesUtils;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;
import cn.com.tortalix.ecare.gzsrm.widgets.NoDoubleClickListener;

/**
 * @Title: ThirdFragment.java
 * @Description: 首页——3个人
 */
public class ThirdFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once; later calls reuse rootView and its listener.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_third, container, false);
			rootView.findViewById(R.id.fragment_third_zhgl).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// An empty or missing stored user counts as logged out.
					if (StringUtil.isEmpty(PreferencesUtils.getString(getActivity(), "user", ""))) {
						// The first listener opens login with the slide-in animation. The second
						// has an empty body, so declining opens nothing.
						MessageUtils.showMsgDialogClick(getActivity(), "您尚未登录！", "是否立即登录?", new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(), LoginActivity.class));
								AnimUtils.inRightOutleft(getActivity());
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					} else {
						startActivity(new Intent(getActivity(), AccountManageActivity.class));
						AnimUtils.inRightOutleft(getActivity());
					}
				}
			});
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Detaching from the old parent lets the returned view be added again without the
		// framework throwing.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
