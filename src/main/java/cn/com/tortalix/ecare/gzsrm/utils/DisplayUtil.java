/*
 * Converts dp to rounded pixels: 10 dp at density 2.75 gives 28.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
