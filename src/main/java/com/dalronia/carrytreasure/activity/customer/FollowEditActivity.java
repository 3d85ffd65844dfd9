/*
 * Lets the user create or edit one follow-up record for a customer: free text capped at 300
 * characters, a time, an address, pictures (no more are added once there are 4) and voice notes
 * (recording is refused at 3). Saving runs as a chain. save() posts the text fields. uploadPics()
 * gets upload tokens and sends local pictures, and savePic() posts the picture URLs. resultHandler
 * then runs uploadAudios(), whose uploads end in saveAudio() and an AUDIO_FINISH message that
 * closes the screen. While the chain runs, False_Save blocks clicks and back presses, and the
 * failure paths clear it through resultHandler or a runnable posted to the main thread. The two
 * adapters' lists are the state every stage reads, and the key lists and token maps tie each local
 * file to the key it is uploaded under.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.Player;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dalronia.carrytreasure.activity.AudioRecorderActivity;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.bean.customer.AudioInfo;
import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity;
import com.dalronia.carrytreasure.pickerview.TimePickerDialog;
import com.dalronia.carrytreasure.pickerview.data.Type;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AudioAdapter;
import unnamed.AudioPlayer;
import unnamed.BitmapLoader;
import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.DateUtil;
import unnamed.HintPopup;
import unnamed.HttpRequest;
import unnamed.ImageCompressor;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.LoadStateEvent;
import unnamed.NetworkUtil;
import com.dalronia.carrytreasure.pickerview.listener.OnDateSetListener;
import unnamed.PicPickPopup;
import unnamed.PermissionUtil;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.UserUtil;

/**
 * Serves as the click listener for the toolbar and row buttons set in initUI, and as the callback
 * for the time picker opened from the time row.
 */
