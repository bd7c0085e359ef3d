/*
 * Lets the user edit gender, birthday, mobile number and QQ number, then submits them to the
 * server. onCreate reads the current values from the launching Intent's extras, and initViews
 * fills the form from them. The birthday field opens a date picker instead of taking typed input.
 * Submitting validates the fields, shows a progress dialog and posts the values with HttpUtils,
 * whose reply comes back as a Message to handler. On a success result the submitted values are
 * broadcast and the screen closes; the server's mark text is toasted either way.
 */
package com.caltedor.policeaffairs.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.caltedor.policeaffairs.utils.RegularExpression;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.CustomEditText;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends ActionBarActivity {
    private String birthday,mobile,qq;
    private RadioGroup sbtnSex;
    private CustomEditText edtBirthday;
    private CustomEditText edtMobile;
    private CustomEditText edtQQ;
    private Button btnSubmit;
    private RadioButton rbtnMale ,rbtnFemale;

    /**
     * Holds the gender label that is sent as "gender". onCreate replaces it with the Intent extra,
     * and the radio group listener then keeps it in step with the user's choice.
     */
    private String sex="男";
    private Dialog dialog;
    /**
     * Birthday split on "-" into year, month and day. Set only when a non-empty birthday arrived,
     * and read only when the date picker is first built.
     */
    private String[] birthdayParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        Intent intent=getIntent();
        birthday=intent.getStringExtra(InfoOfMineFragment.BIRTHDAY);
        mobile=intent.getStringExtra(InfoOfMineFragment.MOBILE);
        qq=intent.getStringExtra(InfoOfMineFragment.QQ);
        sex=intent.getStringExtra(InfoOfMineFragment.SEX);
        initActionBar();
        initViews();

    }

    private void initViews() {
        sbtnSex = (RadioGroup) findViewById(R.id.act_update_info_sex_radio_group);
        edtBirthday = (CustomEditText) findViewById(R.id.act_update_info_birthday_edt);
        edtMobile = (CustomEditText) findViewById(R.id.act_update_info_mobile_edt);
        edtQQ = (CustomEditText) findViewById(R.id.act_update_info_qq_edt);
        btnSubmit= (Button) findViewById(R.id.act_update_info_submit_btn);
        rbtnMale = (RadioButton) findViewById(R.id.act_update_info_sex_male_rbtn);
        rbtnFemale = (RadioButton) findViewById(R.id.act_update_info_sex_female_rbtn);

        // Each field is filled only when its extra is non-empty, so missing extras leave the
        // layout's fields as they are.
        if(!TextUtils.isEmpty(birthday)){
            birthdayParts=birthday.split("-");
            edtBirthday.setText(birthday);
        }
        if(!TextUtils.isEmpty(mobile)){
            edtMobile.setText(mobile);
        }
        if(!TextUtils.isEmpty(qq)){
            edtQQ.setText(qq);
        }

        // Any value other than the female label checks the male button and sets sex to the male
        // label. When the extra is empty or absent, neither button is set here and sex keeps
        // whatever the extra held.
        if(!TextUtils.isEmpty(sex)){
            if(sex.equals("女")){
                rbtnMale.setChecked(false);
                rbtnFemale.setChecked(true);
                sex="女";
            }else{
                rbtnMale.setChecked(true);
                rbtnFemale.setChecked(false);
                sex="男";
            }
        }
        // Not focusable, so a tap reaches the click listener and opens the date picker rather than
        // accepting typed text.
        edtBirthday.setFocusable(false);

        edtBirthday.setOnClickListener(onClickListener);
        btnSubmit.setOnClickListener(onClickListener);
        // Any checked id other than the male button counts as female.
        sbtnSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.act_update_info_sex_male_rbtn){
                    sex="男";
                }else{
                    sex="女";
                }
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar =getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setTitle("信息修改");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Shared by the birthday field and the submit button, and dispatches on the clicked view's id.
     */
    private  View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_update_info_birthday_edt:
                    // The picker is built once and then reused, so the seed date from
                    // birthdayParts applies only to the first opening.
                    if(datePickerDialog==null){
                        int year=2000;
                        int month=0;
                        int day=1;
                        // Falls back to 1 January 2000 unless the birthday had exactly three
                        // parts. For example, "1990-05-07" gives year 1990, month 4 and day 7,
                        // because DatePickerDialog months run from 0 to 11.
                        if(birthdayParts!=null&&birthdayParts.length==3){
                            year= Integer.parseInt(birthdayParts[0]);
                            month= Integer.parseInt(birthdayParts[1])-1;
                            day= Integer.parseInt(birthdayParts[2]);
                        }
                        datePickerDialog=new DatePickerDialog(UpdateUserInfoActivity.this,dateListener,year,month,day);
                    }
                    datePickerDialog.show();
                    break;
                case R.id.act_update_info_submit_btn:
                    checkInput();
                    break;
            }
        }
    };

    /**
     * The checks run in order and stop at the first failure with a toast: empty birthday, then
     * empty mobile, then a mobile that RegularExpression.isMobileNumber rejects. The QQ value is
     * sent as typed, even when empty.
     */
    private  void checkInput(){
        // Re-reads the fields so that the values posted, and later broadcast, are what is on
        // screen now.
        birthday=edtBirthday.getText().toString();
        mobile=edtMobile.getText().toString();
        qq=edtQQ.getText().toString();
        if(TextUtils.isEmpty(birthday)){
            ViewsUtil.toastMessageShowShort(this, "请填写您的生日");
        }else if(TextUtils.isEmpty(mobile)){
            ViewsUtil.toastMessageShowShort(this,"请填写您的手机号码");
        }else if (!RegularExpression.isMobileNumber(mobile)){
            ViewsUtil.toastMessageShowShort(this,"请填写正确的手机号码");
        }else{
            // The progress dialog stays up until handler receives the reply message and calls
            // hideDialog.
            showDialog("正在提交修改，请稍后");
            RequestParams requestParams=new RequestParams();
            // The token comes from PApplication, and the mobile number goes under the key
            // shome_phone.
            requestParams.put("token", PApplication.getApplication().getToken());
            requestParams.put("gender", sex);
            requestParams.put("dob", birthday);
            requestParams.put("shome_phone",mobile);
            requestParams.put("qq",qq);
            HttpUtils.httpPost(this,"http://server.example:6800/bisaction/UpdateUserInfo",requestParams,handler);
        }

    }
    /**
     * Created during activity construction, so it runs on the main thread and can touch views and
     * finish the activity. A what of 1 carries the response bytes under HttpUtils.RESULT; 0 and
     * any other value only hide the dialog.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    hideDialog();
                    break;
                case 1:
                    hideDialog();
                    Bundle data = msg.getData();
                    try {
                        // The reply is decoded as UTF-8 and must be a JSON array of objects, each
                        // holding result and mark strings. A missing key throws JSONException,
                        // which ends the loop.
                        String str=new String(data.getByteArray(HttpUtils.RESULT),"UTF-8");
                        JSONArray array = new JSONArray(str);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            String result = obj.getString("result");
                            String mark=obj.getString("mark");
                            // A result of "1" broadcasts the submitted values under the same extra
                            // keys onCreate read, then finishes. The loop still continues, and
                            // mark is toasted for every object.
                            if(result.equals("1")){
                                Intent intent=new Intent(InfoOfMineFragment.BROADCAST_INFO_CHANGED_ACTION);
                                intent.putExtra(InfoOfMineFragment.SEX,sex);
                                intent.putExtra(InfoOfMineFragment.MOBILE,mobile);
                                intent.putExtra(InfoOfMineFragment.QQ,qq);
                                intent.putExtra(InfoOfMineFragment.BIRTHDAY,birthday);
                                sendBroadcast(intent);
                                UpdateUserInfoActivity.this.finish();
                            }
                            ViewsUtil.toastMessageShowShort(UpdateUserInfoActivity.this,mark);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ViewsUtil.toastMessageShowShort(UpdateUserInfoActivity.this, "网络错误，请重试");
                    }
                    break;
                default:
                    hideDialog();
                    break;
            }
        }
    };

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Writes the date back without zero padding, so picking 7 May 1990 (month 4) shows
            // "1990-5-7". birthdayParts is not updated here.
            edtBirthday.setText(year + "-" + (month + 1) + "-" + day);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: //cancel
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private DatePickerDialog datePickerDialog;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity directly, before the default key handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reuses an existing dialog, so tips takes effect only when a new one is built. Exceptions
     * from show are swallowed.
     */
    protected void showDialog(String tips) {
        if (dialog == null) {
            dialog = new DialogCommon(UpdateUserInfoActivity.this, R.style.CommonDialog, tips);
        }
        try {
            dialog.show();
        }
        catch (Exception e) {

        }
    }

    protected void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            }
            catch (Exception e) {

            }
        }
        // Cleared even when the dialog was not showing, so the next showDialog builds a fresh
        // dialog with its own tips.
        dialog = null;
    }
}
