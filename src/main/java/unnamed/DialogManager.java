/*
 * Builds the app's pop-up dialogs: inputs, tips and coupon prompts, tipping through WeChat Pay,
 * share sheets, image viewers and paged record lists, all from one lazily created singleton. Each
 * show or create method inflates a layout into a new Dialog, sets the window's gravity, size and
 * offset, binds data, and sends taps either to a listener passed in or to the dialogListener and
 * editDialogListener fields set beforehand. Tipping runs from showShangDialog or
 * showShangInputDialog into startShangPay, which posts an order and hands the reply to the WeChat
 * SDK. State on the singleton is shared by every caller, and several methods return a dialog the
 * caller must still show().
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.JsCallback;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.H5BridgeHandlers;
import com.dalronia.carrytreasure.activity.version4.UnderWritingBuyActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity;
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity;
import com.dalronia.carrytreasure.activity.version6.GrowthLevelActivity;
import com.dalronia.carrytreasure.activity.version7.EvaluationActivity;
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity;
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity;
import com.dalronia.carrytreasure.adapter.version4p3.GiftDetailAdapter;
import com.dalronia.carrytreasure.adapter.version4p3.GiveDetailAdapter;
import com.dalronia.carrytreasure.adapter.version4p3.VipDetailListAdapter;
import com.dalronia.carrytreasure.adapter.version5.GroupBuyAdapter;
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBuyAdapter;
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseInviteAdapter;
import com.dalronia.carrytreasure.adapter.version7.OrderCancelAdapter;
import com.dalronia.carrytreasure.app.AppApplication;
import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.informations.AuthorModel;
import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.dalronia.carrytreasure.bean.version4p3.LiveNew130Info;
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info;
import com.dalronia.carrytreasure.bean.version4p3.VipMasterInfo;
import com.dalronia.carrytreasure.bean.version5.FriendPic;
import com.dalronia.carrytreasure.bean.version5.GroupBuyInfo;
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo;
import com.dalronia.carrytreasure.bean.version7.OrderReason;
import com.dalronia.carrytreasure.bean.wxpay.WXShangInfo;
import com.dalronia.carrytreasure.bean.zhibo.Course01;
import com.dalronia.carrytreasure.bean.zhibo.GiftRecord;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew136Info;
import com.dalronia.carrytreasure.photoview.PhotoView;
import com.dalronia.carrytreasure.photoview.PhotoViewAttacher;
import com.dalronia.carrytreasure.view.BorderRelativeLayout;
import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MyCountDownView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.WebChromeClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Each dialog method takes the caller's Context and builds a fresh Dialog on every call, so two
 * calls give two independent windows. The fields below are the only state carried between calls.
 */
