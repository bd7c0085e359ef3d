/*
 * Lists news headlines in pages of mSize items, with pull-to-refresh and load-more both driven by
 * the custom SwipeRefreshLayout. onCreate requests page 1, onRefresh resets to page 1 and clears
 * listNews, onLoad advances mPage (a failed load steps it back), and a tap on the empty view retries
 * the current page while the list is empty, else the next page. Every
 * request goes through HttpUtils to the handler, which parses the JSON array, appends entities to
 * listNews and passes the whole accumulated list to refreshUI. mPage decides which swipe indicator
 * to stop, and isfresh suppresses the modal dialog while a swipe gesture already shows progress.
 * Tapping a row opens NewsDtailsActivity with that item's title and id.
 */
package com.caltedor.policeaffairs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.adapter.NewsListAdapter;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.views.android.ListViewHelper;
import com.caltedor.policeaffairs.views.android.SwipeRefreshLayout;
import com.caltedor.policeaffairs.views.custom.DialogCommon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private ListView listview;
    private TextView tvEmpty;
    private Dialog dialog;
    /**
     * mPage is 1-based and changes in onRefresh (reset), onLoad and a retry tap (increment) and
     * when a load-more request fails to connect (step back); mSize stays 10.
     */
    private int mPage = 1, mSize = 10;
    private NewsListAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True while a swipe-triggered request is pending; reset in refreshUI and when a request fails.
     */
    private boolean isfresh=false;
    /**
     * Accumulates every page fetched since the last refresh; the adapter is given this same list.
     */
    List<TopNewsEntity> listNews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initActionBar();
        initViews();
        getNews(mPage, mSize);
    }

    private void getNews(int page, int size) {
        // No dialog for gesture-driven requests, since the swipe layout shows its own indicator.
        if(!isfresh){
            showDialog("正在加载，请稍后");
        }
        HttpUtils.httpPost(this, "http://news.example:6800/bisaction/GetNewsList?page=" + page + "&size=" + size, handler);
    }

    private void refreshUI(List<TopNewsEntity> news) {
        isfresh=false;
        // The first non-empty result creates the adapter and sizes the list via ListViewHelper;
        // later results go through adapter.refresh.
        if (news.size() > 0) {
            if (adapter == null) {
                adapter = new NewsListAdapter(this, news);
                listview.setAdapter(adapter);
                ListViewHelper.setPullLvHeight(listview);
            } else {
                adapter.refresh(news);
            }
        } else {
            // An empty result shows the empty text in place of rows.
            tvEmpty.setText("暂无新闻");
            listview.setEmptyView(tvEmpty);
        }
        // A page above 1 means the request came from onLoad, so the bottom loading indicator
        // is stopped; otherwise the top refresh one is.
        if (mPage > 1) {
            mSwipeLayout.setLoading(false);
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    private void initViews() {
        listview = (ListView) findViewById(R.id.act_news_lv);
        tvEmpty = (TextView) findViewById(R.id.act_news_empty_tv);
        // The same listener is attached again in the failure branch of handler.
        tvEmpty.setOnClickListener(onClickListener);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.act_news_swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH enables pulling down to refresh and pulling up to load the next page.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(false);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to an adapter item; the entity's title and newsId
                // become the details screen's extras.
                TopNewsEntity entity= (TopNewsEntity)adapter.getItem(position);
                Intent intent=new Intent(NewsListActivity.this,NewsDtailsActivity.class);
                intent.putExtra(NewsDtailsActivity.TITLE, entity.getTitle());
                intent.putExtra( NewsDtailsActivity.ID, entity.getNewsId());
                startActivity(intent);
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
        actionBar.setTitle("最新新闻");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        if (dialog == null) {
            dialog = new DialogCommon(this, R.style.CommonDialog, tips);
        }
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
        dialog = null;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The code treats what 0 as a connection failure: it stops the indicator matching
                // mPage, steps mPage back so the failed page is fetched again, and turns the empty
                // text into a tap-to-retry prompt.
                case 0:
                    if(mPage>1){
                        mSwipeLayout.setLoading(false);
                        mPage--;
                    }else{
                        mSwipeLayout.setRefreshing(false);
                    }
                    isfresh=false;
                    tvEmpty.setText("网络连接失败，请检查网络连接后点我重试");
                    tvEmpty.setOnClickListener(onClickListener);
                    hideDialog();
                    break;
                case 1:
                    hideDialog();
                    Bundle bundle = msg.getData();
                    try {
                        // The body arrives as bytes under HttpUtils.RESULT and is decoded as UTF-8
                        // before parsing.
                        String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                        JSONArray array = new JSONArray(result);
                        int id;
                        String addTime;
                        String titles;
                        String amark;
                        // Each object's newsid, atitle, addtime and amark fill a new entity
                        // appended to listNews; getInt throws if newsid is missing or not numeric,
                        // which skips refreshUI for the whole page.
                        for (int i = 0; i < array.length(); i++) {
                            TopNewsEntity entity = new TopNewsEntity();
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            id = jsonObject.getInt("newsid");
                            titles = jsonObject.getString("atitle");
                            addTime = jsonObject.getString("addtime");
                            amark = jsonObject.getString("amark");
                            entity.setNewsId(id);
                            entity.setTitle(titles);
                            entity.setAddTime(addTime);
                            entity.setAmark(amark);
                            listNews.add(entity);
                        }

                        // For example, after pages 1 and 2 of 10 items each, listNews holds 20
                        // entities and the whole list is handed over again.
                        refreshUI(listNews);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isfresh=false;
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                    }
                    break;
                default:
                    // Any other code only stops the active indicator and the dialog, leaving the
                    // list as it is.
                    if(mPage>1){
                        mSwipeLayout.setLoading(false);
                    }else{
                        mSwipeLayout.setRefreshing(false);
                    }
                    hideDialog();
                    break;
            }
        }

    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_news_empty_tv:
                    // Retries the current page while the list is empty, else the one after it (a
                    // failed load-more stepped mPage back); the dialog appears only when no swipe
                    // request is pending.
                    if (!listNews.isEmpty()) {
                        mPage++;
                    }
                    getNews(mPage, mSize);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
        // The next page is appended to listNews, which is not cleared here.
        mPage++;
        isfresh=true;
        getNews(mPage, mSize);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        isfresh=true;
        // Cleared before page 1 is fetched again, so the list restarts instead of growing.
        listNews.clear();
        getNews(mPage, mSize);
    }
}
