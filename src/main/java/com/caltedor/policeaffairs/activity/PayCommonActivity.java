/*
 * Shows a list of pending payment items passed in by the launching intent, lets the user pull down
 * to reload it from the server, and starts a UnionPay payment for a tapped item. Tapping a row
 * stores the item's id and list position and opens a confirmation dialog that fills up to two
 * radio buttons with payment types. The pay button posts the token, id and chosen type to the
 * server, and the reply reaches handleMessage through mHandler. A reply made only of digits is
 * passed as a transaction number to UPPayAssistEx. Its result returns in onActivityResult, which
 * removes the stored row on success. Refreshes take a separate route: getPay, then the handler
 * field, then jsonAnalysis.
 */
package com.caltedor.policeaffairs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.adapter.PayCommonAdapter;
import com.caltedor.policeaffairs.entity.PayEommonEntity;
import com.caltedor.policeaffairs.entity.paylist;
import com.caltedor.policeaffairs.fragment.HomeFragment;
import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.android.ListViewHelper;
import com.caltedor.policeaffairs.views.android.SwipeRefreshLayout;
import com.caltedor.policeaffairs.views.custom.CustomDialog;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCommonActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, Handler.Callback {
    public static final String LOG_TAG = "PayCommonActivity";
    private CustomDialog payConfirmDialog;
    private Handler mHandler = null;
    /**
     * Passed unchanged as the last argument of UPPayAssistEx.startPayByJAR when a payment is
     * launched.
     */
    private final String mMode = "00";
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listView;
    /**
     * Replaced in onCreate by the list from the intent extra, then cleared, refilled and shrunk in
     * place by refresh parsing and by a successful payment.
     */
    private List<PayEommonEntity> listBis = new ArrayList<PayEommonEntity>();
    private PayCommonAdapter adapter;
    private TextView tvEmpty;
    private Dialog dialog;
    /**
     * True while a pull-to-refresh is in flight. It stops getPay from showing the blocking loading
     * dialog and jsonAnalysis from hiding it. It is reset once parsing finishes or fails.
     */
    private boolean isRefresh=false;
    private  String tnId;//待支付业务的id
    /**
     * Stays -1 when no row is pending. onActivityResult removes a row only when this is 0 or more,
     * and resets it after every result.
     */
    private int mPosition = -1;//被点击的列表项位置
    /**
     * Starts as "0" and is overwritten each time the confirmation dialog is built or a radio
     * button is checked. It is sent as the paytype parameter when the order is created.
     */
    private String paytype="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        // Because the activity is the Handler.Callback, replies posted to mHandler run
        // handleMessage below. List replies go to the separate handler field instead.
        mHandler = new Handler(this);
        Intent intent = getIntent();
        String typeName = intent.getStringExtra(HomeFragment.JSON_KEY_TYPE_NAME);
        // Unchecked cast of the serializable extra. It overwrites the empty list created by the
        // field initializer.
        listBis = (List<PayEommonEntity>) intent.getSerializableExtra(HomeFragment.JSON_KEY_BUS_MODE);
        initActionBar(typeName);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.act_pay_swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        listView = (ListView) findViewById(R.id.act_pay_lv);
        tvEmpty = (TextView) findViewById(R.id.act_pay_empty_tv);
        adapter = new PayCommonAdapter(this, listBis);
        listView.setAdapter(adapter);
        // The empty-view text is attached only when the initial list is empty. jsonAnalysis
        // repeats the same step after a reload.
        if (listBis.size() == 0) {
            tvEmpty.setText("暂无支付款项");
            listView.setEmptyView(tvEmpty);
        }
        ListViewHelper.setPullLvHeight(listView);
        mSwipeLayout.setRefreshing(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network connection the click only shows a toast, and no dialog or
                // request is made.
                if (HttpUtils.isNetworkConnection(PayCommonActivity.this)) {
                    PayEommonEntity entity = (PayEommonEntity) adapter.getItem(position);
                    String bisid = entity.getId();
                    String name = entity.get_ywlx();
                    String moneyContent=entity.get_gbf();
                    String token = PApplication.getApplication().getToken();
                    // The dialog opens only when the stored token is not the string "-1".
                    // Otherwise the tap does nothing visible.
                    if (!token.equals("-1")) {
                        // The row index is kept so that a later successful payment can remove
                        // exactly this row.
                        mPosition = position;
                        dialogShowPayConfirm(bisid, name,moneyContent,entity.get_Paylist());
                    }
                } else {
                    ViewsUtil.toastMessageShowShort(PayCommonActivity.this,
                            getResources().getString(R.string.str_common_netword_is_not_connectted));
                }
            }
        });
    }
    // 点击支付所出现的支付确认对话框
    private void dialogShowPayConfirm(String id, final String content,final String money,final List<paylist> payList) {//点击支付款项出现的对话框
        // Kept in a field because the shared mClickListener reads it later, when the pay button is
        // pressed.
        tnId=id;
        // The dialog object is built once and reused. The callback passed to showDialog binds it
        // to the current item's text, amount and payment list each time.
        if (payConfirmDialog == null) {
            payConfirmDialog = new CustomDialog(R.layout.dialog_pay_confirm, R.style.CommonDialog_1, this, true, true);
        }
        payConfirmDialog.showDialog(new CustomDialog.ICustomDialog() {
            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    payConfirmDialog.dissmiss();
                }
            }

            @Override
            public void showWindowDetail(Window window) {
                initPayDialogViews(window);
            }

            private void initPayDialogViews(final Window window) {
                Button btnPay = (Button) window.findViewById(R.id.dlg_pay_btn);
                Button btnCancel = (Button) window.findViewById(R.id.dlg_cancel_btn);
                TextView tvPayContent = (TextView) window.findViewById(R.id.pay_dlg_content_tv);
                TextView tvMoney=(TextView) window.findViewById(R.id.pay_dlg_money_tv);
                RadioButton radio0=(RadioButton) window.findViewById(R.id.radio0);
                RadioButton radio1=(RadioButton) window.findViewById(R.id.radio1);
                RadioGroup radioGroup1=(RadioGroup) window.findViewById(R.id.radioGroup1);
                // The number of payment options decides the layout. With two or more, both buttons
                // are shown, and paytype starts as the first option's type. Entries after the
                // second are ignored. With one option, only radio1 is shown, carrying that type.
                // With an empty list, the group is hidden and paytype becomes "". With a null
                // list, the pay button is also disabled.
                if(payList!=null)
                {
                    if(payList.size()==0)
                    {
                        radioGroup1.setVisibility(View.GONE);
                        paytype="";
                    }
                    else if(payList.size()==1)
                    {
                        radio0.setVisibility(View.GONE);
                        radio1.setVisibility(View.VISIBLE);
                        radio1.setTag(payList.get(0).getPaytype());
                        // The label joins name and amount. For example, payname "A" with amount
                        // "10" reads "A(￥10)". The tag holds the type that the change listener
                        // copies into paytype.
                        radio1.setText(payList.get(0).getPayname()+"(￥"+payList.get(0).getAmount()+")");
                        paytype=payList.get(0).getPaytype();
                    }
                    else
                    {
                        radio0.setVisibility(View.VISIBLE);
                        radio1.setVisibility(View.VISIBLE);
                        radio0.setTag(payList.get(0).getPaytype());
                        radio0.setText(payList.get(0).getPayname()+"(￥"+payList.get(0).getAmount()+")");
                        paytype=payList.get(0).getPaytype();
                        radio1.setTag(payList.get(1).getPaytype());
                        radio1.setText(payList.get(1).getPayname()+"(￥"+payList.get(1).getAmount()+")");
                    }
                }
                else
                {
                    radioGroup1.setVisibility(View.GONE);
                    btnPay.setEnabled(false);
                    paytype="";
                }
                // Fires only when the checked button changes. A null tag, as on a button never
                // filled above, leaves paytype unchanged.
                radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 支付方式取自当前选中按钮的tag
                        RadioButton rb = (RadioButton) window.findViewById(group.getCheckedRadioButtonId());
                        if (rb != null && rb.getTag() != null) {
                            paytype=rb.getTag().toString();
                        }
                    }
                });

                tvPayContent.setText(content);
                tvMoney.setText(money);
                // Both buttons share one listener, which tells them apart by view id.
                btnPay.setOnClickListener(mClickListener);
                btnCancel.setOnClickListener(mClickListener);
            }
        });

    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.dlg_pay_btn:
                    // The loading dialog stays up until handleMessage receives the reply, whether
                    // it succeeds or fails.
                    showDialog("正在加载，请稍后...");
                    String url="http://pay.example:6800/bisaction/NewCreatePayOrderNum";
                    RequestParams params=new RequestParams();
                    String token = PApplication.getApplication().getToken();

                    params.put("token", token);
                    params.put("sdono", tnId);
                    params.put("paytype", paytype);
                    // The reply is posted to mHandler, so the activity's handleMessage processes
                    // the order result.
                    HttpUtils.httpPost(PayCommonActivity.this, url, params, mHandler);
                    break;
                case R.id.dlg_cancel_btn:
                    if (payConfirmDialog != null) {
                        payConfirmDialog.dissmiss();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化ActionBar
     */
    private void initActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the activity. The item is still passed to the superclass
                // afterwards.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 实体按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity before the superclass also handles the key.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Set before getPay so that no blocking dialog appears over the swipe spinner.
        isRefresh = true;
        // The rows are cleared right away, so the list holds nothing until the reply is parsed.
        listBis.clear();
        getPay();
    }

    /**
     * 获取业务待支付列表
     */
    private void getPay() {
        // Skipped when called from onRefresh, which sets the flag first.
        if (!isRefresh) {
            showDialog("正在刷新列表，请稍后");
        }

        String url = "http://pay.example:6800/bisaction/GetPayList";
        RequestParams params = new RequestParams();
        params.put("tranid", 6);
        params.put("token", PApplication.getApplication().getToken());
        Log.i("result","2222222222222222222222222222");
        // The reply goes to the handler field, not mHandler, so list data flows into jsonAnalysis.
        HttpUtils.httpGet(PayCommonActivity.this, url, params, handler);
    }

    /**
     * what 1 carries the response bytes under HttpUtils.RESULT, decoded as UTF-8 and parsed. what
     * 0 only stops the swipe spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String result;
                    try {
                        result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        jsonAnalysis(result);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    mSwipeLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析从服务器返回回来的JSON字符串
     */
    private void jsonAnalysis(String result) {
        // Cleared again so the parsed rows fully replace whatever the list held.
        listBis.clear();
        Log.i("result", result+"1111111111111111111");
        try {

            // The reply must be a JSON array of objects. Each object needs every field read below,
            // including a "paylist" array. A missing field throws JSONException, and a non-object
            // element throws ClassCastException.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                PayEommonEntity entity = new PayEommonEntity();
                JSONObject bisObject = (JSONObject)jsonArray.get(i);
                String bldw  = bisObject.getString("bldw");
                String cz =bisObject.getString("cz");
                String gbf = bisObject.getString("gbf");
                String id = bisObject.getString("id");
                int jg = bisObject.getInt("jg");
                String pjjj=bisObject.getString("pjjj");
                String ywlx=bisObject.getString("ywlx");
                String ywsj=bisObject.getString("ywsj");
                String zt=bisObject.getString("zt");
                List<paylist> payList=new ArrayList<paylist>();
                JSONArray jsonPayList=bisObject.getJSONArray("paylist");
                if(jsonPayList.length()>0)
                {
                    for(int j=0;j<jsonPayList.length();j++)
                    {
                        paylist p=new paylist();
                        JSONObject o=(JSONObject)jsonPayList.get(j);
                        p.setAmount(o.getString("amount"));
                        p.setMerid(o.getString("merid"));
                        p.setOrderid(o.getString("orderid"));
                        p.setPayname(o.getString("payname"));
                        p.setPaytype(o.getString("paytype"));
                        payList.add(p);
                    }
                }
                // A row whose paylist array is empty gets an empty list. The confirmation dialog
                // then hides the payment-type group.
                entity.set_Paylist(payList);
                entity.set_bldw(bldw);
                entity.set_cz(cz);
                entity.set_gbf(gbf);
                entity.setId(id);
                entity.set_jg(jg);
                entity.set_pjjj(pjjj);
                entity.set_ywlx(ywlx);
                entity.set_ywsj(ywsj);
                entity.set_zt(zt);
                listBis.add(entity);
            }
            Log.i(LOG_TAG, String.valueOf(listBis.size()));
            // The adapter is told about the rebuilt list only after the whole array parsed
            // successfully.
            adapter.refresh(listBis);
            if (listBis.size() == 0) {
                tvEmpty.setText("暂无支付款项");
                listView.setEmptyView(tvEmpty);
            }

            // The dialog is hidden only on the non-refresh path, the one that showed it.
            if (!isRefresh) {
                hideDialog();
            }
            mSwipeLayout.setRefreshing(false);
            isRefresh = false;
        } catch(JSONException | ClassCastException e) {
            mSwipeLayout.setRefreshing(false);
            isRefresh = false;
            ViewsUtil.toastMessageShowShort(this, "网络错误，请重试");
        }
    }

    /**
     * 处理创建支付订单的返回结果，成功时调起银联支付
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean handleMessage(Message msg) {
        // A failed order request only removes the loading dialog. The confirmation dialog stays
        // open so the user can retry.
        switch (msg.what) {
            case 0:
                hideDialog();
                break;
            case 1:
                hideDialog();
                Bundle bundle = msg.getData();
                String tn;
                try {
                    tn = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                    Log.i(LOG_TAG,"tn:"+tn);
                    // An empty body shows an error alert and leaves the confirmation dialog open.
                    if (TextUtils.isEmpty(tn)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("错误提示");
                        builder.setMessage("网络连接失败,请重试!");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        if (payConfirmDialog != null) {
                            payConfirmDialog.dissmiss();
                        }
                        // Only a body made entirely of digits, such as "8123456", is treated as a
                        // transaction number. Any other text is shown verbatim as the failure
                        // message.
                        if(isNumeric(tn)) {
                            // The payment screen's outcome returns through onActivityResult.
                            UPPayAssistEx.startPayByJAR(this,PayActivity.class,null,null,tn,mMode);
                        } else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("支付失败");
                            builder.setMessage(tn);
                            builder.setInverseBackgroundForced(true);
                            builder.setCancelable(false);
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning false reports the message as not fully handled by this callback.
        return false;
    }
    /**
     * 处理银联手机支付控件返回的支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, tnId and mPosition are left as they were.
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
            if(mPosition>=0) {
                // Removes the row at the index captured when the item was tapped, then redraws the
                // list.
                listBis.remove(mPosition);
                adapter.refresh(listBis);
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "银联支付取消！ ";
        }

        // Both are cleared after every result, so a later result cannot remove a row again.
        tnId=null;
        mPosition = -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(false);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * 显示一个加载对话框
     */
    protected void showDialog(String tips) {
        // The dialog is reused while the field is set, so tips only take effect when a new one is
        // built. hideDialog nulls the field, so the next call after a hide uses fresh text.
        if (dialog == null) {
            dialog = new DialogCommon(PayCommonActivity.this, R.style.CommonDialog, tips);
        }
        // Any exception from show is swallowed, and the caller continues as if the dialog were
        // visible.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }


    /**
     * matches() requires the whole string to fit [0-9]*. So "123" gives true, "12a" gives false,
     * and "" gives true. The empty case is already ruled out in handleMessage before this is
     * called.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideDialog() {
        // The dialog is dismissed only while it is showing. The field is nulled either way, so the
        // next showDialog builds a new one.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
        dialog = null;
    }
}
