/*
 * Stores small app settings and JSON list caches in one private SharedPreferences file, all
 * through static methods that take a Context. Scalar getters return a fixed default when their key
 * is absent, and their setters write synchronously with commit. The list caches share one Gson
 * instance. Each setter serializes the whole list into one string entry and hands the editor to
 * submit. Each getter parses that string back and turns a missing, null or unreadable entry into
 * an empty list. addVoicesData combines getVoicesData and setVoicesData to append recordings to
 * the stored list.
 */
package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.bean.News_list_detail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Final with only static members, so it is used without instances; every method fetches the
 * preferences again from the Context it is given.
 */
public final class SettingsHelper {
    /**
     * Name of the single preferences file behind every key in this class; renaming it makes all
     * stored values look absent, so every getter falls back to its default.
     */
    private static final String MYLAUNCHER_PREFERENCES = "preferences";
    /**
     * Each *_DATA key holds one JSON array string written by the matching setter; banner keys are
     * separate from their list keys, so the two caches are replaced independently.
     */
    private static final String NEW_INNER_FRAGMENT_DATA = "new_inner_fragment_data"; // 新闻界面数据缓存
    private static final String NEW_INNER_FRAGMENT_DATA_BANNER = "new_inner_fragment_data_banner"; // 新闻界面数据缓存

    private static final String REPORT_INNER_FRAGMENT_DATA = "report_inner_fragment_data"; //晨讯界面数据缓存

    private static final String STUDY_INNER_FRAGMENT_DATA = "study_inner_fragment_data"; // 徳育界面数据缓存

    private static final String FLOWER_INNER_FRAGMENT_DATA = "flower_inner_fragment_data"; // 亲子花田界面数据缓存
    private static final String FLOWER_INNER_FRAGMENT_DATA_BANNER = "flower_inner_fragment_data_banner"; // 亲子花田界面数据缓存

    private static SharedPreferences prefs;

    /**
     * One worker thread, so commits queued by submit run one at a time in the order they were
     * queued.
     */
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * Shared by every cache getter and setter below.
     */
    private static Gson gson = new Gson();

    /**
     * Returns 0 when SearchSize has never been stored.
     */
    public static int getSearchSize(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getInt("SearchSize", 0);
    }


