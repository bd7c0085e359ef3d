/*
 * Pins down the input rules the app's utilities apply: ID card numbers, digit-only strings, mobile
 * numbers, passwords and dates taken from server times.
 */
package com.caltedor.policeaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltedor.policeaffairs.utils.IdcardUtils;
import com.caltedor.policeaffairs.utils.RegularExpression;
import com.caltedor.policeaffairs.utils.Utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 各项业务所依据的规则 */
public class RulesTest {

	@Test
	public void idCardNumbers() {
		assertTrue(IdcardUtils.validateCard("110101199003071233"));
		assertTrue(IdcardUtils.validateCard("11010519880801021X"));
		assertTrue(IdcardUtils.validateCard("11010519880801021x"));
		assertFalse("校验码不对", IdcardUtils.validateCard("110101199003071234"));
		assertFalse("没有2月30日", IdcardUtils.validateCard("110101199002301238"));
		// Now plus 400 days always falls in a later year than today's, so January 1 of that year
		// is still in the future. For example, December 31 plus 400 days lands in February two
		// years later.
		String future = "110101" + new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis()
				+ 400L * 24 * 3600 * 1000)) + "0101123";
		// Three different check characters are tried, and every one of them must be rejected.
		assertFalse("出生日期在将来", IdcardUtils.validateCard(future + "0") || IdcardUtils.validateCard(future + "X")
				|| IdcardUtils.validateCard(future + "5"));
		// A 15-digit number reads its date as 19 plus "900307", that is 1990-03-07. The next
		// line's "901307" gives month 13, which must fail.
		assertTrue(IdcardUtils.validateCard("110101900307123"));
		assertFalse(IdcardUtils.validateCard("110101901307123"));
		assertFalse(IdcardUtils.validateCard("11010119900307123"));
		assertFalse(IdcardUtils.validateCard("11010119900307123A"));
	}

	@Test
	public void digitsOnly() {
		assertTrue(IdcardUtils.isNum("440304198511204567"));
		assertFalse(IdcardUtils.isNum("11010519880801021X"));
		assertFalse(IdcardUtils.isNum(""));
	}

	@Test
	public void mobileNumbersAndPasswords() {
		assertTrue(RegularExpression.isMobileNumber("13800138000"));
		assertFalse(RegularExpression.isMobileNumber("23800138000"));
		assertFalse(RegularExpression.isMobileNumber("1380013800"));
		assertFalse(RegularExpression.isMobileNumber("138001380001"));
		assertTrue(RegularExpression.passwordVerify("abc123"));
		assertTrue(RegularExpression.passwordVerify("abcdefghij0123456789"));
		assertFalse(RegularExpression.passwordVerify("abc12"));
		// Together with the lines above, this shows passwords must be 6 to 20 non-space
		// characters: 5 and 21 are rejected, and a space is rejected.
		assertFalse(RegularExpression.passwordVerify("abcdefghij01234567890"));
		assertFalse(RegularExpression.passwordVerify("abc 123"));
	}

	@Test
	public void datesOfServerTimes() {
		assertEquals("2026-11-12", Utils.getDate("2026-11-12 14:00:00"));
		// Text that is not a date-time comes back unchanged.
		assertEquals("昨天", Utils.getDate("昨天"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Utils.getDate());
		assertTrue(Utils.getDateDetails().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}
