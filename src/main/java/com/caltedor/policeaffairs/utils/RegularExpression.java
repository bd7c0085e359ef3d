/*
 * Checks a mobile number and a password, each with a full-string regex match that returns false
 * for null.
 */
package com.caltedor.policeaffairs.utils;

public class RegularExpression {

	/** 11位手机号码，以1开头 */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 密码6到20位，不能包含空格 */
	public static boolean passwordVerify(String password) {
		return password != null && password.matches("\\S{6,20}");
	}
}
