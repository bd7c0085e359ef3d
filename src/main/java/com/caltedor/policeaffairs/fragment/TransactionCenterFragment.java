/*
 * Lists the transaction kinds from the transaction_kinds string array and opens the screen for the
 * tapped kind. The row position indexes ACTIVITIES and is also sent as the "transId" extra. The
 * string array and ACTIVITIES must therefore list the same kinds in the same order.
 */
package com.caltedor.policeaffairs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltedor.policeaffairs.BaseFragment;
import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.activity.TransactionAllActivity;
import com.caltedor.policeaffairs.activity.TransactionCompleteActivity;
import com.caltedor.policeaffairs.activity.TransactionExceptionActivity;
import com.caltedor.policeaffairs.activity.TransactionHandleActivity;
import com.caltedor.policeaffairs.activity.TransactionNeedToEvaluateActivity;
import com.caltedor.policeaffairs.activity.TransactionOrderActivity;
import com.caltedor.policeaffairs.activity.TransactionToBePaidActivity;
import com.caltedor.policeaffairs.activity.TransactionToBeSubmittedActivity;

/******************************************
 * 
 * 类描述:	警务通 - 事务中心
 * 
 * 类名称：	TransactionCenterFragment
 * 
 ******************************************/
public class TransactionCenterFragment extends BaseFragment {
    /** 各类事务的页面，下标即事务ID（6：待付款） */
    private static final Class<?>[] ACTIVITIES = { TransactionAllActivity.class,
            TransactionToBeSubmittedActivity.class, TransactionOrderActivity.class, TransactionHandleActivity.class,
            TransactionCompleteActivity.class, TransactionExceptionActivity.class, TransactionToBePaidActivity.class,
            TransactionNeedToEvaluateActivity.class };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_center, container, false);
        ListView listView = (ListView) view.findViewById(R.id.frag_transaction_center_lv);
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.transaction_kinds)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position must be below ACTIVITIES.length, which is 8; any extra rows in the
                // string array would throw ArrayIndexOutOfBoundsException. For example, the
                // seventh row gives position 6 and opens TransactionToBePaidActivity with transId
                // 6.
                Intent intent = new Intent(getActivity(), ACTIVITIES[position]);
                // The key is a literal here, so the receiving screens have to read exactly
                // "transId".
                intent.putExtra("transId", position);
                startActivity(intent);
            }
        });
        return view;
    }
}
