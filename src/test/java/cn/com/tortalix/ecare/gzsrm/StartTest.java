/*
 * Checks that a plain start ends on the home page, with the server's default hospital shown in the
 * title, stored as yydm, and used for visiturl.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.com.tortalix.ecare.gzsrm.activity.HomePageActivity;
import cn.com.tortalix.ecare.gzsrm.activity.R;

public class StartTest extends AppTestBase {
	@Test
	public void splashLeadsToHomeWithTheServersHospital() {
		HomePageActivity home = startApp();
		assertEquals("贵州示例医院", text(home, R.id.action_center_tv));
		assertEquals("gz_gy_02", pref("yydm"));
		assertEquals(server.host() + "/EcareServerGzGy02/", pref("visiturl"));
	}
}
