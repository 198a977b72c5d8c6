/*
 * Two wrappers over overridePendingTransition: the first slides content right to left, the second
 * left to right.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.app.Activity;

import cn.com.tortalix.ecare.gzsrm.activity.R;

/**
 * Screen transition animations; call right after startActivity or finish.
 */
public class AnimUtils {

	public static void inRightOutleft(Activity activity) {
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Mirror of inRightOutleft, for going back.
	 */
	public static void inLeftOutRight(Activity activity) {
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
