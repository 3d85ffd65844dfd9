/*
 * Shows the signed-in user's messages of type "3" from the MSGS_01 request in a list, and lets the
 * user reply to a comment from an input bar. onCreateView binds the views, initParam reads the
 * stored user id and starts an empty list, and initUI requests the messages and switches between
 * the loading page, the empty placeholder and the list. The adapter reads the shared data field
 * directly. The list view, edit text, input bar, context and reply target are static so that the
 * static setViewVisible can post message 2 to the static handler, which shows the bar. btn_send
 * then hands the stored target to commentReply, which posts to READS_08.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.CommentDetailActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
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

public class CommentFragment extends Fragment implements OnClickListener {
    /**
     * Static so the static handler and the static keyboard helpers can reach these views;
     * onDestroyView nulls them.
     */
    static ListView listview;
    MyListViewAdapter adapter;
    FrameLayout framelayout;
    RelativeLayout null_comment;
    RelativeLayout loading_page;
    /**
     * Rows of the list; replaced as a whole on each successful load and read by the adapter on
     * every call.
     */
    List<MsgList> data;
    SharedPreferences sharedPreferences;
    String userid;

    static EditText et_comment;
    TextView btn_emoji;
    TextView btn_send;
    static RelativeLayout input_comment;

    /**
     * Reply target written by setViewVisible and read when btn_send is pressed; each starts as an
     * empty string until the first setViewVisible call.
     */
    static String reuserid = "";
    static String reusername = "";
    static String commentid = "";
    /**
     * Time in milliseconds of the latest list request; zeroed in onCreateView and set again at the
     * start of initUI.
     */
    long refreshTime = 0;
    /**
     * This holds the activity from the latest onCreateView until its view is destroyed; openInput
     * and closeInput depend on it being set before they run.
     */
    static Context context;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, null);

        listview = (ListView) view.findViewById(R.id.comment_listview);
        framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
        input_comment = (RelativeLayout) view.findViewById(R.id.input_comment);
        null_comment = (RelativeLayout) view.findViewById(R.id.null_comment);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        btn_emoji = (TextView) view.findViewById(R.id.btn_emoji);
        btn_send = (TextView) view.findViewById(R.id.btn_send);
        btn_emoji.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        input_comment.setOnClickListener(this);
        context = getActivity();

        // initParam must run before initUI so that the request carries the stored user id, and so
        // that data is a list rather than null.
        refreshTime = 0;
        initParam();
        initUI();

        // The adapter holds no copy of the rows, so replacing data and calling
        // notifyDataSetChanged is enough to refresh the list.
        adapter = new MyListViewAdapter();
        listview.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The statics are cleared only while they still point at this fragment's activity; if an
        // instance in another activity has since overwritten them, that instance's views are left
        // in place.
        if (context == getActivity()) {
            listview = null;
            et_comment = null;
            input_comment = null;
            context = null;
        }
    }

    /**
     * The user id comes from the "GetDevice" preferences and is empty when none is stored; the
     * fresh empty list keeps getCount at 0 until a load succeeds.
     */
    public void initParam() {
        sharedPreferences = getActivity().getSharedPreferences("GetDevice",
                Context.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        data = new ArrayList<MsgList>();
    }

    /**
     * Sends {"userid": id, "msgtype": "3"} to MSGS_01; while waiting, only the loading page is
     * visible.
     */
    public void initUI() {
        refreshTime = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("msgtype", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading_page.setVisibility(View.VISIBLE);
        framelayout.setVisibility(View.GONE);
        null_comment.setVisibility(View.GONE);
        XutilsRequest.request(Constant.MSGS_01, getActivity(), obj.toString(),
                new IRequestable() {
                    @Override
                    public void requestGetData(String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // The loading page is hidden once the reply parses as JSON, whatever
                            // its status; with a status other than "0", both the list frame and
                            // the placeholder stay hidden.
                            loading_page.setVisibility(View.GONE);
                            if (("0").equals(obj.getString("status"))) {
                                data = GetMsgListParser.getJson(json);
                                // An empty result shows the null_comment placeholder in place of
                                // the list frame.
                                if (data.size() == 0) {
                                    framelayout.setVisibility(View.GONE);
                                    null_comment.setVisibility(View.VISIBLE);
                                } else {
                                    framelayout.setVisibility(View.VISIBLE);
                                    null_comment.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestFaile(String msg) {
                    }
                });
    }

    /**
     * Counts and items come straight from the fragment's data field, and each item's id is its
     * position.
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
            // Newly inflated rows store their child views in a ViewHolder tag, so recycled rows
            // skip the findViewById lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_comment, null);
                holder.headimg = (CircleImageView) convertView.findViewById(R.id.reheadurl);
                holder.reusername = (TextView) convertView
                        .findViewById(R.id.reusername);
                holder.recompname = (TextView) convertView
                        .findViewById(R.id.recompname);
                holder.publishtime = (TextView) convertView
                        .findViewById(R.id.publishtime);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.comment_content = (TextView) convertView
                        .findViewById(R.id.comment_content);
                holder.reply = (TextView) convertView.findViewById(R.id.reply);
                holder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MsgList msgbean = data.get(position);
            final String inforid = msgbean.getInforid();
            final String infortitle = msgbean.getInfortitle();
            String commenttype = msgbean.getCommenttype();
            holder.reusername.setText(msgbean.getReusername());
            holder.recompname.setText(msgbean.getRecompname());
            holder.publishtime.setText(msgbean.getRetime());
            // The avatar URL is the banner base URL plus the relative picture path; Picasso shows
            // the default drawable while it loads.
            if (!"".equals(msgbean.getReheadpic())) {
                String url = Constant.getBANNERURL() + msgbean.getReheadpic();
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.mine_news_default).into(holder.headimg);
            }
            // Commenttype "2" is a like: the reply and type labels are hidden and fixed text is
            // shown. Any other type shows the comment text with a reply button. Both branches set
            // visibility because rows are recycled.
            if (("2").equals(commenttype)) {
                holder.reply.setVisibility(View.GONE);
                holder.type.setVisibility(View.GONE);
                holder.content.setText("给你的评论点赞");
                holder.comment_content.setText(msgbean.getMycomment());
            } else {
                holder.reply.setVisibility(View.VISIBLE);
                holder.type.setVisibility(View.VISIBLE);
                holder.content.setText(msgbean.getComment());
                holder.comment_content.setText(msgbean.getMycomment());
            }

            // Listeners are re-attached on every bind so that each one captures the bean of the
            // row currently shown.
            holder.content.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommentDetailActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("inforid", inforid);
                    intent.putExtra("commentid", msgbean.getCommentid());
                    startActivity(intent);
                }
            });
            holder.reply.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the fragment's input and raises the keyboard, then opens the comment
                    // detail screen with from = "msg" and the reply target of this row.
                    openInput(et_comment);
                    Intent intent = new Intent();
                    intent.setClass(context, CommentDetailActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("from", "msg");
                    intent.putExtra("inforid", inforid);
                    intent.putExtra("reuserid", msgbean.getReuserid());
                    intent.putExtra("reusername", msgbean.getReusername());
                    intent.putExtra("commentid", msgbean.getCommentid());
                    startActivity(intent);
                }
            });
            holder.reply_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            NewsDetailActivity.class);
                    intent.putExtra("inforid", inforid);
                    intent.putExtra("title", infortitle);
                    intent.putExtra("commentid", msgbean.getCommentid());
                    // Sets ispush to "N" in the same preferences before opening the news detail;
                    // commit writes the value synchronously.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ispush", "N");
                    editor.commit();
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            CircleImageView headimg;
            TextView reusername;
            TextView recompname;
            TextView publishtime;
            TextView type;
            TextView content;
            TextView comment_content;
            TextView reply;
            LinearLayout reply_layout;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the input bar hides it together with the keyboard; send is checked before
        // anything is posted.
        switch (v.getId()) {
            case R.id.input_comment:
                input_comment.setVisibility(View.GONE);
                closeInput(et_comment);
                break;
            case R.id.btn_send:
                // The trimmed text must be non-empty and at most 100 characters; for example, 101
                // characters after trimming show the length toast and nothing is sent.
                if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (et_comment.getText().toString().trim().length() > 100) {
                    Toast.makeText(getActivity(), "评论最多可输入100字", Toast.LENGTH_SHORT).show();
                } else {
                    // The untrimmed text is sent to the target stored by the latest setViewVisible
                    // call, and the bar closes at once without waiting for the reply.
                    commentReply(commentid, reuserid, reusername, et_comment.getText().toString());
                    input_comment.setVisibility(View.GONE);
                    closeInput(et_comment);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the reply to READS_08 with the username from preferences and empty inforid and
     * comreid. Status "0" shows a success toast, and any other status shows the server's msg.
     */
    public void commentReply(String commentid, String reuserid, String reusername, String comment) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("commentid", commentid);
            obj.put("userid", userid);
            obj.put("username", sharedPreferences.getString("username", ""));
            obj.put("inforid", "");
            obj.put("reuserid", reuserid);
            obj.put("reusername", reusername);
            obj.put("comment", comment);
            obj.put("comreid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.READS_08, getActivity(), obj.toString(),
                new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            if (obj.getString("status").equals("0")) {
                                Toast.makeText(getActivity(), "回复成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestFaile(String data) {

                    }
                });
    }

    /**
     * Clears the field and forces the soft keyboard open; the static context must be non-null at
     * this point.
     */
    public static void openInput(EditText et) {
        et.setText("");
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et,
                InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard through the edit text's window token, and only while the input method
     * manager reports it as active.
     */
    public static void closeInput(EditText et) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
        }
    }

    //显示回复输入框
    public static void setViewVisible(String id, String userkey, String username) {
        // Stores the reply target first, so it is already in place when the handler shows the bar
        // and when send reads it.
        reuserid = userkey;
        reusername = username;
        commentid = id;
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, and
     * the bar is changed there.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once onDestroyView has cleared the views, queued messages are dropped here.
            if (input_comment == null) {
                return;
            }
            // Message 2 shows the bar with a "回复 name" hint and opens the keyboard; any other
            // value hides the bar and the keyboard.
            if (msg.what == 2) {
                input_comment.setVisibility(View.VISIBLE);
                et_comment.setHint("回复 "+reusername);
                openInput(et_comment);
            } else {
                input_comment.setVisibility(View.GONE);
                closeInput(et_comment);
            }
            super.handleMessage(msg);
        }
    };
}
