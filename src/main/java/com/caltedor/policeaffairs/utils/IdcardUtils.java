/*
 * Validates resident ID numbers in two forms. An 18-character number needs 17 digits, a real birth
 * date no later than today, and a final check character computed from the weighted digits. A
 * 15-character number must be all digits with a valid birth date in the 1900s.
 */
package com.caltedor.policeaffairs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验
 */
public class IdcardUtils {
	/** 前17位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 校验码（ISO 7064 MOD 11-2） */
	private static final String CHECK_CODES = "10X98765432";

	/** 是否全为数字 */
	public static boolean isNum(String str) {
		return str != null && str.matches("\\d+");
	}

	/** 是否为合法的18位或15位身份证号码 */
	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		idCard = idCard.trim();
		// Example: if the weighted sum of the 17 digits is 189, then 189 % 11 = 2, so the last
		// character must be 'X' (index 2 of CHECK_CODES). A lowercase 'x' also passes because of
		// toUpperCase.
		if (idCard.length() == 18) {
			String body = idCard.substring(0, 17);
			// Indexes 6 to 13 hold the birth date as yyyyMMdd.
			if (!isNum(body) || !isBirthday(body.substring(6, 14))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * POWER[i];
			}
			return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
		}
		if (idCard.length() == 15) {
			// The 15-character form stores a two-digit year at indexes 6 to 11, so "19" is
			// prefixed before the check.
			return isNum(idCard) && isBirthday("19" + idCard.substring(6, 12));
		}
		return false;
	}

	/** yyyyMMdd 是否为真实且不晚于今天的日期 */
	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects impossible dates, such as a 30th of February, instead of rolling
		// them over into the next month.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
