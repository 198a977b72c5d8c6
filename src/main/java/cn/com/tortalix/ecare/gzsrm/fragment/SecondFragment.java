/*
 * The hospital-stay button builds a one-entry map holding the URLZYXX address and hands it to
 * MyApplication.valUser. valUser runs the login and family member checks before opening the page.
 */
package cn.com.tortalix.ecare.gzsrm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.common.MyApplication;
import cn.com.tortalix.ecare.gzsrm.utils.URLUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.MHomeButton;
import cn.com.tortalix.ecare.gzsrm.widgets.NoDoubleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: SecondFragment.java
 * @Description: 首页——2住院
 */
public class SecondFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives between calls, so the layout and its listener are set up only on the
		// first.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_second, container, false);
			MHomeButton fragment_second_zyxx = (MHomeButton) rootView.findViewById(R.id.fragment_second_zyxx);
			fragment_second_zyxx.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Map<String, String> menuTypes = new HashMap<String, String>();
					menuTypes.put("url", URLUtils.MAIN + URLUtils.URLZYXX);
					MyApplication.getInstance().valUser(getActivity(), menuTypes);
				}
			});
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view that has a parent cannot be added to another, so it is detached before being
		// returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
