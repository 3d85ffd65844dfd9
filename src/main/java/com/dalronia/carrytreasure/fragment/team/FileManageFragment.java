/*
 * Lists local files of one kind so the user can pick from them. The "type" argument picks a
 * comma-separated extension filter. loadFiles starts an async scan of the public external storage
 * directory with that filter. The result comes back through a callback and is posted to the main
 * thread. showFiles then updates the state view and hands the list to the adapter. The lazy first
 * load and the swipe-refresh listener both enter through loadFiles, and pageIndex and showLoading
 * decide how progress is shown.
 */
package com.dalronia.carrytreasure.fragment.team;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.adapter.team.DataLibAdapter;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.List;

import unnamed.FileScanCallback;

/**
 * Description：文件管理页面
 */
public class FileManageFragment extends LazyFragment {

    /**
     * The outer swipe layout is the only refresh control; the list's own pull-to-refresh is
     * switched off below.
     */
    private MySwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;

    //多状态布局
    private MultiStateView stateView;

    //是否正在加载
    private boolean loading = false;

    //是否显示多状态的loading
    private boolean showLoading = true;

    private DataLibAdapter adapter;

    //页码，0为首页
    private int pageIndex = 0;
    private String fileType;

    private String teamId,memberId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_zhibo;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        refreshLayout = view.findViewById(R.id.swipe_ly);
        recyclerView = view.findViewById(R.id.rv_class_list);
        stateView = view.findViewById(R.id.volistate);
        // Load-more is off because a scan returns all matching files at once.
        recyclerView.setLoadingMoreEnabled(false);

        // "type" picks the extension filter in loadFiles; "teamid" and "memberid" are only passed
        // on to the adapter.
        fileType = getArguments().getString("type");
        teamId = getArguments().getString("teamid");
        memberId = getArguments().getString("memberid");
        refreshLayout.setColorSchemeResources(R.color.textColor);

        refreshLayout.setRefreshing(false);
        // Disabled, so a user pull does not start a refresh unless the layout is enabled again.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at the first page and skips the full-screen loading
                // view, since the swipe spinner already shows progress.
                pageIndex = 0;
                showLoading = false;
                recyclerView.reset();
                loadFiles();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The adapter is built once; later scan results replace its data through
        // setFilesAndRefresh.
        adapter = new DataLibAdapter(getActivity(),teamId,memberId,"","choosefile","");
        recyclerView.setAdapter(adapter);

        // The state view may have no empty layout, hence the null check before its text and image
        // are replaced.
        View emptyView = stateView.getView(MultiStateView.VIEW_STATE_EMPTY);
        if(null!=emptyView) {
            TextView tv_empty = emptyView.findViewById(R.id.tv_empty);
            ImageView emptyimg = emptyView.findViewById(R.id.emptyimg);
            tv_empty.setText("暂无可选择的文件");
            emptyimg.setImageResource(R.mipmap.team_file_empty);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Scanning waits for the first lazy load rather than view creation.
        loadFiles();
    }

    /**
     * 扫描本地文件
     */
    public void loadFiles(){
        // On the first page the full-screen loading view appears only while showLoading is still
        // true, which is the case on the initial load but not after a swipe refresh.
        if(pageIndex==0){
            if(showLoading){
                stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
            }
            loading = true;
        }else{
            loading = false;
        }
        // Every file type scans the same root path; only the extension list passed to the scan
        // differs.
        String filePath = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
        // A type matching no branch starts no scan, so showFiles never runs and the state set
        // above stays as it is.
        if("all".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("word".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "doc,docx,DOC,DOCX", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("excel".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "xls,xlsx,XLS,XLSX", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("pdf".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "pdf,PDF", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("ppt".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "ppt,pptx,PPT,PPTX", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("txt".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "txt,TXT", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }else if("img".equals(fileType)){
            FileUtil.scanFilesAsync(filePath, "jpg,png,jpeg,gif,JPG,JPEG,GIF,PNG", new FileScanCallback() {
                @Override
                public void onScanResult(List<FileBean> fileList) {
                    postFiles(fileList);
                }
            });
        }
    }

    private void postFiles(List<FileBean> fileList){
        // The callback may arrive off the main thread; posting to the main looper makes showFiles
        // touch the views on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            showFiles(fileList);
       });
    }

    /**
     * 显示data数据
     */
    private void showFiles(List<FileBean> fileList){
        // The first page moves to the content state, stops the swipe spinner and clears loading; a
        // later page only ends the load-more footer.
        if (pageIndex == 0) {
            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            refreshLayout.setRefreshing(false);
            loading = false;
        } else {
            recyclerView.loadMoreComplete();
        }

        // A null or empty list switches to the empty state, overriding the content state set just
        // above, and leaves the adapter's earlier data untouched.
        if (null != fileList && fileList.size() > 0) {
            adapter.setFilesAndRefresh(fileList);
        } else {
            stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        }
    }
}
