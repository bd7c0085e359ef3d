/*
 * Lists the query kinds from the query_kinds string array and opens AllQueryActivity for the
 * tapped one. The row position is sent as the query id, so the order of that array decides which
 * id each kind gets. Reordering or inserting entries changes the ids that are sent.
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
import com.caltedor.policeaffairs.activity.AllQueryActivity;

/******************************************
 * 
 * 类描述:	警务通 - 查询中心
 * 
 * 类名称：	QueryCenterFragment
 * 
 ******************************************/
public class QueryCenterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_center, container, false);
        ListView listView = (ListView) view.findViewById(R.id.frag_query_center_lv);
        // A plain ArrayAdapter with the platform's one-line item layout is enough, because each
        // row is just a string.
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.query_kinds)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 下标即查询ID
                Intent intent = new Intent(getActivity(), AllQueryActivity.class);
                // For example, tapping the third entry sends QUERY_ID 2.
                intent.putExtra(AllQueryActivity.QUERY_ID, position);
                startActivity(intent);
            }
        });
        return view;
    }
}
