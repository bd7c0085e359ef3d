/*
 * Shows a list of TopNewsEntity items as rows of title, add time and amark text, recycling rows
 * through a ViewHolder tag. The list is held by reference and can be swapped with refresh, which
 * triggers a redraw.
 */
package com.caltedor.policeaffairs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.entity.TopNewsEntity;
import com.caltedor.policeaffairs.utils.Utils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Not copied, so the caller's list backs both getCount and getView.
     */
    private List<TopNewsEntity> lists;

    public NewsListAdapter(Context context, List<TopNewsEntity> lists){
        layoutInflater =LayoutInflater.from(context);
        this.lists=lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder viewHolder;
         // A recycled row reuses the holder in its tag; only a new row is inflated and looked up.
         if(convertView!=null){
             viewHolder= (ViewHolder) convertView.getTag();
         }else{
             viewHolder=new ViewHolder();
             convertView=layoutInflater.inflate(R.layout.adapter_news_list, null);
             viewHolder.tvTitle= (TextView) convertView.findViewById(R.id.adp_news_list_title_tv);
             viewHolder.tvAddTime= (TextView) convertView.findViewById(R.id.adp_news_list_addtime_tv);
             viewHolder.tvAmark= (TextView) convertView.findViewById(R.id.adp_news_list_amark_tv);
             convertView.setTag(viewHolder);
         }
         viewHolder.tvTitle.setText(lists.get(position).getTitle());
         //设置添加时间
        String date=lists.get(position).getAddTime();
        // An empty add time, or the literal text "null", falls back to the no-argument
        // Utils.getDate(). Any other value is passed through Utils.getDate(date) for display.
        if(!TextUtils.isEmpty(date)&&!date.equals("null")){
            date=Utils.getDate(date);
        }else{
            date=Utils.getDate();
        }
        viewHolder.tvAddTime.setText(date);
        viewHolder.tvAmark.setText(lists.get(position).getAmark());
        return convertView;
    }
    static class ViewHolder{
        TextView tvTitle;
        TextView tvAddTime;
        TextView tvAmark;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so the AdapterView redraws
     * with the new rows.
     */
    public void refresh(List<TopNewsEntity> dataList) {
        lists = dataList;
        notifyDataSetChanged();
    }
}
