package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

/**
 * Asks the user to follow the WeChat official account: its name is copied to the clipboard, and
 * "打开微信" opens WeChat so that the user can search for it.
 */
public class ServiceAccountDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public ServiceAccountDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final String accountName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new TextCopier(activity).copy(accountName);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("关注公众号")
                .setMessage("公众号“" + accountName + "”已复制，打开微信后粘贴搜索并关注")
                .setNegativeButton("取消", null)
                .setPositiveButton("打开微信", (d, which) -> openWeChat())
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openWeChat() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.show("未安装微信");
            return;
        }
        activity.startActivity(intent);
    }
}
