/*
 * Lists product search results for ExactSearchActivity in one of two modes set by isAppend: a
 * selection mode with a tick image per row, or a browsing mode with hot and new marks and a more
 * arrow. In selection mode, products flagged isselect "Y" are recorded in data as already added
 * and are ticked on their first bind. Ticking and unticking then go through changeData, which
 * keeps requestData as the list of pending add and delete changes and reports its size to the
 * activity. In recommend mode a click instead removes the product from the list and reports the
 * new list size. setList must run before binding, because it sizes the per-position state that
 * getView and the click listener read.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.activity.ExactSearchActivity;
import com.dalronia.carrytreasure.bean.CommonListRequest;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private List<SearchResultParams.ProdParms> list;
    private Context context;
    private boolean isAppend;
    boolean isRecommend;
    /**
     * Products marked isselect "Y", collected while binding; unlike requestData it is created once
     * in the constructor and survives setList.
     */
    ArrayList<PrdsAdditionRequest> data;
    ArrayList<PrdsAdditionRequest> requestData;
    private String userid;
    private MySQLiteUtils.MyDataHelper dh;
    private SQLiteDatabase db;
    private Cursor cursorupdate;
    private CommonListRequest.CommonListRequestParams crp;
    private List<CommonListRequest.CommonListRequestParams> upList;
    private boolean inCommonList = false;
    private boolean inUpList = false;
    /**
     * Tick state per position, sized to the list in setList; clicks flip it and getView draws the
     * tick from it.
     */
    boolean[] check;
    /**
     * Maps each position to 0 until isselect "Y" has ticked it, then to 1.
     */
    HashMap<Integer, Integer> map;
    int width;

    public SearchResultAdapter(Context context, String userid) {
        this.isRecommend = false;
        this.context = context;
        this.userid = userid;
        dh = new MySQLiteUtils.MyDataHelper(context);
        db = dh.getWritableDatabase();
        upList = new ArrayList<CommonListRequest.CommonListRequestParams>();
        data = new ArrayList<PrdsAdditionRequest>();
    }

    public void setBoolean(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    /**
     * Resets selection state for the new list: with 3 products, check becomes three false entries,
     * map becomes {0:0, 1:0, 2:0} and requestData is replaced by a new empty list, while data is
     * kept.
     */
    public void setList(List<SearchResultParams.ProdParms> list) {
        this.list = list;
        check = new boolean[list.size()];

        requestData = new ArrayList<PrdsAdditionRequest>();
        map = new HashMap<Integer, Integer>();
        for (int i = 0; i < list.size(); i++) {
            check[i] = false;
            map.put(i, 0);
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void isAppend(boolean isAppend) {
        this.isAppend = isAppend;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultParams.ProdParms content = list.get(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_product_list, null);
            ViewUtils.inject(vh, convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Names of 15 characters or more are split: a 20-character name puts its first 15
        // characters on product_name and the other 5 on line_two, and a name of exactly 15
        // characters leaves line_two visible but empty.
        if (content.prodname.length() >= 15) {
            vh.line_two.setVisibility(View.VISIBLE);
            String firstLine = content.prodname.substring(0, 15);
            vh.product_name.setText(firstLine);
            vh.line_two.setText(content.prodname.substring(15));
        } else {
            vh.line_two.setVisibility(View.GONE);
            vh.product_name.setText(content.prodname);
        }
        vh.product_targ.setText(content.prodtags);
        if (isAppend) {
            // A preselected product is added to data once, on its first bind outside recommend
            // mode.
            if ("Y".equalsIgnoreCase(content.isselect)) {
                PrdsAdditionRequest request = new PrdsAdditionRequest();
                request.setProdkey(content.prodkey);
                // The page id is looked up through ExactSearchActivity's static getPageid for this
                // product key.
                request.setPageid(ExactSearchActivity.getPageid(content.prodkey));
                request.setOption("");
                // data gets each product key at most once, and never in recommend mode.
                if (!isRecommend && !dataHasProd(content.prodkey)) {
                    data.add(request);
                }
                vh.select_img.setImageResource(R.drawable.product_add_sel);
                if (map.get(position) == 0) {
                    check[position] = true;
                    map.put(position, 1);
                }
            } else {
                vh.select_img.setImageResource(R.drawable.product_sex_nor);
            }
            // check overrides the image set above, so a user toggle survives a rebind; a
            // preselected row is marked checked only on its first bind.
            if (check[position])
                vh.select_img.setImageResource(R.drawable.product_add_sel);
            else
                vh.select_img.setImageResource(R.drawable.product_sex_nor);
            vh.selectlayout.setVisibility(View.VISIBLE);
            vh.product_more.setVisibility(View.GONE);
            vh.prd_tag.setVisibility(View.GONE);
        } else {

            vh.selectlayout.setVisibility(View.GONE);
            vh.product_more.setVisibility(View.VISIBLE);
            vh.prd_tag.setVisibility(View.VISIBLE);
            // The four checks cover every combination of isnew and ishot, matched ignoring case;
            // when neither is "Y", the whole prd_tag area is hidden too.
            if ("Y".equalsIgnoreCase(content.isnew)
                    && "Y".equalsIgnoreCase(content.ishot)) {
                vh.mark_xinpin.setVisibility(View.VISIBLE);
                vh.mark_rexiao.setVisibility(View.VISIBLE);
            }
            if ("Y".equalsIgnoreCase(content.isnew)
                    && !"Y".equalsIgnoreCase(content.ishot)) {
                vh.mark_xinpin.setVisibility(View.VISIBLE);
                vh.mark_rexiao.setVisibility(View.GONE);
            }
            if (!"Y".equalsIgnoreCase(content.isnew)
                    && "Y".equalsIgnoreCase(content.ishot)) {
                vh.mark_xinpin.setVisibility(View.GONE);
                vh.mark_rexiao.setVisibility(View.VISIBLE);
            }
            if (!"Y".equalsIgnoreCase(content.isnew)
                    && !"Y".equalsIgnoreCase(content.ishot)) {
                vh.mark_xinpin.setVisibility(View.GONE);
                vh.mark_rexiao.setVisibility(View.GONE);
                vh.prd_tag.setVisibility(View.GONE);

            }
            if (width < (vh.product_name.getMeasuredWidth()
                    + vh.prd_tag.getMeasuredWidth() + vh.prd_tag.getPaddingLeft()
                    + vh.product_more.getMeasuredWidth())) {
            }
        }
        // A new listener is made on every bind so it carries this row's current position, key,
        // page id and tick image.
        vh.select_layout.setOnClickListener(new MyListener(content.prodkey,
                ExactSearchActivity.getPageid(content.prodkey), position,
                vh.select_img));
        return convertView;
    }

    public class MyListener implements View.OnClickListener {

        int position;
        String prodid;
        String pageids;
        ImageView imageView;

        public MyListener(String prodkey, String pageid, int pos, ImageView iv) {
            position = pos;
            prodid = prodkey;
            pageids = pageid;
            imageView = iv;
        }

        @Override
        public void onClick(View v) {
            // Removes every entry whose prodkey matches ignoring case, stepping i and the bound
            // back after each removal so the next entry is not skipped: clicking A in [A, B, A]
            // leaves [B].
            if (isRecommend) {
                // 点击单个删除
                ((ExactSearchActivity) context).getProdkey(prodid);
                int siez = list.size();
                for (int i = 0; i < siez; i++) {
                    if (list.get(i).prodkey.equalsIgnoreCase(prodid)) {
                        list.remove(list.indexOf(list.get(i)));
                        siez = siez - 1;
                        i = i - 1;
                    }
                }
                // After the removal the list is redrawn and the activity gets the remaining list
                // size with requestData.
                SearchResultAdapter.this.notifyDataSetChanged();
                ((ExactSearchActivity) context).getSize(list.size(),
                        requestData);
            } else {
                // 多选
                if (check[position]) {
                    // Unticking queues a delete or cancels a pending add; ticking queues an add or
                    // cancels a pending delete, as changeData decides.
                    check[position] = false;
                    imageView.setImageResource(R.drawable.product_sex_nor);
                    changeData(prodid, "D", pageids);
                } else {
                    check[position] = true;
                    imageView.setImageResource(R.drawable.product_add_sel);
                    changeData(prodid, "A", pageids);
                }
            }
        }
    }

    static class ViewHolder {
        @ViewInject(R.id.product_name)
        public TextView product_name;
        @ViewInject(R.id.line_two)
        public TextView line_two;
        @ViewInject(R.id.mark_xinpin)
        public ImageView mark_xinpin;
        @ViewInject(R.id.mark_rexiao)
        public ImageView mark_rexiao;
        @ViewInject(R.id.product_targ)
        public TextView product_targ;
        @ViewInject(R.id.selectlayout_item)
        public LinearLayout selectlayout;
        @ViewInject(R.id.select_layout_item)
        public LinearLayout select_layout;
        @ViewInject(R.id.select_img_item)
        public ImageView select_img;
        @ViewInject(R.id.product_more)
        public ImageView product_more;
        @ViewInject(R.id.prd_tag)
        public LinearLayout prd_tag;
    }

    /**
     * Reports whether requestData already holds any change for this key, compared
     * case-sensitively.
     */
    public boolean judgeProd(String prodkey) {
        boolean flag = false;
        for (int i = 0; i < requestData.size(); i++) {
            if (prodkey.equals(requestData.get(i).getProdkey())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * An "A" queues an add; a "D" for a product held in data queues a delete; anything else is
     * removed from requestData, which cancels a pending add or delete.
     */
    public void changeData(String prodkey, String option, String pageid) {
        // Worked cases: ticking P with nothing pending adds (P, "A"); unticking it then finds P
        // not in data and drops that add, leaving requestData as before. Unticking a preselected P
        // held in data adds (P, "D"), and ticking it again sees P pending and drops the delete. An
        // "A" for a key that is already pending therefore cancels instead of adding twice.
        if ("A".equalsIgnoreCase(option) && !judgeProd(prodkey)) {

            PrdsAdditionRequest cache = new PrdsAdditionRequest();
            cache.setOption(option);
            cache.setPageid(pageid);
            cache.setProdkey(prodkey);
            requestData.add(cache);

        } else if (!"A".equalsIgnoreCase(option) && dataHasProd(prodkey)) {
            // One "D" is queued for each entry of data whose key equals prodkey exactly, while
            // dataHasProd above matched ignoring case.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getProdkey().equals(prodkey)) {
                    PrdsAdditionRequest cache = new PrdsAdditionRequest();
                    cache.setOption("D");
                    cache.setPageid(pageid);
                    cache.setProdkey(prodkey);
                    requestData.add(cache);
                }
            }

        } else {

            // Walks with a shrinking bound and steps i back after each removal, so consecutive
            // matches are all removed.
            int size = requestData.size();
            for (int i = 0; i < size; i++) {
                PrdsAdditionRequest par = requestData.get(i);
                if (par.getProdkey().equals(prodkey)) {
                    requestData.remove(requestData.indexOf(par));
                    i = i - 1;
                    size = size - 1;
                }
            }
        }
        ((ExactSearchActivity) context).getSize(requestData.size(), requestData);
    }

    /**
     * Always false in recommend mode; otherwise matches data keys ignoring case.
     */
    public boolean dataHasProd(String prodkey) {
        boolean flag = false;
        if (!isRecommend) {
            if (data.size() > 0) {
                for (PrdsAdditionRequest par : data) {
                    if (par.getProdkey().equalsIgnoreCase(prodkey)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Returns the same list object that changeData edits, not a snapshot.
     */
    public ArrayList<PrdsAdditionRequest> sendData() {
        return requestData;
    }

}
