/*
 * Supplies twelve fixed home-screen entries, each a title with an icon, to whatever AdapterView it
 * is set on. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.caltedor.policeaffairs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;

public class HomeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Parallel to icon, so position n shows titles[n] with icon[n]. getCount uses this array's
     * length, so both arrays must stay the same length (12 each).
     */
    private static final String[] titles = { "最新新闻", "查询业务", "户政业务", "治安业务",
            "交通管理", "出入境业务", "消防业务", "网技业务", "罚款业务", "监所业务", "其他业务", "缴费业务" };
    private static final int[] icon = { R.drawable.home_news, R.drawable.home_serch, R.drawable.home_household,
            R.drawable.home_security, R.drawable.home_traffic, R.drawable.home_entry_and_exit,
            R.drawable.home_fire_control, R.drawable.home_tech, R.drawable.home_fine, R.drawable.home_prison,
            R.drawable.home_other, R.drawable.home_pay };

    public HomeAdapter(Context cnt) {
        inflater = LayoutInflater.from(cnt);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string, and the id is simply the position.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder in its tag, which skips inflation and the
        // findViewById lookups.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_home, null);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.adp_home_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.adp_home_tv);
            convertView.setTag(viewHolder);
        }
        // The icon is applied as the view's background, not as its image source.
        viewHolder.ivIcon.setBackgroundResource(icon[position]);
        viewHolder.tvName.setText(titles[position]);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
