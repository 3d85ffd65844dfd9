package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.zhibo.CourseSatisfactionActivity;
import com.dalronia.carrytreasure.bean.version4.LiveBean;
import com.dalronia.carrytreasure.bean.zhibo.Course01;

import java.util.List;

/**
 * The DialogHelper name of {@link DialogManager} (its dialogs and listeners), plus the course
 * room's prompts, the confirm dialog {@link Builder} and one-call message dialogs.
 */
public class DialogHelper extends DialogManager {

    private static volatile DialogHelper shared;

    private OnInputListener inputListener;

    public DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (shared == null) {
            synchronized (DialogHelper.class) {
                if (shared == null) {
                    shared = new DialogHelper();
                }
            }
        }
        return shared;
    }

    /* ===== listeners ===== */

    /** Answer of a confirm dialog: cancel, or confirm with a text (the dialog's tag or input). */
    public interface DialogCallback extends DialogManager.OnDialogResultListener {
    }

    public interface OnEditDialogListener extends DialogManager.OnEditDialogListener {
    }

    /** Answer of a one-call dialog whose buttons carry no data. */
    public interface ClickListener extends DialogBuilder.Callback {
    }

    /** Answer of the input dialogs: the field itself, or its text. */
    public interface OnInputListener {
        default void onConfirm(Dialog dialog, EditText editText) {
            onConfirm(dialog, editText == null ? "" : editText.getText().toString());
        }

        default void onConfirm(Dialog dialog, String text) {
        }

        default void onCancel(Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    /** The confirm dialog builder. */
    public static class Builder extends AlertDialogBuilder.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    /* ===== input ===== */

    /**
     * Bottom input field ({@code inputIndex} 0 one line, 1 several lines; {@code inputMode} 1/3
     * digits, 2 decimal); the answer goes to the listener of {@link #setOnInputListener}.
     */
    public Dialog showInputDialog(Context context, String title, String defaultText, String hint, int inputIndex,
                                  int inputMode) {
        setEditDialogListener(new DialogManager.OnEditDialogListener() {
            @Override
            public void onCancel(Dialog dialog) {
                if (inputListener != null) {
                    inputListener.onCancel(dialog);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onConfirm(Dialog dialog, EditText editText) {
                if (inputListener != null) {
                    inputListener.onConfirm(dialog, editText);
                }
            }
        });
        return showZhiboInputDialog(context, title, defaultText, hint, inputIndex, inputMode);
    }

    /** One-line input of at most {@code maxCount} characters (danmaku, comments). */
    public Dialog showInputDialog(Context context, String hint, int maxCount, String defaultText) {
        return showInputDialog(context, hint, maxCount, defaultText, new DialogManager.OnDialogResultListener() {
            @Override
            public void onCancel(Dialog dialog) {
                if (inputListener != null) {
                    inputListener.onCancel(dialog);
                }
            }

            @Override
            public void onConfirm(Dialog dialog, String result) {
                if (inputListener != null) {
                    inputListener.onConfirm(dialog, result);
                }
            }
        });
    }

    /** As DialogManager's limited input dialog; the answer goes to setEditDialogListener's listener. */
    public Dialog showZhiboInputAdvDialog(Context context, String title, String defaultText, String hint,
                                          int inputIndex, int inputMode, int maxCount) {
        return showZhiboLimitInputDialog(context, title, defaultText, hint, inputIndex, inputMode, maxCount);
    }

    /* ===== message dialogs ===== */

    /**
     * {@code message} with "确定"/"取消"; confirming hands {@code tag} to the callback, so one
     * callback can tell several dialogs apart.
     */
    public Dialog showDialog(Context context, String message, final String tag, final DialogCallback callback) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (callback != null) {
                            callback.onCancel((Dialog) d);
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (callback != null) {
                            callback.onConfirm((Dialog) d, tag);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** See {@link DialogBuilder#show}. */
    public Dialog show(Context context, CharSequence message, CharSequence title, boolean showPositive,
                       CharSequence positiveText, boolean showNegative, CharSequence negativeText,
                       ClickListener listener) {
        return new DialogBuilder().show(context, message, title, showPositive, positiveText, showNegative,
                negativeText, listener);
    }

    /**
     * One VIP right of the VIP page, by its number there (0 课程定制, 1 优惠券, 2 业务宝典, 6 名师课件,
     * 7 学习礼包), with the masters' lesson count and their price.
     */
    public Dialog show(Context context, int index, String masterPrice, String masterNum) {
        String[] rights = {"课程定制", "优惠券", "业务宝典", "", "", "", "名师课件", "学习礼包"};
        String title = index >= 0 && index < rights.length ? rights[index] : "";
        String num = StringUtils.isEmptyOrNull(masterNum) ? "0" : masterNum;
        String price = StringUtils.isEmptyOrNull(masterPrice) ? "0" : masterPrice;
        return new AlertDialogBuilder.Builder(context).setTitle(title)
                .setMessage("会员已累计" + num + "节大师课，价值¥" + price)
                .setPositiveButton("知道了", null).show();
    }

    /** Asks whether to cancel the order; the callback hears the answer. */
    public void showCancelDialog(Context context, DialogCallback callback) {
        showCancelOrderDialog(context, callback);
    }

    /** Asks whether to share the course to the circle; confirming calls {@code callback}. */
    public Dialog showShareDialog(Context context, Object course, DialogBuilder.Callback callback) {
        return new DialogBuilder().show(context, "确定将该课程分享到圈子吗？", "", true, "分享", true, "取消", callback);
    }

    /* ===== course room prompts ===== */

    /** The trial-VIP prompt; {@code listener} gets the tap on its buttons (tv_confirm, tv_buytopvip). */
    public Dialog showFreeStudyDialog(Context context, View.OnClickListener listener) {
        return showVipFreeDialog(context, listener);
    }

    /** A dialog showing the web page at {@code url} (shown by the caller). */
    public Dialog createWebDialog(Context context, String url) {
        return showUploadAudioDialog(context, url);
    }

    /** The "give a course" prompt: title, text, the page to open and its picture. */
    public Dialog createGiveDialog(Context context, String title, String content, String url, String image) {
        return showCourseGiveTipDialog(context, title, content, url, image);
    }

    /**
     * Offers the top VIP for this course; "开通" passes the tap to {@code payListener}. Old VIP
     * members and holiday-offer courses are told they get it at the member price.
     */
    public Dialog showTopVipDialog(Context context, String ifOldVip, String ifActivity, String courseId,
                                   final View.OnClickListener payListener) {
        String message = "Y".equals(ifOldVip) || "Y".equals(ifActivity)
                ? "本课程可享会员优惠价，是否立即开通？" : "开通会员即可畅学本课程，是否立即开通？";
        final AlertDialogBuilder[] holder = new AlertDialogBuilder[1];
        holder[0] = new AlertDialogBuilder.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (payListener != null) {
                            payListener.onClick(holder[0].getWindow() != null
                                    ? holder[0].getWindow().getDecorView() : null);
                        }
                    }
                })
                .create();
        holder[0].show();
        return holder[0];
    }

    /** Tells the user that a master's premium course ("Y") is bought on its own. */
    public Dialog showPrivateTeachingDialog(Context context, String seniorPrivateTeaching) {
        if (!"Y".equals(seniorPrivateTeaching)) {
            return null;
        }
        return new AlertDialogBuilder.Builder(context)
                .setMessage("本课程为名师精品课，需单独购买")
                .setPositiveButton("知道了", null)
                .show();
    }

    /** The coupon of a course room: the tip dialog of its type ({@code priceAndId} = "price,roomId"), whose button claims it. */
    public void showCouponDialog(Context context, String imageUrl, String type, String priceAndId) {
        showMeVipTipDialog(context, imageUrl, type, priceAndId);
    }

    /** Asks for the course's satisfaction rating; "去评价" opens the rating page for its room. */
    public Dialog showSatisfactionDialog(final Context context, final Course01 course) {
        return new AlertDialogBuilder.Builder(context)
                .setMessage("课程已学习过半，给本课程评个分吧")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        Intent intent = new Intent(context, CourseSatisfactionActivity.class);
                        intent.putExtra(IntentKeys.SOURCE_ID, course != null ? course.getCourseroomid() : "");
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /** The circle's courses, one title a line. */
    public Dialog showCourseDialog(Context context, List<LiveBean> courses) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (courses != null) {
            for (LiveBean bean : courses) {
                TextView line = new TextView(context);
                line.setText(bean.getTitle());
                line.setPadding(0, DensityUtil.dp2px(context, 6f), 0, DensityUtil.dp2px(context, 6f));
                box.addView(line);
            }
        }
        return new AlertDialogBuilder.Builder(context).setTitle("圈子课程").setView(box)
                .setPositiveButton("关闭", null).show();
    }
}
