package cn.com.tortalix.ecare.gzsrm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tortalix.ecare.gzsrm.activity.AccountManageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;
import cn.com.tortalix.ecare.gzsrm.utils.AnimUtils;
import cn.com.tortalix.ecare.gzsrm.widgets.NoDoubleClickListener;

/**
 * @Title: ThirdFragment.java
 * @Description: 首页——3个人
 */
public class ThirdFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_third, container, false);
			rootView.findViewById(R.id.fragment_third_zhgl).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					startActivity(new Intent(getActivity(), AccountManageActivity.class));
					AnimUtils.inRightOutleft(getActivity());
				}
			});
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
