/*
 * Wraps the app's HTTP traffic around one shared OkHttpClient. Each sender builds a form with
 * version and platform fields and an encrypted option payload, and most also add a timestamp, a
 * nonce and a sign() signature. It then enqueues the call, decrypts the reply and hands it to a
 * ResponseCallback through a main-looper Handler. request() chooses a sender from the op code's
 * family prefix, or from a slash or dot in it, and many alias methods forward to request,
 * postToPath, postSnut, downloadBitmap or logEvent. Helper methods build JSON payloads for fixed
 * op codes and act on the replies by writing to MMKV or AppCacheStore, posting EventBus events or
 * logging into the IM layer, and other methods download files, bitmaps and videos.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.PSNS01Info;
import com.dalronia.carrytreasure.bean.TBaseModel;
import com.dalronia.carrytreasure.bean.version7.QualifyAuth;
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo;
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tuicore.TUILogin;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    /**
     * Every request in this class goes through this one client, so changing its timeouts changes
     * all endpoints at once. The connect, write and read timeouts are each 10 seconds. Requests
     * are tagged with the calling Context, or with the request code in getWithTag, which makes the
     * tag the handle for finding a caller's calls.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Fire-and-forget: sends the cached user id and the given code as JSON under op code
     * "livenew-95" through postSignedAction, and ignores both callback outcomes. Nothing is sent
     * when no user id is cached.
     */
    public static void submitLiveCode(final Context context, String code){
        if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
        final JSONObject actionGroup = new JSONObject();
        try {
            actionGroup.put("userid", AppCacheStore.getUserId());
            // A JSONException here is only printed, so the request still goes out with whatever
            // fields were put before the failure.
            actionGroup.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
            postSignedAction("livenew-95", context, actionGroup.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailure(String e) {
                }
            });
        }
    }

    /**
     * Sends a GET whose path is the trimmed sendUrl, encrypted with CipherUtil and CIPHER_KEY and
     * appended to ApiConfig.getBaseUrl(). The reply body is decrypted with the same key and, when
     * non-empty, passed to callback.onSuccess on the main thread.
     */
    public static void requestUrlByType(final Context context, final String type, String sendUrl, final ResponseCallback callback) {
        try {
            // A null sendUrl throws here inside the try, so the outer catch prints it and the
            // callback is never invoked.
            final String sendUrlString = sendUrl.trim();

            String secJson = CipherUtil.encrypt(sendUrlString, AesKeyConfig.CIPHER_KEY);
            String httpUrl = "";
            // Type "1" inserts the "ibd/android/" segment before the ciphertext, and types "2" to
            // "7" append the ciphertext directly to the base URL. Any other type leaves httpUrl
            // empty, so Request.Builder.url throws inside the try and no callback fires.
            if ("1".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "ibd/android/" + secJson;
            } else if ("2".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            } else if ("3".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            } else if ("4".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            } else if ("5".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            } else if ("6".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            } else if ("7".equals(type)) {
                httpUrl = ApiConfig.getBaseUrl() + "" + secJson;
            }
            // Only the type is logged on the request side; the plaintext input is not written to
            // the log.
            Logger.debug("==" + type + "==request======", type);
            Request request = new Request.Builder().url(httpUrl)
                    .tag(context)
                    .build();
            // OkHttp runs these callbacks on its own worker threads, which is why each path below
            // posts to a main-looper Handler before touching the caller's callback.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // A null context silently drops the failure. An Activity that is finishing or
                    // destroyed also drops it, so the callback never runs against a dead screen. A
                    // non-Activity context such as the application still receives the failure with
                    // the IOException message.
                    if (context == null) {
                    } else {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });
                    }

                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (context == null) {
                    } else {
                        // Non-2xx responses fall through with no callback at all, neither success
                        // nor failure, so a caller waiting on this request gets no signal.
                        if (response.isSuccessful()) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {

                                // body.string() reads the whole body and can be consumed only
                                // once. It runs with the decryption on the OkHttp thread, before
                                // the main-thread post, so the Runnable only carries the final
                                // string.
                                final String getStr = CipherUtil.decrypt(body.string(), AesKeyConfig.CIPHER_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("==" + type + "==result======", getStr);
                                        // An empty or null decrypted result skips onSuccess
                                        // entirely, so an empty reply or an output that does not
                                        // decrypt ends in no callback.
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }

                                    }
                                });

                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a form to ApiConfig.SERVER_URL + "snut/android" whose option field holds the trimmed
     * option, encrypted with CipherUtil. Unlike the postSigned* senders, this one adds no
     * signature, timestamp or nonce and does no network-availability check. The type argument does
     * not enter the request.
     */
    public static void postSnut(final Context context, final String type, final String option, final ResponseCallback callback) {
        try {
            //创建FormBody.Builder
            final FormBody.Builder formBuilder = new FormBody.Builder();
            // A null option throws on trim() inside the try; the exception is printed and the
            // callback never fires.
            String secJson = CipherUtil.encrypt(option.trim(), AesKeyConfig.CIPHER_KEY);

            formBuilder.add("version", AppUtils.getVersionName(context));
            formBuilder.add("platform", "android");
            formBuilder.add("option", secJson);
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder().url(ApiConfig.SERVER_URL + "snut/android")
                    .post(formBody)
                    .tag(context)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Offline or timeout failures arrive here with OkHttp's exception message,
                    // because this sender has no up-front connectivity check. A null context or a
                    // dead Activity suppresses the failure.
                    if (context == null) {
                    } else {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });
                    }

                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (context == null) {
                    } else {
                        if (response.isSuccessful()) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {

                                // Decryption happens off the main thread, and only a non-empty
                                // result reaches onSuccess, in the same way as requestUrlByType.
                                final String getStr = CipherUtil.decrypt(body.string(), AesKeyConfig.CIPHER_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }

                                    }
                                });

                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signed sender for ApiConfig.getApiUrl(), which request() uses for the "reads" family. It
     * encrypts the option with AesUtil and AES_KEY and decrypts the reply with the same key. Its
     * form carries optioncode, version, platform, signature, timestamp, nonce and option.
     */
    public static void postSignedOption(String type, final Context context, String CodeNum, final ResponseCallback callback) {
        try {
            // The connectivity check runs first. When it fails, no request is built, and a fixed
            // message is posted to callback.onFailure on the main thread.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debug("==" + type + "==request======", CodeNum);
                String encodeJson = AesUtil.encrypt(CodeNum, AesKeyConfig.AES_KEY);
                // The timestamp is the current time in milliseconds as a decimal string. The same
                // timestamp and nonce strings are passed to sign() and sent as form fields, so the
                // server gets exactly the values that were hashed.
                String timeStamp = (System.currentTimeMillis() + "");
                String nonce = "";
                String signature = sign(timeStamp, nonce);
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("optioncode", type);
                formBuilder.add("version", AppUtils.getVersionName(context));
                formBuilder.add("platform", "android");
                formBuilder.add("signature", signature);
                formBuilder.add("timestamp", timeStamp);
                formBuilder.add("nonce", nonce);
                formBuilder.add("option", encodeJson);
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.getApiUrl())
                        .post(formBody)
                        .tag(context)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // There is no separate null-context guard here: null instanceof Activity
                        // is false, so with a null context the failure is still posted to the
                        // callback.
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // A non-2xx response produces no callback, and a missing body also returns
                        // silently.
                        if (response.isSuccessful()) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {
                                // The body is AES-decrypted on the OkHttp thread. The main-thread
                                // Runnable calls onSuccess only for a non-empty result, and it
                                // logs the result either way.
                                final String getStr = AesUtil.decrypt(body.string(), AesKeyConfig.AES_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                        Logger.debug("==" + type + "==result======", getStr);
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                // This is the offline branch. The fixed message goes through the Handler, so even
                // this early failure reaches the callback asynchronously rather than inside the
                // call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to ApiConfig.getLiveBaseUrl() plus the given path, with version, platform and option
     * fields and no signature. request() sends here any code containing "/" or ".", and
     * requestByUrl and postUrl call it directly.
     */
    public static void postToPath(final String url, final Context context, String option, final ResponseCallback callback) {
        try {
            final String httpUrl = ApiConfig.getLiveBaseUrl() + url;
            Logger.debug("==" + url + "==url======", httpUrl);
            Logger.debug("==" + url + "==request======", option);
            String secJson = option;
            // The option is sent as plain text only when the path equals NO_ENCRYPT_CODE_A or
            // NO_ENCRYPT_CODE_B, and it is AES-encrypted for every other path. For example, a path
            // equal to NO_ENCRYPT_CODE_A posts the caller's JSON unchanged.
            if(!ApiConfig.NO_ENCRYPT_CODE_A.equals(url) && !ApiConfig.NO_ENCRYPT_CODE_B.equals(url)) {
                secJson = AesUtil.encrypt(option, AesKeyConfig.AES_KEY);
            }
            //创建FormBody.Builder
            final FormBody.Builder formBuilder = new FormBody.Builder();

            formBuilder.add("version", AppUtils.getVersionName(context));
            formBuilder.add("platform", "android");
            formBuilder.add("option", secJson);
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder().url(httpUrl)
                    .post(formBody)
                    .tag(context)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Only a null context suppresses callbacks in this sender. There is no
                    // Activity-lifecycle check, so a finishing screen still receives the result.
                    if (context == null) {
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());

                            }
                        });


                    }

                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (context == null) {
                    } else {
                        if (response.isSuccessful()) {

                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {

                                // The reply is AES-decrypted regardless of whether the request
                                // option was encrypted, so unencrypted paths still expect an
                                // encrypted response.
                                final String getStr = AesUtil.decrypt(body.string(), AesKeyConfig.AES_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                        Logger.debug("==" + url + "==result======", getStr);


                                    }
                                });

                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the shared "Common" config in the "Commonality" MMKV store current. It sends the
     * stored updatetime to the server and stores the raw reply only when the server reports newer
     * data. On failure it seeds "Common" from the bundled common.txt asset if nothing is stored
     * yet. An offline device or a missing MMKV instance returns before any request.
     */
    public static void updateCommonData(final Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        final MMKV commonCache = MmkvHelper.getMmkv("Commonality");
        if (commonCache == null) {
            return;
        }
        //提交服务器 项目更新
        JSONObject group = new JSONObject();
        // Both the stored and the server times are parsed with this "yyyy-MM-dd HH:mm:ss" pattern.
        // A value in any other shape throws a ParseException, which the catch below swallows,
        // leaving the cache unchanged.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String updatetime = commonCache.decodeString("updatetime", "");
        try {
            group.put("lastupdatetime", updatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes straight to postSignedData with an empty op code rather than through request().
        postSignedData("", context, group.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object = new JSONObject(result);
                        // getString throws when "status" or "hasnew" is missing. The catch then
                        // swallows it and nothing is cached. hasnew is compared ignoring case, so
                        // "YES" also counts.
                        String status = object.getString("status");
                        String hasnew = object.getString("hasnew");
                        if ("0".equals(status) && "yes".equalsIgnoreCase(hasnew)) {//有更新
                            // First run, with no stored time: the reply is stored unconditionally.
                            // "Common" is written before "updatetime" and "awardtext" are read, so
                            // if either key is missing the new Common stays stored while the
                            // timestamp is not updated.
                            if (TextUtils.isEmpty(updatetime)) {
                                commonCache.encode("Common", result);
                                String tempUp = object.getString("updatetime");
                                commonCache.encode("updatetime", tempUp);
                                commonCache.encode("awardtext", object.getString("awardtext"));
                            } else {
                                // With a stored time, a reply without "updatetime" is ignored
                                // entirely, so there is no basis for comparison and the old cache
                                // is kept.
                                if (!object.has("updatetime")) {
                                    return;
                                }
                                String tempUp = object.getString("updatetime");
                                Date serverDate = df.parse(tempUp);
                                long time1 = serverDate.getTime();
                                Date lastDate = df.parse(updatetime);
                                long time2 = lastDate.getTime();
                                // The cache is replaced only when the server time is strictly
                                // later. For example, a stored time of 10:00:00 and a server time
                                // of 10:00:01 give time2 < time1 and replace the cache, while
                                // equal times keep the old values.
                                if (time2 < time1) {
                                    commonCache.encode("Common", result);
                                    commonCache.encode("updatetime", tempUp);
                                    commonCache.encode("awardtext", object.getString("awardtext"));
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String e) {
                try {
                    // The asset fallback is used only when no "Common" has ever been stored, so a
                    // failed refresh never overwrites a previously fetched config.
                    String oldCommon = commonCache.decodeString("Common", "");
                    if (StringUtils.isEmptyOrNull(oldCommon)) {
                        InputStream is = null;
                        is = context.getResources().getAssets().open("common.txt");
                        // The whole asset is read into a buffer sized by available() in a single
                        // read, then decoded as UTF-8 and stored as "Common".
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String Str = new String(buffer, Charset.forName("utf-8"));
                        commonCache.encode("Common", Str);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Signed sender for ApiConfig.getNotifyUrl(), which request() uses for the qa, qar, tool,
     * usergrow and user families. It encrypts with AesUtil and AES_KEY in the same way as
     * postSignedOption, with the form fields added in a different order.
     */
    public static void postSignedCommand(String CodeStr, final Context context, String CodeNum, final ResponseCallback callback) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debug("==" + CodeStr + "==request======", CodeNum);
                String encodeJson = AesUtil.encrypt(CodeNum, AesKeyConfig.AES_KEY);
                String timeStamp = (System.currentTimeMillis() + "");
                String nonce = "";
                String signature = sign(timeStamp, nonce);
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("version", AppUtils.getVersionName(context));
                formBuilder.add("platform", "android");
                formBuilder.add("optioncode", CodeStr);
                formBuilder.add("signature", signature);
                formBuilder.add("timestamp", timeStamp);
                formBuilder.add("nonce", nonce);
                formBuilder.add("option", encodeJson);
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.getNotifyUrl())
                        .post(formBody)
                        .tag(context)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // As in postSignedOption, a null context passes the instanceof check and
                        // the failure is still delivered.
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());

                            }
                        });

                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // A non-2xx status ends without any callback, and so does a null body.
                        if (response.isSuccessful()) {

                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }

                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {
                                final String getStr = AesUtil.decrypt(body.string(), AesKeyConfig.AES_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                        Logger.debug("==" + CodeStr + "==result======", getStr);
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts an analytics event through MobclickAgent, using id as the event label when it is
     * non-empty. It then sends channel, user id, channel id and description through postSignedData
     * with an empty op code, ignoring the reply. The 2-argument overload at the bottom and
     * logSimpleEvent pass empty id and description, which gives a count-only event.
     */
    public static void logEvent(Context context, String channel, String id, String description) {
        if (StringUtils.isEmptyOrNull(id)) {
            MobclickAgent.onEvent(context, channel);
        } else {
            MobclickAgent.onEvent(context, channel, id);
        }
        JSONObject group = new JSONObject();
        try {
            // A JSONException is only printed, so the server report still goes out with the fields
            // put before the failure.
            group.put("channel", channel);
            group.put("userid", AppCacheStore.getUserId());
            group.put("channelid", id);
            group.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedData("", context, group.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(@NotNull String result) {
            }

            @Override
            public void onFailure(@NotNull String e) {
            }
        });
    }

    /**
     * Plain GET to the full URL given, with no encryption and no form fields. The raw body string
     * is returned through RequestListener together with requestCode, so one listener can tell
     * several concurrent requests apart. The request is tagged with requestCode rather than the
     * context.
     */
    public static void getWithTag(final String url, final int requestCode, final Context context, final RequestListener requestListener) {
        Request request = new Request.Builder().url(url).tag(requestCode).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A null context suppresses both outcomes; otherwise the failure message is posted
                // to requestFaile on the main thread.
                if (context == null) {
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestListener.requestFaile(requestCode, e.getMessage());

                        }
                    });
                }

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (context == null) {
                } else {
                    // A non-2xx status or a null body produces no listener call. The body is
                    // passed through undecrypted, exactly as received.
                    if (response.isSuccessful()) {
                        final ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        } else {
                            final String getStr = body.string();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    requestListener.requestGetData(requestCode, getStr);

                                }
                            });

                        }
                    }
                }

            }
        });
    }

    /**
     * Signed sender for ApiConfig.getRecordUrl(), which request() uses for the course, live,
     * livenew, team, planbook and planBook families. Unlike the AES senders, it encrypts with
     * CipherUtil and CIPHER_KEY and decrypts the reply with the same pair.
     */
    public static void postSignedAction(String codeString, final Context context, String CodeNum, final ResponseCallback callback) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debug("==" + codeString + "==request======", CodeNum);
                String encodeJson = CipherUtil.encrypt(CodeNum, AesKeyConfig.CIPHER_KEY);
                String timeStamp = (System.currentTimeMillis() + "");
                String nonce = "";
                String signature = sign(timeStamp, nonce);
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("version", AppUtils.getVersionName(context));
                formBuilder.add("platform", "android");
                formBuilder.add("optioncode", codeString);
                formBuilder.add("signature", signature);
                formBuilder.add("timestamp", timeStamp);
                formBuilder.add("nonce", nonce);
                formBuilder.add("option", encodeJson);
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.getRecordUrl())
                        .post(formBody)
                        .tag(context)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // Failures whose exception text contains "closed" or "Canceled" are
                        // dropped, so a call cancelled through OkHttp, which reports an
                        // IOException with message "Canceled", never reaches the callback.
                        // e.toString() includes the class name as well as the message, so both are
                        // matched.
                        if (!e.toString().contains("closed") && !e.toString().contains("Canceled")) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e.getMessage());

                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        // Only a 2xx response with a body that decrypts to a non-empty string
                        // reaches onSuccess; every other outcome on this path ends without a
                        // callback.
                        if (response.isSuccessful()) {

                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {
                                final String getStr = CipherUtil.decrypt(body.string(), AesKeyConfig.CIPHER_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("==" + codeString + "==result======", getStr);
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Signed sender for ApiConfig.getRewardUrl(), which request() uses for the "videolive" family.
     * Its encryption, signing, cancellation filtering and callback rules are the same as
     * postSignedAction's; only the endpoint differs.
     */
    public static void postSignedRecord(String codeString, final Context context, String CodeNum, final ResponseCallback callback) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debug("==" + codeString + "==request======", CodeNum);
                String encodeJson = CipherUtil.encrypt(CodeNum, AesKeyConfig.CIPHER_KEY);
                String timeStamp = (System.currentTimeMillis() + "");
                String nonce = "";
                String signature = sign(timeStamp, nonce);
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("version", AppUtils.getVersionName(context));
                formBuilder.add("platform", "android");
                formBuilder.add("optioncode", codeString);
                formBuilder.add("signature", signature);
                formBuilder.add("timestamp", timeStamp);
                formBuilder.add("nonce", nonce);
                formBuilder.add("option", encodeJson);
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.getRewardUrl())
                        .post(formBody)
                        .tag(context)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // Cancelled or closed calls are filtered out here for the same reason as
                        // in postSignedAction.
                        if (!e.toString().contains("closed") && !e.toString().contains("Canceled")) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e.getMessage());

                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        if (response.isSuccessful()) {

                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {
                                final String getStr = CipherUtil.decrypt(body.string(), AesKeyConfig.CIPHER_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("==" + codeString + "==result======", getStr);
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signed sender for ApiConfig.getDataUrl(), and the fallback in request() for any family that
     * matches no other sender. It uses CipherUtil and CIPHER_KEY, and it is the only signed sender
     * that checks for a null callback on the OkHttp paths, so the fire-and-forget helpers in this
     * class can use it.
     */
    public static void postSignedData(String codeString, final Context context, String CodeNum, final ResponseCallback callback) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Logger.debug("==" + codeString + "==request======", CodeNum);
                String encodeJson = CipherUtil.encrypt(CodeNum, AesKeyConfig.CIPHER_KEY);
                //java获取当前时间时间戳精确到毫秒
                String timeStamp = (System.currentTimeMillis() + "");
                String nonce = "";
                String signature = sign(timeStamp, nonce);
                final FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("version", AppUtils.getVersionName(context));
                formBuilder.add("platform", "android");
                formBuilder.add("optioncode", codeString);
                formBuilder.add("signature", signature);
                formBuilder.add("timestamp", timeStamp);
                formBuilder.add("nonce", nonce);
                formBuilder.add("option", encodeJson);
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder().url(ApiConfig.getDataUrl())
                        .post(formBody)
                        .tag(context)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // The failure message is logged before any filtering, so even cancelled
                        // calls leave a log line.
                        Logger.debug("==" + codeString + "==result======", e.getMessage());
                        if (!e.toString().contains("closed") && !e.toString().contains("Canceled")) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            // The null-callback check comes after the cancellation and lifecycle
                            // checks, so a null callback with a live screen just returns instead
                            // of posting a Runnable.
                            if (callback == null) {
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e.getMessage());
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                        // The success flag is logged for every response, including non-2xx ones,
                        // which then end here with no callback.
                        Logger.debug("==" + codeString + "==result======", response.isSuccessful() + "");
                        if (response.isSuccessful()) {
                            if (context instanceof Activity) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                            }
                            // With no callback, the method returns before reading the body, so the
                            // response is never decrypted.
                            if (callback == null) {
                                return;
                            }
                            final ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            } else {
                                // Decryption runs on the OkHttp thread. The main-thread Runnable
                                // logs the result and calls onSuccess only when it is non-empty.
                                final String getStr = CipherUtil.decrypt(body.string(), AesKeyConfig.CIPHER_KEY);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("==" + codeString + "==result======", getStr);
                                        if (!StringUtils.isEmptyOrNull(getStr)) {
                                            callback.onSuccess(getStr);
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                // The offline branch calls callback.onFailure directly, without the null-callback
                // check used on the OkHttp paths.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//辅助函数
    public static void logSimpleEvent(Context context, String channel) {
        // Passes empty id and description, so MobclickAgent records the event without a label and
        // the server report carries empty channel id and description.
        logEvent(context, channel, "", "");
    }

    /**
     * Sends a login report under op code "user-login02" through postSignedCommand, and only when
     * both a cached user id and a non-empty loginMethod exist. Both outcomes are ignored.
     */
    public static void reportUserLogin(Context context, String loginMethod) {
        String userIdString = AppCacheStore.getUserId();
        if (!StringUtils.isEmptyOrNull(userIdString)) {
            if (!StringUtils.isEmptyOrNull(loginMethod)) {
                JSONObject userGroup = new JSONObject();
                try {
                    userGroup.put("userid", userIdString);
                    userGroup.put("", loginMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postSignedCommand("user-login02", context, userGroup.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFailure(String e) {

                    }
                });
            }
        }
    }

    /**
     * Sends the cached user id and a new name through postSnut. When the reply's status is "0", it
     * registers the cached user with ImFacade, using the Context captured here. An empty reply, a
     * non-"0" status, a JSON error or a network failure leaves the IM side unchanged.
     */
    public static void updateUserName(final Context context, String name) {
        JSONObject userGroup = new JSONObject();
        try {
            userGroup.put("userId", AppCacheStore.getUserId());
            userGroup.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSnut(context, "", userGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (StringUtils.isEmptyOrNull(result)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "status" is absent; the catch below then swallows it
                    // and no registration happens.
                    if ("0".equals(jsonObject.getString("status"))) {
                        ImFacade.registerUser(context, AppCacheStore.getUserId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * Fire-and-forget: sends the JsonParser.createBaseJson() payload under op code "vip-09"
     * through postSignedData and ignores the reply.
     */
    public static void postVipStatus(Context context) {
        JSONObject itemSubGroup = JsonParser.createBaseJson();
        postSignedData("vip-09", context, itemSubGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    /**
     * Asks the server under op code "train-07" and reports through QualifyCallback.onResult. An
     * empty reply or a network failure gives true with three empty strings. A reply whose
     * isSuccess() holds gives false with empty strings. Status "2" gives true with the real name,
     * id card and company. Any other status shows the reply's message as a toast and leaves the
     * callback uncalled.
     */
    public static void checkQualifyAuth(final Context context, final QualifyCallback callback) {
        JSONObject itemSubGroup = JsonParser.createJson();
        postSignedData("train-07", context, itemSubGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (StringUtils.isEmptyOrNull(result)) {
                    callback.onResult(true, "", "", "");
                } else {
                    // The reply is parsed into QualifyAuth without a null check, so the branches
                    // below rely on fromJson returning an object for a non-empty reply.
                    QualifyAuth qualifyAuth = JsonParser.fromJson(result, QualifyAuth.class);
                    if (qualifyAuth.isSuccess()) {
                        callback.onResult(false, "", "", "");
                    } else {
                        if ("2".equals(qualifyAuth.getStatus())) {
                            callback.onResult(true, qualifyAuth.getRealName(), qualifyAuth.getIdCard(), qualifyAuth.getCompany());
                        } else {
                            ToastUtils.showToast(qualifyAuth.getMsg());
                        }
                    }
                }

            }

            @Override
            public void onFailure(String e) {
                // A network failure reports the same result as an empty reply, so callers cannot
                // tell the two apart.
                callback.onResult(true, "", "", "");
            }
        });
    }

    /**
     * Sends a search request under op code "livenew-133" through postSignedAction with the cached
     * user id, the search text, the type, page "0" and platform "android", and ignores the reply.
     * An empty search returns before anything is built.
     */
    public static void searchLive(Context context, String search, String type) {
        if (StringUtils.isEmptyOrNull(search)) {
            return;
        }
        JSONObject userLiveGroup = new JSONObject();
        try {
            userLiveGroup.put("userid", AppCacheStore.getUserId());
            userLiveGroup.put("search", search);
            userLiveGroup.put("type", type);
            userLiveGroup.put("pagenum", "0");
            userLiveGroup.put("platform", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedAction("livenew-133", context, userLiveGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * Turns one byte into two uppercase hex digits, high nibble first. The byte is sign-extended
     * to an int before >>>, and the & 0x0f mask keeps negative bytes correct. For (byte) 0xAF, the
     * high index is 0xA and the low index is 0xF, which gives "AF".
     */
    public static String byteToHex(final byte b) {
        final char[] hexDigit = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        final char[] array = {
                hexDigit[(b >>> 4) & 0x0f],
                hexDigit[b & 0x0f]
        };
        return new String(array);
    }

    /**
     * Concatenates byteToHex for each byte in order, so the output is twice the input length: a
     * 20-byte SHA-1 digest becomes 40 characters, and an empty array gives "".
     */
    public static String bytesToHex(byte[] hashBytes) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (byte b : hashBytes) {
            hexStringBuilder.append(byteToHex(b));
        }
        return hexStringBuilder.toString();
    }

    /**
     * Fire-and-forget: reports the cached user id and a course room id under op code
     * "liveVideo-21" through postSignedData.
     */
    public static void reportCourseRoom(Context context, String id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("userid", AppCacheStore.getUserId());
            payload.put("courseroomid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedData("liveVideo-21", context, payload.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    /**
     * Streams a GET response into directory/fileName and reports the file name to the callback on
     * the main thread. An empty serviceUrl returns without a request or a callback. A non-2xx
     * status gives onFailure with a fixed message, and a write error gives onFailure with the
     * exception message.
     */
    public static void downloadFile(final Context context, final String directory, final String fileName, String serviceUrl, final ResponseCallback callback) {
        if (!StringUtils.isEmptyOrNull(serviceUrl)) {
            Request request = new Request.Builder().url(serviceUrl).get().build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    if (response.isSuccessful()) {
                        final ResponseBody body = response.body();

                        if (body == null) {
                            // A null body calls onSuccess("") directly on the OkHttp worker
                            // thread, not through the main-looper Handler used on the other paths.
                            callback.onSuccess("");
                            return;
                        }

                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        File dir;
                        File file = null;
                        try {
                            // mkdirs creates any missing parent directories. The FileOutputStream
                            // below opens the file in overwrite mode, so an existing file of the
                            // same name is replaced, not appended to.
                            dir = new File(directory);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            file = new File(directory, fileName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            is = body.byteStream();
                            fos = new FileOutputStream(file);
                            // The body is copied in 2048-byte chunks, so a large download never
                            // has to fit in memory at once.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            // Success is posted only after the whole stream has been written and
                            // flushed, so the callback sees a complete file.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(fileName);
                                }
                            });
                        } catch (Exception e) {
                            // On any exception during the copy, the partial file is deleted before
                            // the failure is reported, so a failed download does not leave a
                            // truncated file under that name.
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e.getMessage());
                                }
                            });
                        } finally {
                            // Both streams are closed here whatever the outcome; errors while
                            // closing are only printed and do not change the callback already
                            // posted.
                            try {
                                if (is != null) is.close();
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("语音下载失败");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Adds rewardType to the base JSON and sends it under op code "liveVideo-15" through
     * postSignedData, passing the caller's callback straight through so the caller gets the
     * decrypted reply.
     */
    public static void postRewardType(final Context context, String type, final ResponseCallback callback) {
        JSONObject group = JsonParser.createBaseJson();
        try {
            group.put("rewardType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedData("liveVideo-15", context, group.toString(), callback);
    }

    /**
     * Sends the cached user id, type, liveuid and order id under op code "course-08" through
     * postSignedAction, then replaces the list stored by AppCacheStore.saveZhuanquLists with the
     * reply's listen list. The stored list therefore always reflects the latest reply.
     */
    public static void syncListenPurchase(final Context context, String type, String liveuid, String orderId) {

        String userId = AppCacheStore.getUserId();
        JSONObject itemSubGroup = new JSONObject();
        try {
            itemSubGroup.put("userid", userId);
            itemSubGroup.put("type", type);
            itemSubGroup.put("liveuid", liveuid);
            itemSubGroup.put(IntentKeys.ORDER_ID_KEY, orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedAction("course-08", context, itemSubGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (StringUtils.isEmptyOrNull(result)) {
                    return;
                }
                LIVENEW56 liveNew56Info = JsonParser.fromJson(result, LIVENEW56.class);
                List<BuyInfo> buyInfos = liveNew56Info.getListenlist();
                // A null or empty listen list stores "" rather than "[]", the same value a network
                // failure stores. An empty reply returns early and leaves the previous list in
                // place.
                if (buyInfos == null || buyInfos.size() == 0) {
                    AppCacheStore.saveZhuanquLists("");
                } else {
                    AppCacheStore.saveZhuanquLists(JsonParser.toJsonString(buyInfos));
                }
            }

            @Override
            public void onFailure(String e) {
                AppCacheStore.saveZhuanquLists("");
            }
        });
    }

    /**
     * Downloads an image and passes the decoded Bitmap to the callback on the main thread. An
     * empty url returns with no callback. A non-2xx status gives onFailure with a fixed message,
     * and a network failure gives the exception message.
     */
    public static void downloadBitmap(final Context context, String url, final BitmapCallback callback) {
        if (StringUtils.isEmptyOrNull(url)) {
            return;
        }
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    // The whole body is loaded into memory and decoded on the OkHttp thread.
                    // BitmapFactory.decodeByteArray returns null for data it cannot decode, and
                    // that null is passed to onSuccess unchanged.
                    byte[] bytes = body.bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An exception thrown by the caller's onSuccess is caught here and
                            // turned into onFailure with a fixed message, so a callback error does
                            // not escape into the Handler.
                            try {
                                callback.onSuccess(bitmap);
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                                callback.onFailure("网络连接超时,请稍后重试");
                            }
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("图片下载失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads a video into the app's download directory, under a name built from the URL by
     * StringUtils.buildFileName, then hands the file to FileUtil.saveVideoToGallery. It reuses
     * BitmapCallback and reports success as onSuccess(null), because there is no bitmap.
     */
    public static void downloadVideo(final Context context, final String url, final BitmapCallback callback) {
        final String fileName = StringUtils.buildFileName(url, "video");
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();

                    // A null body returns without any callback, unlike the non-2xx path, which
                    // reports a fixed failure message.
                    if (body == null) {
                        return;
                    }

                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    File dir = null;
                    File file = null;
                    try {
                        // getDownloadDirectory is queried twice, once for the directory check and
                        // once for the file, so both must return the same path for the file to
                        // land in the directory just created.
                        dir = new File(ImageStoreKt.getDownloadDirectory(context));
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        file = new File(ImageStoreKt.getDownloadDirectory(context), fileName);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        is = body.byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        // The stream is closed before the gallery save, so the file is complete on
                        // disk when it is handed over. The second close in finally has no effect
                        // on an already closed FileOutputStream.
                        fos.close();
                        FileUtil.saveVideoToGallery(context, file);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(null);
                            }
                        });
                    } catch (Exception e) {
                        // On failure the partial file is deleted and onFailure receives an empty
                        // string rather than the exception message.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure("");
                            }
                        });
                    } finally {
                        try {
                            if (is != null) is.close();
                            if (fos != null) {
                                fos.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("视频下载失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends courseId and levelId on the JsonParser.createJson() base under op code "train-18".
     * When the parsed reply reports success, it posts RefreshEvent2(true, "addscore") on the
     * default EventBus, so any subscribers can refresh. An empty reply, a null parse result or a
     * failure posts nothing.
     */
    public static void reportTrainProgress(final Context context, int courseId, int levelId) {
        JSONObject group = JsonParser.createJson();
        try {
            group.put("courseId", courseId);
            group.put("levelId", levelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedData("train-18", context, group.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (StringUtils.isEmptyOrNull(result)) {
                    return;
                }
                BaseInfo baseInfo = JsonParser.fromJson(result, BaseInfo.class);

                if (baseInfo != null) {
                    if(baseInfo.isSuccess()){
                        // This runs on the main thread, because postSignedData delivers onSuccess
                        // through the main-looper Handler, so the event is posted from the main
                        // thread.
                        EventBus.getDefault().post(new RefreshEvent2(true,"addscore"));
                    }
                }
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    //盐值、时间戳、随机串排序后拼接,取SHA-1十六进制串
    public static String sign(String timeStamp, String nonce) {
        // The three strings are sorted in String natural order, by UTF-16 code units, so the
        // result does not depend on argument order; for example, {"b", "1", ""} sorts to "", "1",
        // "b" and concatenates to "1b". getBytes() uses the platform default charset. The digest
        // becomes 40 uppercase hex characters through bytesToHex. Any exception, such as no SHA-1
        // provider, returns "".
        try {
            String memo = AesKeyConfig.SIGN_SALT;
            String str[] = {memo, timeStamp, nonce};
            Arrays.sort(str);
            String bigStr = str[0] + str[1] + str[2];
            String sha1r = bytesToHex(MessageDigest.getInstance("SHA-1").digest(bigStr.getBytes()));
            return sha1r;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fetches an IM user signature from a fixed customer-service endpoint and, when the reply's
     * data is non-empty, logs into the TUI layer through ImFacade.loginTui with the userId
     * argument and that data. Failures and empty replies are ignored, and the reply is parsed as
     * raw JSON with no decryption.
     */
    public static void fetchUserSig(Context context, String userId) {
        if (StringUtils.isEmptyOrNull(userId)) {
            return;
        }
        V2TIMManager.getInstance().getLoginStatus();
        TUILogin.getLoginUser();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The form sends the cached user id from AppCacheStore, while the login below uses the
        // userId argument, so the signature is fetched for the cached user.
        formBuilder.add("userId", AppCacheStore.getUserId());
        FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().url("https://cs.service.example/customer-service/liveNew/get/UserSig")
                .post(formBody)
                .tag(context)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    } else {
                        final String result = body.string();
                        if (StringUtils.isEmptyOrNull(result)) {
                            return;
                        }
                        // Parsing and the IM login both happen on the main thread. The body was
                        // already read on the OkHttp thread, and an empty body returned before
                        // this post.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TBaseModel tBaseModel = JsonParser.fromJson(result, TBaseModel.class);
                                if (tBaseModel != null && !StringUtils.isEmptyOrNull(tBaseModel.getData())) {
                                    ImFacade.loginTui(context, userId, tBaseModel.getData());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns the text after the last "/". For example, "a/b/c.mp3" gives "c.mp3", a string with
     * no slash comes back whole because lastIndexOf gives -1, and a trailing slash gives "". Only
     * when an exception occurs, such as a null input, does the name become the current time in
     * milliseconds.
     */
    public static String getFileNameFromUrl(String serviceUrl) {
        String fileName = "";
        try {
            fileName = serviceUrl.substring(serviceUrl.lastIndexOf("/") + 1);
        } catch (Exception e) {

            if (TextUtils.isEmpty(fileName)) {
                long ll = System.currentTimeMillis();
                fileName = ll + "";
            }
        }
        return fileName;
    }

    /**
     * Sends the cached user id under op code "circle-13" and copies the reply's head URL, user
     * name and mobile number into the "GetDevice" MMKV store, with the mobile number stored under
     * "usernumber". No cached user id means no request.
     */
    public static void saveDeviceInfo(Context context) {
        String userId = AppCacheStore.getUserId();
        if (StringUtils.isEmptyOrNull(userId)) {
            return;
        }
        JSONObject actionGroup = new JSONObject();
        try {
            actionGroup.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSignedData("circle-13", context, actionGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (StringUtils.isEmptyOrNull(result)) {
                    return;
                }
                // The parse result is used without a null check, so a non-empty reply is expected
                // to map onto PSNS01Info.
                PSNS01Info info = JsonParser.fromJson(result, PSNS01Info.class);
                MMKV cache = MmkvHelper.getMmkv("GetDevice");
                if (cache != null) {
                    cache.encode("headurl", info.getHeadurl());
                    cache.encode("username", info.getUsername());
                    cache.encode("usernumber", info.getMobile());
                }
            }

            @Override
            public void onFailure(String e) {
            }
        });

    }

    /**
     * Signed sender for ApiConfig.getCallUrl(), which request() uses for families starting with an
     * uppercase letter and for plns, prds and prd. It encrypts with AesUtil and AES_KEY. It
     * returns early when offline, after posting a fixed failure message.
     */
    public static void postSignedCall(String codeStr, final Context context, String optionValue, final ResponseCallback callback) {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure("网络连接不可用");
                    }
                });

                return;
            }
            Logger.debug("==" + codeStr + "==request======", optionValue);
            String encodeJson = AesUtil.encrypt(optionValue, AesKeyConfig.AES_KEY);
            String timeStamp = (System.currentTimeMillis() + "");
            String nonce = "";
            String signature = sign(timeStamp, nonce);
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("optioncode", codeStr);
            formBuilder.add("version", AppUtils.getVersionName(context));
            formBuilder.add("platform", "android");
            formBuilder.add("signature", signature);
            formBuilder.add("timestamp", timeStamp);
            formBuilder.add("nonce", nonce);
            formBuilder.add("option", encodeJson);
            FormBody formBody = formBuilder.build();
            Request request = new Request.Builder().url(ApiConfig.getCallUrl())
                    .post(formBody)
                    .tag(context)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Cancelled or closed calls are filtered out in the same way as in
                    // postSignedAction.
                    if (!e.toString().contains("closed") && !e.toString().contains("Canceled")) {
                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });

                    }
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (response.isSuccessful()) {

                        if (context instanceof Activity) {
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                return;
                            }
                        }

                        // Unlike the other senders, a null body here still calls onSuccess with ""
                        // on the main thread, so the caller hears back.
                        final ResponseBody body = response.body();
                        if (body == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess("");
                                    Logger.debug("==" + codeStr + "==result======", "");
                                }
                            });
                        } else {
                            final String result = AesUtil.decrypt(body.string(), AesKeyConfig.AES_KEY);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a non-empty decrypted result reaches onSuccess; the
                                    // result is logged either way.
                                    if (!StringUtils.isEmptyOrNull(result)) {
                                        callback.onSuccess(result);
                                    }
                                    Logger.debug("==" + codeStr + "==result======", result);
                                }
                            });
                        }
                    } else {
                        // A non-2xx status is only logged as "fail", and the callback is not
                        // called.
                        Logger.debug("==" + codeStr + "==result======", "fail");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget: adds the code to the base JSON and sends it under op code "livenew-208"
     * through postSignedAction.
     */
    public static void verifyCode(final Context context, String code) {

        JSONObject userSubGroup = JsonParser.createBaseJson();

        try {
            userSubGroup.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postSignedAction("livenew-208", context, userSubGroup.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    // Names the screens call for the requests above. An op code goes to the module of its family
    // (as the postSigned* calls use them); a value with "/" or "." is an order/pay path (postToPath).
    public static void request(String codeOrPath, Context context, String option, ResponseCallback callback) {
        // A null code becomes "", whose family is "", so it falls through to postSignedData with
        // an empty optioncode.
        String code = codeOrPath == null ? "" : codeOrPath;
        // The family is the text before the first "-". For example, "livenew-95" gives "livenew",
        // which routes to postSignedAction, and "reads-3" gives "reads", which routes to
        // postSignedOption.
        String family = code.split("-")[0];
        // The slash and dot test comes first, so "course-1.2" goes to postToPath, not to
        // postSignedAction. Because && binds tighter than ||, the next test means a family
        // starting with an uppercase letter, or exactly plns, prds or prd.
        if (code.contains("/") || code.contains(".")) postToPath(code, context, option, callback);
        else if (!family.isEmpty() && Character.isUpperCase(family.charAt(0)) || family.equals("plns") || family.equals("prds") || family.equals("prd")) postSignedCall(code, context, option, callback);
        else if (family.equals("reads")) postSignedOption(code, context, option, callback);
        else if (Arrays.asList("qa", "qar", "tool", "usergrow", "user").contains(family)) postSignedCommand(code, context, option, callback);
        else if (Arrays.asList("course", "live", "livenew", "team", "planbook", "planBook").contains(family)) postSignedAction(code, context, option, callback);
        else if (family.equals("videolive")) postSignedRecord(code, context, option, callback);
        else postSignedData(code, context, option, callback);
    }
    /**
     * These aliases all forward unchanged to request(), so the method name has no effect on
     * routing and the code string alone picks the sender.
     */
    public static void post(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void postAction(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void postCommand(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void postRequest(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void sendRequest(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestApi(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestNewApi(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestByType(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestData(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestJson(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestLive(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestMessage(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestSilent(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    public static void requestWx(String code, Context context, String option, ResponseCallback callback) { request(code, context, option, callback); }
    /**
     * These two skip routing and always post to the live base URL through postToPath, even for a
     * plain op code without "/" or ".".
     */
    public static void requestByUrl(String path, Context context, String option, ResponseCallback callback) { postToPath(path, context, option, callback); }
    public static void postUrl(String path, Context context, String option, ResponseCallback callback) { postToPath(path, context, option, callback); }
    /**
     * Forwards to postSnut, where type does not enter the request.
     */
    public static void submitUserName(Context context, String type, String option, ResponseCallback callback) { postSnut(context, type, option, callback); }
    public static void loadBitmap(Context context, String url, BitmapCallback callback) { downloadBitmap(context, url, callback); }
    /**
     * The 2-argument logging aliases all go through logSimpleEvent, which gives a count-only event
     * and a server report with empty channel id and description.
     */
    public static void logEvent(Context context, String channel) { logSimpleEvent(context, channel); }
    public static void trackEvent(Context context, String channel) { logSimpleEvent(context, channel); }
    public static void trackClick(Context context, String channel) { logSimpleEvent(context, channel); }
    public static void recordEvent(Context context, String channel) { logSimpleEvent(context, channel); }
    public static void recordClick(Context context, String channel) { logSimpleEvent(context, channel); }
    public static void addClickPath(Context context, String channel) { logSimpleEvent(context, channel); }
    /**
     * The 4-argument logging aliases all call logEvent unchanged, so each records a labelled event
     * when id is non-empty and sends the same server report.
     */
    public static void trackEvent(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void trackEventWithId(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void recordEventWithId(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void recordAction(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void reportEvent(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void addUserPath(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
    public static void logEventWithTarget(Context context, String channel, String id, String description) { logEvent(context, channel, id, description); }
}
