/*
 * Hides and shows the soft keyboard through the InputMethodManager system service. The Context,
 * Fragment and View entry points all end in one of two hides: by activity, using the focused
 * view's window or else the decor view, or by a view's own window token. The alias methods only
 * forward, and a context passed beside a view is ignored. Every method returns quietly on null
 * input.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * Shows and hides the soft keyboard. KeyboardUtil and KeyboardHelper are the same helper.
 */
public class KeyboardUtils {

    /**
     * Protected rather than private so the KeyboardUtil and KeyboardHelper subclasses can exist;
     * every member is static.
     */
    protected KeyboardUtils() {
    }

    /**
     * A null context gives null, and each caller then skips the system call.
     */
    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of the activity behind {@code context}, whichever view has the focus. */
    public static void hideKeyboard(Context context) {
        Activity activity = DisplayUtil.findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token, so the keyboard is
        // hidden anyway.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager manager = imm(activity);
        if (manager != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Fragment fragment) {
        if (fragment != null) {
            hideKeyboard(fragment.getActivity());
        }
    }

    /** Hides the keyboard that types into {@code view}. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        // The context is not used; the view's own context finds the manager.
        hideKeyboard(view);
    }

    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view);
    }

    public static void hideSoftInputFrom(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftKeyboard(Context context) {
        hideKeyboard(context);
    }

    public static void hide(Context context) {
        hideKeyboard(context);
    }

    /** Focuses {@code view} and brings up the keyboard for it. */
    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        // Making the view focusable first lets requestFocus succeed on a view that was not
        // focusable, since showSoftInput expects the view to hold the focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(View view, Context context) {
        showKeyboard(view);
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view);
    }

    /** Hides the keyboard whenever {@code input} loses the focus. */
    public static void setupAutoHide(View input, Context context) {
        if (input == null) {
            return;
        }
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on losing focus; gaining focus leaves the keyboard as it is.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
    }
}
