/*
 * Lets the user arrange their followed community tags in a grid next to recommended tags from the
 * server, and stores the choice in the local SQLite table user_communitytag. onCreate opens the
 * database and calls initLocalData, which builds displayTags from a header, the stored tags with a
 * fixed tag34 entry inserted, and a second header. It then calls initData to fetch server tags
 * with "qar-41". handleData drops server tags already followed and appends the rest, and
 * setupTagRecycler binds the grid, whose drag moves all go through moveTag. On back, by button or
 * system key, saveTags rewrites the user's rows from the adapter's selection and posts "Y" on
 * EventBus when it differs from what was loaded.
 */
package com.dalronia.carrytreasure.activity.community;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.community.QaTagAdapter;
import com.dalronia.carrytreasure.bean.Community.QaTagInfo;
import com.dalronia.carrytreasure.listener.ItemDragHelperCallBack;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ItemMoveListener;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;

public class CommunityChooseTagsActivity extends BaseActivity implements View.OnClickListener, ItemMoveListener {
    public ImageView backButton;
    public RelativeLayout loadingLayout;
    public RelativeLayout retryLayout;

    public RecyclerView tagRecyclerView;
    public QaTagAdapter tagAdapter;

    /**
     * Opened in onCreate and closed in onDestroy; initLocalData and saveTags both use it.
     */
    public SQLiteDatabase database;
    public Cursor cursor;
    /**
     * The user's stored tags as loaded; saveTags compares the adapter's selection against this
     * list.
     */
    public List<QaTagInfo> myTags = new ArrayList<>();
    public List<QaTagInfo> serverTags = new ArrayList<>();
    /**
     * Backing list for the grid: a followed header, the followed tags, a recommended header, then
     * unfollowed server tags; moveTag reorders it in place.
     */
    public List<QaTagInfo> displayTags = new ArrayList<>();
    /**
     * Grid columns; headers span all of them.
     */
    public int spanCount = 3;
    public ItemTouchHelper touchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag_layout);
        backButton = (ImageView) this.findViewById(R.id.iv_Access_back);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.loadingpage);
        retryLayout = (RelativeLayout) this.findViewById(R.id.retry_view);
        tagRecyclerView = (RecyclerView) this.findViewById(R.id.rel_taglist);

        backButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);

        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        database = new MySQLiteUtils.MyDataHelper(this).getWritableDatabase();
        myTags = new ArrayList<>();
        initLocalData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database.isOpen()) {
            database.close();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.iv_Access_back:
                // Saves before finishing, the same as the system back path.
                saveTags();
                finish();
                break;
            case R.id.retry_view:
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Retry only refetches server tags; the local part of displayTags is kept.
                initData();
                break;
        }
    }

    /**
     * 需处理的数据，将已关注的标签和推荐标签中的重复数据去除
     */
    public void handleData() {
        // Only runs with followed tags; on the initLocalData path myTags holds at least the tag34
        // entry.
        if (myTags != null && myTags.size() > 0) {
            for (int i = 0; i < myTags.size(); i++) {
                String myTagname = myTags.get(i).getTagname();
                // Each followed tag removes at most one server tag with the same name, marking the
                // ones it checks as type 4. Example: myTags [A, B] and serverTags [B, C, A]: A
                // marks B and C and removes A, then B removes B, leaving [C].
                for (int j = 0; j < serverTags.size(); j++) {
                    serverTags.get(j).setItemType(4);
                    String tagname = serverTags.get(j).getTagname();
                    if (myTagname.equals(tagname)) {
                        serverTags.remove(j);
                        break;
                    }
                }
            }
            // Appended after the recommended header, which initLocalData adds last.
            displayTags.addAll(serverTags);
        }
    }

    public final void setupTagRecycler() {
        tagAdapter = new QaTagAdapter(this, displayTags);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        tagRecyclerView.setLayoutManager(gridLayoutManager);
        // 设置adapter
        tagRecyclerView.setAdapter(tagAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = tagAdapter.getItemViewType(position);
                // Tag types 3, 4 and 5 fill one cell; any other type, such as a header, takes the
                // whole row of spanCount cells.
                return type == 3 || type == 4 || type == 5 ? 1 : spanCount;
            }
        });
        // The drag helper and the adapter both get this activity as listener; onStarDrag starts a
        // drag on the holder it is given.
        ItemDragHelperCallBack itemDragHelperCallBack = new ItemDragHelperCallBack(this);
        touchHelper = new ItemTouchHelper(itemDragHelperCallBack);
        tagAdapter.setListener(this);
        touchHelper.attachToRecyclerView(tagRecyclerView);
    }

    /**
     * 从服务器获取推荐标签列表
     */
    public void initData() {
        JSONObject object = new JSONObject();
        try {
            // A failed put is printed and the request still goes out.
            object.put("userid", getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-41", this, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // A non-empty answer hides both the loading and retry views before parsing.
                if (!StringUtils.isEmptyOrNull(result)) {
                    retryLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String status = object.getString("status");
                        if ("0".equals(status)) {
                            // Replaces serverTags with the parsed taglist; the grid is built after
                            // this even when the list is empty.
                            serverTags = JsonParser.parseList(object.getJSONArray("taglist").toString(), QaTagInfo.class);
                            if (serverTags != null && serverTags.size() > 0) {
                                handleData();
                            }
                            setupTagRecycler();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty answer, like a failure, shows the retry view.
                    retryLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error) {
                retryLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 读取本地标签数据库，将已有数据进行显示
     */
    @SuppressLint("Range")
    public void initLocalData() {
        // Header row at position 0; the followed tags come after it.
        QaTagInfo saveTagInfo = new QaTagInfo("已关注的标签", 1);
        displayTags.add(saveTagInfo);
        try {
            // Reads only the current user's rows.
            cursor = database.query("user_communitytag", null, "userid=?", new String[]{getUserid()}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QaTagInfo tagInfo = new QaTagInfo();
                    int columnTagpk = cursor.getColumnIndex("tagpk");
                    tagInfo.setTagpk(cursor.getString(columnTagpk));
                    int columnTagname = cursor.getColumnIndex("tagname");
                    String tagName = cursor.getString(columnTagname);
                    // A stored "最新" is shown as "新发布".
                    if ("最新".equals(tagName)) {
                        tagName = "新发布";
                    }
                    tagInfo.setTagname(tagName);
                    int columnDeletetag = cursor.getColumnIndex("deletetag");
                    // deletetag "Y" gives type 3; anything else, null included, gives type 5.
                    // saveTags writes these types back the same way.
                    if ("Y".equalsIgnoreCase(cursor.getString(columnDeletetag))) {
                        tagInfo.setItemType(3);
                    } else {
                        tagInfo.setItemType(5);
                    }
                    myTags.add(tagInfo);
                }
                // Drops any stored tag34 entries; after a removal, i and size step back so the
                // element that shifted into slot i is checked too.
                int size = myTags.size();
                for (int i = 0; i < size; i++) {
                    if ("tag34".equals(myTags.get(i).getTagpk())) {
                        myTags.remove(i);
                        size = size - 1;
                        i = i - 1;
                    }
                }
                // tag34 is re-added at index min(4, size): with six stored tags it becomes the
                // fifth item, with two it goes last.
                QaTagInfo qaTagInfo = new QaTagInfo();
                qaTagInfo.setTagpk("tag34");
                qaTagInfo.setTagname("云途伴");
                qaTagInfo.setItemType(5);
                // Placed at the end when fewer than four tags are stored.
                myTags.add(Math.min(4, myTags.size()), qaTagInfo);
                if (myTags.size() > 0) {
                    displayTags.addAll(myTags);
                }
                // The recommended header goes last so the server tags from handleData land after
                // it.
                QaTagInfo recommendTagInfo = new QaTagInfo("推荐标签", 2);
                displayTags.add(recommendTagInfo);
                // The server fetch starts only once the local tags are in place, so handleData can
                // compare names.
                initData();
            }
        } catch (Exception e) {
            // the cursor is closed in finally
            retryLayout.setVisibility(View.VISIBLE);
            // Any read error shows the retry view; retry does not reread the database.
            loadingLayout.setVisibility(View.GONE);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 标签的集合数据与之前的是否做了更改
     *
     * @param selectedTags 标签的集合
     * @return 是否更改
     */
    public boolean isResultChange(List<QaTagInfo> selectedTags) {
        // Reports a change when the sizes differ or any name differs at the same index, so a
        // reorder counts: [A, B] against [B, A] is a change.
        if (selectedTags.size() != myTags.size()) {
            return true;
        } else if (selectedTags.size() == myTags.size()) {
            for (int i = 0; i < selectedTags.size(); i++) {
                if (!selectedTags.get(i).getTagname().equals(myTags.get(i).getTagname())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the tags before the default back handling finishes the screen.
     */
    @Override
    public void onBackPressed() {
        //保存标签数据
        saveTags();
        super.onBackPressed();
    }

    /**
     * Snapshots a view's drawing cache into a new ImageView; a view with zero width and height
     * yields an empty ImageView instead.
     */
    public ImageView getView(View oldView) {

        Bitmap cache;
        ImageView iv = null;
        if (oldView.getWidth() > 0 || oldView.getHeight() > 0) {
            //创建一个新的图片
            oldView.destroyDrawingCache();
            oldView.setDrawingCacheEnabled(true);
            cache = Bitmap.createBitmap(oldView.getDrawingCache());
            oldView.setDrawingCacheEnabled(false);
            //将这张图片显示在imageview中
            iv = new ImageView(this);
            iv.setImageBitmap(cache);
            return iv;
        } else {
            return new ImageView(this);
        }
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        moveTag(starPos, endPos);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        moveTag(starPos, endPos);
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        moveTag(starPos, endPos);
    }

    /**
     * 移动tag
     */
    public final void moveTag(int starPos, int endPos) {
        // Remove, then insert: moving from 2 to 5 takes the item out, shifts items 3 to 5 down
        // one, and places it at 5; notifyItemMoved keeps the grid in step with the list.
        QaTagInfo tagInfo = displayTags.get(starPos);
        displayTags.remove(starPos);
        displayTags.add(endPos, tagInfo);
        tagAdapter.notifyItemMoved(starPos, endPos);
    }

    @Override
    public void onStarDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    /**
     * 保存用户tag到本地
     */
    public final void saveTags() {
        // No adapter means the grid was never built, so the stored tags are left untouched.
        if (tagAdapter == null) {
            return;
        }
        // All of the user's rows are deleted first, then the selection is inserted in order; an
        // empty or null selection leaves the user with no rows.
        database.delete("user_communitytag", "userid=?", new String[]{getUserid()});
        List<QaTagInfo> tags = tagAdapter.getSelectedTags();
        if (tags != null) {
            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    ContentValues object = new ContentValues();
                    object.put("userid", getUserid());
                    object.put("tagpk", tags.get(i).getTagpk());
                    object.put("tagname", tags.get(i).getTagname());
                    int tagType = tags.get(i).getItemType();
                    // Only types 3 and 5 get a deletetag value; rows of other types are inserted
                    // without it.
                    if (tagType == 3) {
                        object.put("deletetag", "Y");
                    } else if (tagType == 5) {
                        object.put("deletetag", "N");
                    }
                    database.insert("user_communitytag", null, object);
                }
                // The "Y" event goes out only when the saved selection differs from what was
                // loaded.
                if (isResultChange(tags)) {
                    EventBus.getDefault().post("Y");
                }
            }
        }
    }
}
