package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.dalronia.carrytreasure.view.MultiStateView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * View helpers shared by the screens: the error/empty states of a {@link MultiStateView} and
 * their retry tap, a loading dialog, text that shrinks to fit, web view settings and the media3
 * player the course screens use.
 * <p>
 * The "show..." members switch the state view to its error page and attach the retry tap; the
 * "set.../bind..." members only attach it. The tap goes to the whole error page; what a retry
 * does (show loading, ask again) is up to the listener.
 */
public final class ViewUtils {

    private static LoadingDialog currentLoading;

    /** A retry tap handler that names its action onRetry; usable wherever a click listener is. */
    public interface OnRetryListener extends View.OnClickListener {
        void onRetry(View view);

        @Override
        default void onClick(View view) {
            onRetry(view);
        }
    }

    private ViewUtils() {
    }

    /* ===== error page and retry ===== */

    private static void attachRetry(MultiStateView stateView, View.OnClickListener listener) {
        if (stateView == null) {
            return;
        }
        View error = stateView.getViewForState(MultiStateView.STATE_ERROR);
        if (error != null) {
            error.setOnClickListener(listener);
        }
    }

    private static void showErrorAndRetry(MultiStateView stateView, View.OnClickListener listener) {
        if (stateView == null) {
            return;
        }
        stateView.setViewState(MultiStateView.STATE_ERROR);
        attachRetry(stateView, listener);
    }

