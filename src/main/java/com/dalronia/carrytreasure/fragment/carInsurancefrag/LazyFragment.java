/*
 * Base fragment that inflates a layout chosen by the subclass and runs its data loading on resume
 * instead of at creation. needLoad starts true; onResume calls lazyLoad and then initData and
 * clears the flag, and onDestroyView sets it again so a recreated view loads once more on its next
 * resume.
 */
package com.dalronia.carrytreasure.fragment.carInsurancefrag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
    public Context activity;
    public boolean needLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the root of the XML are not applied
        // against any container.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(),null);
        initView3(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needLoad) {
            lazyLoad();
            initData();
            needLoad = false;
        }
    }

    public abstract int getLayoutId();

    /**
     * 初始化视图
     */
    public void initView3(View view) {
    }

    /**
     * 加载要显示的数据
     */
    public void lazyLoad() {

    }

    public void initData(){}
}
