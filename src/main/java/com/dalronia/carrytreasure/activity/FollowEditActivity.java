/*
 * Edits one follow-up record for a customer: free text, up to four pictures, up to three voice
 * notes, a time, a location and a linked customer. Saving first posts the record fields as JSON
 * and receives an itemid. It then uploads each local picture and then each local voice note as raw
 * POST bodies on background threads. Those threads report back through a Handler that runs on the
 * main thread. Items that came from the server carry isNetPicurl or isNetaudiourl and are deleted
 * by a server request, while local items are removed in place. The isChange and isSave flags
 * decide whether leaving the screen first asks the user about unsaved edits.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.dalronia.carrytreasure.adapter.AudioRecorderAdapter;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.pickerview.TimePickerDialog;
import com.dalronia.carrytreasure.pickerview.data.Type;
import com.dalronia.carrytreasure.pickerview.listener.OnDateSetListener;
import com.dalronia.carrytreasure.utils.AES;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.MediaPlayUtil;
import com.dalronia.carrytreasure.utils.PictureUtil;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.SignUtil;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CurrentTime;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.carrytreasure.view.MenuPop;
import com.dalronia.saleshelper.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every button on the screen and as the callback target of
 * the time picker, which delivers its result to onDateSet.
 */
public class FollowEditActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {
    ImageView iv_voice;
    RelativeLayout saving_view;
    private EditText et_record;
    GridView gridview;
    TextView tv_address, ellipsis;
    /**
     * Recorded length of the voice note currently being uploaded, parsed from the entry's
     * audiolength text and sent as a request header by uploadRecord.
     */
    float audiolenght;
    String audiourl;
    ListView voiceNotesListView;
    PicGridViewAdapter mAdapter;
    AudioRecorderAdapter mAudioRecorderAdapter;
    private String custid, itemid;
    String custname, name;
    /**
     * Set by the audio upload thread once its loop reaches the final list index; uploadRecord
     * posts AUDIO_FINISH only while this is true.
     */
    boolean isLast = false;
    MediaPlayUtil mMediaPlayUtil;
    private LinearLayout btn_back;
    private LinearLayout choose_cust;
    /**
     * When the caller passes any "from" extra, the customer row stays unclickable, so the linked
     * customer cannot be changed.
     */
    String from;
    String data;
    String location = "";
    /**
     * Existing record passed in the "model" extra; null means a new record is being written.
     */
    Follow_Record_Params.ContentList contentList;
    int form_where;
    RelativeLayout btn_relate_address;
    /**
     * Message codes for handler. The upload threads post these so that all UI changes happen on
     * the main thread.
     */
    public static final int EXCEPTION = 130;
    public static final int NET_ERROR = 110;
    public static final int PIC_FINISH = 140;
    public static final int AUDIO_FINISH = 150;
    /**
     * Posted when the picture at the last list index has uploaded, so that audio uploading starts
     * from the main thread.
     */
    public static final int REQUEST_AUDIO = 120;
    private Intent intent;
    private RelativeLayout btn_relate_time, btn_relate;
    private TextView save;
    /**
     * Timestamp sent with the record. For an existing record it is the date extra, a space, the
     * record's time and ":00" for seconds, so a time of "09:30" ends in "09:30:00".
     */
    String createtime = "";
    private ImageView iv_pic;
    TextView tv_time;
    private String userid;
    /**
     * Path of the picture currently being uploaded, written by the upload loop just before it
     * calls uploadNewPhoto, which reads it.
     */
    String pic;
    private Context context;
    private TextView cust_name;
    /**
     * File Uri handed to the camera as EXTRA_OUTPUT; it is kept here because onActivityResult for
     * the camera request reads the photo location from this field.
     */
    private Uri origUri;
    boolean isLastPic = false;
    MenuPop menuWindow;
    private ImageView all_more_iv;
    private HintPop hintPop;
    private TextView view_tv;
    /**
     * True once the user has touched text, media, time, address or customer; combined with isSave
     * it triggers the discard prompt on leaving.
     */
    private boolean isChange = false;
    /**
     * Static, so it is reset in onCreate; it becomes true only after a save reply yields a
     * non-empty itemid.
     */
    public static boolean isSave = false;
    /**
     * Index of the picture being uploaded, so a successful upload can flag that exact list entry
     * as a network item.
     */
    int parmasInt;
    Context mContext;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread.
     * Each case hides the saving overlay, shows a toast, starts the audio stage or closes the
     * screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIC_FINISH:
                    Toast.makeText(mContext, "\u56fe\u7247\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                    saving_view.setVisibility(View.GONE);
                    finish();
                    break;
                case AUDIO_FINISH:
                    Toast.makeText(context, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                    finish();
                    saving_view.setVisibility(View.GONE);
                    break;
                case REQUEST_AUDIO:
                    // Moves from the picture stage to the audio stage; uploadNewAudioThread may
                    // call finish and touch saving_view, so it runs here instead of on the worker
                    // thread.
                    uploadNewAudioThread();
                    break;
                case NET_ERROR:
                    saving_view.setVisibility(View.GONE);
                    Toast.makeText(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                    break;
                case EXCEPTION:
                    saving_view.setVisibility(View.GONE);
                    Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20\u3002", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        setContentView(R.layout.activity_follow_edit);

        mContext = this;
        // The flag is static and could still hold the value from an earlier instance, so each new
        // screen starts as unsaved.
        isSave = false;
        AppManager.getAppManager().addActivity(this);
        // initParam must run before initUI, because initUI reads the extras, views and adapters
        // that initParam sets up.
        initParam();
        initUI();
        mustHideSoft();
        // Listens for the CHANGE_AUDIO broadcast so that voice notes recorded in another screen
        // are pulled into the list; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.CHANGE_AUDIO);
        mContext.registerReceiver(receiver, filter);
    }


    public void initParam() {
        context = this;
        intent = getIntent();
        mMediaPlayUtil = MediaPlayUtil.getInstance();
        userid = intent.getStringExtra("userid");
        custid = intent.getStringExtra("custid");
        itemid = intent.getStringExtra("itemid");
        name = intent.getStringExtra("custname");
        from = intent.getStringExtra("from");
        data = intent.getStringExtra("data");
        form_where = intent.getIntExtra("form_where", 0);
        contentList = (Follow_Record_Params.ContentList) intent.getSerializableExtra("model");
        view_tv = (TextView) findViewById(R.id.view_tv);
        all_more_iv = (ImageView) findViewById(R.id.all_more_iv);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        choose_cust = (LinearLayout) findViewById(R.id.choose_cust);
        save = (TextView) findViewById(R.id.save);
        cust_name = (TextView) findViewById(R.id.custname);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_record = (EditText) findViewById(R.id.et_record);
        btn_relate = (RelativeLayout) findViewById(R.id.btn_relate);
        btn_relate_time = (RelativeLayout) findViewById(R.id.btn_relate_time);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        saving_view = (RelativeLayout) findViewById(R.id.saving_view);
        // A customer name passed in is shown at once, and the arrow icon is swapped for a plain
        // label.
        if (name != null && !"".equals(name)) {
            cust_name.setText(name);
            all_more_iv.setVisibility(View.GONE);
            view_tv.setVisibility(View.VISIBLE);
        }
        gridview = (GridView) findViewById(R.id.gridview);
        mAdapter = new PicGridViewAdapter();
        gridview.setAdapter(mAdapter);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        // Starts as the layout's own recorder_anim view; a tap on a voice note replaces it with
        // the animation view of that row.
        mAnimView = findViewById(R.id.recorder_anim);
        voiceNotesListView = (ListView) findViewById(R.id.voiceNotesListView);
        mAudioRecorderAdapter = new AudioRecorderAdapter(mContext);
        voiceNotesListView.setAdapter(mAudioRecorderAdapter);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ellipsis = (TextView) findViewById(R.id.ellipsis);
        btn_relate_address = (RelativeLayout) findViewById(R.id.btn_relate_address);
    }

    public void initUI() {
        if (contentList != null) {
            // Existing record: the time, address, text and both media lists are filled from
            // contentList, and the cursor is moved to the end of the text.
            tv_time.setText(data + " " + contentList.time);
            tv_address.setText(contentList.location);
            location = contentList.location;
            et_record.setText(contentList.content);
            if (contentList.content != null && !"".equals(contentList.content)) {
                et_record.setSelection(contentList.content.length());
            }
            createtime = data + " " + contentList.time + ":00";
            List<Follow_Record_Params.Audiolist> audiolist = contentList.audiolist;
            if (audiolist != null && audiolist.size() != 0) {
                // The items are appended to the adapter's own list, and setList is then called
                // with that same list so the adapter notifies its views.
                mAudioRecorderAdapter.getList().addAll(audiolist);
                mAudioRecorderAdapter.setList(mAudioRecorderAdapter.getList());
                mAudioRecorderAdapter.notifyDataSetChanged();
            }
            List<Follow_Record_Params.Piclist> piclist = contentList.piclist;
            if (piclist != null && piclist.size() != 0) {
                mAdapter.getList().addAll(piclist);
                mAdapter.setList(mAdapter.getList());
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // New record: createtime holds the full current time, while only hours and minutes are
            // shown.
            createtime = CurrentTime.getCurrentTime();
            tv_time.setText(CurrentTime.getCurrentTimeForHm());
        }
        btn_back.setOnClickListener(this);
        save.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        btn_relate_address.setOnClickListener(this);
        btn_relate_time.setOnClickListener(this);
        // A non-null "from" extra leaves the customer chooser without a click handler.
        if (from != null) {
            btn_relate.setOnClickListener(null);
        } else {
            btn_relate.setOnClickListener(this);
        }
        et_record.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit marks the record changed and unsaved.
                String editable = et_record.getText().toString();
                isChange = true;
                isSave = false;
                // Text longer than 301 characters is cut back to its first 301 characters, for
                // example a paste that yields 310 keeps 301. The setText call fires this method
                // again, but the length then no longer exceeds the cap, so the cut happens only
                // once.
                if (editable.length() > 301) {
                    String str = editable.substring(0, 301);
                    et_record.setText(str);
                    et_record.setSelection(str.length());
                    Toast.makeText(mContext, "\u8ddf\u8fdb\u8bb0\u5f55\u4e0d\u53ef\u4ee5\u8d85\u8fc7300\u5b57", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Plays the tapped voice note. The previous row's animation view is first reset to the
        // static icon, so only one row animates at a time.
        voiceNotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (mAnimView != null) {
                    mAnimView.setBackgroundResource(R.drawable.voice_right);
                    mAnimView = null;
                }
                mAnimView = view.findViewById(R.id.recorder_anim);
                mAnimView.setBackgroundResource(R.drawable.audio_play_anim);
                AnimationDrawable anim = (AnimationDrawable) mAnimView
                        .getBackground();
                anim.start();
                // Server audio is stored as a relative path and is prefixed with the base URL;
                // local audio is a file path that is played as is.
                boolean isNetorLoctionUrl = mAudioRecorderAdapter.getList().get(position).isNetaudiourl;
                String url;
                if (isNetorLoctionUrl) {
                    url = Constant.getBANNERURL() + mAudioRecorderAdapter.getList().get(position).audiourl;
                } else {
                    url = mAudioRecorderAdapter.getList().get(position).audiourl;
                }
                mMediaPlayUtil.play(url);
                // The completion listener resets whichever view mAnimView points to when playback
                // ends.
                mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAnimView.setBackgroundResource(R.drawable.voice_right);
                    }
                });
            }
        });

