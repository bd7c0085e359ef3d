/*
 * Fetches the latest news list over HTTP and shows it in a list, and tapping a row opens the
 * detail screen with that row's title and id. getNews shows a loading dialog and starts the
 * request, and the result comes back to handler on the main thread. The handler dismisses the
 * dialog, then either shows a retry message or rebuilds listNews from the JSON and refreshes the
 * adapter. listNews is the same list given to the adapter and read by the click listener, so it is
 * cleared and refilled in place rather than replaced.
 */
package com.caltedor.policeaffairs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedor.policeaffairs.IConstacts;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.adapter.NewsListAdapter;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新新闻
 */
public class TheLatestNewsActivity extends ActionBarActivity {
    private ListView listView;
    private TextView tvEmpty;
    private Dialog dialog;
    /**
     * Shared with the adapter and the item click listener, so positions in the list view index
     * straight into it.
     */
    private List<TopNewsEntity> listNews = new ArrayList<TopNewsEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_latest_news);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setTitle("最新新闻");
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.act_latest_news_lv);
        tvEmpty = (TextView) findViewById(R.id.act_latest_news_empty_tv);
        listView.setAdapter(new NewsListAdapter(this, listNews));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopNewsEntity entity = listNews.get(position);
                Intent intent = new Intent(TheLatestNewsActivity.this, NewsDtailsActivity.class);
                intent.putExtra(NewsDtailsActivity.TITLE, entity.getTitle());
                intent.putExtra(NewsDtailsActivity.ID, entity.getNewsId());
                startActivity(intent);
            }
        });
        // The empty text view also serves as a retry button: it is shown on failure, and tapping
        // it starts a new request.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNews();
            }
        });
        getNews();
    }

    private void getNews() {
        // Created once and reused, so repeated retries show the same dialog.
        if (dialog == null) {
            dialog = new DialogCommon(this, R.style.CommonDialog, "正在加载，请稍后");
        }
        dialog.show();
        // With no network, HttpUtils sends what 0 to handler at once, and that message still
        // dismisses the dialog.
        HttpUtils.httpGet(this, IConstacts.News.URL_GET_LATEST_NEWS, handler);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            // Anything but 1 is treated as failure; HttpUtils uses 0 for no network or a failed
            // request.
            if (msg.what != 1) {
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText("网络连接失败，请检查网络连接后点我重试");
                return;
            }
            try {
                String result = new String(msg.getData().getByteArray(HttpUtils.RESULT), "UTF-8");
                // The body must be a JSON array of objects with newsid, atitle, addtime and amark.
                // A missing key throws JSONException, which is only printed: listNews may then be
                // partly filled, and refresh is not called.
                JSONArray array = new JSONArray(result);
                listNews.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    TopNewsEntity entity = new TopNewsEntity();
                    entity.setNewsId(jsonObject.getInt("newsid"));
                    entity.setTitle(jsonObject.getString("atitle"));
                    entity.setAddTime(jsonObject.getString("addtime"));
                    entity.setAmark(jsonObject.getString("amark"));
                    listNews.add(entity);
                }
                // An empty array shows the no-news text. The text is reset even when hidden, so a
                // later empty result does not show the old failure message.
                tvEmpty.setVisibility(listNews.isEmpty() ? View.VISIBLE : View.GONE);
                tvEmpty.setText("暂无新闻");
                ((NewsListAdapter) listView.getAdapter()).refresh(listNews);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
