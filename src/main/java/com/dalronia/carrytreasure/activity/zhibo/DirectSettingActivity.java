package com.dalronia.carrytreasure.activity.zhibo;

import com.dalronia.carrytreasure.activity.BaseActivity;

/**
 * The live-room settings screen. DirectBackgroundActivity names it as the addressee of the
 * chosen background when it was opened from here ("from" = "directsetting"); nothing else about
 * the screen is used, so it has no content of its own.
 */
public class DirectSettingActivity extends BaseActivity {
}
