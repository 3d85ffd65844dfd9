/*
 * Hosts a ZhiboFragment list under a title bar inside a pull-to-refresh layout, and links the two
 * through EventBus. onCreate registers for events and binds views. It then builds the fragment's
 * arguments from the user id and a fixed "moredirect" origin, adding the intent's sid and title
 * when the sid is non-empty; that title also becomes the header text. A pull asks the fragment to
 * reload from page 0. LoadingStateEvent and ListTopEvent, from whatever posts them, toggle the
 * spinner and whether pulling is allowed. Registration is undone in onDestroy.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.fragment.Community.ZhiboFragment;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.saleshelper.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ListTopEvent;
import unnamed.LoadingStateEvent;
import unnamed.StringUtils;

public class MoreDirectSeedingActivity extends BaseActivity {
    public TextView answerNumText;
    public ImageView backButton;
    public MySwipeRefreshLayout swipeLayout;

    public ZhiboFragment zhiboFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    public final void initView() {
        backButton = findViewById(R.id.backimageview);
        answerNumText = findViewById(R.id.detail_answernum);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The spinner starts at the top edge and, while showing, rests the offheight dimension
        // below it. Its color is the app's text color.
        swipeLayout = findViewById(R.id.swipeLayout);
        // 为刷新加载器设置刷新监听事件

        swipeLayout.setProgressViewOffset(false, 0,
                (int) getResources().getDimension(R.dimen.offheight));
        swipeLayout.setColorSchemeResources(R.color.textColor);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page index 0. Nothing here stops the spinner; it stops only when a
                // LoadingStateEvent with a value other than "true" arrives.
                zhiboFragment.reloadPage(0);
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moredirectseeding);
        // This must stay paired with the unregister in onDestroy, or EventBus keeps a reference to
        // this activity after it closes.
        EventBus.getDefault().register(this);
        initView();
        String sid = getIntent().getStringExtra("sid");
        String answernu = getIntent().getStringExtra("title");
        Bundle bundle = new Bundle();
        bundle.putString("personid", getUserid());
        bundle.putString("from","moredirect");
        // Without a sid, the fragment gets only personid and from, and the header keeps the text
        // set by the layout.
        if (!StringUtils.isEmptyOrNull(sid)){
            bundle.putString("sid",sid);
            bundle.putString("stitle",answernu);
            answerNumText.setText(answernu);
        }
        fragmentManager = getSupportFragmentManager();
        // Added only when no fragment was restored by the system, so recreating the activity does
        // not stack a second fragment on top of the restored one.
        zhiboFragment = (ZhiboFragment) fragmentManager.findFragmentById(R.id.containerlayout);
        if (zhiboFragment == null) {
            zhiboFragment = new ZhiboFragment();
            // Arguments are attached only to a newly created fragment, and a restored fragment
            // keeps the ones it was first given.
            zhiboFragment.setArguments(bundle);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.containerlayout,zhiboFragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the exact string "true" shows the spinner; any other value, including null, hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSwipe(LoadingStateEvent event) {
        if ("true".equals(event.getValue())) {
            swipeLayout.setRefreshing(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Enables or disables the pull gesture to match the event's flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSwipe(ListTopEvent event) {
        if (event.isEnabled()) {
            swipeLayout.setEnabled(true);
        } else {
            swipeLayout.setEnabled(false);
        }
    }
}