public class DialogManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object. Without it, another thread could see a non-null reference before the constructor has
     * finished.
     */
    public static volatile DialogManager instance;
    /**
     * Receives the result of the comment, time-select and apply-team dialogs. Those dialogs read
     * this field when the button is tapped, not when they are shown, so whichever listener was set
     * last gets the callback.
     */
    public OnDialogResultListener dialogListener;
    /**
     * Receives the EditText itself from the password and live-input dialogs, so the caller reads,
     * validates or clears the text and decides whether to dismiss.
     */
    public OnEditDialogListener editDialogListener;
    /**
     * Rebuilt by each showTimeSelectDialog call with four fixed labels. The row click handler
     * indexes into it, so it must stay in the same order as the adapter's list.
     */
    public List<String> timeOptions;
    public TimeSelectAdapter timeAdapter;
    /**
     * The label currently ticked in the time dialog. It starts as the caller's default and changes
     * on each row tap; the send button reports it, even when no row was tapped.
     */
    public String selectedTime;
    /**
     * Reset to a default reason each time showCancelOrderDialog opens, then overwritten by the
     * adapter's item callback. confirmCancelReason reports whatever it holds at tap time.
     */
    public String cancelReason = "";
    /**
     * Page counter for the gift-record list. It lives on the singleton, so two gift dialogs open
     * at once would share and advance the same counter.
     */
    public int pageNum = 0;
    /**
     * Re-entry guard for startShangPay. While true, further pay taps return at once. Every
     * response branch that ends the attempt sets it back to false.
     */
    public boolean shangPaying = false;

    /**
     * Lazily creates the single instance. The first null check avoids locking on the usual path;
     * the second, inside the lock, stops two threads that both saw null from each creating an
     * object.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void setDialogListener(OnDialogResultListener listener) {
        this.dialogListener = listener;
    }

    public void setEditDialogListener(OnEditDialogListener listener) {
        this.editDialogListener = listener;
    }

    /**
     * Clears both listener fields and drops the singleton. The next getInstance call then builds a
     * new object with fresh state, while a caller still holding the old reference keeps working on
     * a detached one.
     */
    public void release() {
        dialogListener = null;
        editDialogListener = null;
        instance = null;
    }

    /**
     * Shows or hides the keyboard for the given field; a null context does nothing. The field must
     * be non-null, since it is used on both paths.
     */
    public final void toggleSoftInput(Context context, EditText et, boolean isOpen) {
        if (context == null) {
            return;
        }
        if (isOpen) {
            // The show request is posted to the field's message queue, so it runs after the view
            // is attached and has a window. Asking before that point is usually ignored by the
            // input method manager.
            et.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(et, 0);
                    }
                }
            });
            // Runs at once, not in the posted task, so the caret sits after the last character
            // before the keyboard appears. For existing text "abc", the selection becomes 3.
            Editable ea = et.getText();
            Selection.setSelection(ea, et.getText().toString().length());
        } else {
            // Hiding is posted too, so it uses the window token the field holds when the task
            // runs. Callers such as the send buttons can fire this and dismiss straight away.
            et.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    // 金额输入：限制小数点后两位，去掉多余的前导0
    public final void limitDecimalInput(EditText edt) {
        // Rewrites the text inside onTextChanged. Each setText re-enters this watcher, but the
        // rewritten value no longer matches the branch that produced it, so the recursion stops
        // after one extra pass.
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // A lone "." becomes "0." with the caret at index 2, after the dot, so the user
                // can keep typing decimals.
                if (text.length() == 1 && ".".equals(text)) {
                    String value = "0" + text;
                    edt.setText(value);
                    edt.setSelection(2);
                } else if (text.contains(".")) {
                    // Counts the characters after the dot and keeps at most two. For "1.234" the
                    // dot is at 1, length 5, 5 - 1 - 1 = 3 > 2, so substring(0, 4) gives "1.23"
                    // and the caret moves to its end.
                    if (text.length() - 1 - text.indexOf(".") > 2) {
                        String value = text.substring(0, text.indexOf(".") + 3);
                        edt.setText(value);
                        edt.setSelection(value.length());
                    }
                } else if (text.startsWith("0") && !text.contains(".") && text.length() > 1) {
                    String value = text.substring(1, text.length());
                    edt.setText(value);
                    edt.setSelection(value.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    // 通用输入框
    public Dialog showInputDialog(Context context, String hint, int maxCount, String defaultText, final OnDialogResultListener listener) {
        // Builds the field in code rather than from a layout, so the dialog's only content is this
        // plain EditText. Its background is removed just below to drop the underline.
        final EditText edt = new EditText(context);
        if (!StringUtils.isEmptyOrNull(hint)) {
            edt.setHint(hint);
        }
        if (!StringUtils.isEmptyOrNull(defaultText)) {
            edt.setText(defaultText);
            edt.setSelection(defaultText.length());
        }
        edt.setBackground(null);
        if (maxCount > 0) {
            // setMaxEms limits the field's width in ems, not how many characters it accepts. The
            // character count is watched separately below.
            edt.setMaxEms(maxCount);
        }
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only shows a toast once the length reaches maxCount; nothing here trims the
                // text. With maxCount 50, typing the 50th character triggers the toast, and so
                // does each later edit.
                if (maxCount > 0 && s.toString().length() >= maxCount) {
                    ToastUtils.showToast("最多" + maxCount + "字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The positive button passes the text to the caller's listener with a null dialog, then
        // clears the field. AlertDialog also dismisses itself after a positive-button click.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(edt)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(null, edt.getText().toString());
                        edt.setText("");
                    }
                })
                .create();
        // Focus is requested before show() so the keyboard can attach to this field when the
        // window gains focus.
        alertDialog.setCanceledOnTouchOutside(true);
        edt.requestFocus();
        alertDialog.show();
        // Window attributes are changed after show(), which is when AlertDialog's window has been
        // set up. This pins the dialog to the bottom at full width, dims what is behind it and
        // keeps the keyboard visible.
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone,
            // rather than adding it.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
        // getButton returns the button only after the dialog has been shown, which is why these
        // styling calls come after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#41CC89"));
        return alertDialog;
    }

    // 邀请连麦窗口
    public Dialog showInviteDialog(Context context, String title, final List<AuthorModel> authors, View.OnClickListener toLianmaiListener) {
        // Returns the dialog without showing it; the caller must call show(). The list and the
        // header row for the current user are filled from the authors list.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_liveinvite, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }

        ImageView img_close = view.findViewById(R.id.iv_del);

        XRecyclerView authorList = view.findViewById(R.id.recyclerView);
        MultiStateView multiStateView = view.findViewById(R.id.multiStateView);

        TextView tv_order = view.findViewById(R.id.tv_order);
        CircleImageView iv_head = view.findViewById(R.id.iv_head);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_desc = view.findViewById(R.id.tv_desc);
        TextView tv_tolianmai = view.findViewById(R.id.tv_tolianmai);
        RelativeLayout rl_content = view.findViewById(R.id.rl_content);

        authorList.setLayoutManager(new LinearLayoutManager(context));
        authorList.setPullRefreshEnabled(false);
        authorList.setLoadingMoreEnabled(false);
        CourseInviteAdapter adapter = new CourseInviteAdapter(context);
        authorList.setAdapter(adapter);
        rl_content.setVisibility(View.VISIBLE);
        // For an empty or null list, the header shows the locally stored profile: avatar and name
        // read from the "GetDevice" MMKV store, plus a "no friends invited yet" line. The list
        // view gets state 2.
        if (authors == null || authors.size() == 0) {
            multiStateView.setViewState(2);
            tv_order.setText("");
            // If the MMKV store is null, the avatar and name views keep whatever the layout gives
            // them; only the description text is still set.
            MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
            if (mmkv != null) {
                String headImg = mmkv.decodeString("headurl", "");
                String name = mmkv.getString("username", "");
                ImageLoader.loadHeadImage(headImg, R.drawable.user_card_head, iv_head);
                tv_name.setText(name);
            }
            tv_desc.setText("暂未邀请好友参与直播");
        } else {
            multiStateView.setViewState(0);
            adapter.setData(authors);
            // The adapter decides which author is the current user and at which position. That
            // position becomes the rank badge below.
            AuthorModel myAuthor = adapter.getSelectedAuthor();
            if (myAuthor != null) {
                int order = adapter.getSelectedPosition();
                // Positions 0, 1 and 2 show image badges with empty text. Any other position
                // clears the background and shows a 1-based number, so position 3 shows "4".
                if (order == 0) {
                    tv_order.setText("");
                    tv_order.setBackgroundResource(R.mipmap.courselive_num1);
                } else if (order == 1) {
                    tv_order.setText("");
                    tv_order.setBackgroundResource(R.mipmap.courselive_num2);
                } else if (order == 2) {
                    tv_order.setText("");
                    tv_order.setBackgroundResource(R.mipmap.courselive_num3);
                } else {
                    tv_order.setBackgroundResource(0);
                    tv_order.setText((order + 1) + "");
                }
                ImageLoader.loadHeadImage(myAuthor.getHeadurl(), R.drawable.user_card_head, iv_head);
                tv_name.setText(myAuthor.getUsername());
                // The description is rebuilt as a span: "已邀请" is three characters, so the coloured
                // span starts at index 3 and covers the count's digits. For a count of "12",
                // characters 3–5 are coloured orange.
                tv_desc.setText("已邀请" + myAuthor.getNum() + "位好友参与直播");
                String desc = tv_desc.getText().toString();
                SpannableString ss = new SpannableString(desc);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff821c")), 3, 3 + myAuthor.getNum().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_desc.setText(ss);
            } else {
                // A non-empty list without a matched author falls back to the stored profile, as
                // in the empty case.
                tv_order.setText("");
                MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
                if (mmkv != null) {
                    String headImg = mmkv.decodeString("headurl", "");
                    String name = mmkv.decodeString("username", "");
                    ImageLoader.loadHeadImage(headImg, R.drawable.user_card_head, iv_head);
                    tv_name.setText(name);
                }
                tv_desc.setText("暂未邀请好友参与直播");
            }
        }
        // The close icon only dismisses. The invite button goes to the caller's listener, which
        // decides what to do with the dialog.
        img_close.setOnClickListener(v -> dialog.dismiss());
        tv_tolianmai.setOnClickListener(toLianmaiListener);
        return dialog;
    }

    // 打赏
    public void showShangDialog(Context context, String headUrl, String name,
                                String personsummary,
                                String liveUid, String userid, String personid, List<String> shangAmounts,String msguid) {
        // Tipping sheet. Preset amounts come from the shangAmounts strings, and "other amount"
        // opens showShangInputDialog for the same payee.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.live_shang_dialog_layout, null);
        dialog.setContentView(view);
        CircleImageView avatarImage = view.findViewById(R.id.user_head_image);
        ImageView closeBtn = view.findViewById(R.id.iv_dialog_close);
        TextView nameTv = view.findViewById(R.id.user_name);
        TextView personsummarytv = view.findViewById(R.id.usersummary);
        MyGridView shangMoneyGrid = view.findViewById(R.id.money_grid);
        TextView otherMoneyTv = view.findViewById(R.id.other_money);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Adds 16dp of padding on the left and right of the decor view, so the full-width
            // window shows inset from the screen edges.
            window.getDecorView().setPadding(DensityUtil.dpToPx(context, 16), 0, DensityUtil.dpToPx(context, 16), 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageLoader.loadHeadImage(headUrl, R.drawable.user_card_head, avatarImage);
        nameTv.setText(name);

        if (StringUtils.isEmptyOrNull(personsummary)) {
            personsummarytv.setVisibility(View.GONE);
        } else {
            personsummarytv.setText(personsummary);
            personsummarytv.setVisibility(View.VISIBLE);
        }
        // With no preset amounts the grid is hidden, and the custom-amount entry is the only way
        // to tip.
        if (shangAmounts != null && shangAmounts.size() > 0) {
            shangMoneyGrid.setVisibility(View.VISIBLE);
            ShangMoneyAdapter adapter = new ShangMoneyAdapter(context, shangAmounts);
            shangMoneyGrid.setAdapter(adapter);
            shangMoneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checks that WeChat is installed and that its pay API level reaches
                    // PAY_SUPPORTED_SDK_INT before any order is made. Each failure shows a toast
                    // and leaves the sheet open.
                    if (!WeChatUtils.isWeChatAvailable(context)) {
                        ToastUtils.showToast("您未安装微信");
                    } else {
                        boolean isPaySupported =
                                WXAPIFactory.createWXAPI(context, ConfigUrl.WX_APP_ID)
                                        .getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                        if (!isPaySupported) {
                            ToastUtils.showToast("请更新微信客户端");
                        } else {
                            // Passes the tapped preset string as the amount. startShangPay
                            // dismisses this same dialog once the server accepts the order.
                            startShangPay(context, userid, personid, liveUid, shangAmounts.get(position),name,dialog,msguid);
                        }
                    }
                }
            });
        } else {
            shangMoneyGrid.setVisibility(View.GONE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses the sheet first, so only the input dialog is on screen.
        otherMoneyTv.setOnClickListener(v -> {
            dialog.dismiss();
            showShangInputDialog(context, userid, liveUid, personid,name,msguid);
        });
        dialog.show();
    }

    /**
     * Grid adapter for preset tip amounts. It shows each string as given, so formatting such as a
     * currency sign must already be in the list.
     */
    public class ShangMoneyAdapter extends BaseAdapter {
        public Context context;
        public List<String> shangAmounts = new ArrayList<>();

        public ShangMoneyAdapter(Context context, List<String> shangAmounts) {
            this.context = context;
            this.shangAmounts = shangAmounts;
        }

        @Override
        public int getCount() {
            return shangAmounts.size();
        }

        @Override
        public Object getItem(int i) {
            return shangAmounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * View-holder pattern: a new row is inflated only when the grid has no view to recycle. A
         * recycled row brings its holder back from the tag, skipping findViewById.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ShangMoneyHolder holder = null;
            if (view == null) {
                holder = new ShangMoneyHolder();
                view = LayoutInflater.from(context).inflate(R.layout.shangmoney_item, viewGroup, false);
                holder.shangmoney = view.findViewById(R.id.shangmoney);
                view.setTag(holder);
            } else {
                holder = (ShangMoneyHolder) view.getTag();
            }
            holder.shangmoney.setText(shangAmounts.get(i));
            return view;
        }

        public class ShangMoneyHolder {
            public TextView shangmoney;
        }
    }

    /**
     * List adapter for the expiry options. A row gets the tick when its label equals the selected
     * string, compared with equals, so labels must match exactly.
     */
    public class TimeSelectAdapter extends BaseAdapter {
        public List<String> options = new ArrayList<>();
        public String selected;
        public Context context;

        public TimeSelectAdapter(List<String> options, String selected, Context context) {
            this.options = options;
            this.selected = selected;
            this.context = context;
        }

        /**
         * Redraws every visible row after the selection changes, so the old tick disappears and
         * the new one appears.
         */
        public void setSelected(String selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TimeHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.time_item_select_layout, viewGroup, false);
                holder = new TimeHolder();
                holder.title = view.findViewById(R.id.tv_time_title);
                holder.select = view.findViewById(R.id.iv_time_select);
                view.setTag(holder);
            } else {
                holder = (TimeHolder) view.getTag();
            }
            holder.title.setText(options.get(i));
            // A null selection matches no row, so no tick is shown.
            if (options.get(i).equals(selected)) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return options.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public class TimeHolder {
            public TextView title;
            public ImageView select;
        }
    }

    // 评论
    public Dialog showCommentDialog(Context context, String hint, int maxCount, String defaultText) {
        // Bottom comment sheet with a remaining-character counter. The send tap goes to the shared
        // dialogListener field, not to a parameter, so the caller must set that field first.
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.dialog_zb_comment, null);
        dialog.setContentView(inflate);

        EditText edt = inflate.findViewById(R.id.edt);
        TextView tv_send = inflate.findViewById(R.id.tv_send);
        TextView tv_num = inflate.findViewById(R.id.tv_comment_num);

        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the dialog bring up the
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Asks the window to show the keyboard whenever it gains focus, together with the
            // explicit toggleSoftInput call below.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        if (!StringUtils.isEmptyOrNull(hint)) {
            edt.setHint(hint);
        }
        if (!StringUtils.isEmptyOrNull(defaultText)) {
            edt.setText(defaultText);
            edt.setSelection(defaultText.length());
        }
        // A maxCount of 0 means no limit: the counter is hidden and no watcher is added. Any other
        // value starts the counter at the full count.
        if (maxCount != 0) {
            tv_num.setText("剩余" + maxCount + "字");
        }
        edt.requestFocus();
        // Requests the keyboard before show(). The request is posted and runs once the view is
        // attached.
        toggleSoftInput(context, edt, true);
        if (maxCount != 0) {
            edt.addTextChangedListener(new TextWatcher() {
                //内容改变后回调
                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    int len = content.length();
                    // Text over the limit, for example from a paste, is cut to maxCount, which
                    // re-enters this watcher. With maxCount 10 and 12 pasted characters, the text
                    // becomes 10 characters and the second pass shows "剩余0字".
                    if (len > maxCount) {
                        edt.setText(content.substring(0, maxCount));
                        edt.setSelection(maxCount);
                        ToastUtils.showToast("内容超出最大字数" + maxCount + "字");
                    } else {
                        // The remaining count is maxCount minus the current length: 30 with 12
                        // typed shows "剩余18字".
                        tv_num.setText("剩余" + (maxCount - s.length()) + "字");
                    }
                }

                //内容改变前回调
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                //内容改变时回调
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        } else {
            // INVISIBLE, not GONE, so the counter still takes up its space and the layout does not
            // shift.
            tv_num.setVisibility(View.INVISIBLE);
        }
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput(context, edt, false);
                // Hides the keyboard and hands over the raw text. The listener gets the dialog and
                // decides whether to dismiss it.
                dialogListener.onConfirm(dialog, edt.getText().toString());
            }
        });

        dialog.show();
        return dialog;
    }

    // 输入金钱赏
    public void showShangInputDialog(Context context, String userid, String liveuid, String personid,String name,String msguid) {
        // Custom tip amount dialog. A null context returns before anything is built.
        if(context==null){
            return;
        }
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.live_shange_input_dialog_layout, null);
        dialog.setContentView(view);
        // Taps outside do not close it; only the cancel button or a successful payment does.
        dialog.setCanceledOnTouchOutside(false);
        EditText customMoneyEdt = view.findViewById(R.id.money_edt);
        TextView cancelBtn = view.findViewById(R.id.cancel);
        TextView sureBtn = view.findViewById(R.id.sure);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(DensityUtil.dpToPx(context, 16), 0, DensityUtil.dpToPx(context, 16), 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        // 限制小数点后2位
        customMoneyEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Filters each insertion before it reaches the field. Typing "." into an empty field
        // inserts "0." instead.
        customMoneyEdt.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // Once the part from the dot onward is three characters long (dot plus two
                // digits), further insertions return "" and are rejected. For "12.34", the tail
                // ".34" has length 3, so a fifth digit is refused.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3) {
                        return "";
                    }
                }
                // Null tells the framework to accept the inserted text unchanged.
                return null;
            }
        }});
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSoftInput(context, customMoneyEdt, false);
                dialog.dismiss();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick flags are ignored, so a double tap does not
                // start two payments before the shangPaying guard is set.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (!customMoneyEdt.getText().toString().isEmpty()) {
                    // The trimmed text is parsed as a double and must fall between 2 and 1000
                    // inclusive. "1.99" and "1000.01" are refused with the same toast as an empty
                    // field.
                    if ((Double.parseDouble(customMoneyEdt.getText().toString().trim()) < 2) || (Double.parseDouble(customMoneyEdt.getText().toString().trim()) > 1000)) {
                        ToastUtils.showToast("请输入2-1000元的金额");
                        return;
                    }
                } else {
                    ToastUtils.showToast("请输入2-1000元的金额");
                    return;
                }

                // Hides the keyboard before the WeChat checks, so a toast or the pay screen is not
                // covered by it.
                toggleSoftInput(context, customMoneyEdt, false);
                if (!WeChatUtils.isWeChatAvailable(context)) {
                    ToastUtils.showToast("您未安装微信");
                } else {
                    boolean isPaySupported =
                            WXAPIFactory.createWXAPI(context, ConfigUrl.WX_APP_ID)
                                    .getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                    if (!isPaySupported) {
                        ToastUtils.showToast("请更新微信客户端");
                    } else {
                        // Passes the untrimmed field text as the amount; the filter above already
                        // allows only digits and one dot.
                        startShangPay(context, userid, personid, liveuid, customMoneyEdt.getText().toString(),name,dialog,msguid);
                    }
                }
            }
        });
        // Requests the keyboard before the dialog is shown. The posted request runs once the field
        // is attached.
        toggleSoftInput(context, customMoneyEdt, true);
        dialog.show();
    }

    // 打赏下单并调起微信支付
    public final void startShangPay(Context context, String userid, String personid, String liveuid, String amount,
                                    String name, Dialog dialog, String msguid) {
        // Creates a tip order on the server and, if accepted, sends a pay request to WeChat. The
        // context is cast to MasterLectureActivity for the loading indicator, so this path expects
        // that activity.
        if (context == null) {
            return;
        }
        // Only one order request is in flight at a time. The flag is cleared in the response
        // branches below.
        if (shangPaying) {
            return;
        }
        shangPaying = true;
        ViewUtils.showLoading((MasterLectureActivity) context, "");
        // Request body fields: userid, personid, liveuid, shangamount and msguid. put only throws
        // for non-finite numbers, so with strings the catch is not expected to run.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("personid", personid);
            jsonObject.put("liveuid", liveuid);
            jsonObject.put("shangamount", amount);
            jsonObject.put("msguid", msguid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is where the server's order reply becomes a WeChat PayReq. The caller's
        // dialog stays open until the server answers.
        ServerApi.postAction(ConfigUrl.SHANG_PAY_ACTION, context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An empty reply hides the loading indicator and clears the flag, but leaves
                    // the tip dialog open so the user can try again.
                    if (!StringUtils.isEmptyOrNull(result)) {
                        ViewUtils.hideLoading();
                        WXShangInfo info = JsonParser.fromJson(result, WXShangInfo.class);
                        JSONObject resultJson = new JSONObject(result);
                        // Status "0" means the order was created. Any other status dismisses the
                        // dialog and shows the server's message.
                        if ("0".equals(info.getStatus())) {
                            dialog.dismiss();
                            shangPaying = false;
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, ConfigUrl.WX_APP_ID);
                            iwxapi.registerApp(ConfigUrl.WX_APP_ID);
                            PayReq req = new PayReq();
                            req.appId = info.appid;
                            req.partnerId = info.partnerid;
                            req.prepayId = info.prepayid;
                            req.nonceStr = info.noncestr;
                            req.timeStamp = info.timestamp;
                            // The package value is read from the raw JSON with a "package" key
                            // check, and the other PayReq fields come from the parsed WXShangInfo.
                            // A missing key gives an empty string.
                            req.packageValue = resultJson.has("package") ? resultJson.getString("package") : "";
                            req.sign = info.sign;
                            iwxapi.sendReq(req);
                            // Stores the pay context under "wxpaytype" = "shang" with order id,
                            // payee name and amount, so code handling the WeChat pay result can
                            // tell what was paid for.
                            MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
                            if (mmkv != null) {
                                mmkv.encode("wxpaytype", "shang");
                                mmkv.encode("orderid", info.orderid);
                                mmkv.encode("personname", name);
                                // The amount is stored with two decimals via "#.00": "5" becomes
                                // "5.00", "12.5" becomes "12.50", and "0.5" becomes ".50", since
                                // "#" prints no leading zero.
                                mmkv.encode("money", new DecimalFormat("#.00").format(Double.parseDouble(amount)));
                            }
                        } else {
                            dialog.dismiss();
                            shangPaying = false;
                            ToastUtils.showToast(info.getMsg());
                        }
                    } else {
                        shangPaying = false;
                        ViewUtils.hideLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A network failure clears the flag and the indicator; the tip dialog stays open
                // for a retry.
                shangPaying = false;
                ViewUtils.hideLoading();
                ToastUtils.showToast("请检查网络");
            }
        });
    }

    // 申请团长
    public Dialog showApplyTeamDialog(Context context) {
        // Full-screen team application prompt. The close button dismisses and then calls onCancel
        // on the shared dialogListener, which must have been set before.
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.dialog_apply_team, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        TextView tv_close = inflate.findViewById(R.id.tv_dialog_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListener.onCancel(dialog);
            }
        });
        dialog.show();
        return dialog;
    }

    //  团购 购物篮弹窗
    public Dialog showShoppingBagDialog(Context context, String title, String titleTop, String type, List<StudyBuyInfo> list, int columnNum, ItemClickListener listener) {
        // Bottom shopping-bag sheet. When the list is empty a scroll view placeholder is shown
        // instead of the RecyclerView.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_liveshoppingbag, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }

        ImageView img_close = view.findViewById(R.id.iv_del);
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // A columnNum of 0 gives both the list and the placeholder a fixed height of half the
        // screen width; for a 1080-pixel-wide screen that is 540 pixels. Other values keep the
        // layout's own height.
        if (columnNum == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth(context) / 2);
            recyclerView.setLayoutParams(params);
            scrollView.setLayoutParams(params);
        }
        CourseBuyAdapter adapter = new CourseBuyAdapter(context, listener);
        RecyclerViewBinder.bind(context, recyclerView, adapter);
        // Exactly one of the two views is visible. The adapter gets data only when the list is
        // non-empty, together with the mode string passed as type.
        if (list == null || list.size() == 0) {
            scrollView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setDataAndMode(list, type);
        }
        img_close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    // 获取课程手册窗口
    public void showTakeHandbookDialog(Context context, String frontExtend, String topvip_present, String crid, View.OnClickListener allCourseBuyListener) {
        // Offer prompt placed 200dp below the top. Every way out except the confirm button also
        // runs allCourseBuyListener: the secondary button, the close icon, and a touch-down
        // reaching the window's decor view.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_takehandbook, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Asks the window to be told about touches outside its bounds. The touch listener
            // below handles ACTION_DOWN only.
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            // With Gravity.TOP, y is an offset from the top edge, so the dialog starts 200dp down
            // the screen.
            window.setAttributes((WindowManager.LayoutParams) params);
            // A touch-down that reaches the decor view itself, not consumed by a child view,
            // dismisses the dialog and runs allCourseBuyListener, as the close icon does.
            window.getDecorView().setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    allCourseBuyListener.onClick(v);
                    return true;
                }
                return false;
            });
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_allcoursebuy = view.findViewById(R.id.tv_buytopvip);
        ImageView img_close = view.findViewById(R.id.img_close);

        LinearLayout layout = view.findViewById(R.id.dialog_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Changes the inner layout's width to 270dp in place. The layout params object is edited
        // directly, so the new width applies when the view is laid out.
        params.width = DensityUtil.dpToPx(context, 270);

        tv_title.setText("开通畅学会员可免费学习平台全部课程(包含本课程)");
        tv_confirm.setText("立即开通");
        tv_allcoursebuy.setVisibility(View.VISIBLE);
        tv_allcoursebuy.setOnClickListener(v -> {
            dialog.dismiss();
            allCourseBuyListener.onClick(v);
        });
        img_close.setOnClickListener(v -> {
            dialog.dismiss();
            allCourseBuyListener.onClick(v);
        });
        tv_confirm.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent();
            // If either flag is "Y", the H5 membership page opens in the web activity; otherwise
            // the native VipActivity opens with the course room id.
            if ("Y".equals(frontExtend) || "Y".equals(topvip_present)) {
                intent.setClass(context, BBWebActivity.class);
                // The URL carries userid and crid as query values. For crid "88" it ends with
                // "&crid=88".
                String url = ConfigUrl.getH5BaseUrl() + "/iweb/topVip?" + "userid=" + AppCacheStore.getUserId() + "&crid=" + crid;
                intent.putExtra("title", "h5page");
                intent.putExtra("url", url);
            } else {
                intent.setClass(context, VipActivity.class);
                intent.putExtra(IntentKeys.COURSE_ROOM_ID, crid);
            }
            context.startActivity(intent);
        });
        dialog.show();
    }

    // 直播提示弹窗
    public Dialog showLiveTipDialog(Context context, String title, String tryvip, String price, String memberRights, String users, String lookVip, String lookVipText, String canSubscribe, boolean isNewVip, String subscribePrice, OnDialogResultListener listener, DialogInterface.OnDismissListener dismissListener) {
        // Live-room upsell prompt. Each button reports a fixed label to onConfirm: "活动", "体验",
        // "查看" or "购买". The close icon calls onCancel; none of them dismiss the dialog, so the
        // listener decides.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_livetip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }

        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_tip_title);
        TextView tv_testvip = view.findViewById(R.id.tv_testvip);
        TextView tv_checkprofit = view.findViewById(R.id.tv_checkprofit);
        TextView tv_buy = view.findViewById(R.id.tv_buy);
        TextView tv_joingift = view.findViewById(R.id.tv_joingift);

        tv_title.setText(title);

        // Price text for the trial button: "¥", the formatted price, then a fixed suffix.
        String buyContent = "¥" + StringUtils.formatDecimalFromString(price) + "全场课程免费学";
        tv_checkprofit.setText("开通畅学会员");
        // Extra buttons appear only when the user is not a new VIP or memberRights is not "Y". A
        // new VIP with member rights sees only the main button.
        if (!isNewVip || !"Y".equals(memberRights)) {
            // Case 1: a new VIP with lookVip "Y" gets the activity button with the caller's text,
            // sized to fit 130dp, and the main button reads "立即开通".
            if (isNewVip && "Y".equals(lookVip)) {
                tv_buy.setVisibility(View.VISIBLE);
                tv_buy.setText(lookVipText);
                tv_buy.setTextSize(ViewUtils.calculateTextSize(tv_buy, 15, lookVipText, DensityUtil.dpToPx(context, 130)));
                tv_checkprofit.setText("立即开通");
            } else {
                // Otherwise the trial button wins over the subscribe button: tryvip "Y" shows the
                // price line, else canSubscribe "Y" shows the subscribe price, else the subscribe
                // button is hidden.
                if ("Y".equals(tryvip)) {
                    tv_testvip.setVisibility(View.VISIBLE);
                    tv_testvip.setText(buyContent);
                    tv_testvip.setTextSize(ViewUtils.calculateTextSize(tv_testvip, 15, buyContent, DensityUtil.dpToPx(context, 130)));
                } else if ("Y".equals(canSubscribe)) {
                    tv_joingift.setVisibility(View.VISIBLE);
                    tv_joingift.setText("订阅：" + StringUtils.formatPriceText(subscribePrice));
                } else {
                    tv_joingift.setVisibility(View.GONE);
                }
            }
        }
        // Taps that ClickUtils.isFastClick flags are ignored on every button here, so a quick
        // double tap sends one callback.
        tv_buy.setOnClickListener(clicked -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            listener.onConfirm(dialog, "活动");
        });
        tv_testvip.setOnClickListener(clicked -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            listener.onConfirm(dialog, "体验");
        });
        tv_checkprofit.setOnClickListener(clicked -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            listener.onConfirm(dialog, "查看");
        });
        tv_joingift.setOnClickListener(clicked -> {   // 立即购买
            if (ClickUtils.isFastClick()) {
                return;
            }
            listener.onConfirm(dialog, "购买");
        });
        img_close.setOnClickListener(clicked -> {
            listener.onCancel(dialog);
        });
        dialog.show();
        // Set after show(); the listener still runs on any later dismissal, however the caller or
        // listener closes the dialog.
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    // 购买成功
    public void showBuySuccessDialog(Context context, String backType) {
        // Purchase success notice with a growth banner. backType "Y" swaps the title for a line on
        // where to find the course.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_buysuccess, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }

        ImageView img_close = view.findViewById(R.id.img_close);
        ImageView img_growth = view.findViewById(R.id.iv_growth);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageLoader.loadImage(R.mipmap.iv_growth, R.drawable.team_image_default, DensityUtil.dpToPx(context, 300), DensityUtil.dpToPx(context, 68.5f), img_growth);
        // Other backType values keep the title from the layout.
        if ("Y".equals(backType)) {
            tv_title.setText("可在【学习-合作课】中查看课程");
        }
        img_close.setOnClickListener(v -> dialog.dismiss());
        img_growth.setOnClickListener(v -> {
            dialog.dismiss();
            // Tapping the banner dismisses, logs an event with a fixed code and label, then opens
            // the growth H5 page with the user id in the URL.
            ServerApi.logEvent(context,"8-7-10","","app购课成功弹窗广告位");
            Intent intent = new Intent(context, BBWebActivity.class);
            intent.putExtra("title", "h5page");
            String url = ConfigUrl.getH5BaseUrl() + "/iweb/growthIndex?isapp=Y&userid=" + AppCacheStore.getUserId();
            intent.putExtra("url", url);
            context.startActivity(intent);
        });
        dialog.show();
    }

    // 隐私协议弹窗
    public Dialog showLoginPrivacyDialog(Context context, List<SpannableString> privacyInfo, View.OnClickListener toAgreeListener) {
        // Privacy consent dialog, returned unshown. Only the agree button runs the caller's
        // listener; close and cancel just dismiss.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_loginprivacy, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_yes = view.findViewById(R.id.tv_agree);
        TextView tv_content = view.findViewById(R.id.tv_title);
        TextView tv_no = view.findViewById(R.id.tv_cancel);
        ImageView img_close = view.findViewById(R.id.img_close);

        tv_content.setText("");
        // Appends the spannable pieces in list order, keeping each one's spans; the setText("")
        // before it clears any layout text.
        for (int i = 0; i < privacyInfo.size(); i++) {
            tv_content.append(privacyInfo.get(i));
        }
        // LinkMovementMethod is needed for clickable spans in the appended text to react to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        img_close.setOnClickListener(v -> dialog.dismiss());
        tv_yes.setOnClickListener(v -> {
            dialog.dismiss();
            toAgreeListener.onClick(v);
        });
        tv_no.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    // 订单取消原因
    public void showCancelOrderDialog(Context context, OnDialogResultListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_cancel_order, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_cancel = view.findViewById(R.id.tv_nocancel);
        TextView tv_sure = view.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_reason);
        // Preset before the adapter exists, so confirming without tapping a row reports this
        // default reason.
        cancelReason = "暂时不需要";
        // Each row tap overwrites the singleton's cancelReason with the item's name and logs it.
        // The adapter passes the item as Object, and it is cast to OrderReason here.
        OrderCancelAdapter adapter = new OrderCancelAdapter(context, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, @NotNull Object v) {
                OrderReason reason = (OrderReason) v;
                Logger.logDebug("BBBBBB", reason.getName());
                cancelReason = reason.getName();
            }
        });
        // Adds 20dp below every row, including the last.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dpToPx(context, 20);
            }
        });
        RecyclerViewBinder.bind(context, recyclerView, adapter);
        img_close.setOnClickListener(v -> dialog.dismiss());
        tv_cancel.setOnClickListener(v -> dialog.dismiss());
        // "tv_sure" is bound to the tv_cancel id: this button confirms the cancellation, while
        // tv_nocancel just closes.
        tv_sure.setOnClickListener(v -> confirmCancelReason(dialog, listener, v));
        dialog.show();
    }

    /**
     * Dismisses before notifying, so the listener sees a closed dialog and the reason held at tap
     * time.
     */
    private void confirmCancelReason(Dialog dialog, OnDialogResultListener listener, View view) {
        dialog.dismiss();
        listener.onConfirm(dialog, cancelReason);
    }

    // 赠送畅学会员
    public void showExpTopVipGiftDialog(Context context, String imgUrl, OnDialogResultListener listener, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_exptopvip_gift, null);
        dialog.setContentView(view);
        // Outside taps do not close it. The close and take buttons call the listener without
        // dismissing, so the listener must dismiss.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_descss = view.findViewById(R.id.tv_gift2);
        ImageView img_close = view.findViewById(R.id.iv_exvip_close);
        ImageView img_take = view.findViewById(R.id.iv_take);
        ImageView img_gift = view.findViewById(R.id.iv_exvip_gift);

        SpannableString spannableString = new SpannableString("会员专属优惠券");
        // The span covers indices 2 to 7 of the seven-character text, colouring its last five
        // characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E23646")), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_descss.setText(spannableString);

        // Image width is the screen width minus 86dp, height 0.567 of that. If the screen is 1080
        // px and 86dp is 258 px, the image is 822 × 466 px.
        int lw = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 86);
        int lh = (int) (lw * 0.567f);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) img_gift.getLayoutParams();
        params.width = lw;
        params.height = lh;
        ImageLoader.loadImage(imgUrl, R.color.background, lw, lh, img_gift);
        img_close.setOnClickListener(v -> listener.onCancel(dialog));
        img_take.setOnClickListener(v -> listener.onConfirm(dialog, "领取"));
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    // 请加企业
    public void showAddCompanyDialog(Context context, OnDialogResultListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_addcompany, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        ImageView img_company_clear = view.findViewById(R.id.img_company_clear);
        EditText et_company = view.findViewById(R.id.et_company);
        // Shows the clear icon whenever the field has text and hides it when empty, including
        // after the icon itself clears the field.
        et_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                    img_company_clear.setVisibility(View.GONE);
                } else {
                    img_company_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Asks for the keyboard before show(); the dialog opens with input ready.
        KeyboardUtils.showKeyboard(et_company, context);
        img_company_clear.setOnClickListener(v -> et_company.setText(""));
        tv_cancel.setOnClickListener(v -> dismissInputDialog(et_company, context, dialog, v));
        tv_confirm.setOnClickListener(v -> confirmInputText(et_company, context, dialog, listener, v));
        dialog.show();
    }

    public static void dismissInputDialog(EditText text, Context context, Dialog dialog, View view) {
        KeyboardUtils.hideKeyboard(text, context);
        dialog.dismiss();
    }

    /**
     * Hides the keyboard and dismisses before calling back, then passes the trimmed text. A field
     * of only spaces arrives as "".
     */
    public static void confirmInputText(EditText text, Context context, Dialog dialog, OnDialogResultListener listener, View view) {
        KeyboardUtils.hideKeyboard(text, context);
        dialog.dismiss();
        listener.onConfirm(dialog, text.getText().toString().trim());
    }

    // 畅学会员优惠券
    public void showTopVipFitDialog(Context context, String amount) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_topvipfit, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_tip_title);
        TextView tv_buy = view.findViewById(R.id.tv_testvip);
        TextView tv_checkprofit = view.findViewById(R.id.tv_checkprofit);

        // The amount is inserted into a two-line message. The red span runs from the amount to the
        // character "未".
        String str = "您还有" + amount + "元大额优惠券\n未领取";
        SpannableString ss = new SpannableString(str);
        // For amount "50", the text is "您还有50元大额优惠券\n未领取": the amount starts at 3 and "未" sits at
        // 12, so indices 3–11 are red, from the amount through the line break.
        int startIndex = str.indexOf(amount);
        int endIndex = str.indexOf("未");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4444")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_title.setText(ss);
        img_close.setOnClickListener(v -> dismissTopVipCoupon(dialog, v));
        tv_buy.setOnClickListener(v -> dismissTopVipFit(dialog, v));
        // Claiming is done by the server. The dialog closes only if the claim succeeds.
        tv_checkprofit.setOnClickListener(v -> claimTopVipReward(context, dialog, v));
        dialog.show();
    }

    public static void dismissTopVipCoupon(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissTopVipFit(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void claimTopVipReward(Context context, Dialog dialog, View view) {
        // Posts a reward request of a fixed type. An empty reply, an unparsable reply and a
        // network failure all show the same "领取失败" toast and leave the dialog open.
        ServerApi.postRewardType(context, "test_top_vip_remian_7_days", new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmptyOrNull(result)) {
                    BaseInfo baseInfo = JsonParser.fromJson(result, BaseInfo.class);
                    if (baseInfo == null) {
                        ToastUtils.showToast("领取失败");
                        return;
                    }
                    if (baseInfo.isSuccess()) {
                        dialog.dismiss();
                        ToastUtils.showToast("领取成功");
                        // After a successful claim, VipActivity is opened unless the dialog was
                        // shown from VipActivity itself, so no second copy is stacked.
                        if (!(context instanceof VipActivity)) {
                            Intent intent = new Intent(context, VipActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(baseInfo.getMsg());
                    }
                } else {
                    ToastUtils.showToast("领取失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showToast("领取失败");
            }
        });
    }

    // 完善信息
    public void showCompleteInfoDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_completeinfo, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(v -> dismissCompleteInfo(dialog, v));
        tv_confirm.setOnClickListener(v -> openCompleteInfo(dialog, context, v));
        dialog.show();
    }

    public static void dismissCompleteInfo(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, logs a fixed event code, then opens the profile-completion H5 page in modify mode
     * with the current user id.
     */
    public static void openCompleteInfo(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        ServerApi.logSimpleEvent(context, "8-7-9");
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("title", "h5page");
        intent.putExtra("url", ConfigUrl.getH5BaseUrl() + "/iweb/completeInfo?type=modify&isapp=Y&userid=" + AppCacheStore.getUserId());
        context.startActivity(intent);
    }

    // 会员提示弹窗
    public void showMeVipTipDialog(Context context, String imgUrl, String backType, String crid) {
        // One layout, four variants chosen by backType. The variant sets the title, button text,
        // image size, image loader and the crid the button later uses.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_meviptip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        ImageView iv_close = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_pic = view.findViewById(R.id.iv_tip);
        TextView tv_joingroup = view.findViewById(R.id.tv_joingroup);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        int width, height;
        // "addwxservice": shows a clickable "我已添加" line and a 170dp square code image, and the
        // button saves that image.
        if ("addwxservice".equals(backType)) {
            tv_joingroup.setVisibility(View.VISIBLE);
            String txt = "我已添加";
            SpannableString ss = new SpannableString(txt);
            // The span covers all four characters of "我已添加". Tapping it dismisses and posts the
            // VIP status, the same call the save path makes once permission is granted.
            ss.setSpan(new ClickableColorSpan(v -> dismissAndShowWechat(dialog, context, v), "#666666", true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_joingroup.setText(ss);
            tv_joingroup.setMovementMethod(LinkMovementMethod.getInstance());
            tv_title.setText("领课件、进学习群、平台咨询\n请加小课助教老师");

            tv_confirm.setText("保存二维码");
            width = height = DensityUtil.dpToPx(context, 170);
            // Every variant except "coursecoupon" blanks crid, since only the course coupon claim
            // uses it.
            crid = "";
        } else if ("vipcoupon_ten".equals(backType)) {   // 领取学习10小时优惠券
            // "vipcoupon_ten": outside taps are disabled, and the image is the screen width minus
            // 91dp wide with a height 0.317 of that.
            dialog.setCanceledOnTouchOutside(false);
            String content = "小课发现您已学习10小时\n请收下专属福利";
            tv_title.setText(content);
            tv_confirm.setText("收下福利 GO");
            int maxWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 91);
            width = maxWidth;
            height = (int) (maxWidth * 0.317f);
            crid = "";
        } else if ("coursecoupon".equals(backType)) {   // 领取学习课程优惠券
            dialog.setCanceledOnTouchOutside(false);
            // "coursecoupon" expects crid as "name,id": "A,123" gives the title name "A" and the
            // claim id "123". A value without a comma has no second element.
            String[] dd = crid.split(",");
            crid = dd[1];
            String content = "恭喜您获得\n" + dd[0] + "专属课程优惠券";
            SpannableString ss = new SpannableString(content);
            // Colours the first occurrence of the name in the message; it starts right after
            // "恭喜您获得\n".
            int start = content.indexOf(dd[0]);
            int end = start + dd[0].length();
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4444")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_title.setText(ss);
            tv_confirm.setText("领取并查看 GO");
            // Course coupon image: screen width minus 91dp, height 0.613 of that; the taller ratio
            // fits that artwork.
            width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 91);
            height = (int) (width * 0.613f);
        } else {
            // Any other backType is the default 60-minute coupon message, with the same size rule
            // as the ten-hour case.
            tv_title.setText("您已学满60分钟\n恭喜！获得畅学会员大额优惠券");
            tv_confirm.setText("去使用 GO");
            int maxWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 91);
            width = maxWidth;
            height = (int) (maxWidth * 0.317f);
            crid = "";
        }
        param.width = width;
        param.height = height;
        // Only the course coupon image has rounded corners of 10dp; the others load square.
        if ("coursecoupon".equals(backType)) {
            ImageLoader.loadRoundedImage(imgUrl, R.drawable.team_image_default, DensityUtil.dpToPx(context, 10), width, height, iv_pic);
        } else {
            ImageLoader.loadImage(imgUrl, R.drawable.team_image_default, width, height, iv_pic);
        }
        iv_close.setOnClickListener(v -> dismissMeVipTip(dialog, v));
        // crid is reassigned in the branches above, so the lambda needs this effectively final
        // copy.
        String finalCrid = crid;
        tv_confirm.setOnClickListener(v -> onTipButtonClick(backType, dialog, context, imgUrl, finalCrid, v));
        dialog.show();
    }

    /**
     * Dismisses, then reports the VIP status to the server. It is the same call onTipButtonClick
     * makes after storage permission is granted.
     */
    public static void dismissAndShowWechat(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        ServerApi.postVipStatus(context);
    }

    public static void dismissMeVipTip(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Starts WeChat from its launch intent.
     */
    private static void openWeChat(Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
    }

    /**
     * Handles the main button for each variant of showMeVipTipDialog. The crid here is the
     * already-split id for course coupons and "" otherwise.
     */
    private void onTipButtonClick(String backType, Dialog dialog, Context context, String imgUrl, String crid, View v) {
        if ("addwxservice".equals(backType)) {
            dialog.dismiss();
            // Saving the code image needs storage permission. If it is refused, the user gets a
            // toast and nothing is saved.
            PermissionHelper.requestStorage(context, (boolean isGranted) -> {
                if (isGranted) {
                    ServerApi.postVipStatus(context);
                    // The loading dialog is shown only when the context is a BaseActivity; other
                    // contexts get no indicator.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showLoadingDialog();
                    }
                    ImageSaver.saveImage(context, imgUrl, new ImageSaver.ResultListener() {
                        @Override
                        public void onSuccess(String message) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).cancelLoadingDialog();
                            }
                            if (!WeChatUtils.isWeChatInstalled(context)) {
                                ToastUtils.showToast("未安装微信");
                            } else {
                                ToastUtils.showToast("图片已保存到手机，打开微信中");
                                // Waits one second so the "saved, opening WeChat" toast can be
                                // read before WeChat takes over. new Handler() binds to the
                                // current thread's looper.
                                new Handler().postDelayed(() -> openWeChat(context), 1000);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).cancelLoadingDialog();
                            }
                            ToastUtils.showToast(errorMessage);
                        }
                    });
                } else {
                    ToastUtils.showToast("请允许存储权限");
                }
            });
        } else if ("vipcoupon_ten".equals(backType)) {
            // Ten-hour reward claim: a fixed reward type. Success always opens VipActivity; every
            // failure keeps the dialog open with a toast.
            ServerApi.postRewardType(context, "study_ten_hours_reward", new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        BaseInfo baseInfo = JsonParser.fromJson(result, BaseInfo.class);
                        if (baseInfo == null) {
                            ToastUtils.showToast("领取失败");
                            return;
                        }
                        if (baseInfo.isSuccess()) {
                            dialog.dismiss();
                            ToastUtils.showToast("领取成功");
                            Intent intent = new Intent(context, VipActivity.class);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(baseInfo.getMsg());
                        }
                    } else {
                        ToastUtils.showToast("领取失败");
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.showToast("领取失败");
                }
            });
        } else if ("coursecoupon".equals(backType)) {   // 领取课程优惠券
            // The request body carries just the course room id, and the request is signed by
            // postSignedAction.
            JSONObject jsonObject = JsonParser.createObject();
            try {
                jsonObject.put(IntentKeys.COURSE_ROOM_ID, crid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The claim request carries only the course room id under IntentKeys.COURSE_ROOM_ID.
            // The dialog stays open on every failure path, so the user can tap again.
            ServerApi.postSignedAction("course-40", context, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        BaseInfo baseInfo = JsonParser.fromJson(result, BaseInfo.class);
                        if (baseInfo == null) {
                            ToastUtils.showToast("领取失败");
                            return;
                        }
                        if (baseInfo.isSuccess()) {
                            dialog.dismiss();
                            ToastUtils.showToast("领取成功");
                            Intent intent = new Intent(context, MyCouponActivity.class);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(baseInfo.getMsg());
                        }
                    } else {
                        ToastUtils.showToast("领取失败");
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.showToast("领取失败");
                }
            });
        } else {
            // The default coupon variant needs no server call; it dismisses and opens VipActivity.
            dialog.dismiss();
            context.startActivity(new Intent(context, VipActivity.class));
        }
    }

    // 获取益点窗口
    public Dialog showPointsDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_mingya_points, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        BorderTextView btv_confirm = view.findViewById(R.id.tv_confirm);
        // The confirm button only dismisses; the returned dialog lets the caller close it too.
        btv_confirm.setOnClickListener(v -> dismissPointsDialog(dialog, v));
        dialog.show();
        return dialog;
    }

    public static void dismissPointsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // 课程评价
    public void showCourseEvaluateDialog(Context context, Course01 course01) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_courseevaluate, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        BorderRelativeLayout rl_evaluate = view.findViewById(R.id.toEvaluate);
        img_close.setOnClickListener(v -> dismissEvaluateDialog(dialog, v));
        rl_evaluate.setOnClickListener(v -> openEvaluation(dialog, context, course01, v));
        dialog.show();
    }

    public static void dismissEvaluateDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, logs an event with the course room id, then opens the evaluation screen with the
     * course object, its id and ifEdit set to true.
     */
    public static void openEvaluation(Dialog dialog, Context context, Course01 course01, View view) {
        dialog.dismiss();
        ServerApi.logEvent(context, "7-3-1-8", course01.getCourseroomid(), "");
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra("info", course01);
        intent.putExtra(IntentKeys.COURSE_ROOM_ID, course01.getCourseroomid());
        intent.putExtra("ifEdit", true);
        context.startActivity(intent);
    }

    // 新版获取益点窗口
    public Dialog showNewPointsDialog(Context context, boolean hasTrainAura) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_mingyanew_points, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        BorderTextView btv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_detail = view.findViewById(R.id.tv_jifen_detail);

        // The body text comes from one of two string resources. specialStr must appear word for
        // word in that resource, or indexOf returns -1.
        String intro, specialStr;
        if (hasTrainAura) {
            intro = context.getResources().getString(R.string.mingya_points_train);
            specialStr = "培训积分＞奖励积分＞转化积分";
        } else {
            intro = context.getResources().getString(R.string.mingya_points_notrain);
            specialStr = "奖励积分＞转化积分";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(intro);
        // Bold and coloured spans start where specialStr starts. SPAN_EXCLUSIVE_INCLUSIVE also
        // makes them cover text later inserted at their end.
        int end = intro.indexOf(specialStr) + specialStr.length() + 1;
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), intro.indexOf(specialStr), end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6947")), intro.indexOf(specialStr), end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_detail.setText(stringBuilder);

        btv_confirm.setOnClickListener(v -> dismissPointsNew(dialog, v));
        dialog.show();
        return dialog;
    }

    public static void dismissPointsNew(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // 课程点击弹窗
    public void showCourseClickDialog(Context context, String crid, String freePriceUrl) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_courseclick, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        BorderTextView btv_freetopvip = view.findViewById(R.id.tv_freetopvip);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_opentopvip = view.findViewById(R.id.tv_opentopvip);
        // The free-membership button is shown only when a URL is given, since its click handler
        // appends the user id to that URL.
        if (StringUtils.isEmptyOrNull(freePriceUrl)) {
            btv_freetopvip.setVisibility(View.GONE);
        } else {
            btv_freetopvip.setVisibility(View.VISIBLE);
        }
        btv_freetopvip.setOnClickListener(v -> openUrlWithUser(dialog, context, freePriceUrl, v));
        img_close.setOnClickListener(v -> dismissCourseClick(dialog, v));
        tv_opentopvip.setOnClickListener(v -> dismissAndOpenVipWithCourse(dialog, context, crid, v));
        dialog.show();
    }

    public static void openUrlWithUser(Dialog dialog, Context context, String url, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", url.contains("?") ? url + "&userid=" + AppCacheStore.getUserId() : url + "?userid=" + AppCacheStore.getUserId());
        intent.putExtra("title", "h5page");
        context.startActivity(intent);
    }

    public static void dismissCourseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissAndOpenVipWithCourse(Dialog dialog, Context context, String crid, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(context, VipActivity.class);
        intent.putExtra(IntentKeys.COURSE_ROOM_ID, crid);
        context.startActivity(intent);
    }

    // 免费购买提示弹窗
    public void showFreeBuyDialog(Context context, String content, String from, OnDialogResultListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_free_buy, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        TextView tip_text = view.findViewById(R.id.tip_text);
        BorderTextView btn_buy = view.findViewById(R.id.btn_buy);
        TextView red_text = view.findViewById(R.id.red_text);
        tip_text.setText(content);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_buy.getLayoutParams();

        // "homepage" hides the red note and labels the button for viewing course details; any
        // other source shows the note and a plain confirm label.
        if ("homepage".equals(from)) {    // 首页
            red_text.setVisibility(View.GONE);
            btn_buy.setText("查看课程详情");
            params.weight = DensityUtil.dpToPx(context, 150);
        } else {
            red_text.setVisibility(View.VISIBLE);
            btn_buy.setText("确定");
            params.weight = DensityUtil.dpToPx(context, 100);
        }
        btn_buy.setOnClickListener(v -> dismissAndNotifyEmpty(dialog, listener, v));
        dialog.show();
    }

    /**
     * The free-buy dialog reports an empty string. The listener can only tell which button fired
     * from which dialog called it.
     */
    public static void dismissAndNotifyEmpty(Dialog dialog, OnDialogResultListener listener, View view) {
        dialog.dismiss();
        listener.onConfirm(dialog, "");
    }

    // 关闭推荐弹窗
    public Dialog showRecomDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_recomclose, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        BorderTextView btv_confirm = view.findViewById(R.id.tv_confirm);
        img_close.setOnClickListener(v -> dismissRecomDialog(dialog, v));
        btv_confirm.setOnClickListener(v -> dismissRecomAndConfirm(dialog, listener, v));
        dialog.show();
        return dialog;
    }

    public static void dismissRecomDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, then forwards the tapped view to the caller's click listener.
     */
    public static void dismissRecomAndConfirm(Dialog dialog, View.OnClickListener listener, View view) {
        dialog.dismiss();
        listener.onClick(view);
    }

    // VIP功能免费弹窗
    public Dialog showVipFreeDialog(Context context, View.OnClickListener confirmListener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_coursevipfree, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_topvip = view.findViewById(R.id.tv_buytopvip);
        img_close.setOnClickListener(v -> dismissVipFreeDialog(dialog, v));
        // Both the confirm and the membership buttons dismiss and then call the same listener with
        // the tapped view, so the listener tells them apart by the view.
        tv_confirm.setOnClickListener(v -> dismissVipFreeAndRun(dialog, confirmListener, v));
        tv_topvip.setOnClickListener(v -> dismissVipFreeAndBuy(dialog, confirmListener, v));
        dialog.show();
        return dialog;
    }

    public static void dismissVipFreeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissVipFreeAndRun(Dialog dialog, View.OnClickListener listener, View view) {
        dialog.dismiss();
        listener.onClick(view);
    }

    public static void dismissVipFreeAndBuy(Dialog dialog, View.OnClickListener listener, View view) {
        dialog.dismiss();
        listener.onClick(view);
    }

    // 订单已取消
    public void showOrderCanceledDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_ordercanceled, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_feedback);
        tv_confirm.setOnClickListener(v -> dismissOrderCanceled(dialog, v));
        tv_cancel.setOnClickListener(v -> dismissAndPostOk(dialog, v));
        dialog.show();
    }

    public static void dismissOrderCanceled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissAndPostOk(Dialog dialog, View view) {
        dialog.dismiss();
        // Posts a MessageEvent "OK" of type "4" on the default EventBus. Subscribers for that type
        // react to the feedback choice; this dialog does nothing else.
        MessageEvent event = new MessageEvent("OK");
        event.setType("4");
        EventBus.getDefault().post(event);
    }

    // 开通畅学会员&购课窗口
    public void showUpgradeDialog(Context context, String text, String backLabel) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_takehandbook, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(text);
        // backLabel "3" shows an upgrade label; any other value, including null, shows the open
        // label. Both go to VipActivity.
        if ("3".equals(backLabel)) {
            tv_confirm.setText("立即升级");
        } else {
            tv_confirm.setText("立即开通");
        }
        img_close.setOnClickListener(v -> dismissUpgradeDialog(dialog, v));
        tv_confirm.setOnClickListener(v -> dismissAndOpenVip(dialog, context, v));
        dialog.show();
    }

    public static void dismissUpgradeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissAndOpenVip(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        context.startActivity(new Intent(context, VipActivity.class));
    }

    /**
     * Bottom password-style input. Send and close both call the shared editDialogListener with the
     * dialog, then hide the keyboard; neither dismisses, so the listener must.
     */
    public Dialog showMimaDialog(Context context, String title, String defaultText, String hint) {
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.item_mimadialog, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        TextView tv_title = inflate.findViewById(R.id.tv_dialog_title);
        EditText edt_content = inflate.findViewById(R.id.edt_dialog_content);
        ImageView iv_close = inflate.findViewById(R.id.iv_dialog_close);
        TextView tv_send = inflate.findViewById(R.id.tv_dialog_send);
        TextView tv_notice = inflate.findViewById(R.id.tv_dialog_notice);
        if (!StringUtils.isEmptyOrNull(title)) {
            tv_title.setText(title);
        }
        if (!StringUtils.isEmptyOrNull(defaultText)) {
            edt_content.setText(defaultText);
        }
        // The notice is set for any non-null hint, including "", unlike title and default text,
        // which need a non-empty value.
        if (hint != null) {
            tv_notice.setText(hint);
        }
        toggleSoftInput(context, edt_content, true);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the keyboard is hidden, so the listener sees the field
                // in its current state and may dismiss at once.
                editDialogListener.onConfirm(dialog, edt_content);
                toggleSoftInput(context, edt_content, false);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialogListener.onCancel(dialog);
                toggleSoftInput(context, edt_content, false);
            }
        });

        dialog.show();
        return dialog;
    }

    public Dialog showTimeSelectDialog(Context context, String title, String defaultTime) {
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.dialog_time_sel_layout, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        MyListView listView = inflate.findViewById(R.id.list_view_time);
        // The four expiry labels are fixed here. The default time is expected to be one of them
        // for a row to show a tick.
        timeOptions = new ArrayList<>();
        timeOptions.add("永久有效");
        timeOptions.add("30天");
        timeOptions.add("7天");
        timeOptions.add("1天");
        timeAdapter = new TimeSelectAdapter(timeOptions, defaultTime, context);
        listView.setAdapter(timeAdapter);
        // The selection is set again after the adapter is attached, and the singleton's
        // selectedTime is seeded so sending without a tap reports the default.
        timeAdapter.setSelected(defaultTime);
        selectedTime = defaultTime;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Updates both the shared field and the adapter, so the tick follows the tap and
                // send reports the new label.
                selectedTime = timeOptions.get(i);
                timeAdapter.setSelected(selectedTime);
            }
        });

        TextView tv_title = inflate.findViewById(R.id.tv_dialog_input_title);
        ImageView iv_close = inflate.findViewById(R.id.iv_dialog_close);
        TextView tv_send = inflate.findViewById(R.id.tv_dialog_send);
        if (!StringUtils.isEmptyOrNull(title)) {
            tv_title.setText(title);
        }

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send and close go to the shared dialogListener without dismissing; the listener
                // closes the dialog.
                dialogListener.onConfirm(dialog, selectedTime);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onCancel(dialog);
            }
        });

        dialog.show();
        return dialog;
    }

    // 课程完成窗口
    public void showQualifyDoneDialog(Context context, boolean isCourseFinished, DialogInterface.OnClickListener confimListener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_qualifydone, null);
        dialog.setContentView(view);
        // Outside taps do not close it. The two buttons call the caller's listener without
        // dismissing.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();

        if (window != null) {
            View decorView = window.getDecorView();
            // Lays the window out under the status bar, which is made transparent, so the dialog
            // covers the full screen height.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getAttributes();
        }
        BorderTextView btv_next = view.findViewById(R.id.btv_next);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_tips);
        // A finished course says the course is over and offers a return to the catalogue;
        // otherwise it says the section is over and offers the next one.
        if (isCourseFinished) {
            tv_title.setText("本课程已播放完毕");
            btv_next.setText("返回目录页");
        } else {
            tv_title.setText("本小节课已播放完毕");
            btv_next.setText("播放下一节");
        }
        img_close.setOnClickListener(v -> notifyCloseClick(confimListener, dialog, v));
        btv_next.setOnClickListener(v -> notifyNextClick(confimListener, dialog, v));
        dialog.show();
    }

    /**
     * The "which" argument carries a view id, R.id.img_close or R.id.btv_next, instead of a button
     * constant, so the listener tells the buttons apart by comparing with those ids.
     */
    public static void notifyCloseClick(DialogInterface.OnClickListener confimListener, Dialog dialog, View v) {
        confimListener.onClick(dialog, R.id.img_close);
    }

    public static void notifyNextClick(DialogInterface.OnClickListener confimListener, Dialog dialog, View v) {
        confimListener.onClick(dialog, R.id.btv_next);
    }

    public void showFriendPicDialog(Context context, int position, List<FriendPic> allPics) {
        // Full-screen image pager. Each picture is shown from its saved local copy when one
        // exists, otherwise from the network.
        Dialog dialog = new Dialog(context, R.style.time_dialog_new);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_friendpic_check, null);
        dialog.setContentView(view);
        AutoScrollViewPager autoScrollViewPager = view.findViewById(R.id.friend_check_pager);
        ImageView imageView = view.findViewById(R.id.friend_check_image_del);
        LinearLayout linearLayout = view.findViewById(R.id.number_layout);
        TextView current = view.findViewById(R.id.current_pic);
        TextView total = view.findViewById(R.id.total_pic);
        TextView diaimer = view.findViewById(R.id.disclaimer);
        ImageView downLoad = view.findViewById(R.id.download_pic);

        autoScrollViewPager.setCycle(false);
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        List<ImageView> imageViews = new ArrayList<>();
        // One PhotoView per picture, built up front. A picture list with many entries creates that
        // many views.
        for (int i = 0; i < allPics.size(); i++) {
            FriendPic fp = allPics.get(i);
            PhotoView photoView = new PhotoView(context);
            photoView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The local file name is a hash of the picture and QR URLs plus a suffix from the
            // picture URL. saveFriendPic builds the same name, so a downloaded picture is found
            // here next time.
            String filename = StringUtils.buildQrUrlHash(fp.getPicurl(), fp.getQrurl()) + (StringUtils.buildFileName(fp.getPicurl(), "image"));
            File pictureFile = new File(ImageStoreKt.getPicturesDirectory(context), filename);
            if (pictureFile.exists()) {
                ImageLoader.loadImage(pictureFile, R.drawable.news_default_img, DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context), photoView);
            } else {
                // A random "?v=" value is appended each time, so the URL never repeats between
                // opens and the network copy is requested again.
                String url = fp.getPicurl() + "?v=" + Math.random() * 1000;
                ImageLoader.loadImage(url, R.drawable.news_default_img, DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context), photoView);
            }
            // Tapping the photo closes the viewer; pinch and pan are left to PhotoView.
            photoView.setOnPhotoTapListener((tapped, tapX, tapY) -> dialog.dismiss());
            imageViews.add(photoView);
        }
        // A single picture hides the "n / total" counter. Otherwise it starts at the 1-based
        // position: position 2 of 5 shows "3" and "/5".
        if (allPics.size() == 1) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            total.setText("/" + allPics.size());
            current.setText((position + 1) + "");
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(imageViews);
        autoScrollViewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so swiping nearby
        // pictures does not reload them.
        autoScrollViewPager.setOffscreenPageLimit(3);
        autoScrollViewPager.setCurrentItem(position);
        // The disclaimer is per picture and is set for the start page here. onPageSelected repeats
        // this for every page the user swipes to.
        if (StringUtils.isEmptyOrNull(allPics.get(position).getDisclaimer())) {
            diaimer.setVisibility(View.GONE);
        } else {
            diaimer.setVisibility(View.VISIBLE);
            diaimer.setText(allPics.get(position).getDisclaimer());
        }
        autoScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                if (StringUtils.isEmptyOrNull(allPics.get(page).getDisclaimer())) {
                    diaimer.setVisibility(View.GONE);
                } else {
                    diaimer.setVisibility(View.VISIBLE);
                    diaimer.setText(allPics.get(page).getDisclaimer());
                }
                current.setText((page + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        imageView.setOnClickListener(clicked -> dialog.dismiss());
        // Saves the picture currently in the pager, read from its position at tap time, not the
        // picture the viewer opened on.
        downLoad.setOnClickListener(clicked -> requestSaveFriendPic(context, autoScrollViewPager, allPics, clicked));
        dialog.show();
    }

    /**
     * Asks for storage permission first; the result goes to saveFriendPic.
     */
    private void requestSaveFriendPic(Context context, AutoScrollViewPager pager, List list, View view) {
        PermissionHelper.requestStorage(context, granted -> saveFriendPic(context, pager, list, granted));
    }

    /**
     * A loading indicator is shown only after permission is granted, so the refused path just
     * hides it and shows a toast.
     */
    private void saveFriendPic(Context context, AutoScrollViewPager pager, List list, boolean granted) {
        if (granted) {
            ServerApi.logSimpleEvent(context, "7-8-6-1");
            ViewUtils.showLoading((Activity) context, "下载中...");
            // The list is raw, so the current item is cast to FriendPic. It must hold only
            // FriendPic items.
            FriendPic friendPic = ((FriendPic) list.get(pager.getCurrentItem()));
            String imageUrl = friendPic.getPicurl();
            String qrUrl = friendPic.getQrurl();
            String hash = StringUtils.buildQrUrlHash(imageUrl, qrUrl);
            String suffix = StringUtils.buildFileName(imageUrl, "image");
            File storedFile = new File(ImageStoreKt.getPicturesDirectory(context), hash + suffix);
            // A file already saved under the same hash name is not downloaded again; the user is
            // told it is already downloaded.
            if (storedFile.exists()) {
                ViewUtils.hideLoading();
                ToastUtils.showToast("图片已下载");
            } else {
                ServerApi.downloadBitmap(context, friendPic.getPicurl(), new BitmapCallback() {
                    @Override
                    public void onSuccess(@Nullable Bitmap result) {
                        // Draws the picture's QR code onto the downloaded bitmap, saves it under
                        // the shared name, then recycles the bitmap.
                        Bitmap bitmap = ImageSaver.addQrCode(context, result, friendPic.getQrurl());
                        ImageSaver.saveBitmap(context, bitmap, hash + suffix);
                        bitmap.recycle();
                        ViewUtils.hideLoading();
                        ToastUtils.showToast("图片已下载");
                    }

                    @Override
                    public void onFailure(@Nullable String error) {
                        ViewUtils.hideLoading();
                    }
                });
            }
        } else {
            ViewUtils.hideLoading();
            ToastUtils.showToast("请允许存储权限");
        }
    }

    public void showHandbookSimpleDialog(Context context, String url) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_takehandbook, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        ImageView img_close = view.findViewById(R.id.img_close);
        img_close.setOnClickListener(clicked -> dismissTakeHandbook(dialog, clicked));
        // Dismisses and opens the given URL in the web activity unchanged; no user id is added
        // here.
        tv_confirm.setOnClickListener(v -> dismissAndOpenH5(dialog, context, url, v));
        dialog.show();
    }

    public static void dismissTakeHandbook(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissAndOpenH5(Dialog dialog, Context context, String url, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("title", "h5page");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void showTalkTipDialog(Context context, int times, String url) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_talktip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_content = view.findViewById(R.id.tv_content);
        BorderTextView tv_cancel = view.findViewById(R.id.tv_tomorrow);
        TextView tv_open = view.findViewById(R.id.tv_opentalk);
        // Puts the daily free count into the message with the default locale: times 3 reads
        // "每人每天可免费学习3条话术".
        tv_content.setText(String.format(Locale.getDefault(), "每人每天可免费学习%d条话术\n明天再来学习哦!", times));
        tv_cancel.setOnClickListener(v -> dismissTalkTipTomorrow(dialog, v));
        // The close icon clicks the "tomorrow" button programmatically, so both paths run the same
        // dismiss code.
        img_close.setOnClickListener(v -> clickTextView(tv_cancel, v));
        tv_open.setOnClickListener(v -> openH5PageFromDialog(dialog, context, url, v));
        dialog.show();
    }

    public static void dismissTalkTipTomorrow(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void clickTextView(BorderTextView textView, View view) {
        textView.performClick();
    }

    public static void openH5PageFromDialog(Dialog dialog, Context context, String url, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("title", "h5page");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Ad image dialog placed 100dp from the top. The close icon is shown only when hasClose is
     * true; tapping the image goes to the caller's listener without dismissing.
     */
    public Dialog showFreeTipDialog(Context context, boolean hasClose, String url, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_hbb_freetip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 100);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView iv_close = view.findViewById(R.id.dialog_cancel);
        iv_close.setOnClickListener(clicked -> dismissFreeTipDialog(dialog, clicked));
        if (hasClose) {
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_close.setVisibility(View.GONE);
        }
        ImageView iv = view.findViewById(R.id.iv_ad);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Image width is the screen width minus 100dp, height 1.285 times that. If the width works
        // out to 780 px, the height is 1002 px after truncation.
        params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 100);
        params.height = (int) ((params.width) * 1.285);
        ImageLoader.loadHeadImage(url, R.color.color_f5f5f5, iv);
        iv.setOnClickListener(listener);
        // The dialog was just created, so it is not yet showing and this always calls show().
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void dismissFreeTipDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Same layout pushed 60dp down by decor padding instead of a y offset. It is returned unshown
     * and has no image loaded, so the caller loads and shows it.
     */
    public Dialog showFreeTipSimpleDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_hbb_freetip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, DensityUtil.dpToPx(context, 60), 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView iv_close = view.findViewById(R.id.dialog_cancel);
        iv_close.setOnClickListener(clicked -> cancelFreeTipDialog(dialog, clicked));
        ImageView iv = view.findViewById(R.id.iv_ad);
        iv.setOnClickListener(listener);
        return dialog;
    }

    /**
     * cancel() rather than dismiss() also fires any OnCancelListener the caller set before the
     * dialog is dismissed.
     */
    public static void cancelFreeTipDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Guide poster with a link button. Outside taps close it.
     */
    public void showGuideDialog(Context context, String url, String linkurl) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_guide, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_iv_post = view.findViewById(R.id.iv_post);
        ImageView iv_close = view.findViewById(R.id.dialog_cancel);
        ImageView iv_tourl = view.findViewById(R.id.tv_tourl);
        ImageLoader.loadGuideImage(url, R.color.background, DensityUtil.dpToPx(context, 300), iv_iv_post);
        iv_close.setOnClickListener(clicked -> dismissGuide(dialog, clicked));
        iv_tourl.setOnClickListener(clicked -> openCustomLink(linkurl, dialog, context, clicked));
        dialog.show();
    }

    public static void dismissGuide(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void openCustomLink(String linkurl, Dialog dialog, Context context, View view) {
        // Without a link, the user gets "暂无链接" and the dialog stays open; with one, it dismisses,
        // logs an event with a fixed code and opens the link.
        if (StringUtils.isEmptyOrNull(linkurl)) {
            ToastUtils.showToast("暂无链接");
            return;
        }
        dialog.dismiss();
        ServerApi.logSimpleEvent(context, "8-0-1");
        Intent intent = new Intent(context, BBWebActivity.class);
        intent.putExtra("url", linkurl);
        context.startActivity(intent);
    }

    public Dialog showGrowthUpgradeDialog(Context context, String gradeLevel) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_growthupgrade, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 200);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView img_upgrade = view.findViewById(R.id.iv_growth_upgrade);
        ImageView img_close = view.findViewById(R.id.iv_upgrade_close);
        TextView tv_toGrowth = view.findViewById(R.id.tv_toGrowth);
        // Levels "1" to "5" each pick their badge image. Any other value leaves whatever image the
        // layout sets.
        if ("1".equals(gradeLevel)) {
            img_upgrade.setImageResource(R.mipmap.wode_upgrade_xinrui);
        } else if ("2".equals(gradeLevel)) {
            img_upgrade.setImageResource(R.mipmap.wode_upgrade_zishen);
        } else if ("3".equals(gradeLevel)) {
            img_upgrade.setImageResource(R.mipmap.wode_upgrade_jingying);
        } else if ("4".equals(gradeLevel)) {
            img_upgrade.setImageResource(R.mipmap.wode_upgrade_daka);
        } else if ("5".equals(gradeLevel)) {
            img_upgrade.setImageResource(R.mipmap.wode_upgrade_wangpai);
        }
        tv_toGrowth.setOnClickListener(v -> {
            openGrowthLevel(dialog, context, v);
        });
        img_close.setOnClickListener(clicked -> dismissGrowthUpgrade(dialog, clicked));
        dialog.show();
        return dialog;
    }

    public static void openGrowthLevel(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(context, GrowthLevelActivity.class);
        context.startActivity(intent);
    }

    public static void dismissGrowthUpgrade(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Full-screen avatar viewer that closes on a tap on the background or the photo.
     */
    public void showHeadPhotoDialog(Context context, String url) {
        Dialog dialog = new Dialog(context, R.style.time_dialog_new);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_head_dialog, null);
        dialog.setContentView(view);
        PhotoView iv_head = view.findViewById(R.id.item_heard_img);
        RelativeLayout background = view.findViewById(R.id.background);
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        ImageLoader.loadImage(url, R.color.transparen, DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context), iv_head);
        dialog.show();
        // Listeners are attached after show(). That is fine, since no tap can arrive before this
        // method returns on the UI thread.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        iv_head.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dialog.dismiss();
            }
        });
    }

    // 上传音频网页弹窗
    public Dialog showUploadAudioDialog(Context context, String url) {
        // Web view dialog, returned unshown. Its card size depends on the URL, and its web view is
        // destroyed when the dialog is dismissed.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_uploadaudio_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        CardView cardView = view.findViewById(R.id.cardView);
        BridgeWebView webView = view.findViewById(com.dalronia.saleshelper.R.id.webView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // Default card: screen width minus 85dp wide, 60% of the screen height tall. For a
        // 2400-pixel-tall screen that is 1440 pixels.
        int width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 85);
        int height = (int) (DensityUtil.getScreenHeight(context) * 0.6);
        // Poster pages get a transparent web view and card, a width of the screen minus 75dp, and
        // a height 1.8 times that width. An 855-pixel width gives 1539 pixels.
        if (url.contains("publicCourse/components/posterShow")) {
            webView.setBackgroundColor(Color.parseColor("#00000000"));
            cardView.setCardBackgroundColor(Color.parseColor("#00000000"));
            width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 75);
            height = (int) (width * 1.8f);
        }
        params.width = width;
        params.height = height;
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Registers the shared JS bridge handlers on this web view. Every callback here is left
        // empty, so those bridge calls have no effect inside this dialog.
        new H5BridgeHandlers().registerJsHandlers(context, (Activity) context, webView, new H5BridgeHandlers.WebViewCallback() {
            @Override
            public void exchangeConsumePay(@androidx.annotation.Nullable String data, @NotNull JsCallback callback) {
            }

            @Override
            public void showDownload(String data) {
            }

            @Override
            public void showBackHome(@androidx.annotation.Nullable String data) {
            }

            @Override
            public void closePop(@androidx.annotation.Nullable String data) {
            }

            @Override
            public void shareWeChat(@androidx.annotation.Nullable String data) {
            }

            @Override
            public void backToHome() {
            }

            @Override
            public void hideTopBar(boolean first, boolean second) {
            }

            @Override
            public void customFunction(@androidx.annotation.Nullable String data) {
            }
        });
        ((ImageView) view.findViewById(R.id.dialog_cancel)).setOnClickListener(v -> dialog.dismiss());
        ViewUtils.setupWebView(context, webView);
        // A URL not starting with "http" is treated as a path under the app's base URL; "/page"
        // becomes the base URL plus "/page".
        webView.loadUrl(!url.startsWith("http") ? ConfigUrl.getBaseUrl() + url : url);
        // Destroying the web view on dismissal frees it, so the returned dialog cannot be shown
        // again with working content.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
            }
        });
        return dialog;
    }

    /**
     * Small top-aligned loading window with no dimming, returned unshown. Its content view is set
     * after the window attributes.
     */
    public Dialog showWaitingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.transparentDialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.0f;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setContentView(View.inflate(context, R.layout.public_waiting_layout, null));
        return dialog;
    }

    // 直播输入框
    public Dialog showZhiboInputDialog(Context context, String title, String defaultText, String hint, int inputIndex, int inputMode) {
        // Bottom single-field input. inputIndex picks which of two EditTexts in the layout is
        // used, and inputMode sets what the field accepts; send and close go to the shared
        // editDialogListener.
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.dialog_zhibo_layout, null);
        dialog.setContentView(inflate);
        TextView tv_title = inflate.findViewById(R.id.tv_dialog_input_title);
        ImageView iv_close = inflate.findViewById(R.id.iv_dialog_close);
        TextView tv_send = inflate.findViewById(R.id.tv_dialog_send);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        if (!StringUtils.isEmptyOrNull(title)) {
            tv_title.setText(title);
        }
        EditText edt;
        // Index 1 selects the second field; 0 and every other value select the first. Only the
        // chosen field is made visible.
        if (inputIndex == 0) {
            edt = inflate.findViewById(R.id.edt_dialog_input);
        } else if (inputIndex == 1) {
            edt = inflate.findViewById(R.id.edt_dialog_input2);
        } else {
            edt = inflate.findViewById(R.id.edt_dialog_input);
        }
        edt.setVisibility(View.VISIBLE);
        edt.requestFocus();
        toggleSoftInput(context, edt, true);
        // Mode 1 accepts digits up to 2 characters, mode 3 digits up to 3. Mode 2 accepts a
        // decimal limited to two places by limitDecimalInput, and any other mode keeps the
        // layout's input settings.
        if (inputMode == 1) {
            edt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        } else if (inputMode == 2) {
            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            limitDecimalInput(edt);
        } else if (inputMode == 3) {
            edt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
        if (!StringUtils.isEmptyOrNull(hint)) {
            edt.setHint(hint);
        }
        // The default text is set after the filters are installed, so it passes through them: in
        // mode 1 a default of "123" is cut to "12".
        if (!StringUtils.isEmptyOrNull(defaultText)) {
            edt.setText(defaultText);
            edt.setSelection(defaultText.length());
        }
        // edt is assigned in branches, so the click listeners need this effectively final copy.
        EditText finalEdt = edt;
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the EditText and the dialog; the dialog stays open until the
                // listener dismisses it.
                editDialogListener.onConfirm(dialog, finalEdt);
                toggleSoftInput(context, finalEdt, false);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialogListener.onCancel(dialog);
                toggleSoftInput(context, finalEdt, false);
            }
        });
        dialog.show();
        return dialog;
    }

    // 直播输入框（限制字数）
    public Dialog showZhiboLimitInputDialog(Context context, String title, String defaultText, String hint, int inputIndex, int inputMode, int maxCount) {
        // Same as showZhiboInputDialog, plus a character limit when maxCount is not 0.
        Dialog dialog = new Dialog(context, R.style.mimaDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.dialog_zhibo_layout, null);
        dialog.setContentView(inflate);
        TextView tv_title = inflate.findViewById(R.id.tv_dialog_input_title);
        ImageView iv_close = inflate.findViewById(R.id.iv_dialog_close);
        TextView tv_send = inflate.findViewById(R.id.tv_dialog_send);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        if (!StringUtils.isEmptyOrNull(title)) {
            tv_title.setText(title);
        }
        EditText edt;
        if (inputIndex == 0) {
            edt = inflate.findViewById(R.id.edt_dialog_input);
        } else if (inputIndex == 1) {
            edt = inflate.findViewById(R.id.edt_dialog_input2);
        } else {
            edt = inflate.findViewById(R.id.edt_dialog_input);
        }
        edt.setVisibility(View.VISIBLE);
        edt.requestFocus();
        toggleSoftInput(context, edt, true);
        if (inputMode == 1) {
            edt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        } else if (inputMode == 2) {
            edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            limitDecimalInput(edt);
        } else if (inputMode == 3) {
            edt.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
        if (!StringUtils.isEmptyOrNull(hint)) {
            edt.setHint(hint);
        }
        if (!StringUtils.isEmptyOrNull(defaultText)) {
            edt.setText(defaultText);
            edt.setSelection(defaultText.length());
        }
        EditText finalEdt = edt;
        // Installed after the default text, so the limit applies only to later edits. A longer
        // default stays in place until the next change.
        if (maxCount != 0) {
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    int len = content.length();
                    // Cuts the text to maxCount and moves the caret to the end; the setText
                    // re-enters this watcher with an allowed length. With maxCount 20, a
                    // 25-character paste keeps 20.
                    if (len > maxCount) {
                        finalEdt.setText(content.substring(0, maxCount));
                        finalEdt.setSelection(maxCount);
                        ToastUtils.showToast("内容超出最大字数" + maxCount + "字");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        }
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialogListener.onConfirm(dialog, finalEdt);
                toggleSoftInput(context, finalEdt, false);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialogListener.onCancel(dialog);
                toggleSoftInput(context, finalEdt, false);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Membership savings dialog. A null info returns null before anything is built, so callers
     * must check the result.
     */
    public Dialog showVipDetailDialog(Context context, LiveNew97Info liveNew97Info, OnVipClickListener listener) {
        if (liveNew97Info == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = View.inflate(context, R.layout.item_vipdetail_dialog, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = DensityUtil.dpToPx(context, 75);
            window.setAttributes(lp);
        }
        CircleImageView iv_head = inflate.findViewById(R.id.iv_vip_head);
        ImageView img_crown = inflate.findViewById(R.id.ivCrown);
        ImageView iv_close = inflate.findViewById(R.id.dialog_close);
        XRecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        TextView tv_title = inflate.findViewById(com.dalronia.saleshelper.R.id.title);
        TextView tv_jianLessMoney = inflate.findViewById(R.id.save_money);
        TextView tv_head = inflate.findViewById(R.id.tv_shop_title);
        LinearLayout ll_kaitong = inflate.findViewById(R.id.kaitong_layout);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        ImageLoader.loadHeadImage(liveNew97Info.getHeadurl(), R.drawable.user_card_head, iv_head);
        VipDetailListAdapter adapter = new VipDetailListAdapter(context);
        List<VipMasterInfo> vipMasterInfos = new ArrayList<>();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.save_money_layout);
        // Grades "01" and "02" are members: the list is 287dp tall, the open button is hidden, the
        // crown shown, and the total reads as money saved. "01" and "02" differ only in the header
        // label.
        if ("01".equals(liveNew97Info.getVipGrade()) || "02".equals(liveNew97Info.getVipGrade())) {
            params.height = DensityUtil.dpToPx(context, 287);
            ll_kaitong.setVisibility(View.GONE);
            img_crown.setVisibility(View.VISIBLE);
            tv_title.setText("已为您节省");
            tv_jianLessMoney.setText(liveNew97Info.getTotalPrice() + "元");
            if ("01".equals(liveNew97Info.getVipGrade())) {
                tv_head.setText("VIP尊享会员省钱明细");
            } else {
                tv_head.setText("VIP体验会员省钱明细");
            }
        } else {
            // Every other grade gets a 187dp list, a hidden-but-spaced crown and the open button.
            // The same total is shown as a yearly estimate.
            params.height = DensityUtil.dpToPx(context, 187);
            ll_kaitong.setVisibility(View.VISIBLE);
            img_crown.setVisibility(View.INVISIBLE);
            tv_title.setText("成为VIP尊享会员预计每年");
            tv_jianLessMoney.setText("可省" + liveNew97Info.getTotalPrice() + "元");
            ll_kaitong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onVipClick();
                    }
                }
            });
        }
        recyclerView.setLayoutParams(params);
        // Flattens the grouped details into one list in order. Only the first item of each group
        // carries the group title, so the adapter can draw a header above it.
        List<LiveNew97Info.VipDetailed> vipDetaileds = liveNew97Info.getVipDetailed();
        if (vipDetaileds != null && vipDetaileds.size() > 0) {
            for (int i = 0; i < vipDetaileds.size(); i++) {
                String title = vipDetaileds.get(i).getTitle();
                List<VipMasterInfo> vipinfos = vipDetaileds.get(i).getOrderAfterVips();
                if (vipinfos != null && vipinfos.size() > 0) {
                    for (int j = 0; j < vipinfos.size(); j++) {
                        VipMasterInfo info = vipinfos.get(j);
                        // Groups A: [x, y] and B: [z] give [x (title A), y, z (title B)]. Empty or
                        // null groups add nothing.
                        if (j == 0) {
                            info.setParentTitle(title);
                        }
                        vipMasterInfos.add(info);
                    }
                }
            }
        }

        // The grade is passed along with the items so rows can be drawn differently for members.
        adapter.updateData(vipMasterInfos,liveNew97Info.getVipGrade());
        recyclerView.setAdapter(adapter);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Home ad popup 80dp from the top with a fixed 300 × 400dp image, returned unshown.
     */
    public Dialog showHomeAdDialog(Context context, Advlist info, String from) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_homead, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 80);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_ad = view.findViewById(R.id.iv_ad);
        ImageView iv_ad_cancel = view.findViewById(R.id.iv_ad_cancel);

        iv_ad_cancel.setOnClickListener(clicked -> dismissHomeAd(dialog, clicked));

        // The layout params are rebuilt, centring the image in its parent with the fixed size; the
        // load request asks for the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = DensityUtil.dpToPx(context, 300);
        params.height = DensityUtil.dpToPx(context, 400);

        iv_ad.setLayoutParams(params);
        ImageLoader.loadImage(info.getPicurl(), R.color.transparen, DensityUtil.dpToPx(context, 300), DensityUtil.dpToPx(context, 400), iv_ad);
        iv_ad.setOnClickListener(v -> onHomeAdClick(dialog, from, context, info, v));
        return dialog;
    }

    public static void dismissHomeAd(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, reports the ad code (verified from the live home page, submitted from elsewhere,
     * which also sets a user-path key), logs the click, then navigates.
     */
    public static void onHomeAdClick(Dialog dialog, String from, Context context, Advlist info, View view) {
        dialog.dismiss();
        if ("liveHome".equals(from)) {
            ServerApi.verifyCode(context, info.getCode());
        } else {
            ServerApi.submitLiveCode(context, info.getCode());
            AppApplication.getApp().setUserPathKey("HomeAdDialog", true);
        }
        ServerApi.logEvent(context, "8-6-0", info.getActiveid(), info.getPicurl());
        // Copies the ad's fields into a Team02Bean so the shared banner navigator can handle the
        // ad as it does a banner.
        Team02Bean advinfo = new Team02Bean();
        advinfo.setType(info.getBannertype());
        advinfo.setSharevalue(info.getSharevalue());
        advinfo.setDesurl(info.getDesurl());
        advinfo.setIsshare(info.getIsShare());
        advinfo.setInforid(info.getInforid());
        advinfo.setNeedlogin(info.getNeedlogin());
        advinfo.setValue(info.getValue());
        advinfo.setAdvname(info.getAdvname());
        advinfo.setCode(info.getCode());
        AppLinkNavigator.handleBannerClick(context, AppCacheStore.getUserId(), advinfo, "", "", "", "");
    }

    // 礼物购买记录
    public Dialog showGiftDetailDialog(Context context, String giftId) {
        // Paged gift purchase records, 85dp from the top. Loading more is on, pull-to-refresh is
        // off, and the first page loads as soon as the dialog is built.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_giftdetail_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 85);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        MultiStateView multiStateView = view.findViewById(R.id.multiStateView);
        BorderTextView btv_close = view.findViewById(R.id.dialog_close);
        XRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tv_detail_title = view.findViewById(R.id.tv_detail_title);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        // Loading more is turned on so scrolling to the end calls onLoadMore below.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.tv_detail_title);
        params.height = DensityUtil.dpToPx(context, 145);
        multiStateView.setLayoutParams(params);

        GiftDetailAdapter adapter = new GiftDetailAdapter(context);
        recyclerView.setAdapter(adapter);
        // Each load-more step raises the shared pageNum by one and requests that page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                pageNum = pageNum + 1;
                loadGiftRecords(context, giftId, adapter, pageNum, multiStateView, recyclerView, tv_detail_title);
            }
        });
        // The retry action restarts from page 0 and sets the view state back to 3, as the first
        // load does.
        ViewUtils.setRetryListener(multiStateView, v -> retryGiftRecords(multiStateView, context, giftId, adapter, recyclerView, tv_detail_title, v));
        // pageNum is reset before the first request, since another gift dialog may have left it at
        // a later page.
        pageNum = 0;
        multiStateView.setViewState(3);
        loadGiftRecords(context, giftId, adapter, pageNum, multiStateView, recyclerView, tv_detail_title);
        btv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private void retryGiftRecords(MultiStateView multiStateView, Context context, String giftId, GiftDetailAdapter adapter,
                                  XRecyclerView recyclerView, TextView titleView, View view) {
        multiStateView.setViewState(3);
        pageNum = 0;
        loadGiftRecords(context, giftId, adapter, 0, multiStateView, recyclerView, titleView);
    }

    /**
     * Posts a signed request for one page of records and fills the adapter: page 0 replaces the
     * data, later pages append to it.
     */
    public final void loadGiftRecords(Context context, String giftId, GiftDetailAdapter adapter, int page,
                                      MultiStateView multiStateView, XRecyclerView recyclerView, TextView titleView) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppCacheStore.getUserId());
            jsonObject.put("giftid", giftId);
            jsonObject.put("pagenum", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerApi.postSignedAction("livenew-151", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The footer's loading state is ended only for later pages, since page 0 was not
                // started by a load-more.
                if (page != 0) {
                    recyclerView.loadMoreComplete();
                }
                multiStateView.setViewState(0);
                // An empty reply shows "no records" in the title and leaves the adapter unchanged.
                if (StringUtils.isEmptyOrNull(result)) {
                    titleView.setText("购买记录：暂无购买记录");
                    return;
                }
                LiveNew136Info info = JsonParser.fromJson(result, LiveNew136Info.class);
                // Status "0" is the success case. A non-empty list sets the title and data on page
                // 0 and appends on later pages.
                if ("0".equals(info.getStatus())) {
                    List<GiftRecord> recordlist = info.getRecordlist();
                    if (recordlist != null && recordlist.size() != 0) {
                        if (page == 0) {
                            titleView.setText("购买记录：");
                            adapter.setData(recordlist);
                        } else {
                            adapter.appendData(recordlist);
                        }
                    } else if (page == 0) {
                        titleView.setText("购买记录：暂无购买记录");
                    } else {
                        // An empty later page marks the list as having no more items, so the
                        // footer stops asking.
                        recyclerView.showNoMore();
                    }
                } else {
                    titleView.setText("购买记录：暂无购买记录");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A network failure shows the content state with "no records" whatever the page,
                // so a failed later page also rewrites the title.
                multiStateView.setViewState(0);
                titleView.setText("购买记录：暂无购买记录");
            }
        });
    }

    // 转发给好友
    public Dialog showGiveDetailDialog(Context context, List<LiveNew130Info.RecordInfo> records) {
        // Forwarding records dialog 75dp from the top. The list is a fixed 187dp tall below the
        // top bar, and the records are passed in whole, with no paging.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.item_givedetail_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 75);
            window.setAttributes((WindowManager.LayoutParams) params);
        }

        RelativeLayout relativeLayout = view.findViewById(R.id.dialog_close);
        XRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.top_layout);
        params.height = DensityUtil.dpToPx(context, 187);
        recyclerView.setLayoutParams(params);

        GiveDetailAdapter adapter = new GiveDetailAdapter(context);
        adapter.setData(records);
        recyclerView.setAdapter(adapter);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    // 转发课程
    public Dialog showCourseGiveTipDialog(Context context, String title, String content, String targeturl, String imgurl) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_course_givetip, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) params).y = DensityUtil.dpToPx(context, 80);
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        ImageView iv_close = view.findViewById(R.id.dialog_cancel);
        iv_close.setOnClickListener(clicked -> cancelDialog(dialog, clicked));
        TextView wechat = view.findViewById(R.id.tv_wechat);
        TextView pyq = view.findViewById(R.id.tv_pyq);
        TextView copy = view.findViewById(R.id.tv_copy);

        wechat.setOnClickListener(clicked -> shareToWechat(dialog, context, title, content, targeturl, imgurl, clicked));
        pyq.setOnClickListener(clicked -> shareToMoments(dialog, context, title, content, targeturl, imgurl, clicked));
        copy.setOnClickListener(clicked -> dismissAndCopy(dialog, context, targeturl, clicked));
        // Returned unshown. Each share option dismisses first, then shares to WeChat friends or
        // Moments, or copies the link.
        return dialog;
    }

    /**
     * cancel() also fires any OnCancelListener the caller attached.
     */
    public static void cancelDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * ShareHelper is built with -1 and the context cast to Activity, so the context must be an
     * Activity.
     */
    public static void shareToWechat(Dialog dialog, Context context, String title, String content, String targeturl, String imgurl, View view) {
        dialog.dismiss();
        ShareHelper shareHelper = new ShareHelper(context, -1, (Activity) context);
        shareHelper.setShareData(title, content, targeturl, imgurl);
        shareHelper.shareToFriend();
    }

    public static void shareToMoments(Dialog dialog, Context context, String title, String content, String targeturl, String imgurl, View view) {
        dialog.dismiss();
        ShareHelper shareHelper = new ShareHelper(context, -1, (Activity) context);
        shareHelper.setShareData(title, content, targeturl, imgurl);
        shareHelper.shareToTimeline();
    }

    /**
     * Copies only the target URL, not the title or description.
     */
    public static void dismissAndCopy(Dialog dialog, Context context, String targeturl, View view) {
        dialog.dismiss();
        new ClipboardHelper(context).copy(targeturl);
    }

    // 拼团介绍
    public Dialog showGroupBuyDetailDialog(Context context, GroupBuyInfo info, String shareTitle, String shareDesc, String shareImage,
                                           String shareUrl, boolean showDefault) {
        // Group-buy details: starter's name, missing member count, countdown and up to three
        // avatars, with buy and share actions.
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_groupbuy_detail, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        ImageView img_close = view.findViewById(R.id.dialog_close);
        TextView tv_title = view.findViewById(R.id.tv_shop_title);
        TextView tv_peoplenum = view.findViewById(R.id.title_share);
        MyCountDownView countDownView = view.findViewById(R.id.dialog_count);
        CircleImageView iv_head_one = view.findViewById(R.id.user_head_one);
        CircleImageView iv_head_two = view.findViewById(R.id.user_head_two);
        CircleImageView iv_head_three = view.findViewById(R.id.user_head_three);
        BorderTextView btv_buy = view.findViewById(R.id.dialog_buy);
        BorderTextView btv_share = view.findViewById(R.id.shareGroupBuy);

        // The title uses the first member's name, so the user list must have at least one entry.
        tv_title.setText(info.getUserinfo().get(0).getUsername() + "的拼团");
        // The missing count is located with indexOf, which finds its first occurrence; for
        // "还差2人成团，" the digit sits at index 2.
        String peopleNum = "还差" + info.getDiffnum() + "人成团，";
        int head = peopleNum.indexOf(info.getDiffnum());
        int headEnd = head + info.getDiffnum().length();

        SpannableStringBuilder spannableString = new SpannableStringBuilder(peopleNum);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4a37")), head, headEnd + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_peoplenum.setText(spannableString);
        // invalidtime is parsed as a long for the countdown, so it must be a plain integer string.
        countDownView.startCountDown(Long.parseLong(info.getInvalidtime()), "剩余", true);
        List<GroupBuyInfo.UserInfo> userInfo = info.getUserinfo();
        // showDefault hides the middle avatar slot and moves a second member into the third slot.
        if (showDefault) {
            iv_head_two.setVisibility(View.INVISIBLE);
        } else {
            iv_head_two.setVisibility(View.VISIBLE);
        }
        // Two members with showDefault true: member 0 in slot one, member 1 in slot three, slot
        // two invisible. Three members fill all slots in order, and other counts load no avatars.
        if (userInfo.size() == 1) {
            ImageLoader.loadHeadImage(userInfo.get(0).getQnheadurl(), R.drawable.user_card_head, iv_head_one);
        } else if (userInfo.size() == 2) {
            ImageLoader.loadHeadImage(userInfo.get(0).getQnheadurl(), R.drawable.user_card_head, iv_head_one);
            if (showDefault) {// 显示默认头像
                ImageLoader.loadHeadImage(userInfo.get(1).getQnheadurl(), R.drawable.user_card_head, iv_head_three);
            } else {
                ImageLoader.loadHeadImage(userInfo.get(1).getQnheadurl(), R.drawable.user_card_head, iv_head_two);
            }
        } else if (userInfo.size() == 3) {
            ImageLoader.loadHeadImage(userInfo.get(0).getQnheadurl(), R.drawable.user_card_head, iv_head_one);
            ImageLoader.loadHeadImage(userInfo.get(1).getQnheadurl(), R.drawable.user_card_head, iv_head_two);
            ImageLoader.loadHeadImage(userInfo.get(2).getQnheadurl(), R.drawable.user_card_head, iv_head_three);
        }

        img_close.setOnClickListener(clicked -> dismissGroupBuyDetail(dialog, clicked));
        btv_buy.setOnClickListener(clicked -> onGroupBuyClick(dialog, context, info, clicked));
        btv_share.setOnClickListener(clicked -> shareGroupBuy(dialog, context, shareUrl, info, shareTitle, shareDesc, shareImage, clicked));

        dialog.show();
        return dialog;
    }

    public static void dismissGroupBuyDetail(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, then starts buying the group through whichever host activity showed the dialog.
     * Hosts not listed here get only the dismissal.
     */
    public static void onGroupBuyClick(Dialog dialog, Context context, GroupBuyInfo info, View view) {
        dialog.dismiss();
        if (context instanceof CourseRoomDetailActivity) {
            ((CourseRoomDetailActivity) context).showGiftDialog(info.getGroupid(), info.getPrice());
        } else if (context instanceof UnderWritingBuyActivity) {
            ((UnderWritingBuyActivity) context).getOrderPay("Y", info.getGroupid());
        } else if (context instanceof LiveCourseActivity) {
            ((LiveCourseActivity) context).showGiftDialog(info.getGroupid(), info.getPrice());
        } else if (context instanceof CourseRoomNewActivity) {
            ((CourseRoomNewActivity) context).showGiftDialog(info.getGroupid(), info.getPrice());
        }
    }

    /**
     * The share link is the formatted share URL with the group id appended, so a URL ending in
     * "groupid=" yields "groupid=" plus the id.
     */
    public static void shareGroupBuy(Dialog dialog, Context context, String shareUrl, GroupBuyInfo info, String shareTitle,
                                     String shareDesc, String shareImage, View view) {
        dialog.dismiss();
        ShareHelper shareHelper = new ShareHelper(context, -1, (Activity) context);
        shareHelper.setShareData(shareTitle, shareDesc, ImageLoader.formatUrl(shareUrl) + info.getGroupid(), shareImage);
        shareHelper.shareGroupLink();
    }

    // 全部拼团
    public Dialog showPublicClassDialog(Context context, List<GroupBuyInfo> list) {
        // Lists every open group buy, with the count in the title: three groups give "全部拼团(3)".
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_public_class, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        ImageView img_close = view.findViewById(R.id.dialog_close);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tv_title = view.findViewById(R.id.tv_shop_title);
        tv_title.setText("全部拼团(" + list.size() + ")");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        GroupBuyAdapter adapter = new GroupBuyAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setData(list);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Fired by the savings dialog's open button after the dialog has been dismissed.
     */
    public interface OnVipClickListener {
        void onVipClick();
    }

    /**
     * onConfirm's result string depends on the dialog: typed text, a fixed button label, a reason
     * or a time label. onCancel reports a close. The dialog may be null from showInputDialog's
     * AlertDialog form.
     */
    public interface OnDialogResultListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String result);
    }

    /**
     * For dialogs whose caller reads the field directly; the listener is also responsible for
     * dismissing.
     */
    public interface OnEditDialogListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, EditText editText);
    }

    /* Names the screens use for the dialogs and listeners above. */

    public interface InputListener extends OnDialogResultListener {
    }

    /**
     * Both alias interfaces add no methods, so any OnDialogResultListener logic fits them.
     */
    public interface OnInputListener extends OnDialogResultListener {
    }

    /**
     * Alias of OnEditDialogListener for password input callers.
     */
    public interface OnPasswordListener extends OnEditDialogListener {
    }

    /**
     * Each of these setters writes the same shared field as setDialogListener or
     * setEditDialogListener, so the last call wins, whichever name was used.
     */
    public void setInputListener(InputListener listener) {
        setDialogListener(listener);
    }

    public void setOnInputListener(OnInputListener listener) {
        setDialogListener(listener);
    }

    public void setPasswordListener(OnPasswordListener listener) {
        setEditDialogListener(listener);
    }

    /** The comment input; the text goes to the listener of setDialogListener/setInputListener. */
    public Dialog showInputDialog(Context context, String hint, int maxCount, String defaultText) {
        return showCommentDialog(context, hint, maxCount, defaultText);
    }

    /**
     * Same as showMimaDialog, so the result goes to editDialogListener.
     */
    public Dialog showPasswordInputDialog(Context context, String title, String defaultText, String hint) {
        return showMimaDialog(context, title, defaultText, hint);
    }

    /**
     * Returns the home ad dialog unshown, as showHomeAdDialog does.
     */
    public Dialog createAdDialog(Context context, Advlist info, String from) {
        return showHomeAdDialog(context, info, from);
    }

    /**
     * Returns the web view dialog unshown; its web view is destroyed on dismissal.
     */
    public Dialog createWebDialog(Context context, String url) {
        return showUploadAudioDialog(context, url);
    }

    /**
     * Shows the VIP free dialog at once; both of its buttons call the given listener.
     */
    public Dialog createExperienceDialog(Context context, View.OnClickListener listener) {
        return showVipFreeDialog(context, listener);
    }

    /**
     * Shows and returns the points rule dialog.
     */
    public Dialog showPointsRuleDialog(Context context) {
        return showPointsDialog(context);
    }

    /**
     * Shows and returns the newer points rule dialog, whose text depends on hasTrainAura.
     */
    public Dialog showNewPointsRuleDialog(Context context, boolean hasTrainAura) {
        return showNewPointsDialog(context, hasTrainAura);
    }

}
