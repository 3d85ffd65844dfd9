// Stand-in for Tencent TUIKit's group chat screen
// com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity: a plain Activity with no chat UI.
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;

public class TUIGroupChatActivity extends Activity {
}
