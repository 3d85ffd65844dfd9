/*
 * Shows a list of messages fetched from the server for the user id stored in preferences, and
 * opens a detail screen when a row is tapped. onCreateView sets up the list view. It calls
 * initParam to load the user id and an empty list, then calls initUI to request data.
 * setUserVisibleHint calls initUI again whenever the fragment becomes visible to the user. The
 * request callback replaces the shared data field with the parsed list and notifies the adapter,
 * which reads data directly for its counts, items and rows. initParam must run before initUI and
 * before the adapter is used, because both read userid and data.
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
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.MsgDetialsActivity;
import com.dalronia.carrytreasure.bean.MessageAllBean.MsgList;
import com.dalronia.carrytreasure.parserjson.GetMsgListParser;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgFragment extends Fragment {
    /**
     * Read once from the "GetDevice" preferences in initParam, empty string if absent, and sent
     * unchanged in every request.
     */
    String userid;
    SharedPreferences sharedPreferences;
    /**
     * Backing list shared by the adapter and the click listener; a successful response replaces it
     * with a new list rather than filling it, so positions always index the latest list.
     */
    List<MsgList> data;
    String active_mark;
    String sys_mark;
    String comment_mark;
    MyListViewAdapter adapter;
    ListView listview;
    /**
     * Stamped with System.currentTimeMillis() when a request is sent, not when it answers;
     * onCreateView resets it to 0 first.
     */
    long refreshTime = 0; // 上次刷新消息时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, null);
        listview = (ListView) view.findViewById(R.id.sys_listview);
        refreshTime = 0;
        // Must come before initUI and setAdapter: initUI sends userid, and the adapter's getCount
        // calls data.size(), which needs a non-null list.
        initParam();
        initUI();
        adapter = new MyListViewAdapter();
        listview.setAdapter(adapter);
        //item 的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The position indexes data, the same list getView draws from; entries stored as
                // null open nothing.
                MsgList msgdata = data.get(position);
                if (msgdata != null) {
                    intent = new Intent(getActivity(), MsgDetialsActivity.class);
                    // The detail screen receives the title, description URL and message id under
                    // these extra keys.
                    intent.putExtra("msgtitle", msgdata.getMsgtitle());
                    intent.putExtra("desurl", msgdata.getDesurl());
                    intent.putExtra("msgid", msgdata.getMsgid());
                    getActivity().startActivity(intent);
                }
            }
        });
        return view;
    }

    public void initParam() {
        sharedPreferences = getActivity().getSharedPreferences("GetDevice", getActivity().MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        data = new ArrayList<>();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can be called before onCreateView; requiring isVisible() keeps a
        // request from being sent before initParam has set userid and data, and onCreateView
        // already loads once on its own.
        if (isVisibleToUser && isVisible()) {
            //执行刷新数据的任务
            initUI();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends the user id and msgtype "2" to Constant.MSGS_01; only a reply whose status is "0"
     * swaps in the parsed list and redraws, while a failed request or any other status leaves the
     * current list on screen.
     */
    public void initUI() {
        refreshTime = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("msgtype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.MSGS_01, getActivity(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if ("0".equals(obj.getString("status"))) {
                        // The parser reads the same json string again; data is replaced before
                        // notifyDataSetChanged so the adapter's next getCount sees the new size.
                        data = GetMsgListParser.getJson(json);
                        // Each mark falls back to an empty string when its key is absent, because
                        // getString would throw and skip the rest of this block.
                        active_mark = obj.has("activemark") ? obj.getString("activemark") : "";
                        sys_mark = obj.has("sysmark") ? obj.getString("sysmark") : "";
                        comment_mark = obj.has("commark") ? obj.getString("commark") : "";
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String e) {

            }
        });
    }

    /**
     * Reads the fragment's data field on every call, so assigning a new list takes effect once
     * notifyDataSetChanged runs; item ids are simply the positions.
     */
    public class MyListViewAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A fresh row is inflated once, its four views are looked up and kept in a ViewHolder
            // stored as the tag; recycled rows get the holder back from the tag instead of
            // searching again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_system, null);
                viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.ssbd_img);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.publishtime);
                viewHolder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title);
                viewHolder.msgSummary = (TextView) convertView.findViewById(R.id.msg_summary);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MsgList list = data.get(position);
            // A picture is requested only for a non-empty head picture path, which is appended to
            // the banner base URL; the default drawable shows while it loads.
            if (!"".equals(list.getServiceheadpic())) {
                String url = Constant.getBANNERURL() + list.getServiceheadpic();
                Picasso.with(getActivity())
                        .load(url)
                        .placeholder(R.drawable.mine_news_default)
                        .into(viewHolder.imageView);
            }
            viewHolder.timeText.setText(list.getSendtime());
            viewHolder.msgTitle.setText(list.getMsgtitle());
            viewHolder.msgSummary.setText(list.getContent());
            return convertView;
        }

        /**
         * Caches the four views of one row so binding does not call findViewById each time.
         */
        public class ViewHolder {
            CircleImageView imageView;
            TextView timeText;
            TextView msgTitle;
            TextView msgSummary;
        }
    }
}
