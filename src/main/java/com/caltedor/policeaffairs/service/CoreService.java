/*
 * When started with MainActivity.SERVICE_MAIN_ACTION, fetches the top news over HTTP and
 * broadcasts the parsed list with HomeFragment.BROADCAST_NEW_ACTION. While it runs, it also
 * listens for broadcasts with that same action and stops itself when their CMD extra equals
 * CMD_STOP_SERVICE. The receiver is registered in onCreate and removed in onDestroy, so those two
 * calls must stay paired.
 */
package com.caltedor.policeaffairs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.caltedor.policeaffairs.IConstacts;
import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.fragment.HomeFragment;
import com.caltedor.policeaffairs.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务：获取首页轮播新闻并广播给首页；收到停止命令时结束
 */
public class CoreService extends Service {
	private DataReceiver dataReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		dataReceiver = new DataReceiver();
		// The same action string is used both to start the service and to broadcast the stop
		// command; only the CMD extra tells the receiver what to do.
		registerReceiver(dataReceiver, new IntentFilter(MainActivity.SERVICE_MAIN_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents that are null or carry any other action do not start a request.
		if (intent != null && MainActivity.SERVICE_MAIN_ACTION.equals(intent.getAction())) {
			HttpUtils.httpGet(this, IConstacts.News.URL_GET_TOPNEWS, handler);
		}
		// Not sticky: if the system kills the service, it is not recreated until something starts
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failures end here, and no broadcast is sent.
			if (msg.what != 1) {
				return;
			}
			try {
				String result = new String(msg.getData().getByteArray(HttpUtils.RESULT), "UTF-8");
				JSONArray array = new JSONArray(result);
				ArrayList<TopNewsEntity> list = new ArrayList<TopNewsEntity>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					TopNewsEntity entity = new TopNewsEntity();
					entity.setNewsId(object.getInt("newsid"));
					entity.setTitle(object.getString("atitle"));
					// Each object needs newsid, atitle and picture. One missing key aborts the
					// whole list, and nothing is broadcast.
					entity.setPicture(object.getString("picture"));
					list.add(entity);
				}
				Intent intent = new Intent(HomeFragment.BROADCAST_NEW_ACTION);
				// The ArrayList travels as a Serializable extra, which is why TopNewsEntity must
				// be Serializable.
				intent.putExtra(HomeFragment.NEWS, list);
				sendBroadcast(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other CMD value, or a missing one (which gives -1), is ignored.
			if (intent.getIntExtra(MainActivity.CMD, -1) == MainActivity.CMD_STOP_SERVICE) {
				stopSelf();
			}
		}
	}
}
