package unnamed;

import android.app.Activity;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.UserCenterActivity;
import com.dalronia.carrytreasure.activity.UserInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a freshly uploaded head picture as the user's head image ("uc-09", body {"userId",
 * "qnheadUrl"}) and, once the server accepts it, shows it on the profile screen that asked.
 * The reply's "headurl" is used when present, otherwise the uploaded address.
 */
public final class HeadImageUpdater {

    public static final String OPTION_CODE = "uc-09";

    private HeadImageUpdater() {
    }

    public static void update(final Activity activity, final String json) {
        final String uploaded = uploadedUrl(json);
        ServerApi.postSignedData(OPTION_CODE, activity, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (activity.isFinishing()) return;
                String headUrl = null;
                try {
                    JSONObject reply = new JSONObject(result == null ? "" : result);
                    if (!"0".equals(reply.optString("status"))) {
                        fail(activity);
                        ToastUtils.show(reply.optString("msg", "头像修改失败"));
                        return;
                    }
                    headUrl = reply.optString("headurl", "");
                } catch (JSONException e) {
                    fail(activity);
                    ToastUtils.show("头像修改失败");
                    return;
                }
                show(activity, StringUtils.isEmptyOrNull(headUrl) ? uploaded : headUrl);
            }

            @Override
            public void onFailure(String error) {
                if (activity.isFinishing()) return;
                fail(activity);
                ToastUtils.show("头像修改失败");
            }
        });
    }

    private static String uploadedUrl(String json) {
        try {
            return new JSONObject(json).optString("qnheadUrl", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Closes the progress of a failed change; the old picture stays. */
    private static void fail(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).cancelLoadingDialog();
        }
    }

    /** Hands the new address to the profile screen. */
    private static void show(Activity activity, String headUrl) {
        if (activity instanceof UserCenterActivity) {
            ((UserCenterActivity) activity).setUserHeadimg(headUrl);
        } else if (activity instanceof UserInfoActivity) {
            ((UserInfoActivity) activity).setUserHeadimg(headUrl);
        }
    }
}
