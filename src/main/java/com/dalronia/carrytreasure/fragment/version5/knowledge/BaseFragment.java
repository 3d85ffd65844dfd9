/*
 * Base fragment that holds back a subclass's loadData until the view exists and the fragment is
 * shown, then records that data has been loaded. onCreateView inflates getLayoutId, sets
 * isViewCreated and calls initView. setUserVisibleHint and onActivityCreated call tryLoadData only
 * while isDataLoaded is false, and onHiddenChanged updates only the visibility flag. Subclasses
 * supply the layout, the view setup and the loading.
 */
package com.dalronia.carrytreasure.fragment.version5.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 上下文
     */
    public Context context;

    public String tag = BaseFragment.class.getSimpleName();

    public boolean isViewCreated;

    public boolean isVisibleToUser;

    public boolean isDataLoaded;

    public View rootView;
    public abstract void loadData();
    public abstract int getLayoutId();


    public abstract void initView();


    /**
     * Does not check isDataLoaded itself, so each caller must; a call before onCreateView or while
     * isVisibleToUser is false does nothing.
     */
    public void tryLoadData() {
        if (isViewCreated && isVisibleToUser) {
            loadData();
            isDataLoaded = true;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            if (!isDataLoaded) {
                tryLoadData();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Returns true after asking the fragment manager to pop the top back-stack entry, and false
     * when the stack is empty.
     */
    public boolean onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        isViewCreated = true;
        initView();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint that arrives after loading has finished still leaves isVisibleToUser
        // false.
        if (isVisibleToUser && !isDataLoaded) {
            this.isVisibleToUser = true;
            tryLoadData();
        } else {
            this.isVisibleToUser = false;
        }
    }



}