        // Deleting a voice note first stops playback. Server notes are removed through
        // deleteNetAudio; local notes have their file deleted, are dropped from the list and the
        // stored pending list is rewritten to match.
        mAudioRecorderAdapter.setAudioDeleteRecorderListenter(new AudioRecorderAdapter.AudioDeleteRecorderListenter() {
            @Override
            public void onDelete(List<Follow_Record_Params.Audiolist> mDatas, int position) {
                if (mDatas != null && mDatas.size() != 0) {
                    mMediaPlayUtil.pause();
                }
                mMediaPlayUtil.release();
                if (mDatas.get(position).isNetaudiourl) {
                    deleteNetAudio(mDatas, position);
                } else {
                    deleteFilesByDirectory(new File(mDatas.get(position).audiourl));
                    mDatas.remove(position);
                    mAudioRecorderAdapter.setList(mDatas);
                    SettingsHelper.setVoicesData(mContext, mDatas);
                }
                isChange = true;
                mAudioRecorderAdapter.notifyDataSetChanged();
            }
        });
        mAdapter.setPicDeleteRecorderListenter(new PicDeleteRecorderListenter() {
            @Override
            public void onPicDelete(List<Follow_Record_Params.Piclist> mDatas, int pos) {
                showAlertDialog(mDatas, pos);
            }
        });
    }

    /**
     * Asks for confirmation before removing a picture. Only the positive button deletes: server
     * pictures go through deleteNetPic and local ones through deletePic.
     */
    public void showAlertDialog(final List<Follow_Record_Params.Piclist> mDatas, final int pos) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u662f\u5426\u5220\u9664\uff1f")
                .setNegativeButton("\u5426",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("\u662f",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                isChange = true;
                                if (mDatas.get(pos).isNetPicurl) {
                                    deleteNetPic(mDatas, pos);
                                } else {
                                    deletePic(pos);
                                }
                            }
                        });
        builder.create().show();

    }

    /**
     * Sends the record with request code CST_04_2. itemid is included only when already known, so
     * a new record is sent without it. isremind is always "N".
     */
    public void save() {
        showSaveStatus();
        try {
            JSONObject objectlist_request = new JSONObject();
            objectlist_request.put("userid", userid);
            objectlist_request.put("custid", custid);
            objectlist_request.put("location", location);
            objectlist_request.put("createtime", createtime);
            objectlist_request.put("content", et_record.getText().toString().trim());
            if (!TextUtils.isEmpty(itemid)) {
                objectlist_request.put("itemid", itemid);
            }
            objectlist_request.put("isremind", "N");
            XutilsRequest.request(Constant.CST_04_2, context, objectlist_request.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if (obj.getString("status").equals("0")) {
                            // getString throws when the reply has no itemid key, and that case
                            // falls into the catch below.
                            if (obj.getString("itemid") != null && !obj.getString("itemid").equals("")) {
                                itemid = obj.getString("itemid");
                            }
                            // Both branches start the picture upload stage. Only a known itemid
                            // marks the record saved, clears the change flag and empties the
                            // stored pending voice list.
                            if (!TextUtils.isEmpty(itemid)) {
                                isSave = true;
                                isChange = false;
                                clearCacheAudio();
                                uploadNewPhotoThread();
                            } else {
                                uploadNewPhotoThread();
                            }
                            mustHideSoft();
                        } else {
                            saving_view.setVisibility(View.GONE);
                            Toast.makeText(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFaile(String data) {
                    saving_view.setVisibility(View.GONE);
                    Toast.makeText(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete one picture of this record by its picurl and itemid. Only on
     * status "0" is a new list built without that position and given to the adapter; mDatas itself
     * is not modified.
     */
    private void deleteNetPic(final List<Follow_Record_Params.Piclist> mDatas, final int pos) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("picurl", mDatas.get(pos).picurl);
            obj.put("itemid", itemid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_04_8, mContext, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            List<Follow_Record_Params.Piclist> newlist = new ArrayList<>();
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (i != pos) {
                                    newlist.add(mDatas.get(i));
                                }
                            }
                            mAdapter.setList(newlist);
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFaile(String data) {
                Toast.makeText(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as deleteNetPic, for voice notes, using request code CST_04_6. A successful delete
     * also marks the record changed.
     */
    private void deleteNetAudio(final List<Follow_Record_Params.Audiolist> mDatas, final int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("audiourl", mDatas.get(position).audiourl);
            obj.put("itemid", itemid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_04_6, mContext, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            List<Follow_Record_Params.Audiolist> newlist = new ArrayList<>();
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (i != position) {
                                    newlist.add(mDatas.get(i));
                                }
                            }
                            isChange = true;
                            mAudioRecorderAdapter.setList(newlist);
                            mAudioRecorderAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, "\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFaile(String data) {
                Toast.makeText(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the single path it is given. The first log line depends only on whether the path
     * exists, not on the value that delete returns.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists()) {
            directory.delete();
            Log.e("TAG", "\u5220\u9664\u6587\u4ef6\u6210\u529f");
        } else {
            Log.e("TAG", "\u5220\u9664\u6587\u4ef6\u5931\u8d25");
        }
    }

    /**
     * Collect the local (not yet uploaded) pictures and voice notes; they are used only to decide
     * whether an upload stage has anything to send.
     */
    List<Follow_Record_Params.Piclist> newlist1 = new ArrayList<>();
    List<Follow_Record_Params.Audiolist> newlist2 = new ArrayList<>();

    /**
     * Flags each local picture as last item only when it sits at the final index of the full list,
     * then collects it. With no local pictures it goes straight to the audio stage. Otherwise a
     * worker thread walks the whole list and uploads each local entry with a non-empty path one at
     * a time, using the shared pic and parmasInt fields. For example, with [server, local, local],
     * indices 1 and 2 are uploaded, and success at index 2 posts REQUEST_AUDIO.
     */
    private void uploadNewPhotoThread() {
        List<Follow_Record_Params.Piclist> list1 = mAdapter.getList();
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).isNetPicurl) {
                if (i == list1.size() - 1) {
                    list1.get(i).setIslastitem(true);
                } else {
                    list1.get(i).setIslastitem(false);
                }
                newlist1.add(list1.get(i));
            }
        }
        if (mAdapter.getList().size() == 0 || newlist1.size() == 0) {
            uploadNewAudioThread();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isLastPic = false;
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        pic = mAdapter.getList().get(i).picurl;
                        if (i == mAdapter.getList().size() - 1) {
                            isLastPic = true;
                        }
                        if (!mAdapter.getList().get(i).isNetPicurl) {
                            if (!"".equals(pic)) {
                                parmasInt = i;
                                uploadNewPhoto();
                            }
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Stores an empty list as the pending voice notes, so recordings from the recorder screen are
     * not picked up again later.
     */
    private void clearCacheAudio() {
        List<Follow_Record_Params.Audiolist> audiolists = new ArrayList<>();
        SettingsHelper.setVoicesData(mContext, audiolists);
    }

    /**
     * On CHANGE_AUDIO, reads the pending voice notes from SettingsHelper and appends them to the
     * adapter list in order.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.CHANGE_AUDIO)) {
                List<Follow_Record_Params.Audiolist> voicesData = SettingsHelper.getVoicesData(mContext);
                if (voicesData.size() != 0) {
                    // The decrement in the loop header and the increment in the body cancel out,
                    // so each pass reads and removes index 0 until the list is empty. Three stored
                    // notes are therefore appended in their stored order, and the emptied list is
                    // then written back.
                    for (int i = 0; voicesData.size() > 0; i--) {
                        mAudioRecorderAdapter.getList().add(voicesData.get(i));
                        voicesData.remove(i);
                        i++;
                    }
                    mAudioRecorderAdapter.setList(mAudioRecorderAdapter.getList());
                    SettingsHelper.setVoicesData(mContext, voicesData);

                }
            }
        }
    };

    /**
     * Builds a new prompt asking whether to drop the edits. The cancel button saves the record
     * instead, and the confirm button closes the screen without saving.
     */
    private void popupWindowHint() {
        hintPop = new HintPop(R.layout.pop_hint_message, FollowEditActivity.this, "\u662f\u5426\u653e\u5f03\u672c\u6b21\u4fee\u6539\uff1f");
        if (hintPop != null) {
            if (hintPop.isShowing()) {
                hintPop.dismiss();
            } else {
                View v1 = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                hintPop.showAtLocation(v1,
                        Gravity.FILL, 0, 0);
                View popView = hintPop.getContentView();
                popView.findViewById(R.id.pop_hint_btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintPop.dismiss();
                        save();
                    }
                });
                popView.findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        mustHideSoft();
                    }
                });

            }
        }
    }

    public void showSaveStatus() {
        saving_view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard before acting on any button. Most branches also stop and release the
     * player, so no voice note keeps playing while another screen or dialog is open.
     */
    @Override
    public void onClick(View v) {
        mustHideSoft();
        switch (v.getId()) {
            case R.id.btn_back:
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                // Shows the prompt only when there are unsaved changes; otherwise it clears the
                // pending voice list and closes.
                if (!isSave && isChange) {
                    if (hintPop == null) {
                        popupWindowHint();
                    } else {
                        // If the prompt is already visible, it is made focusable and given a
                        // transparent ColorDrawable background instead of a second prompt being
                        // opened.
                        if (hintPop.isShowing()) {
                            hintPop.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPop.setBackgroundDrawable(dw);
                        } else {
                            popupWindowHint();
                        }
                    }
                } else {
                    clearCacheAudio();
                    finish();
                }
                mustHideSoft();
                break;
            case R.id.save:
                // A record must have a customer; without a custid nothing is sent.
                if (custid == null || "".equals(custid)) {
                    Toast.makeText(context, "\u60a8\u8fd8\u6ca1\u6709\u5173\u8054\u5ba2\u6237", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Saving also needs at least one of: non-blank text, a picture, or a voice note.
                if (TextUtils.isEmpty(et_record.getText().toString().trim()) && mAdapter.getList().size() == 0 && mAudioRecorderAdapter.getList().size() == 0) {
                    Toast.makeText(context, "\u60a8\u8fd8\u6ca1\u6709\u6dfb\u52a0\u4fdd\u5b58\u7684\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                } else {
                    save();
                }
                break;
            case R.id.iv_voice:
                isChange = true;
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                // At most three voice notes; the recorder screen receives the current itemid,
                // which is null for a record that has never been saved.
                if (mAudioRecorderAdapter.getList().size() < 3) {
                    Intent inent = new Intent(this, AudioRecorderActivity.class);
                    inent.putExtra("itemid", itemid);
                    startActivity(inent);
                } else {
                    Toast.makeText(mContext, "\u6700\u591a\u53ef\u4e0a\u4f203\u6761\u8bed\u97f3", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_pic:
                isChange = true;
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                // At most four pictures; the popup offers the camera or the gallery through
                // itemsOnClick.
                if (mAdapter.getList().size() < 4) {
                    menuWindow = new MenuPop(R.layout.pop_upload_pic, context, itemsOnClick);
                    if (menuWindow != null) {
                        if (menuWindow.isShowing()) {
                            menuWindow.dismiss();
                        } else {
                            View v1 = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_upload_pic, null);
                            menuWindow.showAtLocation(v1,
                                    Gravity.BOTTOM, 0, 0);
                        }
                    }
                } else {
                    Toast.makeText(mContext, "\u6700\u591a\u53ef\u4e0a\u4f204\u5f20\u56fe\u7247", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_relate_time:
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                isChange = true;
                // Picker for month, day, hour and minute; the chosen value arrives in onDateSet.
                TimePickerDialog mDialogMonthDayHourMinute = new TimePickerDialog.Builder().setType(Type.MONTH_DAY_HOUR_MIN)
                        .setCallBack(FollowEditActivity.this)
                        .setTitleStringId(getString(R.string.picker_title))
                        .setThemeColor(getResources().getColor(R.color.timepicker_zhuti))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.textColor))
                        .setWheelItemTextSize(14)
                        .build();
                mDialogMonthDayHourMinute.show(getSupportFragmentManager(), "month_day_hour_minute");
                break;
            case R.id.btn_relate_address:
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                isChange = true;
                // The address screen gets the current location and answers under request code 102.
                Intent addAdress = new Intent(this, AddressActivity.class);
                addAdress.putExtra("address", location);
                startActivityForResult(addAdress, 102);
                break;
            case R.id.btn_relate:
                mMediaPlayUtil.pause();
                mMediaPlayUtil.release();
                isChange = true;
                isSave = false;
                mustHideSoft();
                // The customer chooser gets the current custid and answers under request code 101.
                Intent intent = new Intent();
                intent.setClass(FollowEditActivity.this, ChooseCustActivity.class);
                intent.putExtra("custid", custid);
                startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Converts the picked milliseconds into both the hour-minute text shown and the full
     * createtime that save sends.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = CurrentTime.getCurrentTimeForHm(millseconds);
        createtime = CurrentTime.getCurrentTime(millseconds);
        tv_time.setText(text);
    }

    /**
     * Needs mounted external storage. The Camera folder under the storage root is created if
     * missing, and the photo is named "osc_" plus a 14-digit timestamp plus ".jpg". The Uri is
     * kept in origUri, and the result comes back under request code 1.
     */
    private void startTakePhoto() {
        String savePath = "";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ssbd/Camera/";
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        // savePath stays empty only when storage is not mounted, and in that case the camera is
        // never opened.
        if (StringUtils.isEmpty(savePath)) {
            Toast.makeText(context,
                    "\u65e0\u6cd5\u4fdd\u5b58\u7167\u7247\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String fileName = "osc_" + timeStamp + ".jpg";
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        origUri = uri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Before API 19 it uses a GET_CONTENT chooser; from 19 on it uses ACTION_PICK on external
     * images. Both answer under request code 3.
     */
    private void startImagePick() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"),
                    3);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"),
                    3);
        }
    }

    /**
     * Runs on the upload thread. It streams the file at pic as the raw POST body and puts userid,
     * custid, itemid, the extension and the request code in headers. It reads the first line of
     * the reply, URL-decodes it, decrypts it with AES and parses it as JSON.
     */
    private void uploadNewPhoto() {
        if (pic != null) {
            try {
                String uploadUrl = Constant.getBANNERURL() + "/mingya/itemimguploadservlet.shtml";
                HttpURLConnection httpURLConnection;
                URL url = new URL(uploadUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("optioncode", "CST-04-7");
                httpURLConnection.setRequestProperty("userid", userid);
                httpURLConnection.setRequestProperty("custid", custid);
                httpURLConnection.setRequestProperty("itemid", itemid);
                String extName = "png";
                // The extension is the text after the last dot, so "a.jpg" gives "jpg". With no
                // dot, or a dot only at index 0, it stays "png".
                if (pic != null && pic.indexOf(".") > 0) {
                    extName = pic.substring(pic.lastIndexOf(".") + 1);
                }
                httpURLConnection.setRequestProperty("extension", extName);
                httpURLConnection.setRequestProperty(
                        "Content-Type", "binary/octet-stream");
                /* 向服务器写入数据 */
                OutputStream outStream = httpURLConnection.getOutputStream();
                FileInputStream fis = new FileInputStream(new File(pic));
                // Copies the file in 8192-byte chunks; the last read may fill only part of the
                // buffer, so only count bytes are written.
                byte[] buffer = new byte[8192]; // 8k
                int count = 0;
                // 读取文件
                while ((count = fis.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }

                fis.close();
                outStream.flush();
                outStream.close();
                InputStream is = httpURLConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                String result = br.readLine();
                result = AES.decrypt(URLDecoder.decode(result, "utf-8"), SignUtil.EncodingAESKey);
                is.close();
                // An empty decrypted reply counts as a network error.
                if (TextUtils.isEmpty(result)) {
                    Message message = Message.obtain();
                    message.what = NET_ERROR;
                    handler.sendMessage(message);
                } else {
                    JSONObject object2 = new JSONObject(result);
                    String status = object2.getString("status");
                    if ("0".equals(status)) {
                        // Status "0" flags this entry as a network picture, so a later save does
                        // not send it again. Only the upload at the final index moves on to the
                        // audio stage.
                        mAdapter.getList().get(parmasInt).setNetPicurl(true);
                        if (isLastPic) {
                            Message message = Message.obtain();
                            message.obj = result;
                            message.what = REQUEST_AUDIO;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = NET_ERROR;
                        handler.sendMessage(message);
                    }
                }

            } catch (Exception e) {
                // Any failure while connecting, copying, decrypting or parsing reports EXCEPTION,
                // which hides the overlay and keeps the screen open.
                Message message = Message.obtain();
                message.what = EXCEPTION;
                handler.sendMessage(message);

            }
        }
    }

    /**
     * Collects the local voice notes, flagging the one at the final list index as the last audio.
     * With none, the screen closes because the record and pictures are done. Otherwise a worker
     * thread uploads each local note in list order, setting audiourl and audiolenght before each
     * uploadRecord call.
     */
    private void uploadNewAudioThread() {
        List<Follow_Record_Params.Audiolist> list2 = mAudioRecorderAdapter.getList();
        for (int i=0;i<list2.size();i++){
            if (!list2.get(i).isNetaudiourl){
                if (i==list2.size()-1){
                    list2.get(i).setLastAudio(true);
                }else {
                    list2.get(i).setLastAudio(false);
                }
                newlist2.add(list2.get(i));
            }
        }
        if (list2.size() == 0||newlist2.size()==0) {
            finish();
            saving_view.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isLast = false;
                    for (int i = 0; i < mAudioRecorderAdapter.getList().size(); i++) {
                        if (i==mAudioRecorderAdapter.getList().size()-1){
                            isLast = true;
                        }
                        if (!mAudioRecorderAdapter.getList().get(i).isNetaudiourl) {
                            Follow_Record_Params.Audiolist recorder = mAudioRecorderAdapter.getList().get(i);
                            audiourl = recorder.audiourl;
                            // audiolength is text, so "3.5" becomes 3.5f; it is sent back as text
                            // in the audiolength header.
                            audiolenght = Float.parseFloat(recorder.audiolength);
                            uploadRecord(audiourl,i);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Same wire format as uploadNewPhoto, but the extension is always "pcm", the audio length
     * travels as a header and no custid is sent. Status "0" flags entry i as a network note, and
     * only the call made while isLast is true posts AUDIO_FINISH, which closes the screen.
     */
    public void uploadRecord(String path,int i) {
        try {
            String uploadUrl = Constant.getBANNERURL() + "/mingya/audioupload.shtml";
            HttpURLConnection httpURLConnection;
            URL url = new URL(uploadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("optioncode", Constant.CST_04_5);
            httpURLConnection.setRequestProperty("userid", userid);
            httpURLConnection.setRequestProperty("itemid", itemid);
            httpURLConnection.setRequestProperty("audiolength", audiolenght + "");
            httpURLConnection.setRequestProperty("extension", "pcm");
            httpURLConnection.setRequestProperty(
                    "Content-Type", "binary/octet-stream");
            /* 向服务器写入数据 */
            OutputStream outStream = httpURLConnection.getOutputStream();
            FileInputStream fis = new FileInputStream(path);
            byte[] buffer = new byte[8192]; // 8k
            int count = 0;
            // 读取文件
            while ((count = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }

            fis.close();
            outStream.flush();
            outStream.close();
            InputStream is = httpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String result = br.readLine();
            result = AES.decrypt(URLDecoder.decode(result, "utf-8"), SignUtil.EncodingAESKey);
            is.close();
            if (TextUtils.isEmpty(result)) {
                Message message = Message.obtain();
                message.what = NET_ERROR;
                handler.sendMessage(message);
            } else {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                if ("0".equals(status)) {
                    mAudioRecorderAdapter.getList().get(i).setNetAudioUrl(true);
                    if (isLast){
                        Message message = Message.obtain();
                        message.what = AUDIO_FINISH;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = NET_ERROR;
                    handler.sendMessage(message);
                }
            }


        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = EXCEPTION;
            handler.sendMessage(message);

        }
    }


    /**
     * Turns a picker or camera Uri into a file path. A null Uri gives null. A Uri with no scheme
     * or the file scheme gives its path. A content Uri is looked up in the DATA column of the
     * first row. Any other scheme, or a lookup with no row or column, gives null. The cursor is
     * always closed once it has been obtained.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;

    }

    /**
     * Grid adapter for the pictures. The list it shows is the same object that getList returns,
     * and setList replaces it. Tapping a delete icon passes that list and the row position to the
     * listener.
     */
    public class PicGridViewAdapter extends BaseAdapter {
        public PicDeleteRecorderListenter mListenter;
        List<Follow_Record_Params.Piclist> spicurllist = new ArrayList<>();

        public PicGridViewAdapter() {
        }

        public void setPicDeleteRecorderListenter(PicDeleteRecorderListenter listenter) {
            this.mListenter = listenter;
        }


        @Override
        public int getCount() {
            return spicurllist.size();
        }


        @Override
        public Object getItem(int position) {
            return spicurllist.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<Follow_Record_Params.Piclist> getList() {
            return spicurllist;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.customer_pic_delete, null);
                holder.iv = (ImageView) convertView
                        .findViewById(R.id.pic_item);
                holder.delete_iv = (ImageView) convertView
                        .findViewById(R.id.icon_delete);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click listener is attached on every bind, because recycled views would otherwise
            // keep the position of the row they were first built for.
            holder.delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenter != null) {
                        mListenter.onPicDelete(spicurllist, position);
                    }
                }
            });
            if (spicurllist.size() != 0) {
                gridview.setVisibility(View.VISIBLE);
            } else {
                gridview.setVisibility(View.GONE);
            }
            holder.delete_iv.setImageResource(R.drawable.customer_follow_pic_delete_btn);
            // Server pictures are loaded by Picasso from the base URL plus the stored relative
            // path. Local ones are decoded by PictureUtil.getSmallBitmap with 480 and 800 as the
            // size arguments.
            if (spicurllist.get(position).isNetPicurl) {
                Picasso.with(context).load(Constant.getBANNERURL() + spicurllist.get(position).picurl).into(holder.iv);
            } else {
                holder.iv.setImageBitmap(PictureUtil.getSmallBitmap(spicurllist.get(position).picurl, 480, 800));
            }
            return convertView;
        }

        /**
         * Replaces the list reference and refreshes the grid; callers that still hold the old list
         * no longer affect what is shown.
         */
        public void setList(List<Follow_Record_Params.Piclist> list) {
            spicurllist = list;
            this.notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView iv;
            ImageView delete_iv;
        }

    }

    /**
     * Callback the adapter uses to hand a picture delete request back to the activity.
     */
    interface PicDeleteRecorderListenter {
        void onPicDelete(List<Follow_Record_Params.Piclist> mDatas, int pos);
    }

    /**
     * Picasso transformation that shrinks both sides to 20 percent, so 1000x800 becomes 200x160.
     * The source is recycled because a new bitmap is returned, and the fixed key lets Picasso
     * cache the result under it.
     */
    public class HalfTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.2f, 0.2f); //长和宽放大缩小的比例
            Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return newBitmap;
        }

        @Override
        public String key() {
            return "HalfTransformation";
        }
    }

    /**
     * Handles the picture popup: it closes the popup, then opens the camera or the gallery
     * according to the button that was tapped.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_mycard_takePhoto:
                    startTakePhoto();
                    break;
                case R.id.dialog_mycard_pickPhoto:
                    startImagePick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Animation view of the voice note playing now; it is shared by the item click handler and the
     * completion listener.
     */
    View mAnimView;


    /**
     * Removes a local picture by building a new list that skips the given position; an index
     * outside the list simply copies every item.
     */
    private void deletePic(int position) {
        List<Follow_Record_Params.Piclist> list = mAdapter.getList();
        List<Follow_Record_Params.Piclist> newlist = new ArrayList<Follow_Record_Params.Piclist>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i != position) {
                    newlist.add(list.get(i));
                }
            }
        }
        isChange = true;
        mAdapter.setList(newlist);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a local picture only while fewer than four are present, resolving the Uri to a file
     * path first. Paths that cannot be resolved are stored as null.
     */
    public void setLocationPic(Uri picUri) {
        List<Follow_Record_Params.Piclist> list = mAdapter.getList();
        if (list.size() < 4) {
            Follow_Record_Params.Piclist pic = new Follow_Record_Params.Piclist();
            pic.isNetPicurl = false;
            pic.picurl = getRealFilePath(context, picUri);
            list.add(pic);
            mAdapter.setList(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the pending voice list before anything else, so it is emptied even when the discard
     * prompt keeps the user on the screen.
     */
    @Override
    public void onBackPressed() {
        mustHideSoft();
        clearCacheAudio();
        mMediaPlayUtil.pause();
        mMediaPlayUtil.release();
        if (!isSave && isChange) {
            if (hintPop == null) {
                popupWindowHint();
            } else {
                if (hintPop.isShowing()) {
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                } else {
                    popupWindowHint();
                }
            }
        } else {
            clearCacheAudio();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    // The camera result carries no data when EXTRA_OUTPUT is used, so the Uri
                    // saved in startTakePhoto is used instead.
                    setLocationPic(origUri);
                    break;
                case 3:
                    setLocationPic(data.getData());
                    break;
                case 101:
                    // Once a customer is chosen, the row shows the name and its click handler is
                    // removed, so the customer cannot be changed again on this screen.
                    custname = data.getStringExtra("custname");
                    custid = data.getStringExtra("custid");
                    cust_name.setText("" + custname);
                    all_more_iv.setVisibility(View.GONE);
                    view_tv.setVisibility(View.VISIBLE);
                    btn_relate.setOnClickListener(null);
                    break;
                case 102:
                    // An address longer than 15 characters shows the separate ellipsis view; the
                    // full address is still stored in location and sent on save.
                    if (data.getStringExtra("address").length() > 15) {
                        ellipsis.setVisibility(View.VISIBLE);
                    } else {
                        ellipsis.setVisibility(View.GONE);
                    }
                    tv_address.setText(data.getStringExtra("address"));
                    location = data.getStringExtra("address");
                    break;
            }
        }
    }

    /**
     * Hides the keyboard using the text field's window token.
     */
    protected void mustHideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_record.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the text field with SHOW_FORCED.
     */
    protected void mustShowSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_record, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Stopping and releasing the player in onStop, onPause and onResume means no voice note keeps
     * playing after the screen is left or when it is returned to.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mMediaPlayUtil.pause();
        mMediaPlayUtil.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMediaPlayUtil.pause();
        mMediaPlayUtil.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMediaPlayUtil.pause();
        mMediaPlayUtil.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        mContext.unregisterReceiver(receiver);
    }
}
