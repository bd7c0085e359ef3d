/*
 * Runs the "mine" page: a login form which, after a successful login, gives way to a panel with
 * the user's profile and an overflow menu for editing the profile, changing the password and
 * logging out. Each server call goes through httpPost with one of four Handlers. Each handler
 * decodes a JSON array reply from the message bundle, then updates the views and the credentials
 * or token kept in PApplication. A successful login goes straight on to a profile request. A
 * DataReceiver, registered in onCreate and unregistered in onDestroy, lets other screens ask for a
 * profile reload, an automatic login, or a patch of the shown profile fields. onCreateView must
 * bind the views before onActivityCreated runs the auto-login and wires the click listeners.
 */
package com.caltedor.policeaffairs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltedor.policeaffairs.BaseFragment;
import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.activity.AllQueryActivity;
import com.caltedor.policeaffairs.activity.RegisterActivity;
import com.caltedor.policeaffairs.activity.TransactionAllActivity;
import com.caltedor.policeaffairs.activity.UpdateUserInfoActivity;
import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.IdcardUtils;
import com.caltedor.policeaffairs.utils.RegularExpression;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.CustomDialog;
import com.caltedor.policeaffairs.views.custom.CustomEditText;
import com.caltedor.policeaffairs.views.custom.CustomPopupWindow;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoOfMineFragment extends BaseFragment {
    /**
     * Actions the DataReceiver listens for. Other components send them to make this page reload
     * the profile, log in again with saved credentials, or take edited profile values.
     */
    public static final String BROADCAST_INFO_ACTION = "getinfo.action";
    public static final String BROADCAST_AUTOLOGIN_ACTION = "autoLogin.action";
    public static final String BROADCAST_INFO_CHANGED_ACTION = "info.chnaged.action";
    /**
     * These keys serve as extras to UpdateUserInfoActivity and are read back from the info-changed
     * broadcast; SEX is also the JSON key for sex in the profile reply.
     */
    public static final String SEX="sex";
    public static final String BIRTHDAY="birthday";
    public static final String MOBILE="mobile";
    public static final String QQ="qq";
    private Button btnLogin;
    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editRePassword;
    private TextView tvPasswordForget;
    private CustomEditText edtUsername;
    private CustomEditText edtPassword;
    private Button btnRegister;
    private TextView tvID;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvQQ;
    private TextView tvMobile;
    //用于保存未更改得生日
    private String birthStr;
    /**
     * Last known profile values. They are filled from the profile reply or the info-changed
     * broadcast, then passed to the edit screen so it opens with current data.
     */
    private String telStr;
    private String qqStr;
    private String sexStr;

    private Button btnRegetInfo;
    /**
     * Created lazily on the first change-password request and reused after that.
     */
    private CustomDialog dialogChangePwd;
    private DataReceiver dataReceiver;

    private LinearLayout layoutChangeInfo;
    private LinearLayout layoutChangePwd;
    private LinearLayout layoutExit;
    /**
     * Created lazily on the first overflow tap and reused; its row views are looked up again and
     * bound on every show.
     */
    private CustomPopupWindow popuOverflow;
    private LinearLayout layoutOverflow;

    private LinearLayout layoutInfoBox;
    private LinearLayout layoutLoginBox;
    private LinearLayout layoutInfo;

    private LinearLayout layoutRegetInfo;

    /**
     * Kept until the change-password reply arrives, so the success branch can store it in
     * PApplication.
     */
    private String newPwd;
    /**
     * Credentials of the latest login attempt; handlerLogin saves them to PApplication only when
     * the server reports success.
     */
    private String username;
    private String password;

    /**
     * One listener serves the page buttons, the popup rows and the dialog buttons, dispatching on
     * view id. Popup and dialog rows receive it only after those windows are built.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //单击注册账号
                case R.id.act_info_register_btn:
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                    break;
                //单击找回密码
                case R.id.act_info_password_forget_tv:
                    getBackPwd();
                    break;
                //单击登录
                case R.id.act_info_login_btn:
                    // Checks run in order: empty id, then the IdcardUtils format check, then empty
                    // password. Only the first failing check is toasted, and no request is sent.
                    username = edtUsername.getText().toString();
                    password = edtPassword.getText().toString();
                    if (TextUtils.isEmpty(username)) {
                        ViewsUtil.toastMessageShowShort(getActivity(), "请输入您的身份证");
                    } else if (!IdcardUtils.validateCard(username)) {
                        ViewsUtil.toastMessageShowShort(getActivity(), "身份证号码不合法");
                    } else if (TextUtils.isEmpty(password)) {
                        ViewsUtil.toastMessageShowShort(getActivity(), "请输入密码");
                    } else {
                        login(username, password);
                    }
                    break;
                //单击重新获取
                case R.id.act_info_reget_btn:
                    showDialog("正在获取...");
                    // 获取失败时令牌已清除，用保存的账号重新登录后再获取
                    autoLogin();
                    break;
                //单击弹出菜单
                case R.id.frag_info_overflow_layout:
                    if (popuOverflow == null) {
                        popuOverflow = new CustomPopupWindow(getActivity(), R.layout.popu_info_overflow);
                    }
                    popuOverflow.showAsDropDown(layoutOverflow);
                    // The popup is reused, so the same rows are found and given the same listener
                    // on every tap.
                    View view = popuOverflow.getView();
                    layoutChangeInfo = (LinearLayout) view.findViewById(R.id.popu_info_edit_info_layout);
                    layoutChangePwd = (LinearLayout) view.findViewById(R.id.popu_info_edit_pwd_layout);
                    layoutExit= (LinearLayout) view.findViewById(R.id.popu_info_exit_layout);
                    layoutChangeInfo.setOnClickListener(onClickListener);
                    layoutChangePwd.setOnClickListener(onClickListener);
                    layoutExit.setOnClickListener(onClickListener);
                    break;
                //单击编辑资料单击事件
                case R.id.popu_info_edit_info_layout:
                    // This row exists only inside the popup, so popuOverflow has already been
                    // created here.
                    popuOverflow.dismiss();
                    Intent intentEditInfo=new Intent(getActivity(), UpdateUserInfoActivity.class);
                    // The edit screen gets the current cached values under the same keys that
                    // DataReceiver reads when changes come back.
                    intentEditInfo.putExtra(BIRTHDAY,birthStr);
                    intentEditInfo.putExtra(SEX,sexStr);
                    intentEditInfo.putExtra(MOBILE,telStr);
                    intentEditInfo.putExtra(QQ,qqStr);
                    startActivity(intentEditInfo);
                    break;
                //单击修改密码
                case R.id.popu_info_edit_pwd_layout:
                    showChangePwdDialog();
                    break;
                //单击退出登录
                case R.id.popu_info_exit_layout:
                    if (popuOverflow!=null){
                        popuOverflow.dismiss();
                    }
                    // Clears the login state held by PApplication, shows the login form again and
                    // hides the menu; the profile text views are not cleared here.
                    PApplication.getApplication().initInfo();
                    layoutInfoBox.setVisibility(View.GONE);
                    layoutLoginBox.setVisibility(View.VISIBLE);
                    layoutOverflow.setVisibility(View.GONE);
                    break;
                //单击提交更改后的密码
                case R.id.dlg_change_pwd_confirm_btn:
                    changePwd();
                    break;
                //单击取消修改密码
                case R.id.dlg_change_pwd_cancel_btn:
                    if (dialogChangePwd != null) {
                        dialogChangePwd.dissmiss();
                    }
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host activity for the fragment's whole life, from
        // onCreate until the matching unregister in onDestroy.
        dataReceiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_INFO_ACTION);
        intentFilter.addAction(BROADCAST_AUTOLOGIN_ACTION);
        intentFilter.addAction(BROADCAST_INFO_CHANGED_ACTION);
        getActivity().registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Fills the form with the stored credentials and logs in with them. If either stored value
     * equals "-1", nothing is filled and no request is sent.
     */
    private void autoLogin() {
        String user = PApplication.getApplication().getUsername();
        String pwd = PApplication.getApplication().getPwd();
        if (!user.equals("-1") && !pwd.equals("-1")) {
            edtUsername.setText(user);
            edtPassword.setText(pwd);
            login(user, pwd);
        }
    }

    /**
     * Keeps the credentials in fields so handlerLogin can save exactly these on success; the reply
     * arrives through handlerLogin.
     */
    private void login(String user, String pwd) {
        this.username = user;
        this.password = pwd;
        //发送请求
        RequestParams params = new RequestParams();
        params.put("user", user);
        params.put("pass", pwd);
        showDialog("正在登录...");
        httpPost("http://server.example:6800/Police/UserLogin", params, handlerLogin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it writes into edit texts that exist only
        // after onCreateView.
        autoLogin();
        btnRegister.setOnClickListener(onClickListener);
        tvPasswordForget.setOnClickListener(onClickListener);
        btnLogin.setOnClickListener(onClickListener);
        btnRegetInfo.setOnClickListener(onClickListener);
        layoutOverflow.setOnClickListener(onClickListener);
    }

    /**
     * 显示修改密码的dialog
     */
    private void showChangePwdDialog() {
        // Reached only from a popup row, so the popup already exists.
        popuOverflow.dismiss();
        if (dialogChangePwd == null) {
            dialogChangePwd = new CustomDialog(R.layout.dialog_change_pwd, R.style.CommonDialog, getActivity(),
                    true, true);
        }
        // showWindowDetail is where the dialog's views are bound through initDialogViews; the back
        // key only closes the dialog.
        dialogChangePwd.showDialog(new CustomDialog.ICustomDialog() {
            @Override
            public void showWindowDetail(Window window) {
                initDialogViews(window);
            }

            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogChangePwd.dissmiss();
                }
            }
        });
    }

    /**
     * 用浏览器打开网站
     */
    private void openBrowser() {
        Uri uri = Uri.parse("http://portal.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intent);
    }

    /**
     * 找回密码
     */
    private void getBackPwd() {
        // Takes the id typed into the login box. Unlike login, it checks only that the box is not
        // empty and skips the IdcardUtils format check. The reply is handled by handlerGetPwd.
        String idcard = edtUsername.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            ViewsUtil.toastMessageShowShort(getActivity(), "请在输入框输入您的身份证");
        } else {
            showDialog("正在提交，请稍后");
            RequestParams params = new RequestParams();
            params.put("code", idcard);
            httpPost("http://server.example:6800/bisaction/FindPass", params, handlerGetPwd);
        }
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        // Checks each field for emptiness, then the new password against
        // RegularExpression.passwordVerify, then the trimmed new and repeated values for equality.
        // The untrimmed newPwd is what gets sent and later stored.
        String oldPwd = editOldPassword.getText().toString();
        newPwd = editNewPassword.getText().toString();
        String rePwd = editRePassword.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ViewsUtil.toastMessageShowShort(getActivity(), "请输入原密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ViewsUtil.toastMessageShowShort(getActivity(), "请输入新密码");
        } else if (TextUtils.isEmpty(rePwd)) {
            ViewsUtil.toastMessageShowShort(getActivity(), "请再输入一次新密码");
        } else if (newPwd.length() > 0 && (!RegularExpression.passwordVerify(newPwd))) {
            ViewsUtil.toastMessageShowShort(getActivity(), "密码6到20位，不能包含空格");
        } else if (newPwd.trim().length() > 0 && oldPwd.trim().length() > 0 && (!newPwd.trim().equals(rePwd.trim()))) {
            ViewsUtil.toastMessageShowShort(getActivity(), "两次输入的密码不一致");
        } else {
            showDialog("正在提交，请稍后");
            RequestParams params = new RequestParams();
            params.put("op", oldPwd);
            params.put("np", newPwd);
            // Sends the token from the current login; handlerInfo resets it through initToken when
            // a profile request fails.
            params.put("token", PApplication.getApplication().getToken());
            httpPost("http://server.example:6800/bisaction/UpdatePass", params, handlerChangePwd);
        }
    }

    /**
     * 初始化修改密码界面的控件
     */
    private void initDialogViews(Window window) {
        // Reassigns the three password fields to the dialog's views; changePwd and
        // handlerChangePwd read them through these fields.
        Button btnConfirm = (Button) window.findViewById(R.id.dlg_change_pwd_confirm_btn);
        Button btnCancel = (Button) window.findViewById(R.id.dlg_change_pwd_cancel_btn);
        editOldPassword = (EditText) window.findViewById(R.id.dlg_change_pwd_old_pwd_edit);
        editNewPassword = (EditText) window.findViewById(R.id.dlg_change_pwd_new_pwd_edit);
        editRePassword = (EditText) window.findViewById(R.id.dlg_change_pwd_re_pwd_edit);
        CheckBox cbIsShowPwd = (CheckBox) window.findViewById(R.id.dlg_change_pwd_is_show_pwd_cb);
        btnConfirm.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        cbIsShowPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/*使文本框不显示内容*/
                if (!isChecked) {
                    // Unchecked uses normal password masking; checked uses the visible-password
                    // variation. All three fields always switch together.
                    int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    editOldPassword.setInputType(type);
                    editNewPassword.setInputType(type);
                    editRePassword.setInputType(type);
                }
				/*使文本框显示内容*/
                else {
                    int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    editOldPassword.setInputType(type);
                    editNewPassword.setInputType(type);
                    editRePassword.setInputType(type);
                }
            }
        });

    }


    private Handler handlerGetPwd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 回复到达时页面已离开界面，不再处理
            if (!isAdded()) {
                return;
            }
            // For what == 1 the reply bytes under HttpUtils.RESULT are decoded, and every entry's
            // "mark" is toasted; any other value only hides the progress dialog.
            switch (msg.what) {
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        // Decoding or JSON errors are only printed. The progress dialog is already
                        // hidden, so the user sees no message.
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject typeObject;
                        for (int index = 0; index < jsonArray.length(); index++) {
                            typeObject = (JSONObject) jsonArray.get(index);
                            String markStr = typeObject.getString("mark");
                            ViewsUtil.toastMessageShowShort(getActivity(), markStr);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    hideDialog();
                    break;
                default:
                    hideDialog();
                    break;

            }
        }
    };
    private Handler handlerChangePwd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 回复到达时页面已离开界面，不再处理
            if (!isAdded()) {
                return;
            }
            // Each entry's mark is toasted. Result "1" closes the dialog, clears all three fields
            // and stores newPwd. Any other result clears only the old-password field and leaves
            // the dialog open for a retry.
            switch (msg.what) {
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject typeObject;
                        for (int index = 0; index < jsonArray.length(); index++) {
                            typeObject = (JSONObject) jsonArray.get(index);
                            String resultStr = typeObject.getString("result");
                            String markStr = typeObject.getString("mark");
                            if (resultStr.equals("1")) {
                                ViewsUtil.toastMessageShowShort(getActivity(), markStr);
                                if (dialogChangePwd != null) {
                                    dialogChangePwd.dissmiss();
                                }
                                editOldPassword.setText(null);
                                editNewPassword.setText(null);
                                editRePassword.setText(null);
                                // Keeps the stored password in step, so a later autoLogin uses the
                                // new one.
                                PApplication.getApplication().setPwd(newPwd);
                            } else {
                                ViewsUtil.toastMessageShowShort(getActivity(), markStr);
                                editOldPassword.setText(null);
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    hideDialog();
                    break;
                default:
                    hideDialog();
                    break;

            }
        }
    };
    /**
     * 登录
     */
    private Handler handlerLogin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 回复到达时页面已离开界面，不再处理
            if (!isAdded()) {
                return;
            }
            // Each entry's mark is toasted. On result "1" the token is read from the same entry
            // and the profile is requested with it; any other result clears only the password box
            // and keeps the typed id.
            switch (msg.what) {
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            JSONObject typeObject;
                            for (int index = 0; index < jsonArray.length(); index++) {
                                typeObject = (JSONObject) jsonArray.get(index);
                                String resultStr = typeObject.getString("result");
                                String markStr = typeObject.getString("mark");
                                ViewsUtil.toastMessageShowShort(getActivity(), markStr);
                                if (resultStr.equals("1")) {
                                    // Notifies AllQueryActivity and TransactionAllActivity
                                    // listeners of the login with plain intents that carry no
                                    // extras.
                                    sendLoginSuccessBroadcast(AllQueryActivity.BROADCAST_QUERY_ACTION);
                                    sendLoginSuccessBroadcast(TransactionAllActivity.BROADCAST_TRANSACTION_ACTION);
                                    layoutOverflow.setVisibility(View.VISIBLE);
                                    String token = typeObject.getString("token");
                                    // Saves the credentials recorded by login(), together with the
                                    // status and token, before getUserInfo uses that token.
                                    PApplication.getApplication().setInfo(username, password, PApplication.SUCCESS, token);
                                    //请求获取用户信息
                                    getUserInfo(token);
                                    layoutInfoBox.setVisibility(View.VISIBLE);
                                    layoutLoginBox.setVisibility(View.GONE);
                                } else {
                                    edtPassword.setText(null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    hideDialog();
                    break;
                default:
                    hideDialog();
                    break;

            }
        }
    };

    private Handler handlerInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Copies each array entry into the cached fields and the profile text views; if there
            // is more than one entry, the last one wins.
            switch (msg.what) {
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject typeObject;
                        String idStr;
                        String nameStr;
                        for (int index = 0; index < jsonArray.length(); index++) {
                            typeObject = (JSONObject) jsonArray.get(index);
                            idStr = typeObject.getString("identitycode");
                            nameStr = typeObject.getString("username");
                            // SEX is the same constant used as the intent extra key.
                            sexStr = typeObject.getString(SEX);
                            birthStr = typeObject.getString("birth");
                            telStr = typeObject.getString("tel");
                            qqStr = typeObject.getString("qq");
                            tvID.setText("身份证号：" + idStr);
                            tvName.setText("姓    名：" + nameStr);
                            tvSex.setText("性    别：" + sexStr);
                            tvQQ.setText("QQ  ：" + qqStr);
                            tvBirthday.setText("出生日期：" + birthStr);
                            tvMobile.setText("联系电话：" + telStr);
                        }


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when decoding or parsing failed, so the info panel may still show
                    // earlier text.
                    layoutInfo.setVisibility(View.VISIBLE);
                    layoutRegetInfo.setVisibility(View.GONE);
                    break;
                case 0:
                    hideDialog();
                    // Resets only the token, keeping the saved credentials so the retry button can
                    // log in again through autoLogin.
                    PApplication.getApplication().initToken();
                    layoutInfo.setVisibility(View.GONE);
                    layoutRegetInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    hideDialog();
                    break;

            }
        }
    };

    /**
     * Sends through the host activity, so the fragment must be attached; handlerLogin checks
     * isAdded before reaching this.
     */
    private void sendLoginSuccessBroadcast(String action) {
        Intent intent = new Intent(action);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Called after a successful login and on BROADCAST_INFO_ACTION; handlerInfo handles the reply.
     */
    private void getUserInfo(String token) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        httpPost("http://server.example:6800/police/getuserinfo", params, handlerInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. Every field bound here is used by the
        // listeners and handlers, so onCreateView must finish before onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_info_of_mine, container, false);
        btnRegister = (Button) view.findViewById(R.id.act_info_register_btn);
        tvPasswordForget = (TextView) view.findViewById(R.id.act_info_password_forget_tv);
        layoutLoginBox = (LinearLayout) view.findViewById(R.id.act_login_box_layout);
        layoutInfoBox = (LinearLayout) view.findViewById(R.id.act_info_box_layout);
        btnLogin = (Button) view.findViewById(R.id.act_info_login_btn);
        edtUsername = (CustomEditText) view.findViewById(R.id.act_info_username_edt);
        edtPassword = (CustomEditText) view.findViewById(R.id.act_info_password_edt);
        tvID = (TextView) view.findViewById(R.id.frag_info_id_tv);
        tvName = (TextView) view.findViewById(R.id.frag_info_name_tv);
        tvSex = (TextView) view.findViewById(R.id.frag_info_sex_tv);
        tvQQ = (TextView) view.findViewById(R.id.frag_info_qq_tv);
        tvBirthday = (TextView) view.findViewById(R.id.frag_info_birthday_tv);
        tvMobile = (TextView) view.findViewById(R.id.frag_info_mobile_tv);
        btnRegetInfo = (Button) view.findViewById(R.id.act_info_reget_btn);
        layoutInfo = (LinearLayout) view.findViewById(R.id.act_info_layout);
        layoutRegetInfo = (LinearLayout) view.findViewById(R.id.act_info_reget_layout);
        layoutOverflow = (LinearLayout) view.findViewById(R.id.frag_info_overflow_layout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        getActivity().unregisterReceiver(dataReceiver);
    }

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are tested with separate ifs rather than else-if; each intent carries one
            // action, so at most one branch runs.
            String action = intent.getAction();
            if (action.equals(BROADCAST_INFO_ACTION)) {
                // Only when a token is held, that is, not "-1", does it request the profile and
                // show the logged-in panels, without logging in again.
                String token = PApplication.getApplication().getToken();
                if (!token.equals("-1")) {
                    getUserInfo(token);
                    layoutInfoBox.setVisibility(View.VISIBLE);
                    layoutLoginBox.setVisibility(View.GONE);
                    layoutOverflow.setVisibility(View.VISIBLE);
                }

            }
            if (action.equals(BROADCAST_AUTOLOGIN_ACTION)) {
                autoLogin();
            }
            if (action.equals(BROADCAST_INFO_CHANGED_ACTION)) {
                String sex=intent.getStringExtra(SEX);
                String mobile=intent.getStringExtra(MOBILE);
                String qq=intent.getStringExtra(QQ);
                String birthday=intent.getStringExtra(BIRTHDAY);
                // An empty or missing extra leaves both the shown text and the cached value
                // unchanged, so a sender can pass only the changed fields. For example, an intent
                // with just MOBILE updates tvMobile and telStr and nothing else.
                if (!TextUtils.isEmpty(sex)){
                    tvSex.setText("性    别：" + sex);
                    sexStr=sex;
                }
                if (!TextUtils.isEmpty(mobile)){
                    tvMobile.setText("联系电话：" + mobile);
                    telStr=mobile;
                }
                if (!TextUtils.isEmpty(qq)){
                    tvQQ.setText("QQ  ：" + qq);
                    qqStr=qq;
                }
                if (!TextUtils.isEmpty(birthday)){
                    tvBirthday.setText("出生日期：" + birthday);
                    birthStr=birthday;
                }

            }
        }
    }
}
