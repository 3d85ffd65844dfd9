/*
 * Binds search-result products (SearchResultParams.ProdParms) to the same row layout the addition
 * choosers use. A product whose prodkey is "1" is drawn as a "more" row that shows only the more
 * area. Row icons follow a check array for each position, which setList clears. Tapping the more
 * area only asks the adapter to redraw. changeData, dataHasProd and requestHasProd keep the same
 * add/delete bookkeeping over data and requestData as ChooseInsAdapter, and sendData returns
 * requestData.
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

import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosedAdditionAdapter extends BaseAdapter {
    Context context;
    List<SearchResultParams.ProdParms> list;
    /**
     * Existing selections that changeData compares a key against.
     */
    ArrayList<PrdsAdditionRequest> data;
    /**
     * Pending add ("A") and delete ("D") changes returned by sendData.
     */
    ArrayList<PrdsAdditionRequest> requestData;
    /**
     * Selection flags for each position; setList sizes them and getView reads them to pick the
     * icon.
     */
    boolean[] check;

    public ChoosedAdditionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before binding, because getCount, getItem and getView all read list and
     * check.
     */
    public void setList(List<SearchResultParams.ProdParms> list) {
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
        SearchResultParams.ProdParms p = list.get(position);
        // prodkey "1" marks the "more" row instead of a selectable product
        if ("1".equals(p.prodkey)) {
            // A more row hides the left area and the selection area, leaving only the more area
            // visible.
            holder.more.setVisibility(View.VISIBLE);
            holder.select_left.setVisibility(View.GONE);
            holder.selectlayout.setVisibility(View.GONE);

        } else {
            // Every other row hides the more area and shows the rest again, since a recycled view
            // may have last been a more row.
            holder.more.setVisibility(View.GONE);
            holder.select_left.setVisibility(View.VISIBLE);
            holder.selectlayout.setVisibility(View.VISIBLE);
        }
        holder.tv.setText(p.prodname);
        holder.tag.setText(p.prodtags);
        // A new listener on each bind ties the recycled row's tap area to its current position and
        // icon.
        holder.select_layout.setOnClickListener(new MyListener(list, position,
                holder.iv));
        // The icon reflects the check flag for this position.
        if (check[position]) {
            holder.iv.setImageResource(R.drawable.product_add_sel);
        } else {
            holder.iv.setImageResource(R.drawable.product_sex_nor);
        }
        // Tapping the more area redraws the rows through notifyDataSetChanged; the list is left as
        // it is.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosedAdditionAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public class MyListener implements View.OnClickListener {
        int position;
        List<SearchResultParams.ProdParms> data;
        ImageView imageView;

        public MyListener(List<SearchResultParams.ProdParms> ins, int pos, ImageView iv) {
            position = pos;
            data = ins;
            imageView = iv;
        }

        @Override
        public void onClick(View v) {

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
     * For "A" in any case, a key in both data and requestData has its pending entries removed; any
     * other key gets a new "A" entry. For any other option, a key in data gets one "D" entry per
     * matching data entry, and a key not in data has its pending entries removed. Example: with K
     * in data, a "D" call queues [K:D], and a later "A" call clears it.
     */
    public void changeData(String prodkey, String option, String pageid) {
        if ("A".equalsIgnoreCase(option)) {
            // Both lists must contain the key for the pending entries to be dropped; data alone or
            // requestData alone leads to a new "A" entry.
            if (dataHasProd(prodkey) && requestHasProd(prodkey)) {
                for (int i = 0, k = requestData.size(); i < k; i++) {
                    PrdsAdditionRequest par = requestData.get(i);
                    if (par.getProdkey().equals(prodkey)) {
                        requestData.remove(requestData.indexOf(par));
                        // Stepping i and k back after a removal keeps the element that shifted
                        // into slot i from being skipped.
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
                // Two data entries with the same key queue two "D" entries.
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
                // A key absent from data can only have "A" entries pending, so this removes them
                // instead of queuing a delete.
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
     * Returns the live list rather than a copy.
     */
    public ArrayList<PrdsAdditionRequest> sendData() {
        return requestData;
    }
}
