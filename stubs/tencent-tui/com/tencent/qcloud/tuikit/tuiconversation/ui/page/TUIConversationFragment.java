// Stand-in for Tencent TUIKit's conversation list
// com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment: a plain androidx
// Fragment without a view (there is no IM conversation list to show).
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import androidx.fragment.app.Fragment;

public class TUIConversationFragment extends Fragment {
}
