/*
 * Adapts a list of BusinessCommonEntity items to list rows that each show only the business name.
 * Rows are recycled with a ViewHolder kept in the row's tag, so each row layout is inflated and
 * its text view looked up once. The list is kept by reference, not copied, so the caller's later
 * changes to it are what the adapter reads.
 */
package com.caltedor.policeaffairs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.entity.BusinessCommonEntity;

import java.util.List;

public class BusinessCommonAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BusinessCommonEntity> listBis;

    public BusinessCommonAdapter(Context context, List<BusinessCommonEntity> list) {
        inflater = LayoutInflater.from(context);
        this.listBis = list;
    }

    @Override
    public int getCount() {
        return listBis.size();
    }

    @Override
    public Object getItem(int position) {
        return listBis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries the ViewHolder that was set as its tag below.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            // Passing null as the parent means the root layout params from the XML are not applied
            // to the row.
            convertView = inflater.inflate(R.layout.adapter_business_common, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.adp_business_common_name_tv);
            convertView.setTag(viewHolder);
        }
        viewHolder.tvName.setText(listBis.get(position).getBisName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }
}