    public static void showError(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showErrorView(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showErrorPage(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showErrorRetry(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showErrorState(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showErrorWithRetry(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void showRetry(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void setErrorView(MultiStateView stateView, View.OnClickListener retry) {
        showErrorAndRetry(stateView, retry);
    }

    public static void setRetryListener(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setRetryClickListener(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setRetryClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setOnRetryClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setOnRetryClickEvent(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setOnRetryListener(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setOnClickRetry(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void setErrorRetryListener(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void bindClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void bindRetryClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void bindStateClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void initStateView(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    public static void onClick(MultiStateView stateView, View.OnClickListener retry) {
        attachRetry(stateView, retry);
    }

    /* ===== empty page ===== */

    /** Shows the empty page with {@code text} in {@code textColor} and the picture {@code iconRes}. */
    public static void showEmpty(MultiStateView stateView, CharSequence text, int textColor, int iconRes) {
        if (stateView == null) {
            return;
        }
        stateView.setViewState(MultiStateView.STATE_EMPTY);
        View empty = stateView.getViewForState(MultiStateView.STATE_EMPTY);
        TextView label = find(empty, TextView.class);
        if (label != null) {
            label.setText(text);
            label.setTextColor(textColor);
        }
        ImageView icon = find(empty, ImageView.class);
        if (icon != null && iconRes != 0) {
            icon.setImageResource(iconRes);
        }
    }

    public static void showEmptyPage(MultiStateView stateView, CharSequence text, int textColor, int iconRes) {
        showEmpty(stateView, text, textColor, iconRes);
    }

    public static void showEmptyView(MultiStateView stateView, CharSequence text, int textColor, int iconRes) {
        showEmpty(stateView, text, textColor, iconRes);
    }

    /** The first view of the given class in a view tree (depth first), or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (root == null) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* ===== loading dialog ===== */

    /** Shows a loading dialog with {@code message} and returns it for the later dismiss. */
    public static LoadingDialog showLoading(Context context, CharSequence message) {
        if (context == null) {
            return null;
        }
        hideLoading();
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show(context);
        currentLoading = dialog;
        return dialog;
    }

    public static LoadingDialog showLoadingDialog(Context context, CharSequence message) {
        return showLoading(context, message);
    }

    public static void dismissLoading(Context context, LoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss(context);
            if (dialog == currentLoading) {
                currentLoading = null;
            }
        }
    }

    public static void dismissLoadingDialog(Context context, LoadingDialog dialog) {
        dismissLoading(context, dialog);
    }

    /** Dismisses the dialog of the last {@link #showLoading}. */
    public static void hideLoading() {
        LoadingDialog dialog = currentLoading;
        currentLoading = null;
        if (dialog != null) {
            dialog.dismiss(dialog.getContext());
        }
    }

    /* ===== text ===== */

    /** Width of the view's text in px at its current size. */
    public static int measureWidth(TextView view) {
        if (view == null || view.getText() == null) {
            return 0;
        }
        return (int) Math.ceil(view.getPaint().measureText(view.getText().toString()));
    }

    /**
     * The largest text size in sp, at most {@code maxSp} and at least 8, at which {@code text} fits
     * on one line of {@code maxWidth} px in the view's font.
     */
    public static float getFitTextSize(TextView view, float maxSp, String text, int maxWidth) {
        if (view == null || TextUtils.isEmpty(text) || maxWidth <= 0) {
            return maxSp;
        }
        Paint paint = new Paint(view.getPaint());
        float sp = maxSp;
        while (sp > 8f) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    view.getResources().getDisplayMetrics()));
            if (paint.measureText(text) <= maxWidth) {
                break;
            }
            sp -= 0.5f;
        }
        return sp;
    }

    /** As above, starting from the view's current text size. */
    public static float getFitTextSize(Context context, TextView view, String text, int maxWidth) {
        if (view == null) {
            return 0f;
        }
        float currentSp = view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
        return getFitTextSize(view, currentSp, text, maxWidth);
    }

    public static float fitTextSize(Context context, TextView view, String text, int maxWidth) {
        return getFitTextSize(context, view, text, maxWidth);
    }

    public static float calculateTextSize(TextView view, float maxSp, String text, int maxWidth) {
        return getFitTextSize(view, maxSp, text, maxWidth);
    }

    /**
     * Sets {@code text} at {@code sizeSp}, cut with "..." so that it takes at most {@code maxLines}
     * lines of {@code width} px.
     */
    public static void setEllipsisText(TextView view, float sizeSp, int maxLines, String text, int width) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (text == null || width <= 0 || maxLines <= 0) {
            view.setText(text);
            return;
        }
        Paint paint = view.getPaint();
        float room = (float) width * maxLines;
        if (paint.measureText(text) <= room) {
            view.setText(text);
            return;
        }
        String cut = text;
        while (cut.length() > 0 && paint.measureText(cut + "...") > room) {
            cut = cut.substring(0, cut.length() - 1);
        }
        view.setText(cut + "...");
    }

    /** A null {@code editable} counts as false. */
    public static void setEditable(EditText editText, Boolean editBox) {
        if (editText == null) {
            return;
        }
        boolean editable = editBox != null && editBox;
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        if (editable) {
            editText.requestFocus();
            editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
        } else {
            editText.clearFocus();
        }
    }

    public static void setCursorVisible(EditText editText, boolean visible) {
        if (editText != null) {
            editText.setCursorVisible(visible);
        }
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /* ===== web views (Tencent X5) ===== */

    /** JavaScript, DOM storage, pages fitted to the width, and http pictures on https pages. */
    public static void initWebView(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public static void setupWebView(Context context, WebView webView) {
        initWebView(context, webView);
    }

    public static void initWebSettings(Context context, WebView webView) {
        initWebView(context, webView);
    }

    public static void configureWebView(Context context, WebView webView) {
        initWebView(context, webView);
    }

    /* ===== media3 player ===== */

    public static ExoPlayer createPlayer(Context context) {
        return new ExoPlayer.Builder(context).build();
    }

    public static ExoPlayer buildPlayer(Context context) {
        return createPlayer(context);
    }

    /** Puts {@code uri} in the player and prepares it (playing is left to the caller). */
    public static void setMediaUri(Context context, ExoPlayer player, Uri uri) {
        if (player == null || uri == null) {
            return;
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    public static void prepareSource(Context context, ExoPlayer player, Uri uri) {
        setMediaUri(context, player, uri);
    }
}
