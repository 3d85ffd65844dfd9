/*
 * Shows a grid of background templates fetched from the server and sends the user's choice back.
 * onCreate reads userid from the "GetDevice" preferences, then initUI builds the grid and its
 * adapter, initData requests the template list (CRD_09), and initMonitor wires the back and retry
 * taps. Tapping a cell records its row id in tempid, sends it with userid through saveData
 * (CRD_08) and closes the screen. The SaveImage task and saveImageToGallery download the image at
 * the imgurl field, write it as tempid.jpg under DCIM/Camera, store that path under "temppath" and
 * add it to the system gallery.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.adapter.TempGridAdapter;
import com.dalronia.carrytreasure.bean.TempBean;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.DeviceUtil;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des: 展示选择的背景图片
 */
public class ChoiceBgAcitvity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.bg_back)
    LinearLayout bg_back;
    @ViewInject(R.id.temp_gridview)
    GridView temp_gridview;
    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;
    @ViewInject(R.id.loading_page_img)
    ImageView loading_page_img;
    @ViewInject(R.id.loading_page_fail)
    RelativeLayout loading_page_fail;

    /**
     * The same list instance is handed to TempGridAdapter, so rows are added here in place and
     * shown after notifyDataSetChanged.
     */
    List<TempBean> datas;
    TempGridAdapter adapter;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set by the item click handler, then read by saveData as the request value and by
     * saveImageToGallery as the file name.
     */
    String tempid;
    String userid;
    String temppath;
    Animation anim;
    /**
     * SaveImage.doInBackground reads this field rather than its own params, so it must be set
     * before the task runs.
     */
    String imgurl;
    File imgfile;
    SaveImage saveimg = new SaveImage();
    String imgpath;
    SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Static and assigned only inside saveImageToGallery, so it is null until that method has run
     * once in the process.
     */
    public static File appDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true,R.color.titlecolor);

        setContentView(R.layout.activity_choicebg);
        ViewUtils.inject(this);
        // The "temppath" key read here is the same key saveImageToGallery writes after saving an
        // image.
        sharedPreferences= getSharedPreferences("GetDevice", MODE_PRIVATE); //私有数据
        userid = sharedPreferences.getString("userid","");
        imgpath = sharedPreferences.getString("temppath","");
        editor= sharedPreferences.edit();
        anim = AnimationUtils.loadAnimation(this,R.anim.loading_animation);
        // initUI must come before initData, because the request callback adds to datas and
        // notifies the adapter that initUI creates.
        initUI();
        initData();
        initMonitor();
    }

    public void initUI() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        // Each cell is a square whose side is 6/13 of the screen width; at 1080 px wide, 1080*6/13
        // = 498 px after integer division.
        layoutParams=new RelativeLayout.LayoutParams(w_screen*6/13,w_screen*6/13);
        datas = new ArrayList<>();
        adapter = new TempGridAdapter(datas,getApplicationContext(),layoutParams);
        temp_gridview.setAdapter(adapter);
        //注册gridview的点击事件
        temp_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the views currently laid out are visited; child i shows adapter row
                // i + getFirstVisiblePosition().
                for(int i= 0; i<parent.getChildCount() ; i++){
                    ImageView iv=(ImageView)temp_gridview.getChildAt(i).findViewById(R.id.bg_check);
                    ImageView loading = (ImageView)temp_gridview.getChildAt(i).findViewById(R.id.bg_load);
                    // The URL joins the banner base with the clicked row's tempurl; it is the same
                    // on every pass of the loop.
                    imgurl =  Constant.getBANNERURL()+datas.get(position).getTempurl();
                    imgfile = new File(appDir,"//"+id+".jpg");
                    // Only the child showing the clicked row starts its loading animation, sends
                    // the choice and shows its check mark; every other visible child hides its
                    // mark.
                    if(i + parent.getFirstVisiblePosition()==position){
                        loading.startAnimation(anim);
                        // The grid's row id becomes the template id as text, so id 7 gives "7".
                        tempid = ""+id;
                        saveData();
                        iv.setVisibility(View.VISIBLE);

                    }else{
                        iv.setVisibility(View.GONE);
                    }
                }
                // finish runs right after saveData queues the request, so the screen closes
                // without waiting for the server's reply.
                finish();
            }
        });


    }
    public void initData() {
        // Resets to the loading state, so a retry from the error page starts the same way as the
        // first load.
        temp_gridview.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        loading_page_img.startAnimation(anim);
        JSONObject object=new JSONObject();
        try {
            object.put("userid",userid);
            object.put("version", DeviceUtil.getVersionName(this));

            final long start = System.currentTimeMillis();
            XutilsRequest.request(Constant.CRD_09, getApplicationContext(), object.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    // A null or empty reply changes nothing, so the loading page stays on screen.
                    if(data!=null&&!"".equals(data)){
                        try {
                            JSONObject json=new JSONObject(data);
                            if("0".equals(json.getString("status"))){
                                // Rows are added only when status is "0"; datas is not cleared
                                // first, so each successful load appends to what is already there.
                                JSONArray arr =  json.getJSONArray("templist");
                                List<TempBean> list =JSON.parseArray(arr.toString(),TempBean.class);
                                for(TempBean b:list)
                                {
                                    datas.add(b);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for any non-empty reply, even a non-zero status or one that failed
                        // to parse, so the grid is shown, possibly empty.
                        anim.cancel();
                        loading_page.setVisibility(View.GONE);
                        temp_gridview.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void requestFaile(String data) {
                    // The error page appears as soon as the request fails, however quickly.
                    anim.cancel();
                    loading_page.setVisibility(View.GONE);
                    loading_page_fail.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initMonitor() {
        bg_back.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
    }
    /**
     * Sends the chosen template id with the user id to CRD_08.
     */
    public void saveData() {
        JSONObject object=new JSONObject();
        try {
            object.put("userid",userid);
            object.put("tempid",tempid);
            XutilsRequest.request(Constant.CRD_08, getApplicationContext(), object.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    // A reply changes nothing on screen, whatever its status; only a failed
                    // request shows a toast.
                    if(data!=null&&!"".equals(data)){
                        try {
                            JSONObject json=new JSONObject(data);
                            if("0".equals(json.getString("status"))){
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                @Override
                public void requestFaile(String data) {
                    Toast.makeText(getApplicationContext(),R.string.network_error,Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_page_fail:
                initData();
                break;
            case R.id.bg_back:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Downloads the image at imgurl on a background thread and saves it through
     * saveImageToGallery.
     */
    public class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // An empty result means nothing was saved: a non-200 status or an exception leaves it
            // as "".
            String result = "";
            try {
                final HttpClient conne = new DefaultHttpClient();
                HttpGet get = new HttpGet(imgurl);
                HttpResponse resp = conne.execute(get);
                if (resp.getStatusLine().getStatusCode() == 200) {
                    // The whole body is read into memory before decoding it into a Bitmap.
                    byte[] b= EntityUtils.toByteArray(resp.getEntity());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    result = saveImageToGallery(bitmap);
                }
            } catch (Exception e) {
                Toast.makeText(ChoiceBgAcitvity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(!"".equals(result)){
            }

        }
    }

    /**
     * 保存图片到手机相册
     * @param bmp
     */
    public  String saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        appDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/");
        // mkdir creates only the last folder, so this works only when the DCIM folder already
        // exists.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = tempid + ".jpg";
        File file = new File(appDir, fileName);
        // The path is stored before the file is written, so it is set even if the write below
        // fails; with tempid "7" it is appDir + "//7.jpg".
        editor.putString("temppath",appDir+"//"+fileName);
        editor.commit();


        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Written as JPEG at quality 50.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            String s = "保存失败！" + e.getLocalizedMessage();
        }

        // 其次把文件插入到系统图库
        try {
            // Adds a copy of the written file to the MediaStore image table; a
            // FileNotFoundException there is ignored.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
        }

        // 最后通知图库更新
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + file.getAbsolutePath())));

        // The same text is returned whether or not the write succeeded; onPostExecute only checks
        // that it is not empty.
        return "图片已保存到手机";
    }

}
