/*
 * Shows a list of business entries passed in through the launching intent, and opens the detail
 * screen for the tapped entry, asking the user to log in first when the app holds no token.
 * onCreate reads the title and the entity list from the intent, and initViews binds the list and
 * its click handler. A tap with network but no token opens the login dialog, whose button calls
 * login(). The POST reply arrives in handler, which on success saves the credentials and token,
 * sends three broadcasts and opens the detail screen. That screen shows the entry remembered in
 * bisid and name, the two fields shared between the tap and the later reply.
 */
package com.caltedor.policeaffairs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.adapter.BusinessCommonAdapter;
import com.caltedor.policeaffairs.entity.BusinessCommonEntity;
import com.caltedor.policeaffairs.fragment.HomeFragment;
import com.caltedor.policeaffairs.fragment.InfoOfMineFragment;
import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.CustomDialog;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCommonActivity extends ActionBarActivity {
	/**
	 * Intent extra keys for the detail screen; they are filled both in the click handler and after
	 * a successful login.
	 */
	public static final String KEY_BIS_ID = "bisid";
	public static final String KEY_BIS_NAME = "bisname";

	/**
	 * Name of the last tapped entry; kept so the detail screen can still be opened when the
	 * asynchronous login reply arrives.
	 */
	private String name;
	private int bisid;
	/**
	 * Read from the dialog fields in login() and reused by handler to save them once the server
	 * accepts them.
	 */
	private String password, username;
	private EditText edtUsername, edtPassword;

	private TextView tvEmpty;
	private BusinessCommonAdapter adapter;
	private ListView listView;

	/**
	 * Replaced in onCreate by the list taken from the intent extra.
	 */
	private List<BusinessCommonEntity> listBis = new ArrayList<BusinessCommonEntity>();

	/**
	 * Progress dialog created by showDialog; hideDialog sets it to null, so each request builds a
	 * new one with its own tips.
	 */
	private Dialog dialog;
	/**
	 * Login dialog, created on the first tap that needs it and reused after that.
	 */
	private CustomDialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_common);
		Intent intent = getIntent();
		String typeName = intent.getStringExtra(HomeFragment.JSON_KEY_TYPE_NAME);
		// The cast is unchecked, so the extra has to be a serialized List of BusinessCommonEntity.
		listBis = (List<BusinessCommonEntity>) intent
				.getSerializableExtra(HomeFragment.JSON_KEY_BUS_MODE);
		initActionBar(typeName);
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.act_business_common_lv);
		tvEmpty = (TextView) findViewById(R.id.act_business_common_empty_tv);
		adapter = new BusinessCommonAdapter(BusinessCommonActivity.this,
				listBis);
		listView.setAdapter(adapter);
		// The empty-view text is attached only when the list starts with no entries.
		if (listBis.size() == 0) {
			tvEmpty.setText("正在建设中...");
			listView.setEmptyView(tvEmpty);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a network connection nothing is stored and only a toast is shown.
				if (HttpUtils
						.isNetworkConnection(BusinessCommonActivity.this)) {
					BusinessCommonEntity entity = (BusinessCommonEntity) adapter
							.getItem(position);
					// Stored before the token check so that the login reply in handler can open
					// this same entry.
					bisid = entity.getBisId();
					name = entity.getBisName();
					// "-1" 表示尚未登录
					if (!PApplication.getApplication().getToken()
							.equals("-1")) {
						Intent intent = new Intent(BusinessCommonActivity.this,BusinessDetailActivity.class);
						intent.putExtra(KEY_BIS_ID, bisid);
						intent.putExtra(KEY_BIS_NAME, name);
						startActivity(intent);
					} else {
						dialogShowLogin();
					}
				} else {
					ViewsUtil.toastMessageShowShort(
							BusinessCommonActivity.this,
							getResources().getString(R.string.str_common_netword_is_not_connectted));
				}
			}
		});

	}

	private void initActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_actionbar));
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	/**
	 * 弹出登陆窗体
	 */
	private void dialogShowLogin() {
		if (loginDialog == null) {
			// The last two flags are passed straight to CustomDialog.
			loginDialog = new CustomDialog(R.layout.dialog_login, R.style.CommonDialog_1, this, true, true);
		}
		loginDialog.showDialog(new CustomDialog.ICustomDialog() {
			@Override
			public void showWindowDetail(Window window) {
				// Views are looked up each time the dialog is shown, so the edit fields and
				// listeners are bound again on every show.
				initBindDialogViews(window);
			}
			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back closes only the dialog; the activity stays open.
					loginDialog.dissmiss();
				}
			}
		});
	}

	private void initBindDialogViews(Window window) {
		Button btnLogin = (Button) window.findViewById(R.id.dlg_login_btn);
		Button btnRegister = (Button) window.findViewById(R.id.dlg_register_btn);
		TextView tvForgotPwd = (TextView) window.findViewById(R.id.dlg_password_forget_tv);
		edtUsername = (EditText) window.findViewById(R.id.dlg_username_edt);
		edtPassword = (EditText) window.findViewById(R.id.dlg_password_edt);
		btnLogin.setOnClickListener(onClickListener);
		btnRegister.setOnClickListener(onClickListener);
		tvForgotPwd.setOnClickListener(onClickListener);
		
		// Both saved values must differ from "-1"; if only one was saved, neither field is filled.
		String user = PApplication.getApplication().getUsername();
		String pwd = PApplication.getApplication().getPwd();
		// 已保存过账号密码时自动填入
		if (!user.equals("-1") && !pwd.equals("-1")) {
			edtUsername.setText(user);
			edtPassword.setText(pwd);
		}
	}
	/**
	 * Shared by the three dialog controls; register and forgot-password both open the same web
	 * page.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dlg_login_btn:
				login();
				break;
			case R.id.dlg_register_btn:
				openBrowser();
				break;
			case R.id.dlg_password_forget_tv:
				openBrowser();
				break;
			}
		}

	};
	/**
	 * 登陆
	 */
	private void login() {
		username = edtUsername.getText().toString();
		password = edtPassword.getText().toString();
		// The checks run in order, so an empty username is reported before the password is
		// checked, and no request is sent until both are non-empty.
		if (TextUtils.isEmpty(username)) {
			// 身份证为空
			ViewsUtil.toastMessageShowShort(this, "请输入您的身份证");
		} else if (TextUtils.isEmpty(password)) {
			// 密码为空
			ViewsUtil.toastMessageShowShort(this, "请输入密码");
		} else {
			RequestParams params = new RequestParams();
			params.put("user", username);
			params.put("pass", password);
			// The progress dialog stays up until handler receives a message, since every branch
			// there calls hideDialog.
			showDialog("正在登录...");
			// The reply comes back asynchronously through handler.
			HttpUtils.httpPost(this, "http://login.example:6800/Police/UserLogin", params, handler);
		}
	}
	
	/**
	 * 登陆成功后发送广播
	 */
	private void sendLoginSuccessBroadcast(String action) {
		// The broadcast has only an action and no extras, so receivers learn only that a login
		// happened.
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 1 carries the response body as bytes under HttpUtils.RESULT; any other
			// value only closes the progress dialog.
			switch (msg.what) {
			case 1:
				// 请求成功
				hideDialog();
				String result;
				JSONArray array;
				Bundle bundle = msg.getData();
				try {
					result = new String(bundle.getByteArray(HttpUtils.RESULT),"UTF-8");
					try {
						// The body must be a JSON array of objects that each hold result and mark;
						// the mark of each object is shown as a toast.
						array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							JSONObject typeObject = (JSONObject) array.get(i);
							String resultStr = typeObject.getString("result");
							String markStr = typeObject.getString("mark");
							ViewsUtil.toastMessageShowShort(
									BusinessCommonActivity.this, markStr);
							// A result of "1" closes the login dialog, notifies the query,
							// transaction and mine screens, saves username, password and token in
							// PApplication, then opens the entry tapped before login.
							if (resultStr.equals("1")) {
										if (loginDialog != null) {
											loginDialog.dissmiss();
										}
										sendLoginSuccessBroadcast(AllQueryActivity.BROADCAST_QUERY_ACTION);
										sendLoginSuccessBroadcast(TransactionAllActivity.BROADCAST_TRANSACTION_ACTION);
										sendLoginSuccessBroadcast(InfoOfMineFragment.BROADCAST_INFO_ACTION);
										String token = typeObject
										.getString("token");
										PApplication.getApplication().setInfo(username,
														password,
														PApplication.SUCCESS,
														token);
										Intent intent = new Intent(BusinessCommonActivity.this,BusinessDetailActivity.class);
										intent.putExtra(KEY_BIS_ID, bisid);
										intent.putExtra(KEY_BIS_NAME, name);
										startActivity(intent);
							} else {
								// The username is kept, so the user only has to retype the
								// password.
								edtPassword.setText(null);
							}
						}
					} catch (JSONException e) {
						// A body that is not a JSON array, or an object without result, mark or
						// token, ends here with a retry toast.
						e.printStackTrace();
						ViewsUtil.toastMessageShowShort(BusinessCommonActivity.this, "网络错误，请重试");
					}
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch does not run in
					// practice.
					e.printStackTrace();
				}
				break;
			case 0:
				hideDialog();
				break;
			default:
				hideDialog();
			}
		}

	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void openBrowser() {
		// Register and forgot-password share this external page, which opens in whichever app
		// handles ACTION_VIEW.
		Uri uri = Uri
				.parse("http://register.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	/**
	 * 请求服务期简单的提示dialog
	 */
	protected void showDialog(String tips) {
		// The tips text is used only when the dialog is created; hideDialog sets the field to
		// null, so each call here gets a new dialog.
		if (dialog == null) {
			dialog = new DialogCommon(this, R.style.CommonDialog, tips);
		}
		// Any exception from show is ignored, and the request continues without a progress dialog.
		try {
			dialog.show();
		} catch (Exception e) {
			
		}
	}
	protected void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				
			}
		}
		// Set to null even when the dialog was not showing, so the next showDialog always creates
		// a new instance.
		dialog = null;
	}
}
