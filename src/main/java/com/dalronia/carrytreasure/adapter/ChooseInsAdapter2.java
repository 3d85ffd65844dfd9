/*
 * Binds a list of AdditionIns items to rows with a selection icon. It tracks three things: a check
 * flag for each position, a data list of requests for items first bound as selected ("Y"), and a
 * requestData list of pending add ("A") and delete ("D") changes. Tapping a row flips its flag and
 * icon and reports the change to the hosting NewChooseAddActivity. The item's own isselect field
 * is never written here. changeData updates requestData by checking whether a key is already in
 * data or in requestData, and sendData and sendSelected hand out the live requestData list and
 * check array.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.NewChooseAddActivity;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseInsAdapter2 extends BaseAdapter {
    Context context;
    List<AdditionIns> list;
    /**
     * At most one request per key, for items seen as "Y" when bound; getView checks dataHasProd
     * before adding.
     */
    ArrayList<PrdsAdditionRequest> data;
    /**
     * Changes queued by changeData and returned by sendData.
     */
    ArrayList<PrdsAdditionRequest> requestData;
    /**
     * Selection flags for each position; the length matches the list given to setList.
     */
    boolean[] check;

    public ChooseInsAdapter2(Context context) {
        this.context = context;
        data = new ArrayList<PrdsAdditionRequest>();
        requestData = new ArrayList<PrdsAdditionRequest>();
    }

    /**
     * Replaces the item list and clears every flag but leaves data and requestData as they were;
     * it must run before the adapter is attached.
     */
    public void setList(List<AdditionIns> list) {
        this.list = list;
        check = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            check[i] = false;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdditionIns ai = list.get(position);
        String prodkey = ai.getProdkey();
        String pageid = ai.getPageid();
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_chooseappend, null);
            holder.tv = (TextView) convertView.findViewById(R.id.select_name);
            holder.iv = (ImageView) convertView.findViewById(R.id.select_img);
            holder.select_layout = (LinearLayout) convertView
                    .findViewById(R.id.select_layout);
            holder.selectlayout = (LinearLayout) convertView
                    .findViewById(R.id.selectlayout);
            holder.more = (LinearLayout) convertView
                    .findViewById(R.id.choose_more);
            holder.select_left = (LinearLayout) convertView
                    .findViewById(R.id.select_left);
            holder.tag = (TextView) convertView
                    .findViewById(R.id.select_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(ai.getProdname());
        holder.tag.setText(ai.getProdtag());
        // A new listener on each bind ties the recycled row's tap area to its current position and
        // icon.
        holder.select_layout.setOnClickListener(new MyListener(list, position,
                holder.iv));
        // A "Y" item is marked selected and appended to data the first time it is bound only.
        if ("Y".equalsIgnoreCase(ai.getIsselect()))
        {
            // Example: binding a "Y" item with key K twice leaves data as [K] after the first
            // bind, and the second bind adds nothing and leaves check unchanged.
            if (!dataHasProd(ai.getProdkey())) {
                PrdsAdditionRequest request = new PrdsAdditionRequest();
                request.setProdkey(ai.getProdkey());
                request.setPageid(ai.getPageid());
                request.setOption("");
                data.add(request);
                check[position] = true;
            }
            holder.iv.setImageResource(R.drawable.product_add_sel);
        }
        else
        {
            holder.iv.setImageResource(R.drawable.product_sex_nor);
        }
        // The check flag decides the final icon, so a toggled "Y" item keeps its state on rebind.
        if (check[position]) {
            holder.iv.setImageResource(R.drawable.product_add_sel);
        } else {
            holder.iv.setImageResource(R.drawable.product_sex_nor);
        }

        return convertView;
    }

    public boolean[] sendSelected() {
        return check;
    }

    /**
     * Handles a tap for the position captured at bind time, using the item list and the row's icon
     * view.
     */
    public class MyListener implements View.OnClickListener {
        int position;
        List<AdditionIns> data;
        ImageView imageView;

        public MyListener(List<AdditionIns> ins, int pos, ImageView iv) {
            position = pos;
            data = ins;
            imageView = iv;
        }

        @Override
        public void onClick(View v) {

            String prodkey = data.get(position).getProdkey();
            String pageid = data.get(position).getPageid();
            // A selected position becomes unselected and is reported as "D"; an unselected one
            // becomes selected and is reported as "A".
            if (check[position]) {
                check[position] = false;
                imageView.setImageResource(R.drawable.product_sex_nor);
                ((NewChooseAddActivity) context).setNewData(prodkey, pageid, "D");
            } else {
                check[position] = true;
                imageView.setImageResource(R.drawable.product_add_sel);
                ((NewChooseAddActivity) context).setNewData(prodkey, pageid, "A");
            }
        }
    }

    public class ViewHolder {
        TextView tv;
        ImageView iv;
        LinearLayout select_layout;
        LinearLayout selectlayout;
        LinearLayout more;
        LinearLayout select_left;
        TextView tag;
    }

    /**
     * For "A" in any case, a key in both data and requestData has its pending entries dropped; any
     * other key gets a new "A" entry. For any other option, a key in data gets one "D" entry per
     * matching data entry, and a key not in data has its pending entries dropped. Example: a key K
     * that is not in data is tapped on, giving [K:A], and tapped off, which removes that entry and
     * leaves requestData empty.
     */
    public void changeData(String prodkey, String option, String pageid) {
        if ("A".equalsIgnoreCase(option)) {
            // The key was selected at bind time and already has a pending entry, so that entry is
            // dropped rather than a second one being queued.
            if (dataHasProd(prodkey) && requestHasProd(prodkey)) {
                for (int i = 0, k = requestData.size(); i < k; i++) {
                    PrdsAdditionRequest par = requestData.get(i);
                    if (par.getProdkey().equals(prodkey)) {
                        requestData.remove(requestData.indexOf(par));
                        // The removed element's successor shifts into slot i, so i and k step back
                        // to visit it and stay within the shorter list.
                        i--;
                        k--;
                    }
                }
            } else {
                PrdsAdditionRequest cache = new PrdsAdditionRequest();
                cache.setOption(option);
                cache.setPageid(pageid);
                cache.setProdkey(prodkey);
                requestData.add(cache);
            }
        }
        else
        {
            if (dataHasProd(prodkey))
            {
                // One "D" entry is queued for every matching entry in data.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getProdkey().equals(prodkey))
                    {
                        PrdsAdditionRequest cache = new PrdsAdditionRequest();
                        cache.setOption("D");
                        cache.setPageid(pageid);
                        cache.setProdkey(prodkey);
                        requestData.add(cache);
                    }
                }
            }
            else
            {
                // A key never in data only has "A" entries pending, so deleting it cancels them
                // instead of queuing "D".
                for (int i = 0, k = requestData.size(); i < k; i++)
                {
                    PrdsAdditionRequest par = requestData.get(i);
                    if (par.getProdkey().equals(prodkey)) {
                        requestData.remove(requestData.indexOf(par));
                        i--;
                        k--;
                    }
                }
            }
        }

    }

    /**
     * Searches data ignoring case; empty data gives false.
     */
    public boolean dataHasProd(String prodkey)
    {
        if (data.size() > 0) {
            for (PrdsAdditionRequest par : data) {
                if (par.getProdkey().equalsIgnoreCase(prodkey)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Searches requestData ignoring case; an empty list gives false.
     */
    public boolean requestHasProd(String prodkey) {
        if (requestData.size() > 0) {
            for (PrdsAdditionRequest par : requestData) {
                if (par.getProdkey().equalsIgnoreCase(prodkey)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the live list rather than a copy, so the caller sees later changes.
     */
    public ArrayList<PrdsAdditionRequest> sendData() {
        return requestData;
    }
}
