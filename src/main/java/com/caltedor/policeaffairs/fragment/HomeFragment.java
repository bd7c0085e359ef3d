/*
 * Drives the home screen: a grid of business entries, two news links and an image carousel rebuilt
 * from broadcasts. A grid click opens the news list, requests the pay list, or requests one
 * business type. The pay list is requested only when the token is not "-1"; otherwise the fragment
 * broadcasts a switch to tab 1. Replies reach handler as message 1 and are parsed on a new thread
 * by jsonAnalysis. jsonAnalysis posts a result message back to handler, which opens an activity or
 * shows a toast. isPayQuery, set at click time, tells the parser how to read a "[]" reply. The
 * receiver lives from onCreate to onDestroy.
 */
package com.caltedor.policeaffairs.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltedor.policeaffairs.BaseFragment;
import com.caltedor.policeaffairs.PApplication;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.activity.BusinessCommonActivity;
import com.caltedor.policeaffairs.activity.MainActivity;
import com.caltedor.policeaffairs.activity.NewsDtailsActivity;
import com.caltedor.policeaffairs.activity.NewsListActivity;
import com.caltedor.policeaffairs.activity.PayCommonActivity;
import com.caltedor.policeaffairs.activity.TheLatestNewsActivity;
import com.caltedor.policeaffairs.adapter.HomeAdapter;
import com.caltedor.policeaffairs.entity.BusinessCommonEntity;
import com.caltedor.policeaffairs.entity.PayEommonEntity;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.entity.paylist;
import com.caltedor.policeaffairs.http.RequestParams;
import com.caltedor.policeaffairs.utils.HttpUtils;
import com.caltedor.policeaffairs.utils.ViewsUtil;
import com.caltedor.policeaffairs.views.custom.ImageScrollViewPager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/******************************************
 * 
 * 类描述:	警务通 - 主页面
 * 
 * 类名称：	HomeFragment
 * 
 ******************************************/
public class HomeFragment extends BaseFragment {
    /** JSONObject数据结构中业务类型ID */
    public static final String JSON_KEY_TYPE_ID = "TypeID";
    /** JSONObject数据结构中业务类型名称 */
    public static final String JSON_KEY_TYPE_NAME = "TypeName";
    /** JSONObject数据结构中业务模式 */
    public static final String JSON_KEY_BUS_MODE = "BusMode";

    /** 业务ID key */
    private static final String JSON_KEY_BIS_ID = "BisID";
    /** 业务模式名称 */
    private static final String JSON_KEY_BIS_NAME = "BisName";
    /** handler参数：打开业务大厅 */
    private static final int START_BIS_ACTIVITY = 0x602;
    /** handler参数：解析异常 */
    private static final int EXCEPTION_MSG = 0x603;
    /** handler参数：业务为空 */
    private static final int EXCEPTION = 0x604;
    /** handler参数：打开付款界面 */
    private static final int START_PAY_ACTIVITY = 0x601;
    /** 接收数据的广播 */
    public static final String BROADCAST_NEW_ACTION = "main.news.action";
    /** 传递新闻数据的key */
    public static final String NEWS = "news";

    /** GridView */
    private GridView gridView;
    /** GridView的适配器 */
    private HomeAdapter adapter;
    /** 接收新闻数据的广播 */
    private DataReceiver dataReceiver;
    /** ViewPager -- 用于显示图片轮播效果 */
    private ImageScrollViewPager viewPager;
    /** ViewPager中的View的集合 */
    private List<View> listViews;
    /** 新闻标题 */
    private TextView tvNews;
    /** 新闻列表 */
    private TextView tvNewsList;
    /**
     * Container for the carousel's indicator dots, handed to viewPager.start each time news
     * arrives.
     */
    private LinearLayout dotsLayout;
    /** 正在查询的是否为付款列表（其空列表与没有业务同为"[]"） */
    private boolean isPayQuery;