    public static void setSearchSize(Context context, int SearchSize) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SearchSize", SearchSize);
        // commit writes on the calling thread and blocks until the write finishes, unlike the
        // cache setters, which go through submit.
        editor.commit();
    }

    public static boolean getIsResquest(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // False until setIsResquest stores a value.
        return sp.getBoolean("IsResquest", false);
    }

    public static void setIsResquest(Context context, boolean IsResquest) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsResquest", IsResquest);
        editor.commit();
    }

    public static boolean getIsFristOne(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads true until setIsFristOne(false) is called.
        return sp.getBoolean("IsFristOne", true);
    }

    public static void setIsFristOne(Context context, boolean IsResquest) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFristOne", IsResquest);
        editor.commit();
    }


    public static boolean getFreshEventList(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getBoolean("FreshEventList", false);
    }

    public static void setFreshEventList(Context context, boolean IsResquest) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FreshEventList", IsResquest);
        editor.commit();
    }

    public static String getTvIsVip(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // Null when nothing was stored; passing null to setTvIsVip removes the key, which reads
        // back as null again.
        String TvIsVip = sp.getString("TvIsVip", null);
        return TvIsVip;
    }


    public static void setTvIsVip(Context context, String TvIsVip) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("TvIsVip", TvIsVip);
        editor.commit();
    }

    public static boolean getQuit(Context context){
        SharedPreferences sp =  context.getSharedPreferences(MYLAUNCHER_PREFERENCES,
                Context.MODE_PRIVATE);
        // Reads the FreshEventList entry, the same one getFreshEventList reads, so the two getters
        // always return the same stored value.
        return sp.getBoolean("FreshEventList", false);
    }

    public static void setQuit(Context context, boolean IsResquest) {
        SharedPreferences sp = context.getSharedPreferences(
                MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes that shared FreshEventList entry, overwriting whatever setFreshEventList stored,
        // and the reverse.
        editor.putBoolean("FreshEventList", IsResquest);
        editor.commit();
    }

    /**
     * Persists an editor without blocking the caller, used by every cache setter.
     */
    private static void submit(final SharedPreferences.Editor editor) {
        // Up to Gingerbread the commit runs on a background thread instead of apply
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            // The captured editor is committed later on the pool thread, so the caller returns
            // before the disk write.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    editor.commit();
                }
            });
        }
    }

    /**
     * 获取新闻界面数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.DetailList> getNewInnerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.DetailList> result = null;
        // A missing key gives null here.
        String str = sp.getString(NEW_INNER_FRAGMENT_DATA, null);
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DetailList objects. A null str makes fromJson return null, and malformed JSON throws
            // into the catch.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.DetailList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers a missing key, a stored "null" and a parse failure, so callers always get a
        // non-null, modifiable list.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置新闻界面数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setNewInnerData(Context context, List<News_list_detail.DetailList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The whole list is replaced, not merged; a null list serializes to the text "null", which
        // the getter later reads back as an empty list.
        editor.putString(NEW_INNER_FRAGMENT_DATA, gson.toJson(object));
        // Goes through submit, so this returns before the write reaches disk.
        submit(editor);
    }

    /**
     * 获取新闻界面Banner数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.BannerList> getNewInnerBannerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.BannerList> result = null;
        String str = sp.getString(NEW_INNER_FRAGMENT_DATA_BANNER, null);
        try {
            // Same parse-and-fallback as getNewInnerData, with BannerList elements under the
            // separate banner key.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.BannerList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置新闻界面Banner数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setNewInnerBannerData(Context context, List<News_list_detail.BannerList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NEW_INNER_FRAGMENT_DATA_BANNER, gson.toJson(object));
        submit(editor);
    }

    /**
     * 获取晨讯界面数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.DetailList> getReportInnerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.DetailList> result = null;
        String str = sp.getString(REPORT_INNER_FRAGMENT_DATA, null);
        try {
            // Same element type as the news list but a different key, so the news and report
            // caches never overwrite each other.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.DetailList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置晨讯界面数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setReportInnerData(Context context, List<News_list_detail.DetailList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(REPORT_INNER_FRAGMENT_DATA, gson.toJson(object));
        submit(editor);
    }

    /**
     * 获取学堂界面数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.GroupList> getStudyInnerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.GroupList> result = null;
        String str = sp.getString(STUDY_INNER_FRAGMENT_DATA, null);
        try {
            // Elements are GroupList; if the stored text is not a JSON array, Gson throws and the
            // result falls back to an empty list.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.GroupList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置学堂界面数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setStudyInnerData(Context context, List<News_list_detail.GroupList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STUDY_INNER_FRAGMENT_DATA, gson.toJson(object));
        submit(editor);
    }


    /**
     * 获取亲子花田界面数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.DetailList> getFlowerInnerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.DetailList> result = null;
        String str = sp.getString(FLOWER_INNER_FRAGMENT_DATA, null);
        try {
            // Same pattern as the news cache, under its own flower key.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.DetailList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置亲子花田界面数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setFlowerInnerData(Context context, List<News_list_detail.DetailList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FLOWER_INNER_FRAGMENT_DATA, gson.toJson(object));
        submit(editor);
    }

    /**
     * 获取亲子花田界面Banner数据缓存
     * @param context 上下文
     * */
    public static List<News_list_detail.BannerList> getFlowerInnerBannerData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<News_list_detail.BannerList> result = null;
        String str = sp.getString(FLOWER_INNER_FRAGMENT_DATA_BANNER, null);
        try {
            // Banner list for the flower screen, kept apart from FLOWER_INNER_FRAGMENT_DATA.
            result = gson.fromJson(str, new TypeToken<List<News_list_detail.BannerList>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置亲子花田界面Banner数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setFlowerInnerBannerData(Context context, List<News_list_detail.BannerList> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FLOWER_INNER_FRAGMENT_DATA_BANNER, gson.toJson(object));
        submit(editor);
    }


    /**
     * Key of the recordings list read by getVoicesData, written by setVoicesData and extended by
     * addVoicesData.
     */
    private static final String VOICES_DATA = "VoicesData";//录音数据

    /**
     * 获取录音数据缓存
     * @param context 上下文
     * */
    public static List<Follow_Record_Params.Audiolist> getVoicesData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        List<Follow_Record_Params.Audiolist> result = null;
        String str = sp.getString(VOICES_DATA, null);
        try {
            // Missing or unreadable data ends up as an empty list below, so addVoicesData always
            // has a list to append to.
            result = gson.fromJson(str, new TypeToken<List<Follow_Record_Params.Audiolist>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
    /**
     * 设置录音数据缓存
     * @param context 上下文
     * @param object 对象
     * */
    public static void setVoicesData(Context context, List<Follow_Record_Params.Audiolist> object) {
        SharedPreferences sp = context.getSharedPreferences(MYLAUNCHER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(VOICES_DATA, gson.toJson(object));
        submit(editor);
    }

    /**
     * Appends in order: stored entries first, then the new ones. For example, 2 stored plus 3 new
     * saves a 5-item list. Duplicates are kept, and a null object throws at object.size() before
     * anything is written.
     */
    public static void addVoicesData(List<Follow_Record_Params.Audiolist> object,Context context){
        List<Follow_Record_Params.Audiolist> oldRecodeList=SettingsHelper.getVoicesData(context);
        // A new list, so the combined result replaces the stored entry in one write.
        List<Follow_Record_Params.Audiolist>  newlist=new ArrayList<>();
        for (int j = 0; j < oldRecodeList.size(); j++) {
            newlist.add(oldRecodeList.get(j));
        }
        for (int i = 0; i <object.size() ; i++) {
            newlist.add(object.get(i));
        }
        // setVoicesData goes through submit; on API 10 and above, apply updates memory at once, so
        // a getVoicesData call right after already sees the combined list.
        SettingsHelper.setVoicesData(context,newlist);
    }



}
