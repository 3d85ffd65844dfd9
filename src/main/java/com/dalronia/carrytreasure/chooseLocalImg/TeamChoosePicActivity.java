/*
 * Lets the user pick local images from a grid and hands them back to the calling screen as a list
 * of FileBean records. onCreate sets the layout, then init wires the views and starts
 * MediaScanner.loadImages, whose callback fills imageModels and refreshes the adapter. Tapping a
 * cell or its check icon flips that ImageModel's checked flag and adds or removes its path in
 * selectedPaths, then posts a Handler message carrying the new count so the done label reads
 * "完成(n)". Done builds FileBeans for at most 9 picks and returns RESULT_OK, while back or close
 * with anything selected first shows a discard popup.
 */
package com.dalronia.carrytreasure.chooseLocalImg;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.HintPopup;
import unnamed.ImageLoader;
import unnamed.MediaScanner;
import unnamed.ToastUtil;

public class TeamChoosePicActivity extends BaseActivity implements View.OnClickListener {
    public GridView gridView;//网格显示缩略图
    public ImageLoader imageLoader;//加载显示图片
    public List<ImageModel> imageModels;//存放图片数据
    public ImageAdapter adapter;
    public LinearLayout closeLayout;
    public TextView doneButton;//完成按钮
    /**
     * Paths in the order they were checked, which is also the order of the returned list; it is
     * kept in step with each ImageModel's checked flag, since both toggle places change the flag
     * and the list together.
     */
    public ArrayList<String> selectedPaths;//已经选中的图片地址
    public HintPopup hintPopup;
    public RelativeLayout loadingLayout;
    public LoadingView loadingView;
    /**
     * The Handler is built in a field initializer on the main thread, so it runs on the main
     * looper; msg.what is the selected count, e.g. 3 gives "完成(3)". Returning false lets
     * Handler.handleMessage run as well, which does nothing by default.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int size = msg.what;
            doneButton.setText("完成(" + size + ")");
            return false;
        }
    });
    /**
     * 如果已经选中图片 提示是否放弃本次修改
     */
    private void showDiscardHint() {
        hintPopup = new HintPopup(R.layout.pop_hint_message, TeamChoosePicActivity.this, "是否放弃本次修改？");
        if (hintPopup.isShowing()) {
            hintPopup.dismiss();
        } else {
            View contentView = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
            hintPopup.showAtLocation(contentView, Gravity.FILL, 0, 0);
            // Confirming finishes without calling setResult, so the caller receives
            // RESULT_CANCELED and no list.
            hintPopup.getContentView().findViewById(R.id.tv_target).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    hintPopup.dismiss();
                }
            });
        }
    }

    /**
     * These static accessors just return the instance fields; the anonymous listeners and
     * ImageAdapter read the shared state through them.
     */
    public static ImageLoader getImageLoader(TeamChoosePicActivity teamChoosePicActivity) {
        return teamChoosePicActivity.imageLoader;
    }
    public static List getImageModels(TeamChoosePicActivity teamChoosePicActivity) {
        return teamChoosePicActivity.imageModels;
    }

    public static ImageAdapter getAdapter(TeamChoosePicActivity teamChoosePicActivity) {
        return teamChoosePicActivity.adapter;
    }

    /**
     * 初始化图片加载器，绑定组件
     */
    public void init() {
        // The lists must exist before the adapter is attached, because getCount reads
        // imageModels.size() as soon as the grid asks for rows.
        selectedPaths = new ArrayList<>();
        imageLoader = new ImageLoader(TeamChoosePicActivity.this);
        imageModels = new ArrayList<ImageModel>();
        gridView = (GridView) findViewById(R.id.gv_main);
        closeLayout = (LinearLayout) findViewById(R.id.pic_close);
        doneButton = (TextView) findViewById(R.id.choosedone);
        loadingLayout=findViewById(R.id.rl_loading);
        loadingView=findViewById(R.id.loading2);
        loadingView.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        doneButton.setVisibility(View.VISIBLE);
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling pauses image loading unless MediaScanner.isLoadOnFling() is true; idle
                // or finger-driven scrolling resumes it.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (!MediaScanner.isLoadOnFling()) {
                            TeamChoosePicActivity.getImageLoader(TeamChoosePicActivity.this).setPauseWork(true);
                        }
                        break;
                    default:
                        TeamChoosePicActivity.getImageLoader(TeamChoosePicActivity.this).setPauseWork(false);
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle as the check icon in getView, but it redraws the whole grid through
                // notifyDataSetChanged instead of setting one icon.
                ImageModel imageModel = (ImageModel) TeamChoosePicActivity.getImageModels(TeamChoosePicActivity.this).get(position);
                String path = imageModel.getPath();
                if (imageModel.getIsChecked()) {
                    imageModel.setIsChecked(false);
                    selectedPaths.remove(path);
                } else {
                    imageModel.setIsChecked(true);
                    selectedPaths.add(path);
                }
                TeamChoosePicActivity.getAdapter(TeamChoosePicActivity.this).notifyDataSetChanged();
                Message msg = Message.obtain();
                // The count is read right after the toggle, so the label always matches the list
                // size at that moment.
                msg.what = selectedPaths.size();
                handler.sendMessage(msg);
            }
        });
        // The loading overlay stays up until the scan callback hides it; init runs only from
        // onCreate, so addAll appends to a list that starts empty.
        loadingLayout.setVisibility(View.VISIBLE);
        MediaScanner.loadImages(TeamChoosePicActivity.this, new MediaScanner.MediaScanCallback() {
            @Override
            public void onImagesLoaded(List<ImageModel> images) {
                loadingLayout.setVisibility(View.GONE);
                TeamChoosePicActivity.getImageModels(TeamChoosePicActivity.this).addAll(images);
                TeamChoosePicActivity.getAdapter(TeamChoosePicActivity.this).notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With nothing selected, back behaves normally. With a selection it shows the discard
        // popup; if the popup is already showing, it only makes it focusable and gives it an empty
        // ColorDrawable background, and the popup stays open.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            if (hintPopup == null) {
                showDiscardHint();
            } else {
                if (hintPopup.isShowing()) {
                    hintPopup.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    this.hintPopup.setBackgroundDrawable(dw);
                } else {
                    showDiscardHint();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choosedone:
                //完成选择
                if (selectedPaths == null || selectedPaths.size() < 0) {
                    //判断图片数量
                }else{
                    // With no selection the check above falls through to here, so done with zero
                    // picks returns an empty list with RESULT_OK; more than 9 only shows a toast
                    // and keeps the screen open.
                    if(selectedPaths.size()>9){
                        ToastUtil.Companion.show("一次最多上传9张图片");
                    }else {
                        // Each FileBean gets the path, the byte length as a decimal string, the
                        // file name, the fixed type "0", and the last-modified millis both raw and
                        // formatted by DateUtil. For a path that no longer exists, File.length and
                        // lastModified both return 0.
                        List<FileBean> fileBeans=new ArrayList<>();
                        for(int i=0;i<selectedPaths.size();i++){
                            File file=new File(selectedPaths.get(i));
                            FileBean fileBean=new FileBean();
                            fileBean.setFilepath(selectedPaths.get(i));
                            fileBean.setFilesize(file.length()+"");
                            fileBean.setFilename(file.getName());
                            fileBean.setType("0");
                            fileBean.setFilelastmodifytime(file.lastModified());
                            fileBean.setUploadtime(DateUtil.formatTime(file.lastModified()+""));
                            fileBeans.add(fileBean);
                        }
                        Intent i = new Intent();
                        // The list is passed under the key "list"; the cast works because
                        // ArrayList is Serializable.
                        i.putExtra("list", (Serializable) fileBeans);
                        TeamChoosePicActivity.this.setResult(RESULT_OK, i);
                        finish();
                    }
                }
                break;
            case R.id.pic_close:
                // Same discard flow as onBackPressed; with no selection it just finishes, which
                // returns RESULT_CANCELED.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    if (hintPopup == null) {
                        showDiscardHint();
                    } else {
                        if (hintPopup.isShowing()) {
                            hintPopup.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            this.hintPopup.setBackgroundDrawable(dw);
                        } else {
                            showDiscardHint();
                        }
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseablum);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending count messages so the label update cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * GridView的Adapter
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows come straight from imageModels, so the grid is empty until the scan callback
            // adds images.
            return TeamChoosePicActivity.getImageModels(TeamChoosePicActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return TeamChoosePicActivity.getImageModels(TeamChoosePicActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, because models have no separate key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageViewHolder holder;
            // Standard view-holder reuse: a new row inflates the layout and stores its two
            // ImageViews in the tag, and a recycled row takes them back from the tag.
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(TeamChoosePicActivity.this).inflate(R.layout.imageview, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_imageView);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // A recycled row may still show another image's state, so the icon, click listener and
            // image are all set again on every bind.
            holder.checkBox.setVisibility(View.VISIBLE);
            final ImageModel imageModel = (ImageModel) TeamChoosePicActivity.getImageModels(TeamChoosePicActivity.this).get(position);
            final String path = imageModel.getPath();
            if (imageModel.getIsChecked()) {
                holder.checkBox.setImageResource(R.drawable.photo_sel);
            } else {
                holder.checkBox.setImageResource(R.drawable.photo_nor);
            }
            // The listener captures this bind's model and path. It changes only this row's icon,
            // without notifyDataSetChanged, then posts the new count like the cell tap does.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageModel.getIsChecked()) {
                        imageModel.setIsChecked(false);
                        selectedPaths.remove(path);
                        holder.checkBox.setImageResource(R.drawable.photo_nor);
                    } else {
                        imageModel.setIsChecked(true);
                        selectedPaths.add(path);
                        holder.checkBox.setImageResource(R.drawable.photo_sel);
                    }
                    Message msg = Message.obtain();
                    msg.what = selectedPaths.size();
                    handler.sendMessage(msg);
                }
            });
            // The recycled ImageView is given the current path each time, so ImageLoader fills it
            // for this position.
            TeamChoosePicActivity.getImageLoader(TeamChoosePicActivity.this).loadImage(path, holder.imageView);
            return convertView;
        }

        public class ImageViewHolder {
            public ImageView imageView;
            public ImageView checkBox;
        }

    }
}