public class FollowEditActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    /**
     * Values of Message.what that resultHandler switches on; background callbacks report each
     * stage's outcome by sending one of these.
     */
    public static final int NET_ERROR = 110;
    public static final int REQUEST_AUDIO = 120;
    public static final int EXCEPTION = 130;
    public static final int PIC_FINISH = 140;
    public static final int AUDIO_FINISH = 150;
    /**
     * Static, so every instance of this screen shares it; onCreate resets it to false. It becomes
     * true after a successful first save stage, and together with hasEdits it decides whether
     * leaving asks for confirmation.
     */
    public static boolean isSave;

    //home view
    public TextView viewText;
    public ImageView moreIcon;//更多图标
    public TextView ellipsisText;
    public TextView addressText;//地址
    public TextView saveText;//保存
    public LinearLayout backLayout;
    public LinearLayout custLayout;
    public TextView custNameText;//客户
    public TextView dateText;//时间
    public RelativeLayout savingView;//保存时等待界面
    public EditText recordEdit;
    public GridView picGrid;
    public ListView voiceListView;
    public ImageView picButton;
    public ImageView voiceButton;
    public RelativeLayout addressLayout;
    public RelativeLayout timeLayout;
    public RelativeLayout relateLayout;
    //param
    public Follow_Record_Params.ContentList contentList;
    /**
     * Set by typing, by opening the address, time, customer or picture pickers, and by adding or
     * deleting media; cleared when save() succeeds. Leaving prompts only when this is true and
     * isSave is false.
     */
    public boolean hasEdits = false;
    public String userId;
    public String custId;
    public String itemId;
    public Context activityContext;
    public int formWhere;
    /**
     * Holds the "from" extra; when it is non-null, initUI gives the customer row no click
     * listener, so the customer cannot be changed.
     */
    public String source;
    public String selectedCustName;
    /**
     * The "data" extra, holding the date part of an existing record; initUI joins it with the
     * model's time to build both the shown time and createTime.
     */
    public String recordDate;
    /**
     * Sent as "createtime" by save(). initUI sets it from the record or from DateUtil, and
     * onDateSet replaces it when the user picks a time.
     */
    public String createTime = "";
    public String custNameArg;
    /**
     * Address sent with the record; filled from the model or from the address screen's result
     * (request 102).
     */
    public String location = "";
    public float audioLength;
    public String remark = "";
    /**
     * Filled by uploadPics with the local pictures found at the start of each save attempt;
     * nothing shown here clears it.
     */
    public List<Follow_Record_Params.Piclist> pendingPics = new ArrayList<>();//待上传图片
    public List<Follow_Record_Params.Audiolist> pendingAudios = new ArrayList<>();//待上传音频
    /**
     * One entry per voice note uploaded in the current attempt, built in uploadAudioToQiNiu;
     * saveAudio sends exactly these, so notes already on the server are not re-sent.
     */
    public List<AudioInfo> audioInfos = new ArrayList<>();//audiolist转audioinfo
    public AudioPlayer audioPlayer;
    public Intent launchIntent;
    /**
     * Built with the callback constructor during field initialisation, so it is bound to the
     * looper of the thread creating the activity, normally the main thread; callbacks on OkHttp
     * and upload threads send messages here so that view changes and finish() run on that thread.
     */
    public Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Clearing the keys and token maps lets the next save attempt start from empty
                // lists; editing is re-enabled and the saving overlay hidden so the user can
                // retry.
                case NET_ERROR:
                    pendingPicKeys.clear();
                    audioTokens.clear();
                    picTokens.clear();
                    pendingAudioKeys.clear();
                    savingView.setVisibility(View.GONE);
                    False_Save = false;
                    clearForcus(False_Save);
                    ToastUtil.toast2.show("请检查网络");
                    break;
                // shutdownNow stops any task still queued or running on the two upload executors
                // before the screen closes.
                case AUDIO_FINISH:
                    ToastUtil.toast2.show("保存成功");
                    picExecutor.shutdownNow();
                    audioExecutor.shutdownNow();
                    finish();
                    savingView.setVisibility(View.GONE);
                    break;
                // Sent by savePic once the picture URLs are stored; starting the audio stage from
                // here keeps it on the handler's thread.
                case REQUEST_AUDIO:
                    uploadAudios();
                    break;
                case PIC_FINISH:
                    ToastUtil.toast2.show("图片上传成功");
                    savingView.setVisibility(View.GONE);
                    picExecutor.shutdownNow();
                    audioExecutor.shutdownNow();
                    finish();
                    break;
                // Same recovery as NET_ERROR for the overlay and editing, but it leaves the key
                // lists and token maps as they are.
                case EXCEPTION:
                    savingView.setVisibility(View.GONE);
                    False_Save = false;
                    clearForcus(False_Save);
                    ToastUtil.toast2.show("上传失败，请重新上传");
                    break;
            }
            return false;
        }
    });
    public Context appContext;
    //pic
    public ExecutorService picExecutor;//thread
    public Uri photoUri;
    /**
     * Gets one true per remote picture while uploadPics prepares an attempt; cleared on failure
     * and when an attempt starts.
     */
    public ArrayList<Boolean> picFlags;
    /**
     * Starts each attempt with the URLs of pictures already on the server, then gains the base URL
     * plus key of each picture uploaded. Its size is the progress count that picUploadHandler
     * compares with the total, and savePic sends it as the picture list.
     */
    public ArrayList<String> uploadedPicUrls;
    /**
     * Same role for voice notes: one entry per remote note added by uploadAudios plus one per
     * uploaded note; uploadAudioToQiNiu compares its size with the total note count.
     */
    public ArrayList<String> uploadedAudioUrls;
    /**
     * The value uploadAudios adds to uploadedAudioUrls for each voice note that is already remote.
     */
    public String audioKey;
    //audio
    public AudioAdapter audioAdapter;
    public PicAdapter picAdapter;
    public HintPopup hintPopup;
    public PicPickPopup uploadPopup;
    public int picCounter;
    public String currentPicUrl;
    /**
     * Sized to the total picture count at the start of an attempt and filled at each picture's
     * trueIndex, so it keeps positions even when uploads finish out of order.
     */
    public String[] uploadedPicKeys;
    /**
     * Set to true by showSaveStatus; while it is true, onClick and onBackPressed return at once.
     */
    public boolean False_Save = false;//上传时无法进行特定操作
    public ExecutorService audioExecutor;//thread
    public View playingAnimView;
    /**
     * Set to true when the network check or an upload fails; getToken's upload loop checks it
     * before each picture, resets it and stops starting further uploads.
     */
    public boolean uploadCancel = false;
    /**
     * Receives, as msg.what, how many picture URLs are known so far. With 1 remote and 2 local
     * pictures the count starts at 1, the first finished upload sends 2 (ignored) and the second
     * sends 3, which equals the total and triggers savePic.
     */
    public Handler picUploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == picAdapter.getPics().size())
                savePic();
            return false;
        }
    });
    /**
     * Keys built by getToken, one per local picture with a non-empty path, in list order;
     * uploadPicToQiNiu picks its key from here by trueIndex.
     */
    public List<String> pendingPicKeys = new ArrayList<>();
    /**
     * Filled from the token reply, mapping each key in pendingPicKeys to the token used to upload
     * under that key.
     */
    public HashMap<String, String> picTokens = new HashMap<>();//一次上传token
    public List<String> pendingAudioKeys = new ArrayList<>();
    public HashMap<String, String> audioTokens = new HashMap<>();//一次上传token
    /**
     * On UrlConfig.REFRESH_ACTION, moves voice notes held in the UserUtil audio cache into the
     * voice list. It is registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.isEmpty(action)) return;
            if (action.equals(UrlConfig.REFRESH_ACTION)) {
                List<Follow_Record_Params.Audiolist> caches = UserUtil.getCachedAudios(appContext);
                if (caches.size() != 0) {
                    // Moves cached entries one by one, always taking index 0, so they join the
                    // list in cache order and the local list ends up empty.
                    while (caches.size() > 0) {
                        audioAdapter.getAudios().add(caches.get(0));
                        caches.remove(0);
                    }
                    audioAdapter.setAudios(audioAdapter.getAudios());
                    // Writing back the now-empty list clears the cache, so the same notes are not
                    // added again on the next broadcast.
                    UserUtil.saveAudioList(appContext, caches);
                }
            }
        }
    };
    public boolean isLastPic = false;
    /**
     * Handles the two buttons of the picture popup; the popup is dismissed before either choice is
     * acted on.
     */
    public View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uploadPopup.dismiss();
            int id = v.getId();
            // The album screen gets the current picture count as "size"; its result comes back
            // with request code 103.
            if (id == R.id.dialog_mycard_pickPhoto) {
                Intent intent = new Intent();
                intent.setClass(FollowEditActivity.this, ChooseAblumPicActivity.class);
                intent.putExtra("size", picAdapter.getPics().size());
                intent.putExtra("upStep", "item");
                startActivityForResult(intent, 103);
            } else if (id == R.id.dialog_mycard_takePhoto) {
                // The camera starts only once permission is granted; its result comes back with
                // request code 1.
                PermissionUtil.helper.requestCamera(FollowEditActivity.this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            startTakePhoto();
                        } else {
                            ToastUtil.toast2.show("请允许开启相机");
                        }
                    }
                });
            }
        }
    };
    public boolean isLastAudio = false;

    /**
     * True disables the text box and drops its focus; false enables it and requests focus. Callers
     * pass False_Save, so editing is re-enabled whenever saving stops.
     */
    public void clearForcus(boolean b) {
        if (b) {
            recordEdit.clearFocus();
            recordEdit.setEnabled(false);
        } else {
            recordEdit.requestFocus();
            recordEdit.setEnabled(true);
        }
    }

    /**
     * Deletes the current record on the server via "CST-04-3". onClick calls it only when the text
     * is blank, there is no media and itemId is set.
     */
    public void delete() {
        //删除跟进信息接口
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userId);//用户id
            object.put("custid", custId);//客户id
            object.put("itemid", itemId);//跟进项id,新建不需要
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post("CST-04-3", FollowEditActivity.this, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        jsonObject = new JSONObject(response);
                        // status "0" means success. A RefreshEvent is posted on the event bus so
                        // other screens reload before this one closes.
                        if ("0".equals(jsonObject.getString("status"))) {
                            EventBus.getDefault().post(new RefreshEvent(true));
                            finish();
                        } else {
                            ToastUtil.toast2.show(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {
            }
        });
    }

    /**
     * 获取七牛音频token
     */
    public void getAudioToken() {
        // Separate client with 3-second connect, write and read timeouts, used only for the
        // voice-note token request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS).build();

        final StringBuilder audioList = new StringBuilder();
        final List<Follow_Record_Params.Audiolist> localAudios = audioAdapter.getAudios();

        // No notes means no request and no message; uploadAudios calls this only after finding at
        // least one local note.
        if (localAudios == null || localAudios.size() <= 0)
            return;
        // A fresh set of keys each time: keys left by an attempt that stopped early (no network)
        // would be looked up in this reply, which lacks them, and no upload would start.
        pendingAudioKeys.clear();
        audioTokens.clear();
        for (int i = 0; i < localAudios.size(); i++) {
            String localAudioUrl = localAudios.get(i).audiourl;//音频地址
            // Only notes recorded on this device get a key; notes already on the server keep their
            // stored URL.
            if (localAudios.get(i).isNetaudiourl == false) { //本地音频
                String timeStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String ext = localAudioUrl.substring(localAudioUrl.lastIndexOf("."));//后缀
                // The key is the "itemaudio/" prefix, today's yyyyMMdd date, a random UUID joined
                // to the current millis, and the file's extension taken from its last dot. For
                // example, "a.amr" gives "itemaudio/<date>/<uuid><millis>.amr".
                String key = "itemaudio/" + timeStr + "/" + UUID.randomUUID() + System.currentTimeMillis() + ext;
                pendingAudioKeys.add(key);
                audioList.append(key);
                audioList.append(",");
            }
        }
        // Drops the trailing comma, so "k1,k2," becomes "k1,k2". This needs at least one key;
        // uploadAudios calls this method only when a local note exists.
        String privateKeys = audioList.toString().substring(0, audioList.toString().length() - 1);

        // The comma-joined key list goes through CryptoUtil.encrypt with Constants.KEY and is
        // appended to the token URL; the request is tagged with this activity.
        Request request = new Request.Builder()
                .url(UrlConfig.AUDIO_TOKEN_URL + CryptoUtil.encrypt(privateKeys, Constants.KEY))
                .tag(activityContext)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, so failures report through
        // resultHandler rather than touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                uploadedAudioUrls.clear();
                resultHandler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is decrypted with the same key, giving a JSON object whose names are
                // the upload keys and whose values are their tokens.
                if (response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        String jsonStr = CryptoUtil.decrypt(string, Constants.KEY);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int trueIndex = 0;
                        //保存token
                        for (int j = 0; j < pendingAudioKeys.size(); j++) {
                            audioTokens.put(pendingAudioKeys.get(j), jsonObject.getString(pendingAudioKeys.get(j)));
                        }
                        // trueIndex advances once per local note, so the nth local note uploads
                        // under the nth key generated above.
                        for (int k = 0; k < localAudios.size(); k++) {
                            String audiourl = localAudios.get(k).audiourl;
                            if (!localAudios.get(k).isNetaudiourl) {
                                uploadAudioToQiNiu(audiourl, trueIndex, localAudios.get(k));
                                trueIndex++;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx reply is handled like a failed request: progress is cleared and
                    // resultHandler gets NET_ERROR.
                    uploadedAudioUrls.clear();
                    Message message = Message.obtain();
                    message.what = NET_ERROR;
                    resultHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 是否能上传网络
     */
    public boolean getAvailable() {
        // Called just before each upload, from OkHttp callback threads. With no network it clears
        // the picture progress, clears False_Save and sets uploadCancel so that getToken's loop
        // stops.
        boolean isNet = NetworkUtil.isNetworkAvailable(FollowEditActivity.this);
        if (!isNet) {
            uploadedPicUrls.clear();
            picFlags.clear();
            False_Save = false;
            uploadCancel = true;
            // Called from the OkHttp callback thread, so the views are changed on the main thread.
            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearForcus(False_Save);
                    savingView.setVisibility(View.GONE);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取七牛token
     */
    public void getToken() {
        // Same token request as getAudioToken, but for pictures, with a "cstimg/" key prefix and
        // the picture token URL.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS).build();
        final StringBuilder picList = new StringBuilder();
        final List<Follow_Record_Params.Piclist> finalLocalPics = picAdapter.getPics();
        if (finalLocalPics == null || finalLocalPics.size() <= 0) {
            return;
        }
        // A fresh set of keys each time: keys left by an attempt that stopped early (no network, a
        // failed upload) would be looked up in this reply, which lacks them, and no upload would start.
        pendingPicKeys.clear();
        picTokens.clear();
        for (int i = 0; i < finalLocalPics.size(); i++) {
            String localPicUrl = finalLocalPics.get(i).picurl;//图片地址
            // Local pictures with an empty path get no key; remote pictures were already counted
            // by uploadPics.
            if (finalLocalPics.get(i).isNetPicurl == false && !"".equals(localPicUrl)) {
                String timeStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String ext = localPicUrl.substring(localPicUrl.lastIndexOf("."));//后缀
                String key = "cstimg/" + timeStr + "/" + UUID.randomUUID() + System.currentTimeMillis() + ext;
                pendingPicKeys.add(key);
                picList.append(key);
                picList.append(",");
            }
        }
        // Needs at least one key; uploadPics calls this only when needUpdate found a local picture
        // with a path.
        String privateKeys = picList.toString().substring(0, picList.toString().length() - 1);

        Request request = new Request.Builder()
                .url(UrlConfig.PIC_TOKEN_URL + CryptoUtil.encrypt(privateKeys, Constants.KEY))
                .tag(activityContext)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultHandler.sendEmptyMessage(NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String resultStr = CryptoUtil.decrypt(response.body().string(), Constants.KEY);
                        JSONObject jsonObject = new JSONObject(resultStr);
                        //保存token
                        for (int j = 0; j < pendingPicKeys.size(); j++) {
                            // A key missing from the reply throws JSONException before any upload
                            // starts.
                            picTokens.put(pendingPicKeys.get(j), jsonObject.getString(pendingPicKeys.get(j)));
                        }
                        // trueIndex counts local pictures in list order, so the nth local picture
                        // takes the nth key. For example, with [remote, a.jpg, b.png], a.jpg gets
                        // index 0 and b.png gets index 1.
                        int trueIndex = 0;
                        for (int i = 0; i < finalLocalPics.size(); i++) {
                            String picurl = picAdapter.getPics().get(i).picurl;
                            if (picAdapter.getPics().get(i).isNetPicurl == false) {
                                // A failed network check or upload set uploadCancel; it is reset
                                // here and no further pictures from this attempt are sent.
                                if (uploadCancel) {
                                    uploadCancel = false;
                                    return;
                                }
                                uploadPicToQiNiu(picurl, trueIndex);
                                trueIndex++;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    resultHandler.sendEmptyMessage(NET_ERROR);
                }
            }
        });
    }

    /**
     * Reads the launch extras and binds the views. It must run after setContentView and after
     * onCreate sets appContext, because AudioAdapter is built with appContext.
     */
    public void initParam() {
        this.activityContext = this;
        this.launchIntent = getIntent();
        this.audioPlayer = AudioPlayer.getInstance(this);
        // "itemid" is empty for a new record and is filled in from save()'s reply; "data" and
        // "model" are present when an existing record is edited.
        userId = launchIntent.getStringExtra("userid");
        custId = launchIntent.getStringExtra("custid");
        itemId = launchIntent.getStringExtra("itemid");
        custNameArg = launchIntent.getStringExtra("custname");
        source = launchIntent.getStringExtra("from");
        recordDate = launchIntent.getStringExtra("data");

        formWhere = launchIntent.getIntExtra("form_where", 0);
        // A non-null model means edit mode; initUI copies its time, location, text, notes and
        // pictures into the views.
        contentList = (Follow_Record_Params.ContentList) launchIntent.getSerializableExtra("model");
        viewText = (TextView) findViewById(R.id.view_tv);
        moreIcon = (ImageView) findViewById(R.id.all_more_iv);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        custLayout = (LinearLayout) findViewById(R.id.choose_cust);
        saveText = (TextView) findViewById(R.id.save);
        custNameText = (TextView) findViewById(R.id.tv_name);
        dateText = (TextView) findViewById(R.id.tv_time);
        recordEdit = (EditText) findViewById(R.id.et_record);
        relateLayout = (RelativeLayout) findViewById(R.id.btn_relate);
        timeLayout = (RelativeLayout) findViewById(R.id.btn_relate_time);
        picButton = (ImageView) findViewById(R.id.iv_pic);
        savingView = (RelativeLayout) findViewById(R.id.saving_view);//保存页面

        // When a customer name arrives with the intent, the row shows it and swaps the more icon
        // for the view text, as after picking a customer.
        if (custNameArg != null && !"".equals(custNameArg)) {
            custNameText.setText(custNameArg);
            moreIcon.setVisibility(View.GONE);
            viewText.setVisibility(View.VISIBLE);
        }

        picGrid = (GridView) findViewById(R.id.gridview);
        picAdapter = new PicAdapter();
        picGrid.setAdapter(picAdapter);
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        playingAnimView = findViewById(R.id.recorder_anim);
        voiceListView = (ListView) findViewById(R.id.voiceNotesListView);
        audioAdapter = new AudioAdapter(appContext);
        voiceListView.setAdapter(audioAdapter);
        addressText = (TextView) findViewById(R.id.tv_address);
        ellipsisText = (TextView) findViewById(R.id.ellipsis);
        addressLayout = (RelativeLayout) findViewById(R.id.btn_relate_address);
    }

    /**
     * Fills the views from the model or with the current time, then wires the listeners. Content
     * is loaded before the text watcher is attached, so loading does not mark the record as
     * edited.
     */
    public void initUI() {
        //set view component text
        if (contentList != null) {
            dateText.setText(recordDate + " " + contentList.time);
            addressText.setText(contentList.location);
            location = contentList.location;
            recordEdit.setText(contentList.content);
            if (contentList.content != null && !"".equals(contentList.content)) {
                recordEdit.setSelection(contentList.content.length());
            }
        }

        if (contentList != null) {
            // The seconds field is padded to build the server's format; a model time of "09:30"
            // gives createTime "<date> 09:30:00".
            createTime = recordDate + " " + contentList.time + ":00";//编辑时的时间
        } else {
            // A new record takes its time string from DateUtil, and the shown date is formatted by
            // DateUtil separately.
            createTime = DateUtil.getCreateTime();
            dateText.setText(DateUtil.getDisplayDate());//当前时间
        }

        if (contentList != null) {
            List<Follow_Record_Params.Audiolist> audios = contentList.audiolist;//获取录音列表
            if (audios != null && audios.size() != 0) {
                // Entries are appended to the adapter's own list, which setAudios then sets again,
                // so the adapter keeps a single live list.
                audioAdapter.getAudios().addAll(audios);
                audioAdapter.setAudios(audioAdapter.getAudios());
                audioAdapter.notifyDataSetChanged();
            }

            List<Follow_Record_Params.Piclist> pics = contentList.piclist;//获取图片列表
            if (pics != null && pics.size() != 0) {
                picAdapter.getPics().addAll(pics);
                picAdapter.setPics(picAdapter.getPics());
                picAdapter.notifyDataSetChanged();
            }
        }

        backLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
        picButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // With no "from" extra the row stays clickable and opens the customer picker (request
        // 101).
        if (source != null) {//从某处来到该页面则客户不可编辑
            relateLayout.setOnClickListener(null);
        } else {
            relateLayout.setOnClickListener(this);
        }

        // Any change marks the record edited and unsaved, which later triggers the discard prompt
        // on leaving.
        recordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = recordEdit.getText().toString();
                hasEdits = true;
                isSave = false;
                // At 301 characters or more the text is cut to its first 300. Calling setText runs
                // this method again, but with 300 characters the check fails, so it does not loop.
                if (editable.length() >= 301) {
                    String newContnet = editable.substring(0, 300);//截取新字符串
                    recordEdit.setText(newContnet);
                    recordEdit.setSelection(newContnet.length());
                    ToastUtil.toast2.show("跟进记录不可以超过300字");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //改变录音 图标
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Plays the tapped note and animates its row, restoring the previous row's icon first
            // so only one row animates.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (playingAnimView != null) {
                    playingAnimView.setBackgroundResource(R.drawable.voice_right);
                    playingAnimView = null;
                }
                //触发播放动画
                playingAnimView = view.findViewById(R.id.recorder_anim);
                playingAnimView.setBackgroundResource(R.drawable.audio_play_anim);
                AnimationDrawable animDrawable = (AnimationDrawable) playingAnimView.getBackground();
                animDrawable.start();
                String playUrl = "";
                // Remote notes store a path relative to UrlConfig.getAudioHost(); local notes
                // store a file path that is played as it is.
                if (audioAdapter.getAudios().get(position).isNetaudiourl) { //如果是网络录音
                    playUrl = UrlConfig.getAudioHost() + audioAdapter.getAudios().get(position).audiourl;
                } else {
                    playUrl = audioAdapter.getAudios().get(position).audiourl;
                }
                // Stops PlayService first if it is playing, so the two players do not sound at
                // once.
                if (PlayService.isPlaying(UserUtil.getUserIdentity(FollowEditActivity.this))) {
                    PlayService.stop();
                }
                audioPlayer.play(playUrl);
                // Resets the row icon when playback ends; it uses the field playingAnimView, which
                // by then may point to a row tapped later.
                audioPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (playbackState == Player.STATE_ENDED) {
                            playingAnimView.setBackgroundResource(R.drawable.voice_right);
                        }
                    }
                });
            }
        });

        // Stops playback, then removes the note: remote notes go through the server delete, and
        // local notes are deleted from disk and dropped from the list.
        audioAdapter.setOnDeleteListener(new AudioAdapter.OnDeleteListener() {
            @Override
            public void onAudioDelete(List<Follow_Record_Params.Audiolist> audios, int i) {
                if (audios != null && audios.size() != 0) {
                    audioPlayer.pause();
                }
                audioPlayer.stop();
                if (audios.get(i).isNetaudiourl) {
                    deleteAudioOnServer(audios, i);
                } else {
                    File file = new File(audios.get(i).audiourl);
                    deleteLocalFile(file);
                    audios.remove(i);
                    audioAdapter.setAudios(audios);
                    // The cache is overwritten with the remaining list.
                    UserUtil.saveAudioList(appContext, audios);
                }
                hasEdits = true;
                audioAdapter.notifyDataSetChanged();
            }
        });

        picAdapter.setOnDeleteListener(new PicDeleteListener() {
            @Override
            public void onPicDelete(List<Follow_Record_Params.Piclist> pics, int i) {
                showAlertDialog(pics, i);
            }
        });
    }

    /**
     * Adds album results as local pictures, using the chosen path for both the full and small
     * picture URL. For example, with 2 pictures shown and 5 picked, only the first 2 are added,
     * making 4.
     */
    public void newSetLocationPic(ArrayList<String> imgList) {
        List<Follow_Record_Params.Piclist> pics = picAdapter.getPics();
        if (pics.size() < 4) {
            // The album lets more be picked (its own limit is 9), so only the first up to 4 in all are kept.
            for (int i = 0; i < imgList.size() && pics.size() < 4; i++) {
                Follow_Record_Params.Piclist piclist = new Follow_Record_Params.Piclist();
                piclist.isNetPicurl = false;
                piclist.picurl = imgList.get(i);
                piclist.spicurl = imgList.get(i);
                pics.add(piclist);
            }
            picAdapter.setPics(pics);
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Request codes: 101 customer picker, 102 address screen, 1 camera, 103 album. Cancelled
     * results are ignored before data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // Once a customer is chosen, the row's listener is removed, so it can't be changed
            // again on this screen.
            case 101:
                selectedCustName = data.getStringExtra("custname");
                custId = data.getStringExtra("custid");
                custNameText.setText("" + selectedCustName);
                moreIcon.setVisibility(View.GONE);
                viewText.setVisibility(View.VISIBLE);
                relateLayout.setOnClickListener(null);
                break;
            case 102:
                // Addresses longer than 15 characters show the ellipsis view next to the text.
                if (data.getStringExtra("address").length() > 15) {
                    ellipsisText.setVisibility(View.VISIBLE);
                } else {
                    ellipsisText.setVisibility(View.GONE);
                }
                addressText.setText(data.getStringExtra("address"));
                location = data.getStringExtra("address");
                break;
            // The camera wrote to the file set in startTakePhoto, so photoUri is used and the
            // result intent is not read.
            case 1:
                setLocationPic(photoUri);
                break;
            case 103:
                newSetLocationPic(data.getStringArrayListExtra("data"));
                break;
        }

    }

    /**
     * Leaves only after stopping playback and emptying the audio cache; with unsaved edits it
     * shows the discard prompt instead.
     */
    @Override
    public void onBackPressed() {
        //保存成功消息未通知时
        if (False_Save)
            return;

        hideSoftKeyboard();
        clearAudioCache();
        audioPlayer.pause();
        audioPlayer.stop();
        //如果内容有修改
        if (isSave == false && hasEdits) {
            // If the prompt is already showing it is made focusable with a blank background;
            // otherwise a new prompt is shown.
            if (hintPopup == null) {
                showDiscardPopup();
            } else {
                if (hintPopup.isShowing()) {
                    hintPopup.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPopup.setBackgroundDrawable(dw);
                } else {
                    showDiscardPopup();
                }
            }
        } else {
            clearAudioCache();
            super.onBackPressed();
        }
    }

    /**
     * Button clicks, routed by view id. The save branch is also reached from the discard prompt's
     * confirm button.
     */
    @Override
    public void onClick(View v) {
        //保存成功消息未通知时
        if (False_Save)
            return;

        hideSoftKeyboard();
        switch (v.getId()) {

            case R.id.btn_back:
                audioPlayer.pause();
                audioPlayer.stop();
                if (isSave == false && hasEdits) {
                    if (hintPopup == null) {
                        showDiscardPopup();
                    } else {
                        if (hintPopup.isShowing()) {
                            hintPopup.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPopup.setBackgroundDrawable(dw);
                        } else {
                            showDiscardPopup();
                        }
                    }
                } else {
                    clearAudioCache();
                    finish();
                }
                hideSoftKeyboard();
                break;

            // The current address is passed in so the address screen can start from it; the result
            // comes back as request 102.
            case R.id.btn_relate_address:
                audioPlayer.pause();
                audioPlayer.stop();
                hasEdits = true;
                Intent i = new Intent(FollowEditActivity.this, AddressActivity.class);
                i.putExtra("address", location);
                startActivityForResult(i, 102);
                break;
            case R.id.btn_relate_time:
                audioPlayer.pause();
                audioPlayer.stop();
                hasEdits = true;
                // The picker chooses month, day, hour and minute, and reports back through
                // onDateSet.
                TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                        .setType(Type.MONTH_DAY_HOUR_MIN)
                        .setCallBack(this)
                        .setTitleStringId(getString(R.string.picker_title))
                        .setThemeColor(getResources().getColor(R.color.timepicker_zhuti))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.textColor))
                        .setWheelItemTextSize(14)
                        .setCyclic(false)
                        .build();
                mDialogAll.show(getSupportFragmentManager(), "month_day_hour_minute");
                break;
            // Recording starts only after audio permission is granted; takeRecord enforces the
            // limit of 3 notes.
            case R.id.iv_voice:
                PermissionUtil.helper.requestRecordAudio(this, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            takeRecord();
                        } else {
                            ToastUtil.toast2.show("请允许开启录音");
                        }
                    }
                });
                break;
            case R.id.iv_pic:
                hasEdits = true;
                audioPlayer.pause();
                audioPlayer.stop();
                // The picture popup opens only while fewer than 4 pictures are listed.
                if (picAdapter.getPics().size() < 4) {

                    uploadPopup = new PicPickPopup(R.layout.pop_upload_pic, activityContext, popupClickListener);
                    if (uploadPopup != null) {
                        if (uploadPopup.isShowing())
                            uploadPopup.dismiss();
                        else {
                            LayoutInflater inflater = ((Activity) activityContext).getLayoutInflater();
                            View rootview = inflater.inflate(R.layout.pop_upload_pic, null);
                            uploadPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                        }
                    }
                } else {
                    ToastUtil.toast2.show("最多可上传4张图片");
                }
                break;
            case R.id.btn_relate:
                audioPlayer.pause();
                audioPlayer.stop();
                hasEdits = true;
                isSave = false;
                hideSoftKeyboard();
                Intent startIntent = new Intent();
                startIntent.setClass(FollowEditActivity.this, ChooseCustActivity.class);
                startIntent.putExtra("custid", custId);
                startActivityForResult(startIntent, 101);
                break;
            // Saving needs a linked customer and at least one of text, a picture or a voice note.
            case R.id.save:
                if (custId == null || "".equals(custId)) {
                    ToastUtil.toast2.show("您还没有关联客户");
                    return;
                }

                // With blank text, an existing record with no media is deleted, a new record with
                // no media gets the nothing-to-save message, and a record with media is saved.
                if (StringUtils.isEmpty(recordEdit.getText().toString().trim())) {
                    // An existing item with no text, no pictures and no voice notes is deleted
                    // instead of saved.
                    if (picAdapter.getPics().size() == 0 && audioAdapter.getAudios().size() == 0) {
                        if (!StringUtils.isEmpty(itemId)) {
                            delete();
                            return;
                        }
                    }
                    if (TextUtils.isEmpty(recordEdit.getText().toString().trim())
                            && picAdapter.getPics().size() == 0
                            && audioAdapter.getAudios().size() == 0) {
                        ToastUtil.toast2.show("您还没有添加保存的内容");
                        return;
                    }

                    save();
                } else {
                    if (TextUtils.isEmpty(recordEdit.getText().toString().trim())
                            && picAdapter.getPics().size() == 0
                            && audioAdapter.getAudios().size() == 0) {
                        ToastUtil.toast2.show("您还没有添加保存的内容");
                        return;
                    }

                    save();
                }
                break;
            default:
        }
    }

    /**
     * Order matters: appContext, both executors and the progress lists are created before
     * initParam and initUI, which use them. The receiver is registered on the activity itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_edit);

        appContext = this;
        isSave = false;
        picExecutor = Executors.newSingleThreadExecutor();
        audioExecutor = Executors.newSingleThreadExecutor();
        picFlags = new ArrayList<>();
        uploadedPicUrls = new ArrayList<>();
        uploadedAudioUrls = new ArrayList<>();

        initParam();
        initUI();
        hideSoftKeyboard();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UrlConfig.REFRESH_ACTION);
        appContext.registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * The picked time, in milliseconds, sets both the shown text and createTime through DateUtil.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String date = DateUtil.getDisplayDate(millseconds);
        createTime = DateUtil.getCreateTime(millseconds);
        dateText.setText(date);
    }

    /**
     * Unregisters the receiver, lets the executors end, and drops queued handler messages so late
     * results do not act on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterReceiver(refreshReceiver);
        if (picExecutor != null && !picExecutor.isShutdown())
            picExecutor.shutdown();
        if (audioExecutor != null && !audioExecutor.isShutdown())
            audioExecutor.shutdown();
        // Removing callbacks and messages with a null token removes every pending item on both
        // handlers.
        picUploadHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
        uploadPopup = null;
        hintPopup = null;
    }

    /**
     * Playback is stopped on pause, resume and stop, so no note keeps playing across lifecycle
     * changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.pause();
        audioPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        audioPlayer.pause();
        audioPlayer.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        audioPlayer.pause();
        audioPlayer.stop();
    }

    /**
     * First stage of saving: posts the record fields, then chains into uploadPics. A refused or
     * failed post hides the saving view and clears False_Save.
     */
    public void save() {
        // The overlay is shown and False_Save set before the request, so no button works until a
        // result arrives.
        showSaveStatus();
        try {
            // This local value from BaseActivity's getUserid() is what gets sent; the userId field
            // from the intent is used by the other requests.
            String userId = getUserid();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            jsonObject.put("location", location);
            jsonObject.put("createtime", createTime);
            jsonObject.put("content", recordEdit.getText().toString().trim());
            if (!TextUtils.isEmpty(itemId)) {
                jsonObject.put("itemid", itemId);
            }
            // The record is always sent with "isremind" set to "N".
            jsonObject.put("isremind", "N");
            HttpRequest.post("CST-04-2", FollowEditActivity.this, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (!StringUtils.isEmpty(response)) {
                            JSONObject repsonseJson = new JSONObject(response);
                            if (repsonseJson.getString("status").equals("0")) {
                                EventBus.getDefault().post(new LoadStateEvent(false, 100));
                                // A new record takes the itemid from the reply, and the picture
                                // and voice-note stages then send it with their URLs.
                                if (repsonseJson.getString("itemid") != null && !repsonseJson.getString("itemid").equals("")) {
                                    itemId = repsonseJson.getString("itemid");
                                }
                                // With an itemid known, the record counts as saved: leaving no
                                // longer prompts, and the audio cache is emptied.
                                if (!TextUtils.isEmpty(itemId)) {
                                    isSave = true;
                                    hasEdits = false;
                                    clearAudioCache();
                                    uploadPics();
                                } else {
                                    uploadPics();
                                }
                                hideSoftKeyboard();
                            } else {
                                savingView.setVisibility(View.GONE);
                                False_Save = false;
                                clearForcus(False_Save);
                                ToastUtil.toast2.show(repsonseJson.has("msg") ? repsonseJson.getString("msg") : "保存失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    savingView.setVisibility(View.GONE);
                    False_Save = false;
                    clearForcus(False_Save);
                    ToastUtil.toast2.show("请检查网络");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传七牛成功后将录音地址保存至服务器
    public void saveAudio() {
        // Sends the newly uploaded notes for this item via "CST-04-5-1"; success closes the screen
        // through AUDIO_FINISH.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("itemid", itemId);

            JSONArray audioList = new JSONArray();
            // Only notes uploaded in this attempt are sent; each one carries its full URL and its
            // length.
            if (audioInfos != null && audioInfos.size() > 0) {
                for (AudioInfo info : audioInfos) {
                    JSONObject audio = new JSONObject();
                    audio.put("audiourl", info.getAudiourl());
                    audio.put("audiolength", info.getAudiolength());
                    audioList.put(audio);
                }
            }
            jsonObject.put("audioList", audioList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //saveAudio
        HttpRequest.post("CST-04-5-1", FollowEditActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject msg = null;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        msg = new JSONObject(response);
                        if (msg.getString("status").equals("0")) {
                            Message message = Message.obtain();
                            message.what = AUDIO_FINISH;
                            resultHandler.sendMessage(message);
                        } else {
                            // A refused save clears the note progress, so the next attempt counts
                            // from zero.
                            uploadedAudioUrls.clear();
                            Message message = Message.obtain();
                            message.what = NET_ERROR;
                            resultHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    uploadedAudioUrls.clear();
                    Message message = Message.obtain();
                    message.what = NET_ERROR;
                    resultHandler.sendMessage(message);
                }

            }

            @Override
            public void onError(String error) {
                uploadedAudioUrls.clear();
                resultHandler.sendEmptyMessage(NET_ERROR);
            }
        });
    }

    /**
     * Posts itemid and the collected picture URLs via "CST-02". This covers remote pictures that
     * remain and newly uploaded ones, and on success the audio stage starts.
     */
    public void savePic() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemid", itemId);
            JSONArray picUrls = new JSONArray();
            for (int i = 0; i < uploadedPicUrls.size(); i++) {
                picUrls.put(uploadedPicUrls.get(i));
            }
            jsonObject.put("piclist", picUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.post("CST-02", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject msg = null;
                try {
                    if (!StringUtils.isEmpty(response)) {
                        msg = new JSONObject(response);
                        // Success moves on through REQUEST_AUDIO; the picture flags ride along as
                        // the message object.
                        if ("0".equals(msg.getString("status"))) {
                            Message message = Message.obtain();
                            message.obj = picFlags;
                            message.what = REQUEST_AUDIO;
                            resultHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = NET_ERROR;
                            resultHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                resultHandler.sendEmptyMessage(NET_ERROR);
            }
        });
    }

    /**
     * 相机拍照获取
     */
    public void setLocationPic(Uri contentUri) {
        // Adds the photo just taken as a local picture, if fewer than 4 are listed.
        List<Follow_Record_Params.Piclist> pics = picAdapter.getPics();
        if (pics.size() < 4) {
            Follow_Record_Params.Piclist piclist = new Follow_Record_Params.Piclist();
            piclist.isNetPicurl = false;
            piclist.picurl = contentUri.toString().replace("file://", "");
            pics.add(piclist);
            picAdapter.setPics(pics);
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting a picture. Remote pictures are deleted on the server first; local ones
     * are dropped from the list at once.
     */
    public void showAlertDialog(final List<Follow_Record_Params.Piclist> pics, final int i) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(appContext);
        builder.setTitle("");
        builder.setMessage("是否删除？").setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                hasEdits = true;
                if (pics.get(i).isNetPicurl) {
                    deletePicOnServer(pics, i);
                } else {
                    deletePic(i);
                }

            }
        });
        builder.create().show();
    }

    /**
     * Enters the saving state: blocks input through False_Save, shows the overlay and redraws the
     * grid.
     */
    public void showSaveStatus() {
        False_Save = true;
        savingView.setVisibility(View.VISIBLE);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the recorder only while fewer than 3 notes are listed, passing itemId. New notes are
     * not returned here as a result.
     */
    public void takeRecord() {
        hasEdits = true;
        audioPlayer.pause();
        audioPlayer.stop();
        if (audioAdapter.getAudios().size() < 3) {
            Intent startRecodingIntent = new Intent(FollowEditActivity.this, AudioRecorderActivity.class);
            startRecodingIntent.putExtra("itemid", itemId);
            startActivity(startRecodingIntent);
        } else {
            ToastUtil.toast2.show("最多可上传3条语音");
        }
    }

    /**
     * Uploads one local note file under the key at trueIndex and records its URL and length. Once
     * every listed note has a URL entry, saveAudio runs.
     */
    public void uploadAudioToQiNiu(String localAudioUrl, final int trueIndex, final Follow_Record_Params.Audiolist audiolist) {
        if (getAvailable() == false) {
            ToastUtil.toast2.show("请检查网络");
            return;
        }

        AutoZone z1 = new AutoZone();
        Configuration config = new Configuration.Builder()
                .connectTimeout(20)
                .responseTimeout(60)
                .zone(z1)
                .useHttps(true) // https, as the zone used to be built
                .build();
        UploadManager uploadManager = new UploadManager(config);

        // The file path is uploaded directly, with the key and token getAudioToken stored for this
        // index.
        uploadManager.put(localAudioUrl, pendingAudioKeys.get(trueIndex), audioTokens.get(pendingAudioKeys.get(trueIndex)), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    try {

                        // The stored URL is UrlConfig.QINIU_BASE_URL followed by the key from the
                        // upload reply.
                        final String responseStr = UrlConfig.QINIU_BASE_URL + response.getString("key");
                        uploadedAudioUrls.add(responseStr);
                        // The length is kept as a string on the list entry and parsed to a float
                        // for the server.
                        float audiolength = Float.parseFloat(audiolist.audiolength);

                        final AudioInfo object = new AudioInfo();
                        object.setItemid(itemId);
                        object.setAudiolength(audiolength);
                        object.setAudiourl(responseStr);
                        audioInfos.add(object);

                        //全部上传完成时保存至服务器
                        if (uploadedAudioUrls.size() == audioAdapter.getAudios().size()) {
                            saveAudio();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The completion handler may run off the main thread, so the reset is posted
                    // to the main looper.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadedAudioUrls.clear();
                            audioInfos.clear();
                            Message message = Message.obtain();
                            message.what = NET_ERROR;
                            resultHandler.sendMessage(message);
                        }
                    });
                }
            }
        }, null);
    }

    /**
     * Compresses a local picture to fit 720x1280 and uploads the bytes under the key at trueIndex.
     * A missing or empty file is skipped and never sent a completion message.
     */
    public void uploadPicToQiNiu(String localPicUrl, final int trueIndex) {
        if (getAvailable() == false) {
            ToastUtil.toast2.show("请检查网络");
            return;
        }
        if (FileUtil.getFileSize(localPicUrl) > 0) {
            localPicUrl = FileUtil.getLocalPath(localPicUrl);
            Bitmap bitmap = BitmapFactory.decodeFile(localPicUrl);
            // The bytes from ImageCompressor are what get uploaded; the decoded Bitmap is only its
            // input.
            final byte[] goalBitmap = ImageCompressor.compress(bitmap, 720, 1280, true);
            AutoZone z1 = new AutoZone();
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)  //分片上传时，每片的大小
                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                    .connectTimeout(10) //连接超时
                    .responseTimeout(60) //服务器响应超时
                    .zone(z1)
                    .useHttps(true) // https, as the zone used to be built
                    .build();
            // Each picture gets its own UploadManager. getToken starts the pictures one after
            // another, but each upload finishes on its own, which is why progress is counted
            // rather than assumed in order.
            UploadManager uploadManager = new UploadManager(config);

            uploadManager.put(goalBitmap, pendingPicKeys.get(trueIndex), picTokens.get(pendingPicKeys.get(trueIndex)), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        try {
                            uploadedPicUrls.add(UrlConfig.QINIU_BASE_URL + response.getString("key"));
                            uploadedPicKeys[trueIndex] = UrlConfig.QINIU_BASE_URL + response.getString("key");
                            Message message = Message.obtain();
                            // The new count of known URLs becomes msg.what, and picUploadHandler
                            // starts savePic when it equals the total picture count.
                            message.what = uploadedPicUrls.size();
                            picUploadHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Resets on the main thread: clears the picture progress, unblocks input
                        // and sets uploadCancel so getToken starts no more uploads.
                        Handler handler = new Handler(FollowEditActivity.this.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadedPicUrls.clear();
                                picFlags.clear();
                                False_Save = false;
                                uploadCancel = true;
                                clearForcus(False_Save);
                                savingView.setVisibility(View.GONE);
                                ToastUtil.toast2.show("上传图片出错");
                            }
                        });
                    }
                }
            }, null);
        }

    }

    /**
     * Asks whether to discard changes. Confirm saves as the save button does, with its checks;
     * cancel closes without saving.
     */
    private void showDiscardPopup() {
        // A new popup is built on each call, replacing any earlier one held in hintPopup.
        hintPopup = new HintPopup(R.layout.pop_hint_message, this, "是否放弃本次修改？");
        if (hintPopup == null)
            return;

        if (hintPopup.isShowing()) {
            hintPopup.dismiss();
        } else {
            LayoutInflater inflater = this.getLayoutInflater();
            View rootview = inflater.inflate(R.layout.pop_hint_message, null);

            hintPopup.showAtLocation(rootview, Gravity.FILL, 0, 0);
            View view = hintPopup.getContentView();

            //确定
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintPopup.dismiss();
                    FollowEditActivity.this.onClick(saveText);
                }
            });
            //取消
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    hideSoftKeyboard();
                }
            });

        }
    }

    /**
     * Audio stage. Collects the local notes and finishes at once if there are none. Otherwise, on
     * the audio executor, it empties the lists of an earlier attempt, adds an entry for each remote
     * note and then requests tokens.
     */
    private void uploadAudios() {
        final List<Follow_Record_Params.Audiolist> localAudios = audioAdapter.getAudios();
        // Each local note is flagged with whether it is last in the whole list, then added to
        // pendingAudios.
        for (int i = 0; i < localAudios.size(); i++) {
            if (localAudios.get(i).isNetaudiourl == false) {
                if (i == localAudios.size() - 1)
                    localAudios.get(i).setLastAudio(true);
                else
                    localAudios.get(i).setLastAudio(false);
                pendingAudios.add(localAudios.get(i));
            }
        }
        if (localAudios.size() == 0 || pendingAudios.size() == 0) {
            finish();
            savingView.setVisibility(View.GONE);
            return;
        }

        audioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadedAudioUrls.clear();
                audioInfos.clear();
                boolean needUpdate = false;
                // isLastAudio is set once the loop reaches the final entry.
                for (int i = 0; i < audioAdapter.getAudios().size(); i++) {
                    if (i == audioAdapter.getAudios().size() - 1)
                        isLastAudio = true;

                    if (audioAdapter.getAudios().get(i).isNetaudiourl == false) {
                        needUpdate = true;
                    } else {
                        // Adds an entry for each remote note, so uploadedAudioUrls counts it
                        // toward the total that uploadAudioToQiNiu compares against.
                        uploadedAudioUrls.add(audioKey);
                    }
                }

                if (needUpdate) {
                    getAudioToken();
                } else {
                    Message message = Message.obtain();
                    message.what = AUDIO_FINISH;
                    resultHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Picture stage, run after the record is saved. It collects local pictures and goes straight
     * to the audio stage if there are none. Otherwise, on picExecutor, it resets the progress,
     * seeds it with the remote URLs and either saves the URLs or requests tokens.
     */
    private void uploadPics() {
        List<Follow_Record_Params.Piclist> localPics = picAdapter.getPics();
        for (int i = 0; i < localPics.size(); i++) {
            if (localPics.get(i).isNetPicurl == false) {
                if (i == localPics.size() - 1)
                    localPics.get(i).setIslastitem(true);
                else
                    localPics.get(i).setIslastitem(false);
                pendingPics.add(localPics.get(i));
            }
        }
        // With no local pictures, nothing needs uploading or saving, so the audio stage starts at
        // once.
        if (picAdapter.getPics().size() == 0 || pendingPics.size() == 0) {
            uploadAudios();
            return;
        }

        picExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadCancel = false;
                uploadedPicUrls.clear();
                picFlags.clear();
                // Sized to the total picture count, so every trueIndex used later fits.
                uploadedPicKeys = new String[picAdapter.getPics().size()];
                boolean needUpdate = false;
                for (int j = 0; j < picAdapter.getPics().size(); j++) {
                    currentPicUrl = picAdapter.getPics().get(j).picurl;

                    if (j == picAdapter.getPics().size() - 1)
                        isLastPic = true;
                    if (picAdapter.getPics().get(j).isNetPicurl == false) {//如果非http上传
                        // Local entries with an empty path do not count as needing an upload.
                        if (!"".equals(currentPicUrl)) {
                            needUpdate = true;
                        }
                    } else {
                        uploadedPicUrls.add(currentPicUrl);
                        picFlags.add(true);
                    }

                }
                // With no upload needed, savePic runs here on the executor thread; otherwise the
                // picture URLs are saved once picUploadHandler sees every upload finish.
                if (needUpdate == false) {
                    savePic();
                } else {
                    getToken();
                }
            }
        });
    }

    /**
     * 删除本地录音
     */
    public static void deleteLocalFile(File target) {
        if (target != null && target.exists()) {
            target.delete();
        }
    }

    /**
     * Deletes a remote picture via "CST-04-8" and, on success, replaces the adapter's list with
     * one that leaves out index i.
     */
    private void deletePicOnServer(final List<Follow_Record_Params.Piclist> pics, final int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("picurl", pics.get(i).picurl);
            jsonObject.put("itemid", itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post("CST-04-8", appContext, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                if (!StringUtils.isNullOrEmpty(response)) {
                    try {
                        jsonObject = new JSONObject(response);
                        if ("0".equals(jsonObject.getString("status"))) {
                            List<Follow_Record_Params.Piclist> newPics = new ArrayList<>();
                            for (int j = 0; j < pics.size(); j++) {
                                // Each picture whose URL contains "http" is removed from
                                // uploadedPicUrls.
                                if (pics.get(j).picurl.contains("http") || pics.get(j).picurl.contains("https")) {
                                    uploadedPicUrls.remove(pics.get(j).picurl);
                                }
                                if (j != i) {
                                    newPics.add(pics.get(j));
                                }
                            }
                            picAdapter.setPics(newPics);
                            picAdapter.notifyDataSetChanged();
                            ToastUtil.toast2.show("已删除");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                ToastUtil.toast2.show("请检查网络");
            }
        });
    }

    /**
     * Drops the local picture at index i by building a new list without it; the file on disk
     * stays.
     */
    private void deletePic(final int i) {
        List<Follow_Record_Params.Piclist> oldPics = picAdapter.getPics();
        List<Follow_Record_Params.Piclist> newPics = new ArrayList<>();
        if (oldPics != null && oldPics.size() != 0) {
            for (int j = 0; j < oldPics.size(); j++) {
                if (j != i) {
                    newPics.add(oldPics.get(j));
                }
            }
        }
        hasEdits = true;
        picAdapter.setPics(newPics);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Overwrites the UserUtil audio cache with an empty list, so refreshReceiver has nothing to
     * add afterwards.
     */
    private void clearAudioCache() {
        List<Follow_Record_Params.Audiolist> listAudio = new ArrayList<>();
        UserUtil.saveAudioList(appContext, listAudio);
    }

    public void hideSoftKeyboard() {
        KeyboardUtils.hide(this);
    }

    /**
     * Starts the camera, writing to a new file under UrlConfig.PIC_DIR, and keeps its URI in
     * photoUri for onActivityResult.
     */
    private void startTakePhoto() {

        try {

            String filePath = UrlConfig.PIC_DIR;
            String state = Environment.getExternalStorageState();
            // The photo file is created only when external storage is mounted; otherwise the user
            // gets a toast.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(filePath);
                if (!path.exists()) {
                    path.mkdirs();
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                // Names are "osc_" plus a yyyyMMddHHmmss stamp plus ".jpg", so two photos taken in
                // the same second share a name.
                String name = "osc_" + format.format(new Date()) + ".jpg";
                File f = new File(filePath, name);

                photoUri = Uri.fromFile(f);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", f);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }
                startActivityForResult(cameraIntent, 1);
            } else {
                ToastUtil.toast2.show("无法保存照片");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除网络录音
     */
    private void deleteAudioOnServer(final List<Follow_Record_Params.Audiolist> audios, final int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("audiourl", audios.get(i).audiourl);
            jsonObject.put("itemid", itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post("CST-04-6", appContext, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                if (!StringUtils.isNullOrEmpty(response)) {
                    try {
                        jsonObject = new JSONObject(response);
                        if ("0".equals(jsonObject.getString("status"))) {
                            List<Follow_Record_Params.Audiolist> newAudios = new ArrayList<>();
                            for (int j = 0; j < audios.size(); j++) {
                                if (j != i) {
                                    newAudios.add(audios.get(j));
                                }
                            }
                            hasEdits = true;
                            audioAdapter.setAudios(newAudios);
                            audioAdapter.notifyDataSetChanged();
                            ToastUtil.toast2.show("已删除");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                ToastUtil.toast2.show("请检查网络");
            }
        });
    }

    /**
     * Grid adapter for the pictures. It hides the grid when the list is empty, and loads remote
     * pictures through ImageLoader and local paths as 100x100 bitmaps.
     */
    public class PicAdapter extends BaseAdapter {
        public PicDeleteListener listener;
        /**
         * The live list; getPics hands it out, and callers such as newSetLocationPic change it in
         * place before calling setPics.
         */
        public List<Follow_Record_Params.Piclist> pics = new ArrayList<Follow_Record_Params.Piclist>();

        public void setOnDeleteListener(PicDeleteListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int i) {
            return pics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new PicViewHolder();
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.customer_pic_delete, null);
                viewHolder.picImage = (ImageView) convertView.findViewById(R.id.customer_pic);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.icon_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PicViewHolder) convertView.getTag();
            }

            // The listener is bound on every call, so a reused row reports its current position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPicDelete(pics, position);
                }
            });
            if (pics.size() != 0) {
                picGrid.setVisibility(View.VISIBLE);
            } else {
                picGrid.setVisibility(View.GONE);
            }
            viewHolder.deleteButton.setImageResource(R.drawable.customer_follow_pic_delete_btn);
            // Remote pictures load through ImageLoader with a placeholder; local ones are decoded
            // through BitmapLoader at 100x100.
            if (pics.get(position).isNetPicurl) {
                String bigPic = pics.get(position).picurl;
                ImageLoader.load(FollowEditActivity.this, bigPic, R.drawable.gift_comp_default_img, 100, 100, viewHolder.picImage);
            } else {//不是网址则认为是本地路径
                viewHolder.picImage.setImageBitmap(BitmapLoader.load(pics.get(position).picurl, 100, 100));
            }

            return convertView;
        }

        public List<Follow_Record_Params.Piclist> getPics() {
            return pics;
        }

        /**
         * Replaces the list reference and redraws; deletePic and deletePicOnServer pass new lists,
         * while the other callers pass back the same one.
         */
        public void setPics(List<Follow_Record_Params.Piclist> pics) {
            this.pics = pics;
            notifyDataSetChanged();
        }

        public class PicViewHolder {
            public ImageView picImage;
            public ImageView deleteButton;
        }
    }

    /**
     * Called by the grid's delete button with the adapter's live list and the row's position.
     */
    public interface PicDeleteListener {
        void onPicDelete(List<Follow_Record_Params.Piclist> pics, int i);
    }

}
