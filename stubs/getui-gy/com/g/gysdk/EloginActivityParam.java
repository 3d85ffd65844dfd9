// Stand-in for the Getui one-tap login SDK's com.g.gysdk.EloginActivityParam: the views of the
// app's one-tap login screen, handed to GYManager.eAccountLogin.
package com.g.gysdk;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class EloginActivityParam {
    /** Told when the SDK finds the login screen unfit (JSON text describing the problem). */
    public interface UIErrorListener {
        void onError(String json);
    }

    private Activity activity;
    private TextView numberTextview;
    private View loginButton;
    private TextView sloganTextview;
    private CheckBox privacyCheckbox;
    private TextView privacyTextview;
    /**
     * Stored only: nothing in this stub reads it, so onError is never called, whereas the SDK
     * reports an unfit login screen through this listener.
     */
    private UIErrorListener uiErrorListener;
    private View.OnClickListener loginOnClickListener;

    public EloginActivityParam setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EloginActivityParam setNumberTextview(TextView numberTextview) {
        this.numberTextview = numberTextview;
        return this;
    }

    public EloginActivityParam setLoginButton(View loginButton) {
        this.loginButton = loginButton;
        return this;
    }

    public EloginActivityParam setSloganTextview(TextView sloganTextview) {
        this.sloganTextview = sloganTextview;
        return this;
    }

    public EloginActivityParam setPrivacyCheckbox(CheckBox privacyCheckbox) {
        this.privacyCheckbox = privacyCheckbox;
        return this;
    }

    public EloginActivityParam setPrivacyTextview(TextView privacyTextview) {
        this.privacyTextview = privacyTextview;
        return this;
    }

    public EloginActivityParam setUiErrorListener(UIErrorListener uiErrorListener) {
        this.uiErrorListener = uiErrorListener;
        return this;
    }

    public EloginActivityParam setLoginOnClickListener(View.OnClickListener loginOnClickListener) {
        this.loginOnClickListener = loginOnClickListener;
        return this;
    }
}
