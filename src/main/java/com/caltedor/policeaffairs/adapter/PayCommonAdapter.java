/*
 * Binds a list of PayEommonEntity records to rows of nine text fields, reusing inflated rows
 * through a ViewHolder tag, and refresh swaps in a new list and redraws. Each field is copied
 * straight from the entity's getters. The exception is pjjj, which is replaced by a summary of the
 * entity's pay list when that list is present.
 */
package com.caltedor.policeaffairs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltedor.policeaffairs.R;
import com.caltedor.policeaffairs.entity.PayEommonEntity;

import java.util.List;

public class PayCommonAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Held by reference: getCount, getItem and getView all read this list, and refresh replaces
     * it.
     */
    private List<PayEommonEntity> listBis;

    public PayCommonAdapter(Context context, List<PayEommonEntity> list){
           inflater=LayoutInflater.from(context);
           this.listBis=list;
    }

    public void refresh(List<PayEommonEntity> list) {
        listBis=list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the holder in its tag. A new row is inflated and its nine text
        // views are looked up once, then stored in the tag.
        if(convertView!=null){
            viewHolder= (ViewHolder) convertView.getTag();
        }else {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_pay_list, null);
            viewHolder.ywsj = (TextView) convertView.findViewById(R.id.adp_pay_ywsj1_tv);
            viewHolder.ywlx = (TextView) convertView.findViewById(R.id.adp_pay_ywlx_tv);
            viewHolder.bldw = (TextView) convertView.findViewById(R.id.adp_pay_bldw_tv);
            viewHolder.gbf = (TextView) convertView.findViewById(R.id.adp_pay_gbf_tv);
            viewHolder.zt = (TextView) convertView.findViewById(R.id.adp_pay_zt_tv);
            viewHolder.cz= (TextView) convertView.findViewById(R.id.adp_pay_cz_tv);
            viewHolder.pjjj=(TextView) convertView.findViewById(R.id.adp_pay_pjjj_tv);
            viewHolder.id=(TextView)convertView.findViewById(R.id.adp_pay_id_tv);
            viewHolder.jg=(TextView)convertView.findViewById(R.id.adp_pay_jg_tv);
            convertView.setTag(viewHolder);

        }
        viewHolder.ywsj.setText(listBis.get(position).get_ywsj());
        viewHolder.ywlx.setText(listBis.get(position).get_ywlx());
        viewHolder.bldw.setText(listBis.get(position).get_bldw());
        viewHolder.gbf.setText(listBis.get(position).get_gbf());
        viewHolder.zt.setText(listBis.get(position).get_zt());
        viewHolder.cz.setText(listBis.get(position).get_cz());
        // Appending a space turns pjjj, id and jg into Strings whatever their getter types, so
        // setText always receives text.
        viewHolder.pjjj.setText(listBis.get(position).get_pjjj()+" ");
        viewHolder.id.setText(listBis.get(position).getId() + " ");
        viewHolder.jg.setText(listBis.get(position).get_jg()+" ");
        // When the pay list is non-null, the pjjj text set above is overwritten; an empty list
        // leaves that text blank.
        if(listBis.get(position).get_Paylist()!=null){
            String strs="";
            for (int i=0;i<listBis.get(position).get_Paylist().size();i++){
                // Entries are joined as name_type with no separator between them. For example, two
                // entries (A, X) and (B, Y) give "A_XB_Y".
                strs=strs+listBis.get(position).get_Paylist().get(i).getPayname()+"_"+listBis.get(position).get_Paylist().get(i).getPaytype();
            }
            viewHolder.pjjj.setText(strs);
        }
        return convertView;
    }
    static class ViewHolder{
        TextView ywsj;
        TextView ywlx;
        TextView bldw;
        TextView gbf;
        TextView zt;
        TextView cz;
        TextView pjjj;
        TextView id;
        TextView jg;
    }

}
