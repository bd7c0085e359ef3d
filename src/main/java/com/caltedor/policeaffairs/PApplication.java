/*
 * Holds process-wide state. onCreate publishes the instance through getApplication and sets up the
 * shared ImageLoader and its display options. The other methods keep login details and timing
 * values in private SharedPreferences files. Getters fall back to PREF_DEFAULT or 0 when nothing
 * is stored, so callers compare a token with "-1" to tell whether one exists.
 */
package com.caltedor.policeaffairs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class PApplication extends Application {

	/**
	 * Set only in onCreate, so getApplication returns null before the Application object is
	 * created.
	 */
	private static PApplication mApplication = null;

	/**
	 * Sentinel written by initInfo and initToken, and returned by the string getters when a key is
	 * absent.
	 */
	public final String PREF_DEFAULT = "-1";

	private final static String PREF_FILE_TEMP = "temp";
	private final static String PREF_FILE_NEWS_TEMP = "news";

	private final static String PREF_KEY_USER = "a";
	private final static String PREF_KEY_PWD = "b";
	private final static String PREF_KEY_IS_LOGIN = "c";
	private final static String PREF_KEY_TOKEN = "d";
	private final static String PREF_KEY_NEWS = "news";

	/** 服务端返回成功的标志 */
	public static final String SUCCESS = "sc";

	/** 普通的Tag */
	public static final String TAG = "notLgettingbetter";

	public DisplayImageOptions options;

	/**
	 * 方法的功能描述:单例模式下返回应用程序实例
	 */
	public static synchronized PApplication getApplication() {
		return mApplication;
	}

	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		initImageLoader(getApplicationContext());
		// Shared display options: placeholder drawables for loading, an empty URI and failure;
		// memory and disk caching; EXIF rotation; and RGB_565 decoding at 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.home_top)
				.showImageOnFail(R.drawable.home_top).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2) and the newest queued request
		// is processed first. Only one size of each image is kept in memory, and disk cache files
		// are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void setInfo(String user, String pwd, String isLogin, String token) {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each put is committed on its own, so the four values are written synchronously one after
		// another rather than as a single batch.
		editor.putString(PREF_KEY_USER, user).commit();
		editor.putString(PREF_KEY_PWD, pwd).commit();
		editor.putString(PREF_KEY_IS_LOGIN, isLogin).commit();
		editor.putString(PREF_KEY_TOKEN, token).commit();
	}

	public void setUsernameAndPwd(String username, String pwd) {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_KEY_USER, username).commit();
		editor.putString(PREF_KEY_PWD, pwd).commit();
	}

	public void setPwd(String newPwd) {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		sp.edit().putString(PREF_KEY_PWD, newPwd).commit();
	}

	/**
	 * Resets user, password, login flag and token to PREF_DEFAULT instead of removing them, so the
	 * getters afterwards return "-1" exactly as if nothing had been stored.
	 */
	public void initInfo() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_KEY_USER, PREF_DEFAULT).commit();
		editor.putString(PREF_KEY_PWD, PREF_DEFAULT).commit();
		editor.putString(PREF_KEY_IS_LOGIN, PREF_DEFAULT).commit();
		editor.putString(PREF_KEY_TOKEN, PREF_DEFAULT).commit();
	}

	public void initToken() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		sp.edit().putString(PREF_KEY_TOKEN, PREF_DEFAULT).commit();
	}

	public String getUsername() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		return sp.getString(PREF_KEY_USER, PREF_DEFAULT);
	}

	public String getPwd() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		return sp.getString(PREF_KEY_PWD, PREF_DEFAULT);
	}

	public String getNews() {
		// News text lives in its own preference file, separate from the login data in temp.
		SharedPreferences sp = getSharedPreferences(PREF_FILE_NEWS_TEMP, MODE_PRIVATE);
		return sp.getString(PREF_KEY_NEWS, PREF_DEFAULT);
	}

	public String getIsLogin() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		return sp.getString(PREF_KEY_IS_LOGIN, PREF_DEFAULT);
	}

	public String getToken() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TEMP, MODE_PRIVATE);
		return sp.getString(PREF_KEY_TOKEN, PREF_DEFAULT);
	}

	private final static String PREF_FILE_TICK_TIME = "ticktime";
	private final static String PREF_KEY_TICK_TIME = "ticktime";
	private final static String PREF_KEY_QUITE_TIME = "quitetime";

	/**
	 * Stores the given time together with the wall-clock moment of saving, so a reader can compare
	 * getQuiteTime with the current time to see how long ago it was saved. Both getters return 0
	 * if saveTickTime never ran.
	 */
	public void saveTickTime(long time) {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TICK_TIME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(PREF_KEY_TICK_TIME, time).commit();
		editor.putLong(PREF_KEY_QUITE_TIME, System.currentTimeMillis())
				.commit();
	}

	public long getTickTime() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TICK_TIME, MODE_PRIVATE);
		return sp.getLong(PREF_KEY_TICK_TIME, 0);
	}

	public long getQuiteTime() {
		SharedPreferences sp = getSharedPreferences(PREF_FILE_TICK_TIME, MODE_PRIVATE);
		return sp.getLong(PREF_KEY_QUITE_TIME, 0);
	}

}
