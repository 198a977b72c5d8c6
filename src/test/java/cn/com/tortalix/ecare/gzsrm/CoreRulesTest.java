/*
 * Checks, with no server involved, the mobile-number and ID validators, the JSON serializer that
 * keeps nulls, and the DAO over the local menu table that the family flows rest on.
 */
package cn.com.tortalix.ecare.gzsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.tortalix.ecare.gzsrm.dao.YxtYycdkDao;
import cn.com.tortalix.ecare.gzsrm.dao.impl.YxtYycdkDaoImpl;
import cn.com.tortalix.ecare.gzsrm.model.YxtYycdk;
import cn.com.tortalix.ecare.gzsrm.utils.IdcardUtils;
import cn.com.tortalix.ecare.gzsrm.utils.JsonBuilder;
import cn.com.tortalix.ecare.gzsrm.utils.StringUtil;

/** The rules the jobs rest on: phone and ID checks, JSON with nulls, the local database. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		// Eleven digits with a 13 prefix pass; a 12 prefix, ten digits, or a trailing letter are
		// each refused.
		assertTrue(StringUtil.isMobile("13912345678"));
		assertFalse(StringUtil.isMobile("12912345678"));
		assertFalse(StringUtil.isMobile("1391234567"));
		assertFalse(StringUtil.isMobile("1391234567a"));
	}

	@Test
	public void idCardsNeedABirthDateAndTheirCheckDigit() {
		// A valid 18-digit number passes; the same number with a different last digit fails, as
		// does one with 13 in the month position.
		assertTrue(IdcardUtils.validateCard("520102198001011235"));
		assertFalse(IdcardUtils.validateCard("520102198001011234"));
		assertFalse(IdcardUtils.validateCard("520102198013011235"));
		// The 15-digit form passes; 13 digits is neither accepted length.
		assertTrue(IdcardUtils.validateCard("520102800101123"));
		assertFalse(IdcardUtils.validateCard("5201028001011"));
	}

	@Test
	public void requestJsonKeepsNullFields() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("dlzh", null);
		// A null value must be written as null, not dropped, because the app's requests keep every
		// key.
		assertEquals("{\"dlzh\":null}", JsonBuilder.getInstance().toJsonWithNull(map));
	}

	@Test
	public void menuTableTakesInsertsQueriesAndDeletes() {
		// The DAO works on the app database in Robolectric's application context.
		YxtYycdkDao dao = new YxtYycdkDaoImpl(RuntimeEnvironment.getApplication());
		YxtYycdk row = new YxtYycdk();
		row.setGnbm("0005");
		row.setGnmc("预约挂号");
		row.setYydm("gz_gy_02");
		row.setLevel(2);
		row.setPx(10);
		dao.insert(row);
		row.setGnbm("0006");
		row.setPx(9);
		// The same object is inserted again with a new key and order, which gives two rows.
		dao.insert(row);
		List<Map<String, String>> rows = dao.query2MapList(
				"select gnbm,gnmc from yxt_yycdk where yydm=? order by px", new String[] {"gz_gy_02"});
		assertEquals(2, rows.size());
		// Ordered by px, so the row with px 9 comes before the one with px 10.
		assertEquals("0006", rows.get(0).get("gnbm"));
		dao.execSql("delete from yxt_yycdk where gnbm=?", new String[] {"0006"});
		// Null arguments are accepted for a query without placeholders; one row is left after the
		// delete.
		assertEquals(1, dao.query2MapList("select gnbm from yxt_yycdk", null).size());
	}
}
