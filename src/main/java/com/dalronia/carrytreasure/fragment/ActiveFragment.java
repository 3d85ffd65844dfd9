/*
 * Shows the user's messages in a list, fetched from the server when the view is created and again
 * whenever the fragment becomes visible to the user. initParam must run before initUI, because it
 * reads the user id the request is built from and creates the empty data list that the adapter and
 * the failure callback read. initUI posts the request through XutilsRequest. Its callbacks replace
 * the shared data list, switch between the loading page, the list and the empty view, and refresh
 * MyAdapter. Tapping a row opens MsgDetialsActivity with that message's title, description URL and
 * id.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.MsgDetialsActivity;
import com.dalronia.carrytreasure.bean.MessageAllBean.MsgList;
import com.dalronia.carrytreasure.parserjson.GetMsgListParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveFragment  extends Fragment{
    ListView listview;
    String userid;
    SharedPreferences sharedPreferences;
    /**
     * Each successful reply replaces the whole list rather than filling it in place. MyAdapter
     * reads this field on every call, so it sees the new list once notifyDataSetChanged runs.
     */
    List<MsgList> data;
    MyAdapter adapter;
    RelativeLayout null_active ,loading_page;
    String active_mark;
    String comment_mark;
    String sys_mark;
    /**
     * Time in milliseconds at which initUI last started a request; reset to 0 each time the view
     * is created, just before initUI sets it again.
     */
    long refreshTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active,null);
        listview = (ListView) view.findViewById(R.id.active_listview);
        null_active = (RelativeLayout) view.findViewById(R.id.null_active);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        refreshTime = 0;
        // Order matters: initUI builds its request from userid and its callbacks read data, and
        // both are set by initParam.
        initParam();
        initUI();
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, which matches the rows shown because
                // getCount and getItem read the same list.
                MsgList msgdata = data.get(position);
                if(msgdata != null){
                    //判断跳转处理

                    Intent intent = new Intent(getActivity(),MsgDetialsActivity.class);
                    intent.putExtra("msgtitle",msgdata.getMsgtitle());
                    intent.putExtra("desurl",msgdata.getDesurl());
                    intent.putExtra("msgid",msgdata.getMsgid());
                    getActivity().startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Binds data to list rows. It keeps no list of its own, so getCount and getItem follow
     * whatever list the data field holds at the time.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves, so they carry no identity across a list
            // replacement.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder stored in the view's tag
            // saves repeated findViewById lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_active, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                holder.timeText = (TextView) convertView.findViewById(R.id.publishtime);
                holder.msgTitle = (TextView)convertView.findViewById(R.id.msg_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MsgList list = data.get(position);
            // A picture is requested only when activepic is not empty. The URL is the banner base
            // joined to that value, e.g. base + "a.jpg", and the default drawable shows while it
            // loads.
            if(!"".equals(list.getActivepic())){
                String url = Constant.getBANNERURL()+list.getActivepic();
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.mine_news_default).into(holder.imageView);
            }
            holder.msgTitle.setText(list.getMsgtitle());
            holder.timeText.setText(list.getSendtime());
            return convertView;
        }


        public class ViewHolder {
            ImageView imageView;
            TextView timeText;
            TextView msgTitle;
            LinearLayout check_detail;

        }
    }

    public void initParam(){
        // Reads "userid" from the "GetDevice" preferences. When nothing is stored this gives an
        // empty string, and the request is still sent with it.
        sharedPreferences = getActivity().getSharedPreferences("GetDevice", getActivity().MODE_PRIVATE);
        userid = sharedPreferences.getString("userid","");
        data = new ArrayList<MsgList>();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //如果Fragment可见进行请求数据
        if (isVisibleToUser && this.isVisible()) {

            // isVisible() is false until the fragment is added and its view is attached and shown,
            // so a hint that arrives before onCreateView starts no request; onCreateView loads the
            // list itself.
            initUI();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void initUI(){
        refreshTime = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            // The body is {"userid": ..., "msgtype": "1"}. A JSONException from put is only
            // logged, and the request is still sent with whatever was filled in.
            obj.put("userid",userid);
            obj.put("msgtype","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading page stays up until a reply or a failure arrives; on a non-"0" status the
        // list and the empty view stay hidden, and a failure shows the previous list or the empty view.
        loading_page.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        null_active.setVisibility(View.GONE);
        XutilsRequest.request(Constant.MSGS_01,getActivity(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String json) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(json);
                    // The loading page is hidden only after the reply parses as JSON. If parsing
                    // throws, it stays up, and the list and empty view stay hidden.
                    loading_page.setVisibility(View.GONE);
                    if("0".equals(obj.getString("status"))){
                        // On status "0" the parsed list replaces data outright. An empty result
                        // shows the empty view in place of the list.
                        data = GetMsgListParser.getJson(json);
                        if(data.size() == 0){
                            listview.setVisibility(View.GONE);
                            null_active.setVisibility(View.VISIBLE);
                        }else{
                            listview.setVisibility(View.VISIBLE);
                            null_active.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String error) {
                loading_page.setVisibility(View.GONE);
                // data still holds the last successful result, or the empty list from initParam,
                // and that decides which view comes back.
                if(data.size() == 0){
                    null_active.setVisibility(View.VISIBLE);
                }else{
                    listview.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Listener taking three mark strings, in the same order as the active_mark, comment_mark and
     * sys_mark fields.
     */
    public interface OnItemMarkListener{
        public void onItemMarked(String activeMark,String commentMark,String sysMark);
    }
}
