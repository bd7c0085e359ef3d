/*
 * Holds the server endpoints and the request parameter names the app sends, grouped by feature in
 * nested interfaces. Every URL is built by appending a path to HOST, so changing HOST moves all
 * endpoints at once. As interface fields these are compile-time constants, and callers inline
 * them.
 */
package com.caltedor.policeaffairs;

public interface IConstacts {
	String HOST = "http://service.example:6800";

	String URL_PAY = HOST + "/bisaction/CreatePayOrderNum?token=YOUR_TOKEN&sdono=YOUR_SDONO";

	/**
	 * Ends with the parameter's equals sign, so callers append the business id directly;
	 * URL_GET_NEWS_DETAIL works the same way with a news id.
	 */
	String URL_GET_BIS = HOST + "/BisAction?bisid=";

	String URL_MORE = HOST + "/bisaction/showmore";

	/**
	 * 获取服务界面(业务界面，查询界面) <br>
	 * 参数:token --String 如果没有登录，传递token='' <br>
	 */
	public interface GetWebInfo {
		/** 服务界面 地址 */
		String TRAN_CENTER_URL = HOST
				+ "/BisAction/TranCenter";

		/** 查询界面 地址 */
		String QUERY_CENTER_URL = HOST
				+ "/BisAction/QueryCenter";
	}

	/**
	 * 登录 <br>
	 * 参数:user,pass <br>
	 */
	public interface Login {
		/**
		 * The PARAM_KEY_* strings in each group are field names sent with that group's request and
		 * must match the names the server reads.
		 */
		String URL_LOGIN = HOST + "/Police/UserLogin";

		String PARAM_KEY_USER = "user";

		String PARAM_KEY_PWD = "pass";

		String URL_GET_USERINFO = HOST + "/police/getuserinfo";

		String PARAM_KEY_TOKEN = "token";
	}

	/**
	 * 注册
	 */
	public interface Register {
		String URL_GET_SMS_CODE = HOST + "/bisaction/getcheckcode";

		String URL_VERIFY_ID_CARD = HOST + "/bisaction/CheckIdentityCode";

		String URL_REGISTER = HOST + "/bisaction/PcsReg";

		String PARAM_KEY_MOBILE = "tel";
		
		String PARAM_KEY_TASK = "task";

		int PARAM_VALUE_TASK = 1;

		String PARAM_KEY_SMS_VALIDATE_CODE = "yzms";

		String PARAM_KEY_PROCMODE = "procmode";

		String PARAM_KEY_VALIDATE_CODE = "yzm";

		String PARAM_KEY_PWD = "spwd";

		String PARAM_KEY_VERIFY_ID_CARD = "code";

		String PARAM_KEY_UNITCODE = "unitcode";

		String PARAM_KEY_NAME = "sname";

		String PARAM_KEY_ID_CARD = "pid";

		String PARAM_KEY_QQ = "qq";

		String PARAM_KEY_EMAIL = "email";
	}

	/**
	 * Member interfaces of an interface are implicitly public and static even without the
	 * modifier, like GetWebInfo and Login above.
	 */
	interface GetBackPassword {
		String URL_GET_BACK_PASSWORD = HOST + "/bisaction/FindPass";

		String PARAM_KEY_VERIFY_ID_CARD = "code";
	}

	interface PasswordChange {
		String URL_PASSWORD_CHANGE = HOST + "/bisaction/UpdatePass";

		String PARAM_KEY_NEW_PWD = "np";

		String PARAM_KEY_TOKEN = "token";

		String PARAM_KEY_OLD_PWD = "op";
	}

	interface UpdateInfo {
		String URL_UPDATE_INFO = HOST + "/bisaction/UpdateUserInfo";

		String PARAM_KEY_MOILE = "shome_phone";

		String PARAM_KEY_SEX = "gender";

		String PARAM_KEY_BIRTHDAY = "dob";

		String PARAM_KEY_QQ = "qq";

		String PARAM_KEY_TOKEN = "token";
	}

	interface GetBisInfo {
		String URL_GET_BUSSINESS_LIST = HOST + "/Police/GetBisInfo";
		
		String KEY_TYPE_ID = "typeid";
	}

	interface News {
		String URL_GET_NEWS_LIST = HOST + "/bisaction/GetNewsList";
		
		String URL_GET_NEWS_DETAIL = HOST + "/bisaction/GetNewsContent?id=";
		
		/**
		 * Both news summary URLs fix num=5 inside the string, so changing the count means editing
		 * these constants.
		 */
		String URL_GET_LATEST_NEWS = HOST + "/bisaction/GetTopNews?num=5";
		
		String URL_GET_TOPNEWS = HOST + "/bisaction/GetNewsBannerList?num=5";
	}
	
	interface GetPayInfo {
		String URL_GET_PAY_LIST = HOST + "/bisaction/GetPayList";
		
		String KEY_TYPE_ID = "tranid";

		String PARAM_KEY_TOKEN = "token";
	}
	
}
