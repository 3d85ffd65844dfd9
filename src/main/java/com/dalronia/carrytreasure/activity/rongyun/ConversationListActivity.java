/*
 * Hosts a conversation-list fragment, opened for one-to-one chats, inside this screen's layout,
 * and closes the screen when the back area is tapped.
 */
package com.dalronia.carrytreasure.activity.rongyun;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;

public class ConversationListActivity extends BaseActivity  {

	public LinearLayout rootLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationlist);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		Fragment targetFragment = new TUIConversationFragment();
		Bundle bundle = new Bundle();
		// The fragment reads this argument, so it must be set before the transaction adds the
		// fragment.
		bundle.putBoolean("ifC2C",true);
		targetFragment.setArguments(bundle);
		transaction.replace(R.id.fragmentlist,targetFragment);
		// Committing while allowing state loss avoids an exception if the activity's state was
		// already saved, at the cost that this transaction may be lost on restore.
		transaction.commitAllowingStateLoss();
		rootLayout=(LinearLayout)findViewById(R.id.rl_back);
		rootLayout.setOnClickListener(v -> finishOnClick(v));
	}

    private void finishOnClick(View v) {
		finish();
    }

    @Override
	public void onResume() {
		super.onResume();
	}

}
