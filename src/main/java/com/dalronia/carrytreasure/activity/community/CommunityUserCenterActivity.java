/*
 * Shows a community user's home page: counts of likes, collections and shares, plus entries that
 * open child screens. onCreate binds the views, registers with EventBus, opens the local database
 * with a user-level query, picks personId and calls initDate. initDate posts "qa-11" and fills the
 * counts from the QA11Info reply. onClick starts child screens, and most of them need info to have
 * arrived. A RefreshEvent2 with its refresh flag set asks for the data again, and onDestroy closes
 * the cursor and database and unregisters.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.MessageListActivity;
import com.dalronia.carrytreasure.bean.Community.QA11Info;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 个人主页
 */
public class CommunityUserCenterActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;

    public TextView careerTypeText;
    public LinearLayout careerTypeLayout;

    public TextView zanNumText;
    public TextView collectionNumText;
    public TextView shareNumText;
    public LinearLayout concertLayout;
    public TextView concertNumText;
    public LinearLayout answerLayout;
    public TextView answerNumText;
    public LinearLayout asksLayout;
    public TextView unreadNumText;
    public LinearLayout collectLayout;
    public LinearLayout inviteLayout;
    public LinearLayout shangLayout;
    public LinearLayout attentionLayout;
    public LinearLayout fansLayout;

    public LinearLayout articleLayout;

    public TextView collectNumText;
    public TextView inviteNumText;
    public TextView shangNumText;
    public TextView attentionNumText;
    public TextView fansNumText;
    public ImageView hasNewsImage;
    public RelativeLayout loadingPage;

    /**
     * This stays null until a reply with status "0" arrives. The onClick cases that read it return
     * early while it is null; back, the career entry and the shang entry do not read it.
     */
    public QA11Info info;

    /**
     * The helper, database and cursor are opened together in onCreate; onDestroy closes the cursor
     * and the database.
     */
    public MySQLiteUtils.MyDataHelper dataHelper;
    public SQLiteDatabase database;
    public Cursor cursor;

    /**
     * This is taken from the intent extra "userid" in onCreate and is null if the caller did not
     * set that extra. It names the user whose data the page asks for and is forwarded to the
     * child screens.
     */
    public String pageUserId="";//页面用户的userid
    /**
     * Nothing shown here changes this value; it is passed to child screens as the "txt" extra.
     */
    public String userLabel="TA";// 我的or他的
    public String personId = "";//页面用户的userid,未传时为当前登录用户

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_usercenter);
        backLayout=findViewById(R.id.back);
        careerTypeText=findViewById(R.id.career_type);
        careerTypeLayout=findViewById(R.id.career_type_layout);
        zanNumText=findViewById(R.id.zannum);
        collectionNumText=findViewById(R.id.collectnum);
        shareNumText=findViewById(R.id.sharenum);
        concertLayout=findViewById(R.id.myConcert);
        concertNumText=findViewById(R.id.concert_num);
        answerLayout=findViewById(R.id.myAnswer);
        answerNumText=findViewById(R.id.answer_num);
        asksLayout=findViewById(R.id.myAsks);
        unreadNumText=findViewById(R.id.unreadnum);
        collectLayout=findViewById(R.id.myCollect);
        inviteLayout=findViewById(R.id.myInvite);
        shangLayout=findViewById(R.id.myShang);
        attentionLayout=findViewById(R.id.myAttention);
        fansLayout=findViewById(R.id.myFans);
        collectNumText=findViewById(R.id.collect_num);
        inviteNumText=findViewById(R.id.invite_num);
        shangNumText=findViewById(R.id.shang_num);
        attentionNumText=findViewById(R.id.attention_num);
        fansNumText=findViewById(R.id.fans_num);
        hasNewsImage=findViewById(R.id.hasNews);
        loadingPage=findViewById(R.id.loadingpage);
        articleLayout=findViewById(R.id.myArticle);
        // Registering here lets refreshEvent receive events. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        dataHelper=new MySQLiteUtils.MyDataHelper(this);
        database=dataHelper.getWritableDatabase();
        // The cursor and the writable database opened here are released in onDestroy.
        cursor = database.rawQuery(getString(R.string.userlevel), new String[]{getUserid()});//查询数据库,获取用户等级
        // This can be null, and it is forwarded unchanged to child screens even when personId
        // falls back to the logged-in user.
        pageUserId=getIntent().getStringExtra("userid");
        // This must be set before initDate runs, because initDate reads it. Without a "userid"
        // extra the page is the logged-in user's own.
        personId = StringUtils.isEmptyOrNull(pageUserId) ? getUserid() : pageUserId;
        // Listeners are attached before the request goes out, so taps during loading reach
        // onClick. Entries that need info return until it is set.
        initMonitor();
        initDate();
    }

    public void initMonitor(){
        concertLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        asksLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        shangLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        careerTypeLayout.setOnClickListener(this);
        articleLayout.setOnClickListener(this);
    }

    /**
     * 请求个人主页数据
     */
    public void initDate(){
        JSONObject jsonObject=new JSONObject();
        try {
            // userid is always the logged-in user, while personid is the page's subject. The two
            // are equal when no "userid" extra was passed.
            jsonObject.put("userid",getUserid());
            jsonObject.put("personid",personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qa-11", CommunityUserCenterActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String jsonObject) {
                try {
                    // An empty reply leaves the loading page showing and info unchanged; a failure
                    // hides the loading page and says to check the network.
                    if(!StringUtils.isEmptyOrNull(jsonObject)){
                        JSONObject j = new JSONObject(jsonObject);
                        // The loading page is hidden as soon as the reply parses as JSON, even if
                        // the status is not "0".
                        loadingPage.setVisibility(View.GONE);
                        // Status "0" is treated as success. Any other status shows the reply's
                        // "msg" in a toast and leaves the counts and info as they were.
                        if ("0".equals(j.getString("status"))) {
                            // The whole reply string is parsed again into QA11Info; the JSONObject
                            // above is used only for the status and msg checks.
                            info = JsonParser.fromJson(jsonObject, QA11Info.class);
                            // Each count is shown with two leading spaces, so a zannum of 12
                            // appears as "  12".
                            zanNumText.setText("  "+info.getZannum());
                            collectionNumText.setText("  "+info.getCollectionnum());
                            shareNumText.setText("  "+info.getSharenum());
                            // The unread text is built only when the count is non-empty and not
                            // "0". For example, "3" becomes "3条新回答".
                            if(!StringUtils.isEmptyOrNull(info.getMyquestionsanswernum())&&!"0".equals(info.getMyquestionsanswernum())){//有未读数据
                                hasNewsImage.setVisibility(View.INVISIBLE);
                                unreadNumText.setVisibility(View.INVISIBLE);
                                unreadNumText.setText(info.getMyquestionsanswernum()+"条新回答");
                            }else{//没有未读数据
                                hasNewsImage.setVisibility(View.INVISIBLE);
                                unreadNumText.setVisibility(View.INVISIBLE);
                            }

                            // A non-empty new-invite count is copied into its text view as is; an
                            // empty or null one leaves the previous text in place.
                            if(!StringUtils.isEmptyOrNull(info.getNewinvitenum())){
                                inviteNumText.setText(info.getNewinvitenum());
                                inviteNumText.setVisibility(View.INVISIBLE);
                            }else{
                                inviteNumText.setVisibility(View.INVISIBLE);
                            }
                            careerTypeText.setText("成长体系");

                        } else {
                            ToastUtils.show(j.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure the loading page is hidden too, so the screen never stays stuck on
                // it.
                loadingPage.setVisibility(View.GONE);
                ToastUtils.show("请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before any intent is built.
        if(ClickUtils.isFastClick()) return;
        // One Intent is shared by all cases; each case sets its own target class and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.career_type_layout://点击成长体系
                // The career entry does not read info, so it opens even before the first reply,
                // with upStep "achive".
                intent.setClass(this, MyAnswerActivity.class);
                intent.putExtra("userid", pageUserId);
                intent.putExtra("txt", userLabel);
                intent.putExtra("upStep", "achive");
                startActivity(intent);
                break;
            case R.id.myConcert://关注达人
                if (info==null){
                    return;
                }
                intent.setClass(this, MyAskActivity.class);
                intent.putExtra("upStep", "concert");
                intent.putExtra("userid", pageUserId);
                intent.putExtra("num", info.getMyattentionnum());
                intent.putExtra("txt", userLabel);
                startActivity(intent);
                break;
            case R.id.myAnswer://我的回答
                if (info==null){
                    return;
                }
                intent.setClass(this, MyAnswerActivity.class);
                intent.putExtra("userid", pageUserId);
                intent.putExtra("txt", userLabel);
                intent.putExtra("num", info.getMyanswernum());
                intent.putExtra("upStep", "myanswer");
                startActivity(intent);
                break;
            case R.id.myAsks://我的提问
                if (info==null){
                    return;
                }
                // Opening the asks screen marks unread answers as seen on this page. If the count
                // is non-empty and not "0", the label is replaced with the question count and
                // greyed out. For example, 2 unread answers and 5 questions show "5". The news
                // image is hidden in every case.
                if(!StringUtils.isEmptyOrNull(info.getMyquestionsanswernum())&&!"0".equals(info.getMyquestionsanswernum())){//有未读数据
                    unreadNumText.setText(info.getMyquestionnum());
                    unreadNumText.setTextColor(getResources().getColor(R.color.light_gray));
                }
                hasNewsImage.setVisibility(View.INVISIBLE);
                intent.setClass(this, MyAskActivity.class);
                intent.putExtra("userid", pageUserId);
                intent.putExtra("num", info.getMyquestionnum());
                intent.putExtra("upStep", "ask");
                intent.putExtra("txt", userLabel);
                startActivity(intent);
                break;
            case R.id.myCollect://我的收藏
                if (info==null){
                    return;
                }
                intent.setClass(this, MyCollectActivity.class);
                intent.putExtra("userid", pageUserId);
                intent.putExtra("num", info.getMycollectionnum());
                intent.putExtra("txt", userLabel);
                startActivity(intent);
                break;
            case R.id.myInvite://收到的邀请
                if (info==null){
                    return;
                }
                intent.setClass(this,MessageListActivity.class);
                // The message list gets type "7" and from "usercenter", plus the invite count from
                // info.
                intent.putExtra("type", "7");
                intent.putExtra("title", "收到的邀请");
                intent.putExtra("from", "usercenter");//来自个人主页
                intent.putExtra("num", info.getInvitenum());
                startActivity(intent);
                break;

            case R.id.myShang:
                // The shang entry passes no extras and does not need info.
                intent.setClass(this, TakeOrSendShangActivity.class);
                startActivity(intent);
                break;
            case R.id.myAttention://我的关注
                if (info==null){
                    return;
                }
                // Attention and fans open the same list screen. The "from" extra ("attention" or
                // "fans") and its count decide which list is shown.
                intent.setClass(this,GuanzhuListActivity.class);
                intent.putExtra("num", info.getAttentionothersnum());
                intent.putExtra("from","attention");
                startActivity(intent);
                break;
            case R.id.myFans:
                if (info==null){
                    return;
                }
                intent.setClass(this,GuanzhuListActivity.class);
                intent.putExtra("num", info.getAttentionmenum());
                intent.putExtra("from","fans");
                startActivity(intent);
                break;
            case R.id.myArticle://我的文章
                if (info==null){
                    return;
                }
                String articleNum=info.getArticlenum();
                // An empty, null or "0" article count opens the submission screen titled "我的文章".
                // Any other count opens the article list with that count; for example, "0" leads
                // to submission and "4" to the list.
                if(StringUtils.isEmptyOrNull(articleNum)||"0".equals(articleNum)){//为空或0  进入投稿界面
                    intent.setClass(this,SubmissionActivity.class);
                    intent.putExtra("title", "我的文章");
                }else{
                    intent.setClass(this,MyArticleActivity.class);
                    intent.putExtra("num", info.getArticlenum());
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Events are delivered on the main thread, so initDate and its view updates run there. An
     * event with refresh false is ignored. A refresh reuses the same personId and does not show
     * the loading page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshEvent2 curGroupSelected) {
        if (curGroupSelected.isRefresh()) {
            initDate();
        }
    }

    @Override
    public void onDestroy() {
        // The cursor and database are closed on every destroy, whether or not a reply came. The
        // isClosed and isOpen checks stop a second close from being attempted.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (database.isOpen()) {
            database.close();
        }
        // Unregistering after super.onDestroy still happens on every destroy, so later refresh
        // events do not reach this screen.
        super.onDestroy();
        // Unregistering happens on every destroy, so no further refresh events reach a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the text directly with no checks; a null textView throws a NullPointerException.
     */
    public void setText(TextView textView, String str) {
        textView.setText(str);
    }

}
