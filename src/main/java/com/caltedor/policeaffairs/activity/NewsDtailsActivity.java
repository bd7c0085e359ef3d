/*
 * Shows one news item fetched by the numeric id passed in the launching Intent, along with an
 * optional title for the action bar. onCreate reads the extras, sets up the bar and views, then
 * getNewsDtails shows a modal loading dialog and posts the request through HttpUtils with the
 * shared handler. The handler runs on the main thread and hides that dialog on every outcome. On
 * success it decodes the bytes as UTF-8 into a JSON array and fills the title, author, time, body
 * and optional picture. showDialog and hideDialog share the single dialog field.
 */
package com.caltedor.policeaffairs.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.Utils;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDtailsActivity extends ActionBarActivity {
    /**
     * Intent extra keys; NewsListActivity puts the title and news id under these when it opens
     * this screen.
     */
    public static final String TITLE = "title";
    public static final String ID = "id";
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAuthor;
    private TextView tvAddTime;
    private Dialog dialog;
    private int id;
    private ImageView ivPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        // A missing id extra yields 0, which is still sent in the request.
        id = intent.getIntExtra(ID, 0);
        initActionBar(title);
        initViews();
        getNewsDtails();
    }

    private void getNewsDtails() {
        showDialog("正在加载，请稍后");
        // The response arrives later in handler, so the dialog shown above stays up until
        // handleMessage runs.
        HttpUtils.httpPost(this, "http://news.example:6800/bisaction/GetNewsContent?id=" + id, handler);
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.act_news_details_title_tv);
        tvAuthor = (TextView) findViewById(R.id.act_news_details_author_tv);
        tvAddTime = (TextView) findViewById(R.id.act_news_details_time_tv);
        tvContent = (TextView) findViewById(R.id.act_news_details_content_tv);
        ivPicture = (ImageView) findViewById(R.id.act_news_details_pic_iv);
    }

    private void initActionBar(String title) {
        // A null or empty title falls back to a fixed default heading.
        if (TextUtils.isEmpty(title)) {
            title = "新闻详情";
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar closes the screen.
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


    protected void showDialog(String tips) {
        // An existing dialog is reused, so the tips text only takes effect when no dialog is held;
        // hideDialog clears the field so the next call builds a fresh one.
        if (dialog == null) {
            dialog = new DialogCommon(this, R.style.CommonDialog, tips);
        }
        // Any exception from show is swallowed, so the request still goes out without the dialog.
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
        // Cleared even when the dialog was never shown, so the next showDialog always constructs a
        // new one.
        dialog = null;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every branch hides the dialog; only what 1 carries a body, read as bytes under
            // HttpUtils.RESULT.
            switch (msg.what) {
                case 0:
                    hideDialog();
                    break;
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        System.out.println(result);
                        JSONArray array = new JSONArray(result);
                        String title = null, addtime = null, author = null, content = null, urlPic = null;
                        // Each element overwrites the same locals, so with several objects only
                        // the last one is shown; an empty array leaves all five as null.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            title = jsonObject.getString("Title");
                            author = jsonObject.getString("Author");
                            addtime = jsonObject.getString("AddTime");
                            content = jsonObject.getString("Content");
                            urlPic = jsonObject.getString("ThumbPic");
                        }
                        // org.json's getString turns a JSON null into the text "null", so that
                        // text and an empty value are both replaced by a fixed anonymous label.
                        if (TextUtils.isEmpty(author) || author.equals("null")) {
                            author = "匿名";
                        }
                        if (TextUtils.isEmpty(addtime) || addtime.equals("null")) {
                            // A missing time falls back to the value from Utils.getDateDetails.
                            addtime = Utils.getDateDetails();
                        }
                        tvTitle.setText(title);
                        tvAuthor.setText("作者：" + author);
                        tvAddTime.setText("时间：" + addtime);
                        tvContent.setText(content);
                        // The picture is shown only when ThumbPic is non-empty, loaded through the
                        // application's shared image loader and display options.
                        if (!TextUtils.isEmpty(urlPic)) {
                            ivPicture.setVisibility(View.VISIBLE);
                            PApplication.getApplication().imageLoader.displayImage(urlPic, ivPicture,
                                    PApplication.getApplication().options);
                        } else {
                            ivPicture.setVisibility(View.GONE);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ViewsUtil.toastMessageShowShort(NewsDtailsActivity.this, "网络错误，请重试");
                    }
                    break;
                default:
                    hideDialog();
                    break;
            }
        }

    };

}
