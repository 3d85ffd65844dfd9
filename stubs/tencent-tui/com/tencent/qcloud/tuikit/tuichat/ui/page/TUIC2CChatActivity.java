// Stand-in for Tencent TUIKit's one-to-one chat screen
// com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity: a plain Activity with no chat UI.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;

public class TUIC2CChatActivity extends Activity {
}
