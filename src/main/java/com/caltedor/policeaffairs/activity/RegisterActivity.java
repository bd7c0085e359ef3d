/*
 * Runs the registration screen, which moves through three server calls in a fixed order.
 * getSmsCode asks the server to text a verification code and keeps the returned code in
 * codeFromServer. submit checks every field locally, including that the typed code matches
 * codeFromServer. validateIDCard then checks the ID number on the server, and only if that
 * succeeds does register send the account. Each call replies through its own Handler, which hides
 * the progress dialog and then moves to the next step or unlocks the fields. The resend countdown
 * survives the activity being destroyed and recreated because its remaining time is saved to and
 * read back from PApplication.
 */
package com.caltedor.policeaffairs.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.fragment.InfoOfMineFragment;
import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.IdcardUtils;
import com.caltedor.policeaffairs.utils.RegularExpression;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.CustomEditText;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends ActionBarActivity
{
	private CustomEditText edtName;//姓名
	private CustomEditText edtIDCad;//身份证
	private CustomEditText edtMobile;//手机号
	private CustomEditText edtPwd;//密码
	private CustomEditText edtRePwd;//确认密码
	private CustomEditText edtSmsCode;//验证码
	private CustomEditText edtEmail;//电子邮箱
	private CustomEditText edtQQ;//QQ
	private CustomEditText edtBirthday;//生日
	private RadioGroup rbtnSex; // 性别
	private RadioButton rbtnMale;// 性别男
	private RadioButton rbtnFemale;// 性别女

	private Button btnGetSmsCode; // 获取短信验证码按钮
	private Button btnSubmit; // 注册按钮

	private String name;
	private String idCard;
	private String birthday;
	private String mobile;
	private String password;
	private String rePassword;
	private String smsCode;
	/**
	 * Starts as male to match the radio group's default. The sex radio group and the ID-number
	 * watcher both overwrite it.
	 */
	private String sex = "男";
	private String qq = "";// 非必填
	private String email = ""; // 非必填

	/**
	 * A new timer is created both when a code is sent and when the screen resumes. onDestroy
	 * cancels the latest one so it stops touching the button after the screen is gone.
	 */
	private TimeCount timeCount; // 获取验证码倒计时
	/**
	 * Set on each tick and saved in onDestroy, so a later instance of the screen can continue the
	 * countdown.
	 */
	private long timeLast; // 倒计时剩余的毫秒数
	/**
	 * Stays null until a code request succeeds. While it is null, submit can never pass, because
	 * no typed code equals null.
	 */
	private String codeFromServer; // 服务器返回的验证码
	private Dialog dialog; // 进度条

	/**
	 * Uses DatePickerDialog's zero-based month, so 0 means January and the default date is
	 * 2000-01-01. The ID-number watcher overwrites these values, and they seed the date picker
	 * when it is first created.
	 */
	private int year=2000,month=0,day=1;
	private DatePickerDialog datePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActionBar();
		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 按下home键，再次返回后，显示时间
		long now=System.currentTimeMillis();
		long quitetime=PApplication.getApplication().getQuiteTime();
		long ticktime=PApplication.getApplication().getTickTime();
		// Restarts the countdown with whatever part of the saved tick time has not yet passed
		// since the quit time. For example, with a tick time of 40000 ms and a quit 15000 ms ago,
		// a 25000 ms timer starts. If 40000 ms or more have passed, no timer starts.
		long last=now-quitetime;
		if(last <ticktime)
		{
			timeCount=new TimeCount(ticktime-last, 1000);
			timeCount.start();
		}
	}

	private void initViews()
	{
		edtName=(CustomEditText) findViewById(R.id.act_register_name_edt);
		edtIDCad=(CustomEditText) findViewById(R.id.act_register_id_card_edt);
		edtMobile=(CustomEditText) findViewById(R.id.act_register_mobile_edt);
		edtPwd=(CustomEditText) findViewById(R.id.act_register_pwd_edt);
		edtRePwd=(CustomEditText) findViewById(R.id.act_register_repwd_edt);
		edtSmsCode=(CustomEditText) findViewById(R.id.act_register_sms_edt);
		edtEmail=(CustomEditText) findViewById(R.id.act_register_email_edt);
		edtQQ=(CustomEditText) findViewById(R.id.act_register_qq_edt);
		edtBirthday=(CustomEditText) findViewById(R.id.act_register_birthday_edt);

		btnGetSmsCode=(Button) findViewById(R.id.act_register_get_sms_btn);
		btnSubmit=(Button) findViewById(R.id.act_register_submit_btn);
		rbtnSex=(RadioGroup) findViewById(R.id.act_regiter_sex_radio_group);
		rbtnMale=(RadioButton) findViewById(R.id.act_register_sex_male_rbtn);
		rbtnFemale=(RadioButton) findViewById(R.id.act_register_sex_female_rbtn);

		edtBirthday.setOnClickListener(onClickListener);
		btnGetSmsCode.setOnClickListener(onClickListener);
		btnSubmit.setOnClickListener(onClickListener);

		// Keeps sex in step with manual taps on the radio buttons. When the ID watcher checks a
		// button, this listener fires as well.
		rbtnSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if(checkedId == R.id.act_register_sex_male_rbtn)
					sex = "男";
				else
					sex = "女";
			}
		});

		edtIDCad.addTextChangedListener(watcher);
		edtQQ.addTextChangedListener(watcherQQ);
	}

	private void initActionBar()
	{
		ActionBar actionBar=getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		actionBar.setTitle("注册");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * QQ号码监听，自动填写QQ邮箱
	 */
	TextWatcher watcherQQ=new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if(s.length()>0)
			{
				edtEmail.setText(s+"@qq.com");
			}
		}
	};
	/**
	 * 根据身份证号码自动获得生日和性别
	 */
	TextWatcher watcher=new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			System.out.println(s);
			//根据身份证号码自动获得生日和性别
			if(IdcardUtils.isNum(String.valueOf(s)))
			{
				//生日
				Pattern pDd=Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
				Matcher matcherDd=pDd.matcher(s);

				// The 4, 2 and 2 digits after the first six become the year, month and day. For
				// example, "110105199003071234" gives year 1990, month index 2 and day 7, and the
				// field shows "1990-3-7". The month is stored minus one because the picker counts
				// months from zero.
				if(matcherDd.find()){
					year=Integer.parseInt(matcherDd.group(1));
					month=Integer.parseInt(matcherDd.group(2))-1;
					day=Integer.parseInt(matcherDd.group(3));
					edtBirthday.setText(year+"-"+(month+1)+"-"+day);
					// The picker is built only on the first tap. Once it exists, it has to be told
					// the new date directly.
					if(datePickerDialog!=null)
						datePickerDialog.updateDate(year, month, day);
				}

				//性别
				String idNumber=String.valueOf(s);
				if(idNumber.length()>2)
				{
					// Takes the second-to-last character, which in an 18-character number is the
					// 17th. In "110105199003071234" that character is '3', which is odd, so male
					// is checked.
					CharSequence genderDigit=idNumber.subSequence(idNumber.length()-2, idNumber.length()-1);


					if(Integer.parseInt(String.valueOf(genderDigit))%2==0)
					{
						rbtnMale.setChecked(false);
						rbtnFemale.setChecked(true);
						sex="女";
					}else
					{
						rbtnMale.setChecked(true);
						rbtnFemale.setChecked(false);
						sex="男";
					}

				}

			}
		}
	};

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.act_register_get_sms_btn:
				getSmsCode();
				break;
			case R.id.act_register_birthday_edt:
				// The dialog is created once and reused, so it remembers the last date picked. It
				// is seeded from year, month and day only when it is first created.
				if(datePickerDialog==null){
					datePickerDialog=new DatePickerDialog(RegisterActivity.this,dateListener,year, month, day);
				}
				datePickerDialog.setCancelable(false);
				datePickerDialog.show();
				break;
			case R.id.act_register_submit_btn:
				submit();
				break;
			}
		}
	};
	/**
	 * The button stays unclickable from this request until the reply fails or the 60-second
	 * countdown finishes.
	 */
	private void getSmsCode()
	{
		mobile=edtMobile.getText().toString();

		if(TextUtils.isEmpty(mobile))
		{
			// 请输入手机号码
			ViewsUtil.toastMessageShowShort(this, "请输入您的手机号码");
			return;
		}else if(!RegularExpression.isMobileNumber(mobile))
		{
			// 手机号码不正确
			ViewsUtil.toastMessageShowShort(this, "请输入正确手机号码");
			return;
		}
		showDialog("正在获取验证码，请稍后");
		RequestParams params=new RequestParams();
		params.put("tel", mobile);
		HttpUtils.httpPost(this, "http://www.server.example:6800/bisaction/getcheckcode", params, handlerGetSmsCode);

		btnGetSmsCode.setClickable(false);
	}
	/**
	 * Runs the checks in order and shows a toast for the first one that fails. If all pass, it
	 * starts the server ID check rather than registering directly.
	 */
	private void submit()
	{
		name=edtName.getText().toString();
		idCard=edtIDCad.getText().toString();
		birthday=edtBirthday.getText().toString();
		mobile=edtMobile.getText().toString();
		password=edtPwd.getText().toString();
		rePassword=edtRePwd.getText().toString();
		smsCode=edtSmsCode.getText().toString();

		qq=edtQQ.getText().toString();
		email=edtEmail.getText().toString();

		if(TextUtils.isEmpty(name))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入您身份证上的名字");
		}else if(TextUtils.isEmpty(idCard))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入您的身份证号码");
		}
		else if(TextUtils.isEmpty(birthday))
		{
			ViewsUtil.toastMessageShowShort(this, "请选择您的生日");
		}else if(TextUtils.isEmpty(mobile))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入手机号码");
		}else if(TextUtils.isEmpty(password))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入登陆密码");
		}else if(TextUtils.isEmpty(rePassword))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入密码确认");
		}else if(TextUtils.isEmpty(smsCode))
		{
			ViewsUtil.toastMessageShowShort(this, "请输入短信验证码");
		}else if(password.length()>0&&!RegularExpression.passwordVerify(password))
		{
			ViewsUtil.toastMessageShowShort(this, "密码6到20位，不能包含空格");
		}else if(!password.trim().equals(rePassword.trim()))
		{
			ViewsUtil.toastMessageShowShort(this, "两次输入的密码不相同");
		}else if(!RegularExpression.isMobileNumber(mobile))
		{
			// 手机号码不正确
			ViewsUtil.toastMessageShowShort(this, "请输入正确手机号码");
		}else if(!smsCode.equals(codeFromServer))
		{
			// This comparison is case-sensitive, which is why the message asks the user to check
			// letter case.
			ViewsUtil.toastMessageShowShort(this, "您输入的短信验证码不正确，请仔细检查字母大小写是否正确");
		}
		else
		{
			validateIDCard();
		}
	}
	/**
	 * 身份证验证
	 */
	private void validateIDCard()
	{
		// Only the ID field is locked while the check runs. The other fields stay editable until
		// register locks them all.
		showDialog("正在验证身份证");
		edtIDCad.setEnabled(false);
		RequestParams params=new RequestParams();
		params.put("code", idCard);
		HttpUtils.httpPost(this, "http://www.server.example:6800/bisaction/CheckIdentityCode", params, handlerValidateIDCard);
	}
	/**
	 * Sends the same SMS code under two keys, yzms and yzm, along with task set to 1. All fields
	 * are locked until the reply comes back.
	 */
	private void register()
	{
		showDialog("正在注册，请稍后");
		setEditTextEnable(false);
		RequestParams params=new RequestParams();
		params.put("sname", name);
		params.put("pid", idCard);
		params.put("tel", mobile);
		params.put("spwd", password);
		params.put("yzms", smsCode);
		params.put("email", email);
		params.put("qq", qq);
		params.put("task", 1);
        params.put("yzm", smsCode);
		HttpUtils.httpPost(this, "http://www.server.example:6800/bisaction/PcsReg", params, handlerRegister);
	}
	private void registerSuccess()
	{
		// Stores the ID number as the username, then broadcasts the auto-login action so the
		// listener can log in with the new credentials.
		PApplication.getApplication().setUsernameAndPwd(idCard, password);

        //由于用户信息发生变化，发送广播自动登录
        Intent intent = new Intent(InfoOfMineFragment.BROADCAST_AUTOLOGIN_ACTION);
        sendBroadcast(intent);

		RegisterActivity.this.finish();
	}
	private void setEditTextEnable(boolean flag)
	{
		edtBirthday.setEnabled(flag);
		edtEmail.setEnabled(flag);
		edtIDCad.setEnabled(flag);
		edtMobile.setEnabled(flag);
		edtName.setEnabled(flag);
		edtPwd.setEnabled(flag);
		edtQQ.setEnabled(flag);
		edtRePwd.setEnabled(flag);
		edtSmsCode.setEnabled(flag);
	}
	private Handler handlerGetSmsCode=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A what value of 1 means the raw reply bytes are in the bundle under
			// HttpUtils.RESULT. Any other value only hides the dialog and re-enables the button.
			switch (msg.what)
			{
			case 1:
				hideDialog();
				Bundle bundle=msg.getData();
				try
				{
					String result=new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");

					System.out.println(result);

					// The reply is a JSON array of objects with result, mark and code. Each
					// element is handled in turn, so with several elements the last code wins.
					JSONArray jsonArray=new JSONArray(result);
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject typeObject=(JSONObject) jsonArray.get(i);

						String resultStr=typeObject.getString("result");
						String markStr=typeObject.getString("mark");
						// The code is stored before result is checked, so it is kept even when
						// result is not "1".
						codeFromServer=typeObject.getString("code");
						ViewsUtil.toastMessageShowShort(RegisterActivity.this, markStr);
						if(resultStr.equals("1"))
						{
							// Starts the 60-second resend lock only when result is "1". In every
							// other case the button is unlocked right away.
							timeCount=new TimeCount(60000, 1000);
							timeCount.start();
						}else
						{
							btnGetSmsCode.setClickable(true);
						}
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
					btnGetSmsCode.setClickable(true);
					ViewsUtil.toastMessageShowShort(RegisterActivity.this, "网络错误，请重试");
				}

				break;
			case 0:
				hideDialog();
				btnGetSmsCode.setClickable(true);
				break;
			default:
				hideDialog();
				btnGetSmsCode.setClickable(true);
				break;
			}
		}
	};
	private Handler handlerValidateIDCard=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				hideDialog();
				Bundle bundle=msg.getData();
				try
				{
					String result=new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");

					JSONArray jsonArray=new JSONArray(result);
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject typeObject=(JSONObject) jsonArray.get(i);

						String resultStr=typeObject.getString("result");
						String markStr=typeObject.getString("mark");
						// Moves on to register only when the server returns result "1". Otherwise
						// the ID field is unlocked for correction.
						if(resultStr.equals("1"))
						{
							register();
						}else
						{
							edtIDCad.setEnabled(true);
							ViewsUtil.toastMessageShowShort(RegisterActivity.this, markStr);
						}
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
					edtIDCad.setEnabled(true);
					ViewsUtil.toastMessageShowShort(RegisterActivity.this, "网络错误，请重试");
				}
				break;
			case 0:
				edtIDCad.setEnabled(true);
				hideDialog();
				break;
			default:
				edtIDCad.setEnabled(true);
				hideDialog();
				break;
			}
		}
	};
	private Handler handlerRegister=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				hideDialog();
				Bundle bundle=msg.getData();
				try
				{
					String result=new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");

					JSONArray jsonArray=new JSONArray(result);
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject typeObject=(JSONObject) jsonArray.get(i);

						String resultStr=typeObject.getString("result");
						String markStr=typeObject.getString("mark");
						if(resultStr.equals("1"))
						{
							registerSuccess();
						}else
						{
							// After a failed registration the stored code is cleared, so the user
							// must request a new SMS code before submitting again.
							codeFromServer=null;
							setEditTextEnable(true);
							ViewsUtil.toastMessageShowShort(RegisterActivity.this, markStr);
						}
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
					setEditTextEnable(true);
					ViewsUtil.toastMessageShowShort(RegisterActivity.this, "网络错误，请重试");
				}

				break;
			case 0:
				hideDialog();
				setEditTextEnable(true);
				break;
			default:
				hideDialog();
				setEditTextEnable(true);
				break;
			}
		}
	};
	/**
	 * 获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer
	{
		/**
		 * Ticks once a second, drives the resend button's label and clickability, and records the
		 * time left.
		 */
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			btnGetSmsCode.setText("重新获取验证码");
			btnGetSmsCode.setClickable(true);
			this.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			btnGetSmsCode.setClickable(false);
			// For example, 59999 ms divided by 1000 shows "59秒后重新获取".
			btnGetSmsCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
			timeLast=millisUntilFinished;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_register_submit:
			submit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the time left at the last tick so that onResume of a new instance can continue the
		// countdown.
		if(timeLast>0)
		{
			PApplication.getApplication().saveTickTime(timeLast);
		}
		if(timeCount!=null)
			timeCount.cancel();
	}
	/**
	 * 生日选择
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
		{
			// Writes the picked date with the month shifted to one-based, such as 1990-3-7. It
			// does not change the year, month and day fields.
			edtBirthday.setText(new StringBuilder().append(year).append("-")
					.append(month+1).append("-").append(dayOfMonth).toString());
		}
	};

	/**
	 * 显示进度条
	 *
	 * @param tips
	 *            提示信息
	 */
	protected void showDialog(String tips)
	{
		// A new dialog takes the tip text only when it is created. hideDialog sets dialog to null,
		// so the next call builds a fresh dialog with its own tip.
		if (dialog == null)
		{
			dialog = new DialogCommon(this, R.style.CommonDialog, tips);
		}

		try
		{
			dialog.show();
		} catch (Exception e)
		{

		}
	}

	/**
	 * 隐藏进度条
	 */
	protected void hideDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
			} catch (Exception e)
			{

			}
		}
		// Clearing the reference here, even when the dialog was not showing, makes sure the next
		// showDialog displays its own message.
		dialog = null;
	}
}