    /**
     * Registers the news receiver before any view exists; the matching unregister is in onDestroy,
     * so the receiver spans the whole fragment lifetime, not only the visible period.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataReceiver = new DataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_NEW_ACTION);
        getActivity().registerReceiver(dataReceiver, filter);
    }

    /**
     * Runs after onCreateView, so gridView, tvNews and tvNewsList are already bound when the
     * adapter and listeners are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new HomeAdapter(getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells map by position: 0 opens the news list, 11 is the pay entry, and every
                // other cell asks the server for business type position - 1.
                if (position == 0) {
                    Intent intent = new Intent(getActivity(), NewsListActivity.class);
                    startActivity(intent);
                } else if (position == 11) {
                    // 跳转到付款界面（"-1"表示未登录）
                    if (!PApplication.getApplication().getToken().equals("-1")) {
                        showDialog("正在查询，请稍后...");
                        // Must be set before the request so that jsonAnalysis, running later on a
                        // worker thread, reads a "[]" reply as an empty pay list rather than as no
                        // business.
                        isPayQuery = true;
                        // 准备请求数据
                        RequestParams params = new RequestParams();
                        params.put("tranid", 6);
                        params.put("token", PApplication.getApplication().getToken());
                        Log.i("result", "2222222222222222222222222222");

                        // The reply comes back to handler, whose case 1 reads the body bytes and
                        // starts parsing; the dialog opened above stays up until a parse result
                        // message hides it.
                        httpGet("http://server.example:6800/bisaction/GetPayList", params, handler);
                    } else {
                        Intent intent = new Intent(MainActivity.BROADCAST_MAIN_TAB_ACTION);
                        intent.putExtra(MainActivity.TAB_INDEX, 1); // 跳转下标为1的页面（登录页面）
                        getActivity().sendBroadcast(intent);

                        ViewsUtil.toastMessageShowShort(getActivity(), "请您先登录系统");
                    }
                } else {
                    showDialog("正在查询，请稍后...");
                    // Cleared so that a "[]" reply to this query falls through to the EXCEPTION
                    // branch of jsonAnalysis and only closes the dialog.
                    isPayQuery = false;
                    // 准备请求数据
                    RequestParams params = new RequestParams();
                    // Example: tapping cell 3 sends typeid 2; cell 11 never reaches this branch,
                    // so typeid 10 is never requested from this grid.
                    params.put("typeid", position - 1);
                    // 点击推送的业务类型
                    httpGet("http://server.example:6800/Police/GetBisInfo", params, handler);
                }
            }
        });

        tvNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TheLatestNewsActivity.class);
                startActivity(intent);
            }
        });

        tvNewsList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only inflates and caches view references; the adapter and listeners are attached later in
     * onActivityCreated, and the receiver uses viewPager and dotsLayout from here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        gridView = (GridView) view.findViewById(R.id.frag_home_grid);
        viewPager = (ImageScrollViewPager) view.findViewById(R.id.viewpage_scroll);
        tvNews = (TextView) view.findViewById(R.id.frag_home_news_tv);
        tvNewsList = (TextView) view.findViewById(R.id.frag_home_news_list_tv);
        dotsLayout = (LinearLayout) view.findViewById(R.id.vb);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // on the activity after this fragment is gone.
        getActivity().unregisterReceiver(dataReceiver);
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; jsonAnalysis posts to it from its worker thread, so activity starts and toasts
     * happen back on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 回复到达时页面已离开界面，不再处理
            if (!isAdded()) {
                // Returning here also keeps the toasts and startActivity calls below from using
                // getActivity(), which is null once the fragment is detached.
                return;
            }

            switch (msg.what) {
            // 网络状态变化
            case 0:
                // Only closes the progress dialog; no reply body is read.
                hideDialog();
                break;

            // 回调
            case 1:
                Bundle bundle = msg.getData();
                try {
                    // The reply bytes are stored under HttpUtils.RESULT. Every Java runtime
                    // supports UTF-8, so the catch below is not reached for this charset. The
                    // dialog is left open because no parse result exists yet.
                    final String result = new String(bundle.getByteArray(HttpUtils.RESULT), "UTF-8");
                    System.out.println("ASDASDASD----:" + result);

                    // Parsing runs on a new thread for each reply; it touches no views and reports
                    // back only through handler messages.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            jsonAnalysis(result);
                        }
                    }).start();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                break;

            // 解析异常
            case EXCEPTION_MSG:
                hideDialog();
                ViewsUtil.toastMessageShowShort(getActivity(), "网络错误，请重试");
                break;

            // 没有该业务
            case EXCEPTION:
                // Closes the dialog with no message; this is the outcome for an empty reply or for
                // a "[]" reply to a business-type query.
                hideDialog();
                break;

            case START_BIS_ACTIVITY:
                hideDialog();
                // msg.obj is the Bundle built at the end of the business branch of jsonAnalysis;
                // its three values are copied into the Intent under the same keys.
                bundle = (Bundle) msg.obj;
                int typeId = bundle.getInt(JSON_KEY_TYPE_ID);
                String typeName = bundle.getString(JSON_KEY_TYPE_NAME);
                List<BusinessCommonEntity> list = (List<BusinessCommonEntity>) bundle.getSerializable(JSON_KEY_BUS_MODE);

                Intent intent = new Intent(getActivity(), BusinessCommonActivity.class);
                intent.putExtra(JSON_KEY_TYPE_ID, typeId);
                intent.putExtra(JSON_KEY_TYPE_NAME, typeName);
                intent.putExtra(JSON_KEY_BUS_MODE, (Serializable) list);
                startActivity(intent);
                break;

            case START_PAY_ACTIVITY:
                hideDialog();
                List<PayEommonEntity> listPay = (List<PayEommonEntity>) msg.obj;
                // An empty list comes from a "[]" reply to the pay query, and a toast is shown
                // instead of the pay screen.
                if (listPay.size() > 0) {
                    Intent payIntent = new Intent(getActivity(), PayCommonActivity.class);
                    // The type id and title for the pay screen are fixed here rather than taken
                    // from the reply.
                    payIntent.putExtra(JSON_KEY_TYPE_ID, 6);
                    payIntent.putExtra(JSON_KEY_TYPE_NAME, "付款");
                    payIntent.putExtra(JSON_KEY_BUS_MODE, (Serializable) listPay);
                    startActivity(payIntent);
                } else {
                    ViewsUtil.toastMessageShowShort(getActivity(), "您没有需要付款的业务！");
                }
                break;

            default:
                // Any other message code just closes the dialog.
                hideDialog();
                break;

            }
        }
    };

    /******************************************
     * 
     * 方法描述:	解析数据
     * 
     * 方法名称：	jsonAnalysis
     * 
     * @param result
     * 
     ******************************************/
    private void jsonAnalysis(final String result) {
        // Chooses a branch from the raw text. A reply starting with [{"ywsj":" is read as pay
        // records, and so is exactly "[]" during a pay query; the prefix matches only when ywsj is
        // the first key and holds a string. Any other non-empty text except "[]" is read as one
        // business-type object. Empty text or a non-pay "[]" yields EXCEPTION. Example: a pay
        // query answered with "[1]" skips the first branch, JSONTokener returns a JSONArray, the
        // cast fails, and the ClassCastException becomes EXCEPTION_MSG.
        try {
            if (result.startsWith("[{\"ywsj\":\"") || (isPayQuery && result.equals("[]"))) {
				Log.i("result", result+"1111111111111111111");
                // 需要付款
                JSONArray jsonArray = new JSONArray(result);
                List<PayEommonEntity> list = new ArrayList<PayEommonEntity>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    PayEommonEntity entity = new PayEommonEntity();

                    // A non-object element raises ClassCastException and a missing key raises
                    // JSONException; both end in EXCEPTION_MSG, so one bad record discards the
                    // whole list.
                    JSONObject bisObject = (JSONObject) jsonArray.get(i);
                    String ywsj = bisObject.getString("ywsj");
                    String ywlx = bisObject.getString("ywlx");
                    String bldw = bisObject.getString("bldw");
                    String gbf = bisObject.getString("gbf");
                    String zt = bisObject.getString("zt");
                    String cz = bisObject.getString("cz");
                    String pjjj = bisObject.getString("pjjj");
                    int jg = bisObject.getInt("jg");
                    String id = bisObject.getString("id");

                    List<paylist> payList = new ArrayList<paylist>();
                    // The paylist key is required even when it is empty; each entry's five values
                    // are copied as strings.
                    JSONArray jsonPayList = bisObject.getJSONArray("paylist");

                    if (jsonPayList.length() > 0) {
                        for (int j = 0; j < jsonPayList.length(); j++) {
                            paylist p = new paylist();
                            JSONObject o = (JSONObject) jsonPayList.get(j);
                            p.setAmount(o.getString("amount"));
                            p.setMerid(o.getString("merid"));
                            p.setOrderid(o.getString("orderid"));
                            p.setPayname(o.getString("payname"));
                            p.setPaytype(o.getString("paytype"));

                            payList.add(p);
                        }
                    }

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

                    list.add(entity);
                }

                // The list travels as msg.obj and is cast back to List<PayEommonEntity> in the
                // START_PAY_ACTIVITY case.
                handler.obtainMessage(START_PAY_ACTIVITY, list).sendToTarget();

            } else if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
                // nextValue returns a JSONObject only for text that begins with "{"; an array or a
                // bare value fails this cast and ends in EXCEPTION_MSG.
                JSONObject typeObject = (JSONObject) new JSONTokener(result).nextValue();
                // 获取业务类型ID
                int typeId = typeObject.getInt(JSON_KEY_TYPE_ID);
                // 获取业务类型名称
                String typeName = typeObject.getString(JSON_KEY_TYPE_NAME);
                // 获取业务类型下所有的业务
                JSONArray jsonArray = typeObject.getJSONArray(JSON_KEY_BUS_MODE);
                List<BusinessCommonEntity> list = new ArrayList<BusinessCommonEntity>();

                // 取出每个业务的详情，暂存于list
                for (int i = 0; i < jsonArray.length(); i++) {
                    BusinessCommonEntity entity = new BusinessCommonEntity();

                    // Only BisID and BisName are kept for each business; a missing key throws
                    // JSONException and rejects the whole reply.
                    JSONObject bisObject = (JSONObject) jsonArray.opt(i);
                    int bisId = bisObject.getInt(JSON_KEY_BIS_ID);
                    String bisName = bisObject.getString(JSON_KEY_BIS_NAME);

                    entity.setBisId(bisId);
                    entity.setBisName(bisName);

                    list.add(entity);
                }

                // 准备Bundle传送数据
                Bundle bundle = new Bundle();
                // 设置业务类型ID
                bundle.putInt(JSON_KEY_TYPE_ID, typeId);
                // 设置业务类型名称
                bundle.putString(JSON_KEY_TYPE_NAME, typeName);
                // 设置业务列表
                bundle.putSerializable(JSON_KEY_BUS_MODE, (Serializable) list);

                // The Bundle rides in msg.obj rather than in the message data, and the
                // START_BIS_ACTIVITY case reads it from there.
                handler.obtainMessage(START_BIS_ACTIVITY, bundle).sendToTarget();
            } else {
                handler.sendEmptyMessage(EXCEPTION);
            }
        } catch (JSONException e) {
            // Malformed or wrongly shaped JSON in either branch ends here, and the handler closes
            // the dialog with a network error toast.
            handler.sendEmptyMessage(EXCEPTION_MSG);
        } catch (ClassCastException e) {
            handler.sendEmptyMessage(EXCEPTION_MSG);
        }
    }

    /******************************************
     * 
     * 类描述:	接收顶部新闻数据并显示图片轮播的广播
     * 
     * 类名称：	DataReceiver
     * 
     ******************************************/
    private class DataReceiver extends BroadcastReceiver {

        /**
         * Each broadcast rebuilds listViews from the TopNewsEntity list in the NEWS extra, then
         * restarts viewPager on the new pages.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_NEW_ACTION)) {
                // 顶部广告信息集合
                final List<TopNewsEntity> list = (ArrayList<TopNewsEntity>) intent.getSerializableExtra(NEWS);
                listViews = new ArrayList<View>();

                // Walks the list from last to first, so pages appear in reverse order: with 3
                // entries the pages hold indices 2, 1, 0.
                for (int i = list.size() - 1; i >= 0; i--) {
                    // A final copy of the index lets the anonymous click listener open the entry
                    // that this page shows.
                    final int position = i;

                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_home_news, null);

                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frag_home_news_frame);
                    ImageView imageView = (ImageView) view.findViewById(R.id.frag_home_news_iv);
                    // The picture address goes to the application's shared imageLoader with its
                    // shared display options.
                    PApplication.getApplication().imageLoader.displayImage(list.get(i).getPicture(), imageView, PApplication.getApplication().options);
                    TextView textView = (TextView) view.findViewById(R.id.frag_home_news_tv);
                    textView.setText(list.get(i).getTitle());

                    frameLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), NewsDtailsActivity.class);
                            // Passes the title and news id of the entry at this page's own index.
                            intent.putExtra(NewsDtailsActivity.TITLE, list.get(position).getTitle());
                            intent.putExtra(NewsDtailsActivity.ID, list.get(position).getNewsId());
                            startActivity(intent);
                        }
                    });

                    listViews.add(view);
                }

                // Hands over the new pages, the dot container, the value 4500, and the layout, id
                // and drawable resources for the focused and normal dots.
                viewPager.start(getActivity(), listViews, 4500, dotsLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
                // Shows the first page, which after the reversed loop holds the last list entry.
                viewPager.setCurrentItem(0);

            }
        }
    }

}
