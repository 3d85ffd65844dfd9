/*
 * Shows the customer area as two child tabs, one managing customers and one for event reminders,
 * with a title bar that switches between them and an add button that opens a pop-up menu.
 * onCreateView builds the views, finds or creates both child fragments, shows the management tab,
 * then listens for three broadcasts. Those broadcasts toggle the title controls, force the
 * management tab, or hide the reminder badge. `from` holds the visible child, and every tab change
 * goes through switchContent, which hides `from` and shows or adds the target.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.activity.CusAddActivity;
import com.dalronia.carrytreasure.activity.DeleteCusActivity;
import com.dalronia.carrytreasure.activity.FollowEditActivity;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.morePopwindow.MoreWindow;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.view.BadgeView;
import com.dalronia.saleshelper.R;

public class CustFragment extends Fragment implements View.OnClickListener {
	View view;
	// 管理客户按钮
	TextView btn_manage_custom;
	// 事项提示按钮
	TextView btn_event_remind;
	LinearLayout btn_select_type_layout;
	LinearLayout img_add;
	MoreWindow mMoreWindow;

	Context mContext;
	/**
	 * These are values of the "type" extra in an UPDATE_TITLE_BTN broadcast. A missing extra reads
	 * as 0, the same as CHANGE_YES, so it shows the add button and tab switch and hides the plain
	 * title.
	 */
	public static int CHANGE_YES = 0;
	public static int CHANGE_NO = 1;

	View invisiable_view;
	TextView tv_title;
	RelativeLayout news_list_title;

	FragmentManager fragmentManager;
	/**
	 * This is the child fragment currently shown. A null value means nothing has been shown yet,
	 * so switchContent has nothing to hide.
	 */
	Fragment from;
	CusManageFragment mCusManageFragment;
	CusEventFragment mCusEventFragment;

	BadgeView badgeView;

	/**
	 * Runs on the main thread for the three actions registered in onCreateView. Each branch only
	 * changes views or tabs that onCreateView has already set up.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			int type = intent.getIntExtra("type", 0);
			if (action.equals(Constant.UPDATE_TITLE_BTN)) {

				if (type == CHANGE_NO) {
					img_add.setVisibility(View.GONE);
					btn_select_type_layout.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
				} else if (type == CHANGE_YES) {
					img_add.setVisibility(View.VISIBLE);
					btn_select_type_layout.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.GONE);
				}
			} else if (action.equals(Constant.CHANGE_FRAGMENT)) {
				switchContent(mCusManageFragment);
				selectManageBtn();
			} else if (action.equals(Constant.CHANGE_NUM)) {
				int txt = intent.getIntExtra("num", 0);
				if (txt == 0){
					badgeView.setVisibility(View.GONE);
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initParam must run first, because it sets fragmentManager, mContext and the views that
		// initFragment, initListener and the registration below all use.
		initParam(inflater, container);
		initFragment();
		initListener();
		switchContent(mCusManageFragment);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.UPDATE_TITLE_BTN);
		intentFilter.addAction(Constant.CHANGE_FRAGMENT);
		intentFilter.addAction(Constant.CHANGE_NUM);
		// The receiver is registered on the activity context and unregistered in onDestroyView, so
		// each created view pairs with exactly one unregister.
		mContext.registerReceiver(receiver, intentFilter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored quit flag is cleared right after use, so the reset to the management tab
		// happens once each time the flag is set.
		if (SettingsHelper.getQuit(mContext)) {
			switchContent(mCusManageFragment);
			selectManageBtn();
			SettingsHelper.setQuit(mContext, false);
		}
	}

	private void initFragment() {
		// After the fragment is recreated, the child manager may already hold the tabs under their
		// class-name tags, which switchContent assigns. Reusing them avoids adding a second copy
		// into the same container.
		if (mCusManageFragment == null) {
			mCusManageFragment = (CusManageFragment) fragmentManager
					.findFragmentByTag(CusManageFragment.class.getName());
		}
		if (mCusEventFragment == null) {
			mCusEventFragment = (CusEventFragment) fragmentManager
					.findFragmentByTag(CusEventFragment.class.getName());
			// If a restored reminder tab is still visible, it is recorded as shown so that the
			// next switchContent call hides it instead of leaving two tabs stacked.
			if (from == null && mCusEventFragment != null && !mCusEventFragment.isHidden()) {
				from = mCusEventFragment;
			}
		}
		if (mCusManageFragment == null) {
			mCusManageFragment = new CusManageFragment();
		}
		if (mCusEventFragment == null) {
			mCusEventFragment = new CusEventFragment();
		}
	}

	private void initParam(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_custome, container, false);
		mContext = getActivity();
		fragmentManager = getChildFragmentManager();
		btn_manage_custom = (TextView) view.findViewById(R.id.btn_manage_custom);
		btn_select_type_layout = (LinearLayout) view
				.findViewById(R.id.btn_select_type_layout);
		btn_event_remind = (TextView) view.findViewById(R.id.btn_event_remind);

		invisiable_view = view.findViewById(R.id.invisiable_view);
		img_add = (LinearLayout) view.findViewById(R.id.img_add);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		news_list_title = (RelativeLayout) view.findViewById(R.id.news_list_title);
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(btn_event_remind);
	}

	private void initListener() {
		btn_manage_custom.setOnClickListener(this);
		btn_event_remind.setOnClickListener(this);
		img_add.setOnClickListener(this);
		news_list_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manage_custom:
			selectManageBtn();
			break;
		case R.id.btn_event_remind:
			selectEventBtn();
			break;
		case R.id.img_add:
			showMoreWindow(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示弹窗 初始化
	 */
	public void showMoreWindow(View view) {
		// The pop-up is built once on the first tap and reused on every later tap.
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(getActivity(),
					R.layout.pop_select_way_pic, itemClickListener);
			mMoreWindow.init();
		}
		mMoreWindow.showMoreWindow(view, 100);
	}
	/**
	 * 弹窗监听点击事件
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch closes the pop-up before acting, and Cancel only closes it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.more_card:
				mMoreWindow.closePop();
                intent.setClass(getActivity(), GreetingCardsActivity.class);
                startActivity(intent);
				break;
			case R.id.more_detele:
				mMoreWindow.closePop();
				// getCusSize picks the action. A result of 1 opens the delete screen, 2 shows a
				// no-customers toast, and any other value shows a check-network toast.
				if (mCusManageFragment.getCusSize() == 1)
					DeleteCusActivity.actionStart(mContext);
				else if (mCusManageFragment.getCusSize() == 2)
					Toast.makeText(mContext, "您当前还没有客户", Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.more_add_cus:
				mMoreWindow.closePop();
				CusAddActivity.actionStart(mContext);
				break;
			case R.id.more_record_cus:
				mMoreWindow.closePop();
				intent = new Intent();
				intent.setClass(getActivity(), FollowEditActivity.class);
				// The user id comes from the "GetDevice" preferences and falls back to "" if none
				// is stored. The remaining extras are left empty because no customer is chosen
				// yet.
				intent.putExtra("userid", mContext.getSharedPreferences("GetDevice", Context.MODE_PRIVATE)
						.getString("userid", ""));
				intent.putExtra("custid", "");
				intent.putExtra("itemid", "");
				intent.putExtra("form_where", 1);
				intent.putExtra("content","");
				intent.putExtra("custname", "");
				startActivity(intent);
				break;
			case R.id.cancel:
				mMoreWindow.closePop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 管理客户点击事件
	 */
	private void selectManageBtn() {
		btn_manage_custom
				.setBackgroundResource(R.drawable.round_left_select);
		btn_manage_custom.setTextColor(getResources().getColor(
				R.color.textColor));
		btn_event_remind
				.setBackgroundResource(R.drawable.round_right_unselect);
		btn_event_remind.setTextColor(getResources()
				.getColor(R.color.white));
		switchContent(mCusManageFragment);
	}

	/**
	 * 事项提醒点击事件
	 */
	private void selectEventBtn() {
		btn_manage_custom.setBackgroundResource(R.drawable.round_left_unselect);
		btn_manage_custom.setTextColor(getResources().getColor(R.color.white));
		btn_event_remind
				.setBackgroundResource(R.drawable.round_right_select);
		btn_event_remind.setTextColor(getResources().getColor(
				R.color.textColor));
		switchContent(mCusEventFragment);
	}

	/**
	 * 切换碎片
	 * 
	 * @param to
	 */
	public void switchContent(Fragment to) {
		// Asking for the tab already shown does nothing, so the repeated calls from
		// selectManageBtn and the receiver are harmless.
		if (from != to) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			if (from != null) {
				transaction.hide(from);
			}
			from = to;
			// The first show adds the fragment, tagged with its class name so initFragment can
			// find it later. Later shows only unhide it. Commits allow state loss, so a switch
			// made after state saving is not rejected.
			if (!to.isAdded()) {
				transaction.add(R.id.framelayout, to, to.getClass().getName()).commitAllowingStateLoss();
			} else {
				transaction.show(to).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This undoes the registration made in onCreateView. Without it, the receiver would
		// outlive the view and hold onto these widgets.
		mContext.unregisterReceiver(receiver);
	}
}
