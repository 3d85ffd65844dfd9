/*
 * Process-wide application object. onCreate opens the local SQLite database, configures the image
 * loader, stores itself for getApp, starts push, feedback and crash reporting, and posts a message
 * that registers the device id as the push alias. It then creates the image folder and registers
 * the share keys. The class also holds static state that any screen can read: region, company, ad
 * list, last activity and user name. It keeps a list of activities that exit() finishes. The alias
 * handler and callback form a loop: a failed registration with code 6002 is posted again after a
 * delay.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.CommonListRequest;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.DeviceUtil;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.AppCacheStore;

public class AppApplication extends Application {

    private static AppApplication mAppApplication;//application实例
    //list集合用来保存activity实例，方便退出应用关闭所有activity。
    private List<Activity> mList = new LinkedList<Activity>();
    private static final String TAG = "ssbd AppApplication";
    private static String mLastActivity;
    private static String userName;

    // 设置极光推送别名的消息
    private static final int MSG_SET_ALIAS = 1001;

    //Cursor 用来从数据库中读出历史记录
    private Cursor cursorloc;
    //从指定的cursor读取数据
    private CommonListRequest.CommonListRequestParams crp;

    //本地数据库
    private MySQLiteUtils.MyDataHelper dh;
    private SQLiteDatabase db;

    /*************************************************
     *	设置广告展示信息
     */
    public static List<Advlist> mAdvlist;
    /**
     * WAIWANG, NEIWANG and BENDI are the mode values changeNetMode accepts.
     */
    public static final int WAIWANG = 0;
    public static final int NEIWANG = 1;
    public static final int BENDI = 2;
    /**
     * Static, so the instance getter and setter below share one value with every direct static
     * reader.
     */
    public static int currentIndex = 0;//当前定位index
    public static int compIndex = 0;//当前定位index
    private static String BANNERURL = "http://203.0.113.71";

    public static List<String> hotList;
    public int itemSelected = 0;//当前的广告选定位置
    public static String msgmark;//详细信息返回第几个页面的
    /*****************************************************/
    public int getCompIndex() {
        return compIndex;
    }

    public void setCompIndex(int compIndex) {
        this.compIndex = compIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public static String province;//省
    public static String city;//市
    public static String compcode;//地区码
    public static String compType;
    public static String compName;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompcode() {
        return compcode;
    }

    public void setCompcode(String compcode) {
        this.compcode = compcode;
    }

    /**
     * 判断如果当前处于测试模式则返回测试环境地址
     * @return 服务器地址
     */
    public static String getBannerURL() {
        return Constant.getBANNERURL();
    }
    /**
     * 网络切改地址
     * @param mode 0 外网 1 内网 2本地
     */
    public static String changeNetMode(int mode) {
        // Each known mode sets the static address, saves it under key "bannerUrl" through
        // AppCacheStore, and returns a message ending with that address. Any other value, for
        // example 5, changes nothing and returns the failure text.
        String s;
        switch (mode) {
            case WAIWANG:
                BANNERURL = "http://203.0.113.71";
                AppCacheStore.saveShareData("bannerUrl", BANNERURL);
                s = "当前网络模式已改为外网"+BANNERURL;
                break;
            case NEIWANG:
                BANNERURL = "http://192.168.30.223";
                AppCacheStore.saveShareData("bannerUrl", BANNERURL);
                s = "当前网络模式已改为内网"+BANNERURL;
                break;
            case BENDI:
                BANNERURL = "http://192.168.30.115";
                AppCacheStore.saveShareData("bannerUrl", BANNERURL);
                s = "当前网络模式已改为本地"+BANNERURL;
                break;
            default:
                s = "设置失败";
                break;
        }
        return s;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化数据库
        dh = new MySQLiteUtils.MyDataHelper(this);
        // Opens the database once per process, creating or upgrading it through the helper as
        // needed, and keeps it in db.
        db = dh.getWritableDatabase();

        initImageLoader(getApplicationContext());
        // getApp returns null until onCreate reaches this assignment.
        mAppApplication = this;
        /*******************以下用于极光推送*******************************/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        FeedbackAPI.initAnnoy(this, Constant.ALIBCKEY);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        // The alias goes through the handler, so the retry path in mAliasCallback can post the
        // same message again later.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, DeviceUtil.getDeviceId(getApplicationContext())));

        // 创建图片保存目录
        File file = new File(Constant.IMAGEPATH);
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        if(!file.exists()){
            file.mkdirs();
        }

        PlatformConfig.setWeixin(Constant.SHARE_WEIXIN_KEY, Constant.SHARE_WEIXIN_PWD);

        PlatformConfig.setQQZone(Constant.SHARE_QQ_KEY,Constant.SHARE_QQ_PWD);
    }
    public static void setUserName(String userid){
        userName = userid;
    }
    public static String getUserName(){
        return  userName;
    }
    //处理本地保存的历史搜索
    public void getLocalList(){

        // Reads cursorloc from its current position to the end and keeps only rows whose prodname
        // is not the literal text "null". Afterwards it closes db, so any later use of db in this
        // process needs the database opened again.
        List<CommonListRequest.CommonListRequestParams> templist = new ArrayList<CommonListRequest.CommonListRequestParams>();

        while (cursorloc.moveToNext()) {


            String prodkey= cursorloc.getString(cursorloc.getColumnIndex("prodkey"));
            String prodname= cursorloc.getString(cursorloc.getColumnIndex("prodname"));
            String prodtype= cursorloc.getString(cursorloc.getColumnIndex("prodtype"));

            // Each row overwrites crp, so after the loop the field holds the last row read.
            crp= new CommonListRequest.CommonListRequestParams(prodkey,prodtype, prodname);
            if(!prodname.equals("null"))
            {
                templist.add(crp);

            }
        }
        for(int i = templist.size()-1 ; i> -1 ; i--)
        {

        }
        db.close();
    }
    public static AppApplication getApp(){
        return mAppApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();


    }

    public static void setLastActivity(String activityname){
        mLastActivity = activityname;
    }
    public static String getLastActivity(){
        // Never returns null: null or empty gives "".
        return TextUtils.isEmpty(mLastActivity) ? "" : mLastActivity;
    }
    //初始化UniversalImageLoader开源框架里的全局设置
    public static void initImageLoader(Context context) {
        // The cache folder is "topnews/Cache" inside the app's own cache directory, and it feeds
        // the disc cache below.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,"topnews/Cache");//获取到缓存的目录地址

        Log.d("cacheDir", cacheDir.getPath());
        //创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
                .writeDebugLogs() // Remove for release app
                .build();//开始构建

        // Must run before any image display call, because the loader singleton rejects use before
        // init.
        ImageLoader.getInstance().init(config);
    }
    public void addActivity(Activity activity){
        // Drops null or finishing entries before adding; adding the same activity twice is not
        // prevented.
        for (Iterator<Activity> it = mList.iterator(); it.hasNext(); ) {
            Activity a = it.next();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        mList.add(activity);
    }

    //关闭集合里的activity实例，从而退出应用
    public void exit(){
        // Finishes every non-null entry but leaves the list intact; stale entries go on the next
        // addActivity.
        try{
            for(Activity activity : mList){
                if(activity != null ){
                    activity.finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }
    /*************以下是极光推送工具********************/
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success";
                    Log.e("ssbd....", logs);
                    break;

                // Code 6002 is retried through the handler after 60 * 1000 ms, which is 60
                // seconds, but only while a network is connected. Otherwise it logs and stops.
                case 6002:
                    if (DeviceUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    } else {
                        Log.e(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Created at field initialisation, so it binds to the looper of the thread that constructs the
     * application.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Constant.DEBUG) {
                Log.e(TAG, "Set alias in handler.");
            }
            // msg.obj must be the alias String. The result goes to mAliasCallback, which may post
            // this message again.
            JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
        }
    };

}
