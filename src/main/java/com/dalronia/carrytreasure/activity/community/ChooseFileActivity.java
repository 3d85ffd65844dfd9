/*
 * Lets the user pick a Word, Excel or PDF document from external storage and returns it to the
 * calling screen. onCreate binds the views, hides both the list and the empty view, turns off
 * refresh and load-more, and calls initData. initData shows a loading dialog and starts an
 * asynchronous scan for the listed extensions. The scan result is posted to the UI thread, turned
 * into FileModel entries de-duplicated by filename, and handed to MyListAdapter; a null or empty
 * result shows the empty view instead. Tapping a row sends its FileModel back under "file_data"
 * with RESULT_OK and finishes.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.FileModel;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileScanCallback;
import unnamed.RecyclerViewBinder;

public class ChooseFileActivity extends BaseActivity {

    public LinearLayout backButton;
    public XRecyclerView fileListView;
    public RelativeLayout nullFileView;
    /**
     * Collects scanned files; each new entry is checked against it by name, and the adapter shows
     * this same list.
     */
    public List<FileModel> files;
    public MyListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_choosefile);
        //获取控件
        backButton = (LinearLayout) findViewById(R.id.lin_back);
        fileListView = (XRecyclerView) findViewById(R.id.file_listview);
        nullFileView = (RelativeLayout) this.findViewById(R.id.null_file);
        //初始化数据
        fileListView.setVisibility(View.GONE);
        // Both stay hidden while scanning; handleFiles later makes exactly one of them visible.
        nullFileView.setVisibility(View.GONE);
        files = new ArrayList<>();
        adapter = new MyListAdapter();
        // The list has no paging or pull-to-refresh; all matches arrive in one scan result.
        fileListView.setLoadingMoreEnabled(false);
        fileListView.disableRefresh();
        RecyclerViewBinder.bind(new LinearLayoutManager(this), fileListView, adapter);
        initData();
    }

    public final void initData() {
        showLoadingDialog();
        // Comma-separated extensions, in lower and upper case, handed to the scanner.
        final String fileType = "doc,docx,DOC,DOCX,xls,xlsx,XLS,XLSX,pdf,PDF";
        String filepath = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
        FileUtil.scanFilesAsync(filepath, fileType, new FileScanCallback() {
            private void handleFiles(List<FileBean> fileBeans) {
                // The dialog is closed before any branch, so it also goes away on a null or empty
                // result.
                cancelLoadingDialog();
                if (fileBeans != null) {
                    if (fileBeans.size() > 0) {
                        for (FileBean fileBean : fileBeans) {
                            FileModel fileModel1 = new FileModel();
                            fileModel1.setFilename(fileBean.getFilename());
                            fileModel1.setFilepath(fileBean.getFilepath());
                            fileModel1.setFilesize(fileBean.getFilesize());
                            fileModel1.setLasttime(fileBean.getFilelastmodifytime() + "");
                            // De-duplication is by filename only: with /a/report.pdf and
                            // /b/report.pdf, only the one reported first is kept.
                            boolean winning =false;
                            for(FileModel file:files){
                                if(fileBean.getFilename().equals(file.getFilename())){
                                    winning = true;
                                    break;
                                }
                            }
                            if(!winning){
                                files.add(fileModel1);
                            }
                        }
                        fileListView.setVisibility(View.VISIBLE);
                        adapter.setData(files);
                    } else {
                        nullFileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    nullFileView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(final List<FileBean> fileBeans) {
                // the scan result is handled on the UI thread
                handler.post(() -> handleFiles(fileBeans));
            }
        });
        //返回按钮
        backButton.setOnClickListener(v -> closeActivity(v));

    }

    /**
     * The clicked view is not used; the screen closes without setting a result, so the caller sees
     * RESULT_CANCELED.
     */
    private void closeActivity(View view) {
        finish();
    }

    /**
     * Adapter over the activity's file list; setData keeps the given list itself rather than a
     * copy and redraws every row.
     */
    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.FileViewHolder> {
        public List<FileModel> fileList;

        public void setData(List<FileModel> data) {
            this.fileList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before setData the list is null, so zero rows are reported.
            return fileList == null ? 0 : fileList.size();
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(ChooseFileActivity.this).inflate(R.layout.item_choosefile, parent, false));
        }

        /**
         * Puts the chosen FileModel under "file_data", sets RESULT_OK and closes the picker.
         */
        private void returnFileResult(FileModel file,View view){
            Intent intent = new Intent();
            intent.putExtra("file_data",file);
            setResult(RESULT_OK, intent);
            ChooseFileActivity.this.finish();
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            FileModel fileModel = fileList.get(position);
            // The icon follows the filename suffix in the exact lower- or upper-case spellings
            // listed; other names get no image set here.
            if (fileModel.getFilename().endsWith("doc") ||
                    fileModel.getFilename().endsWith("docx") ||
                    fileModel.getFilename().endsWith("DOC") ||
                    fileModel.getFilename().endsWith("DOCX")) {
                holder.iconView.setImageResource(R.mipmap.community_wenjian_word);
            } else if (fileModel.getFilename().endsWith("XLS") ||
                    fileModel.getFilename().endsWith("XLSX") ||
                    fileModel.getFilename().endsWith("xls") ||
                    fileModel.getFilename().endsWith("xlsx")) {
                holder.iconView.setImageResource(R.mipmap.community_wenjian_excel);
            } else if (fileModel.getFilename().endsWith("pdf") ||
                    fileModel.getFilename().endsWith("PDF")) {
                holder.iconView.setImageResource(R.mipmap.community_wenjian_pdf);
            }
            holder.nameView.setText(fileModel.getFilename());
            // The listener captures this row's model, so a tap returns that file.
            holder.itemView.setOnClickListener(v -> returnFileResult(fileModel,v));
        }



        public class FileViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;

            public FileViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.file_icon);
            }
        }

    }
}
