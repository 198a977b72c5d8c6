/*
 * Checks an ID number's shape with a regex, its birth digits with a strict date parser and, for 18
 * digits, its weighted check sum.
 */
package cn.com.tortalix.ecare.gzsrm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PRC resident identity card numbers.
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * True for a 15-digit old-style number or an 18-digit one (last char may be X) whose birth date
	 * is a real past date and whose check char matches (ISO 7064 MOD 11-2).
	 */
	public static boolean validateCard(String card) {
		if (card == null) {
			return false;
		}
		card = card.trim().toUpperCase();
		if (card.matches("[1-9]\\d{14}")) {
			// Old numbers carry yyMMdd at positions 6 to 12 and no check char, so 19 is prefixed
			// and only the date is tested.
			return isBirthDate("19" + card.substring(6, 12));
		}
		if (!card.matches("[1-9]\\d{16}[\\dX]") || !isBirthDate(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHTS[i];
		}
		// The remainder picks the expected char; remainder 2 selects X.
		return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
	}

	private static boolean isBirthDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// Strict parsing rejects values such as month 13; the string compare also rejects
			// years before 1900.
			return date.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("1900") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
