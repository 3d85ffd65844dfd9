/*
 * Builds a horizontal title strip and a ViewPager2 with one PostlistFragment page per Twolist
 * entry from the "ids" argument. Each page gets its entry's classtwoid and name, plus the parent's
 * id and classtype and the fixed adapter type "greetlist". Selection stays in sync both ways: a
 * page change moves the title highlight, and a title click moves both the pager and the highlight.
 */
package com.dalronia.carrytreasure.fragment.version5;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalronia.carrytreasure.adapter.version5.PosterTitleAdapter;
import com.dalronia.carrytreasure.bean.version5.MaterialBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import unnamed.DensityUtil;
import unnamed.OnItemClickListener;
import unnamed.RecyclerViewBinder;

public class PostlistChildFragment extends LazyFragment implements OnItemClickListener {

    public ArrayList<MaterialBean.Twolist> twoLists;
    public String id;
    public PosterTitleAdapter titleAdapter;
    public ViewPager2 viewPager;
    public String classType;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_postlist_child;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        Bundle arguments = getArguments();
        if(arguments!=null)
        {
            // Unchecked cast from the serialized argument; if "ids" is absent, twoLists stays null
            // and no pages are built.
            twoLists = (ArrayList<MaterialBean.Twolist>) arguments.getSerializable("ids");
            id = arguments.getString("id");
            classType = arguments.getString("classtype");
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler_tab);
        viewPager = view.findViewById(R.id.viewpager_content);

        ArrayList<Fragment> fragments = new ArrayList<>();
        if(twoLists!=null&&twoLists.size()>0) {
            for (int i = 0; i < twoLists.size(); i++) {
                Fragment fragment = new PostlistFragment();
                Bundle bundle = new Bundle();
                bundle.putString("childid", twoLists.get(i).getClasstwoid());
                bundle.putString("id", id);
                bundle.putString("classtype", classType);
                bundle.putString("adaptertype", "greetlist");
                bundle.putString("title", twoLists.get(i).getName());
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        titleAdapter = new PosterTitleAdapter(getActivity(), this);
        // The title adapter receives twoLists even when it is null or empty, while the pager then
        // has no pages.
        titleAdapter.setData(twoLists);
        titleAdapter.updateSelectedPosition(0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first title gets 15dp on the left and the others 7dp, with 7dp on the right
                // of all, so neighbouring titles are 14dp apart.
                if(parent.getChildAdapterPosition(view)==0)
                {
                    outRect.left = DensityUtil.dp2px(getActivity(),15f);
                }else {
                    outRect.left = DensityUtil.dp2px(getActivity(), 7f);
                }

                outRect.right = DensityUtil.dp2px(getActivity(),7F);
            }
        });
        RecyclerViewBinder.bind(getActivity(), recyclerView, titleAdapter);

        BasePager2Adapter basePager2Adapter = new BasePager2Adapter(requireActivity());
        viewPager.setAdapter(basePager2Adapter);
        basePager2Adapter.setData(fragments);
        // Keeps every page alive offscreen; Math.max is needed because ViewPager2 rejects 0. With
        // no pages the limit becomes 1, and with 4 pages it is 4.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        viewPager.setCurrentItem(0);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the title highlight on the page reached by swiping.
                titleAdapter.updateSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onItemClick(int position, @NonNull @NotNull Object data) {
        // The explicit highlight update also covers a click on the page already shown, for which
        // ViewPager2 does not dispatch onPageSelected.
        viewPager.setCurrentItem(position);
        titleAdapter.updateSelectedPosition(position);
    }
}
