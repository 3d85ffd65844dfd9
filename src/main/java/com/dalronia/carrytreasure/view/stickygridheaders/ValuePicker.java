/*
 * Builds a two-pane product filter: a left list of categories and a right pane showing either two
 * grids of filter chips or a server-fetched list of medical products. ProductFilterLoader supplies
 * names, codes and per-category level-one and level-two data at construction; restoreSelection and
 * setShow, if used, must precede initialize, which fills the chip lists and then inflates and
 * wires the views. Left, level-one and option clicks change the choice flags on objects held in
 * levelOneMap and levelTwoMap, then rebuild ItemBean lists and fresh adapters. Confirm turns every
 * option marked "yes" under the current level-one type into JSON and opens SearchResultActivity.
 */
package com.dalronia.carrytreasure.view.stickygridheaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalronia.carrytreasure.activity.mdprod.MedicalDetailActivity;
import com.dalronia.carrytreasure.activity.prod.SearchResultActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.FirstEvent;
import com.dalronia.carrytreasure.bean.HKList;
import com.dalronia.carrytreasure.bean.Levelone;
import com.dalronia.carrytreasure.bean.Leveltwo;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.MedicalBean;
import com.dalronia.carrytreasure.bean.Option;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import unnamed.CloseEvent;
import unnamed.ToastUtil;
import unnamed.Level1Adapter;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.MedicalAdapter;
import unnamed.HKListAdapter;
import unnamed.UserUtil;
import unnamed.MedicalClickEvent;
import unnamed.ProductFilterLoader;
import unnamed.ItemBean;
import unnamed.LeftAdapter;
import unnamed.DensityUtils;
import unnamed.Level2Adapter;
import unnamed.AppUtil;
import unnamed.StringUtils;

/**
 * All state lives in public fields shared by the handlers: leftTitle, leftCode, rightTitle,
 * rightCode and levelTwoList describe whichever page was built last, and the handlers read them
 * instead of receiving them as arguments.
 */
public class ValuePicker extends LinearLayout {
    /**
     * leftNames and leftCodes are read at the same index wherever they are used, so entry i of one
     * pairs with entry i of the other; each use checks for null before indexing.
     */
    public String[] leftNames;
    public String[] leftCodes;
    /**
     * Keyed by left title. These initial maps are replaced in initData by whatever ProductFilterLoader
     * returns.
     */
    public Map<String,List<Levelone>> levelOneMap=new HashMap<String, List<Levelone>>();
    /**
     * Keys are level-one type names, except that the "全部" type is stored under "全部" plus the left
     * title, giving each left category its own entry: "全部" under left title A uses key "全部A".
     */
    public Map<String,List<Leveltwo>> levelTwoMap=new HashMap<String, List<Leveltwo>>();
    /**
     * Used to inflate views, start activities and read resources; layoutGrid also casts it to
     * Activity, so the view must be created with an Activity context.
     */
    public Context context;

    /**
     * Used by layout inflation; like the one-argument constructor it loads the filter data at
     * once, but views are only built later by initialize.
     */
    public ValuePicker( Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * Created by initData; after that only the arrays and maps it returned are used.
     */
    public ProductFilterLoader dataLoader;
    public ValuePicker(Context context) {
        super(context);
        initData(context);
    }

    /**
     * Records an earlier selection and marks it on the shared data objects so that a following
     * initialize opens on it. rightCode1 is compared against level-one type names, not codes, and
     * becomes typeKey; jsonArray holds objects of the form {"typename": name, "options": [text,
     * ...]}, as the confirm button builds them. levelOneMap must hold leftTitle and levelTwoMap
     * the derived key, since both lists are walked without null checks.
     */
    public void restoreSelection(String leftTitle, String rightValue1, String rightTitle1, String rightCode1, JSONArray jsonArray) {
        this.restoredLeftTitle = leftTitle;
        this.restoredRightValue = rightValue1;
        this.restoredRightTitle = rightTitle1;
        this.typeKey = rightCode1;
        this.selectedJson = jsonArray;
        // The fields are stored before this check, so with any null argument they are still
        // recorded while indexes and choice flags stay as they were.
        if (leftTitle == null || rightValue1 == null || rightTitle1 == null || rightCode1 == null) {
            return;
        }
        // 找到左侧标题对应的索引
        if (leftNames != null) {
            // With no matching name leftIndex keeps its current value, 0 unless set earlier.
            for (int i = 0; i < leftNames.length; i++) {
                if (leftTitle.equals(leftNames[i])) {
                    leftIndex = i;
                    break;
                }
            }
        }
        // 加载一级数据
        levelOneList = levelOneMap.get(leftTitle);
        // 加载二级数据
        if("全部".equals(rightCode1)){
            // Same key rule as levelTwoMap: a typeKey of "全部" with leftTitle "A" reads "全部A"; any
            // other typeKey is used as it is.
            levelTwoList=levelTwoMap.get(typeKey+leftTitle);
        }else {
            levelTwoList = levelTwoMap.get(typeKey);
        }
        // Marks each level-one entry whose typename equals typeKey and unmarks the rest;
        // levelOneIndex ends on the last match and keeps its old value when nothing matches, and
        // loadLevelData later uses it to pick rightTitle and the level-two list.
        for(int i=0;i<levelOneList.size();i++) {
            if (typeKey.equals(levelOneList.get(i).getTypename())) {
                levelOneList.get(i).setChoice("yes");
                levelOneIndex=i;
            } else {
                levelOneList.get(i).setChoice("no");
            }
        }
        levelOneMap.put(leftTitle, levelOneList);
        // For each saved group, each saved option text that equals an Option's text under the
        // level-two type of the same name is set to "yes". Options absent from the saved JSON are
        // left as they are, not cleared. Example: {"typename":"T","options":["a"]} marks option
        // "a" of type T only. Elements must be JSONObject and option entries String, or the casts
        // fail.
        for (int i = 0; i < selectedJson.size(); i++) {
            JSONObject jsonObject = (JSONObject) selectedJson.get(i);
            String typeName = (String) jsonObject.get("typename");
            JSONArray options = (JSONArray) jsonObject.get("options");
            for(int j=0;j<levelTwoList.size();j++){
                Leveltwo leveltwo = levelTwoList.get(j);
                String typename = leveltwo.getTypename();
                List<Option> options1 = leveltwo.getOptions();
                if(typeName.equals(typename)){
                    for (int o = 0; o < options.size(); o++) {
                        String originString = (String) options.get(o);
                        for(int l=0;l<options1.size();l++) {
                            Option option = options1.get(l);
                            String option1 = option.getOption();
                            if (originString.equals(option1)) {
                                option.setChoice("yes");
                            }
                        }
                    }
                }
            }
        }
        // Writes the list back under the key it was read from.
        if("全部".equals(rightCode1))
            levelTwoMap.put(typeKey+leftTitle,levelTwoList);
        else
            levelTwoMap.put(typeKey,levelTwoList);
    }

    /**
     * Runs from both constructors before any view exists; everything later reads leftNames,
     * leftCodes and the two maps set here.
     */
    private void initData(Context context) {
        this.context = context;
        dataLoader = new ProductFilterLoader(context);
        leftNames = dataLoader.getLeftNames();
        leftCodes = dataLoader.getLeftCodes();
        levelOneMap =  dataLoader.getLevelOneMap();
        levelTwoMap =  dataLoader.getLevelTwoMap();
    }
    /**
     * These view references stay null until initViews has run, so no handler or layout helper that
     * touches them may run before initialize.
     */
    public TextView rechoiceView;
    public TextView tipView;
    public ListView leftList;
    public MyListView rightList;
    public LinearLayout gridLayout;
    public RelativeLayout bottomLayout;
    public GridView topGrid;
    public GridView bottomGrid;
    public GridView headerGrid;
    public ScrollView scrollView;
    public LeftAdapter leftAdapter;
    public Level1Adapter topAdapter;
    public Level2Adapter bottomAdapter;
    public Level1Adapter headerAdapter;
    public MedicalAdapter medicalAdapter;
    public HKListAdapter hkAdapter;
    public LayoutInflater inflater;
    /**
     * leftTitle and leftCode name the open left category, rightTitle and rightCode the chosen
     * level-one type. Confirm sends leftTitle, rightCode and rightTitle as extras; rightCode is
     * the left category's code after the level-one grid's "全部" entry is clicked.
     */
    public String leftTitle;
    public String leftCode;
    public String rightCode;
    public String rightTitle;
    /**
     * Each holds the group counter after a numbering pass, which is the number of distinct groups
     * plus one; layoutGrid loops k from 1 up to these values.
     */
    public int levelOneCount;
    public int levelTwoCount;
    /**
     * selectedLevelOne and selectedLevelTwo are later assigned the same list objects as
     * levelOneList and levelTwoList, not copies.
     */
    public List<Levelone> levelOneList=new ArrayList<Levelone>();
    public List<Levelone> selectedLevelOne=new ArrayList<Levelone>();
    public List<Leveltwo> levelTwoList=new ArrayList<Leveltwo>();
    public List<Leveltwo> selectedLevelTwo=new ArrayList<Leveltwo>();
    /**
     * Chip lists bound to the first adapters in initViews. loadLevelData appends to topItems and
     * bottomItems without clearing them; the click handlers build local lists with the same names
     * instead of touching these.
     */
    public ArrayList<ItemBean> topItems=new ArrayList<>();
    public ArrayList<ItemBean> bottomItems=new ArrayList<>();
    public ArrayList<ItemBean> headerItems=new ArrayList<>();
    /**
     * Next group number to hand out during a numbering pass; each pass leaves it back at 1.
     */
    public int topIndexCounter = 1;
    public int bottomIndexCounter = 1;
    /**
     * Maps a chip group label to its group number. Only the level-two passes clear it first;
     * level-one passes reuse whatever it holds. All level-one chips share the label "分类", so they
     * take one number, 1 when "分类" is not already a key, giving levelOneCount 2.
     */
    public Map<String,Integer> indexMap=new HashMap<String, Integer>();

    /**
     * Index in the left list. The position after the last left name switches the right pane to
     * list mode in applyPage, and triggerMedicalClick uses 5.
     */
    public int selectedIndex=0;
    public int pendingIndex=0;
    /**
     * Lets bindPageLayout apply its initial selection on the first layout only; it is set false
     * there.
     */
    public boolean autoSelect=true;
    /**
     * Index of the last level-one entry marked "yes" seen by applyPage; it keeps its previous
     * value when none is marked.
     */
    public int selectedPosition=0;
    /**
     * Compared with equals in the confirm handler, so it must not be null; "searchresult" makes
     * confirm also post a FirstEvent.
     */
    public String from="";
    public View.OnClickListener buttonClickListener;

    /**
     * Only the exact value "Y" adds the medical entry in initViews, so setShow must be called
     * before initialize; triggerMedicalClick accepts "y" as well.
     */
    public String showFlag="Y";
    /**
     * Type code of the chosen medical category, "1" to "4" from the header grid position plus one;
     * products are listed only when their type equals it.
     */
    public String medicalType="1";
    /**
     * Cache of every fetched medical product; it is fetched only while empty and then filtered
     * locally on each header click.
     */
    public List<MedicalBean> medicalBeans=new ArrayList<>();
    /**
     * Filled by requestHkList, which appends to it without clearing.
     */
    public ArrayList<HKList> hkList=new ArrayList<>();
    /**
     * Set to null whenever applyPage opens a grid page.
     */
    public String rightValue;
    /**
     * 是否展示医疗险
     * @param show
     */
    public void setShow(String show){
        this.showFlag=show;
    }
    /**
     * 左侧选中的index
     */
    public int leftIndex=0;
    /**
     * Index into levelOneList that loadLevelData treats as the chosen level-one type;
     * restoreSelection sets it.
     */
    public int levelOneIndex=0;

    public String getRightValue() {
        return rightValue;
    }
    public void setButtonOnClickListener(View.OnClickListener listener){
        this.buttonClickListener=listener;
    }

    public void setFrom(String from){
        this.from=from;
    }
    public String leftValue;
    public void setLeftValue(String leftValue) {
        this.leftValue = leftValue;
    }
    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }
    /**
     * Saved selection handed to restoreSelection; read only there.
     */
    public JSONArray selectedJson;
    /**
     * 将系统默认的标题生成为adapter
     */
    public void initialize(){
        // loadLevelData must run first because initViews binds the adapters to the topItems and
        // bottomItems it fills. Both steps add rather than replace: loadLevelData appends chips
        // and initViews inflates the layout into this view again.
        loadLevelData();
        initViews();
    }

    /**
     * Copies of restoreSelection's arguments; typeKey is also the level-one name and map key used
     * during the restore.
     */
    public String restoredLeftTitle;
    public String restoredRightValue;
    public String restoredRightTitle;
    public String typeKey;
    /**
     * Fills topItems and bottomItems for left entry leftIndex and level-one entry levelOneIndex,
     * and sets leftTitle, leftCode, rightTitle and rightCode to match. If leftIndex is out of
     * range levelOneList stays the empty initial list and the rightTitle block is skipped, so
     * levelTwoList also stays empty and both grids start empty. levelOneIndex must be below the
     * list's size.
     */
    private void loadLevelData() {
        // 加载一级数据
        if (leftNames != null && leftIndex >= 0 && leftIndex < leftNames.length) {
            levelOneList = levelOneMap.get(leftNames[leftIndex]);
        }
        for(int i=0;i<levelOneList.size();i++) {
            Levelone levelone = levelOneList.get(i);
            ItemBean itemBean=new ItemBean();
            itemBean.setChoice(levelone.getChoice());
            itemBean.setName(levelone.getTypename());
            itemBean.setGroup("分类");
            topItems.add(itemBean);
        }
        // Numbers groups in order of first appearance, starting at topIndexCounter: labels A, A, B
        // get 1, 1, 2 and leave the counter at 3.
        for (ItemBean item : topItems) {
            String label = item.getGroup();
            if (!indexMap.containsKey(label)) {
                item.setGroupIndex(topIndexCounter);
                indexMap.put(label, topIndexCounter);
                topIndexCounter++;
            } else {
                item.setGroupIndex(indexMap.get(label));
            }

        }
        // The count is taken before the counter is reset for the next pass.
        levelOneCount=topIndexCounter;
        topIndexCounter=1;
        if (leftNames != null && leftIndex >= 0 && leftIndex < leftNames.length) {
            leftTitle=leftNames[leftIndex];
        }
        if (leftCodes != null && leftIndex >= 0 && leftIndex < leftCodes.length) {
            leftCode=leftCodes[leftIndex];
        }
        if(levelOneList!=null && levelOneList.size()>0) {
            // rightCode and rightTitle both come from levelOneIndex, so they name the same type
            // after a restore.
            rightCode=levelOneList.get(levelOneIndex).getTypecode();
            if("全部".equals(levelOneList.get(levelOneIndex).getTypename())){
                rightTitle="全部";
                levelTwoList=levelTwoMap.get(levelOneList.get(levelOneIndex).getTypename()+leftTitle);
            }
            else {
                rightTitle=levelOneList.get(levelOneIndex).getTypename();
                levelTwoList=levelTwoMap.get(levelOneList.get(levelOneIndex).getTypename());
            }

        }
        // Each option of each level-two type becomes one chip whose group is the type's name, so
        // the bottom grid is sectioned by type: type T with options "有" and "无" gives two chips in
        // group T.
        for (int i = 0; i < levelTwoList.size(); i++) {
            Leveltwo leveltwo = levelTwoList.get(i);
            List<Option> options = leveltwo.getOptions();
            for (int j = 0; j < options.size(); j++) {
                Option option = options.get(j);
                ItemBean itemBean=new ItemBean();
                itemBean.setName(option.getOption());
                itemBean.setChoice(option.getChoice());
                itemBean.setGroup(leveltwo.getTypename());
                bottomItems.add(itemBean);
            }
        }
        // Cleared so level-two groups are numbered from 1 without the level-one label.
        indexMap.clear();
        for (ItemBean item : bottomItems) {
            String label = item.getGroup();
            if (!indexMap.containsKey(label)) {
                item.setGroupIndex(bottomIndexCounter);
                indexMap.put(label, bottomIndexCounter);
                bottomIndexCounter++;
            } else {
                item.setGroupIndex(indexMap.get(label));
            }

        }
        // With groups T, T, U the counter ends at 3, so levelTwoCount is 3 for two groups.
        levelTwoCount=bottomIndexCounter;
        bottomIndexCounter=1;
    }

    public TextView confirmView;
    public View emptyView;
    /**
     * Inflates custom_twofold_listview into this view, binds the left list and the two chip grids
     * to the data prepared by loadLevelData and installs every click handler. The handlers run
     * later and read the shared fields as they are then, not the values current here.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_twofold_listview, this);
        rechoiceView=(TextView)view.findViewById(R.id.rechoice);
        confirmView=(TextView)view.findViewById(R.id.confirm);
        rightList=(MyListView)view.findViewById(R.id.listview_right);
        gridLayout=(LinearLayout) view.findViewById(R.id.gridview_layout);
        bottomLayout=(RelativeLayout)view.findViewById(R.id.bottomLayout);
        emptyView=view.findViewById(R.id.medical_empty);
        tipView=(TextView)view.findViewById(R.id.empty_tip);
        tipView.setText("敬请期待");
        // Resets the open left category: its first level-one entry becomes the only chosen one,
        // every option under each of its level-one types is unchosen, and both grids are rebuilt
        // for that first entry. levelOneList must be non-empty.
        rechoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                levelOneList=levelOneMap.get(leftTitle);
                for (int i=0;i<levelOneList.size();i++){
                    levelOneList.get(i).setChoice("no");
                }
                levelOneList.get(0).setChoice("yes");
                levelOneMap.put(leftTitle,levelOneList);
                levelOneList=levelOneMap.get(leftTitle);
                // Local list that shadows the field; only the new adapter sees it.
                ArrayList<ItemBean> topItems=new ArrayList<>();
                for(int i=0;i<levelOneList.size();i++) {
                    Levelone levelone = levelOneList.get(i);
                    ItemBean itemBean=new ItemBean();
                    itemBean.setChoice(levelone.getChoice());
                    itemBean.setName(levelone.getTypename());
                    itemBean.setGroup("分类");
                    topItems.add(itemBean);
                }
                for (ItemBean item : topItems) {
                    String label = item.getGroup();
                    if (!indexMap.containsKey(label)) {
                        item.setGroupIndex(topIndexCounter);
                        indexMap.put(label, topIndexCounter);
                        topIndexCounter++;
                    } else {
                        item.setGroupIndex(indexMap.get(label));
                    }

                }
                levelOneCount=topIndexCounter;
                topIndexCounter=1;
                topAdapter=null;
                topAdapter = new Level1Adapter(context, topItems);
                topGrid.setAdapter(topAdapter);
                // The height is recomputed after the next layout, because the new adapter may have
                // a different number of rows.
                observeGridLayout(topItems,topGrid,"","top");

                // For every level-one type of this category, fetches its level-two list with the
                // "全部" key rule and turns each "yes" option into "no", writing the list back under
                // the same key.
                for(int i=0;i<levelOneList.size();i++) {
                    String levelOneName = levelOneList.get(i).getTypename();
                    if("全部".equals(levelOneName)){
                        levelTwoList=levelTwoMap.get(levelOneName+leftTitle);
                    }
                    else {
                        levelTwoList = levelTwoMap.get(levelOneName);
                    }
                    for(int j=0;j<levelTwoList.size();j++){
                        List<Option> options = levelTwoList.get(j).getOptions();
                        for(int k=0;k<options.size();k++){
                            if("yes".equals(options.get(k).getChoice())){
                                options.get(k).setChoice("no");
                            }
                        }
                    }
                    if("全部".equals(levelOneName)){
                        levelTwoMap.put(levelOneName+leftTitle,levelTwoList);
                    }
                    else {
                        levelTwoMap.put(levelOneName, levelTwoList);
                    }
                }
                // Looks up leftTitle's index; if it is not found leftNum stays 0 and leftTitle
                // becomes leftNames[0].
                int leftNum=0;
                if(leftNames!=null){
                    for(int i=0;i<leftNames.length;i++){
                        if(leftTitle.equals(leftNames[i])){
                            leftNum=i;
                            break;
                        }
                    }
                    leftTitle=leftNames[leftNum];
                }
                if(leftCodes!=null&&leftNum>=0&&leftNum<leftCodes.length)
                    leftCode=leftCodes[leftNum];
                // Unlike the level-one grid handler, which uses leftCode for "全部", the reset takes
                // rightCode from entry 0's own type code.
                rightCode=levelOneList.get(0).getTypecode();
                String levelOneListName = levelOneList.get(0).getTypename();
                if("全部".equals(levelOneListName)){
                    rightTitle="全部";
                    levelTwoList=levelTwoMap.get("全部"+leftTitle);
                }
                else {
                    rightTitle=levelOneListName;
                    levelTwoList=levelTwoMap.get(levelOneListName);
                }
                ArrayList<ItemBean> bottomItems=new ArrayList<>();
                for (int i = 0; i < levelTwoList.size(); i++) {
                    Leveltwo leveltwo = levelTwoList.get(i);
                    List<Option> options = leveltwo.getOptions();
                    for (int j = 0; j < options.size(); j++) {
                        Option option = options.get(j);
                        ItemBean itemBean=new ItemBean();
                        itemBean.setName(option.getOption());
                        itemBean.setChoice(option.getChoice());
                        itemBean.setGroup(leveltwo.getTypename());
                        bottomItems.add(itemBean);
                    }
                }
                indexMap.clear();
                for (ItemBean item : bottomItems) {
                    String label = item.getGroup();
                    if (!indexMap.containsKey(label)) {
                        item.setGroupIndex(bottomIndexCounter);
                        indexMap.put(label, bottomIndexCounter);
                        bottomIndexCounter++;
                    } else {
                        item.setGroupIndex(indexMap.get(label));
                    }

                }
                levelTwoCount=bottomIndexCounter;
                bottomIndexCounter=1;
                bottomAdapter=null;
                bottomAdapter=new Level2Adapter(context,bottomItems);
                bottomGrid.setAdapter(bottomAdapter);
                // Passes the field list, not the local one, but with an empty from layoutGrid
                // reads only the grid's adapter, so the grid is sized from the new chips.
                observeGridLayout(ValuePicker.this.bottomItems,bottomGrid,"","bottom");
            }
        });
        // Builds the result from the level-two list of rightTitle. Each type with at least one
        // chosen option becomes {"typename": type, "options": [texts]}; types with none are left
        // out because their object stays empty. typelistStr joins chosen texts, each followed by a
        // comma. Example: type T with "a" chosen and "b" not, type U with nothing, gives
        // [{"typename":"T","options":["a"]}] and "a,".
        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder=new StringBuilder();
                if("全部".equals(rightTitle)){
                    levelTwoList=levelTwoMap.get(rightTitle+leftTitle);
                }
                else {
                    levelTwoList=levelTwoMap.get(rightTitle);
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < levelTwoList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    Leveltwo leveltwo = levelTwoList.get(i);
                    String typeName = leveltwo.getTypename();
                    List<Option> options = leveltwo.getOptions();
                    JSONArray js=new JSONArray();
                    for (int j = 0; j < options.size(); j++) {
                        if("yes".equals(options.get(j).getChoice())){
                            stringBuilder.append(options.get(j).getOption());
                            stringBuilder.append(",");
                            js.add(options.get(j).getOption());
                        }
                    }
                    if (js.size() != 0) {
                        jsonObject.put("typename", typeName);
                        jsonObject.put("options", js);
                    }
                    if (jsonObject.size() != 0) {
                        jsonArray.add(jsonObject);
                    }
                }
                // Posted before the new screen starts; the event carries leftTitle.
                if(from.equals("searchresult")){
                    EventBus eventBus=EventBus.getDefault();
                    FirstEvent firstEvent=new FirstEvent("lbbeclick",leftTitle);
                    eventBus.post(firstEvent);
                }
                Intent intent=new Intent(context, SearchResultActivity.class);
                intent.putExtra("jsonarray",jsonArray.toString());
                intent.putExtra("flag",1);
                intent.putExtra("lefttitle",leftTitle);
                intent.putExtra("key_type",rightCode);
                intent.putExtra("rightTopName",rightTitle);
                intent.putExtra("typelistStr",stringBuilder.toString());
                context.startActivity(intent);
            }
        } );
        leftList = (ListView)view.findViewById(R.id.lvLeft);
        topGrid = (GridView) view.findViewById(R.id.top_grid);
        bottomGrid = (GridView) view.findViewById(R.id.asset_grid);
        headerGrid=(GridView) view.findViewById(R.id.header_grid);
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        // The left list is leftNames plus, when showFlag is "Y", one appended "医疗保险" entry at
        // index leftNames.length (0 when leftNames is null), the position isMedicalPosition tests
        // for.
        List<String> list=new ArrayList<>();
        if(leftNames!=null){
            list.addAll(Arrays.asList(leftNames));
        }
        if(showFlag!=null&&!"".equals(showFlag)&&"Y".equals(showFlag))
            list.add("医疗保险");
        String[] left= new String[list.size()];
        left=list.toArray(left);
        leftAdapter = new LeftAdapter(context, left);
        leftList.setAdapter(leftAdapter);
        leftList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first adapters use the field lists filled by loadLevelData; the handlers later
        // replace them with new adapters over local lists.
        topAdapter = new Level1Adapter(context, topItems);
        topGrid.setAdapter(topAdapter);
        observeGridLayout(topItems,topGrid,"","top");
        bottomAdapter=new Level2Adapter(context,bottomItems);
        bottomGrid.setAdapter(bottomAdapter);
        observeGridLayout(bottomItems,bottomGrid,"","bottom");
        // Builds the medical header grid now, although only applyPage's medical branch makes it
        // visible.
        initHeaderGrid();

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex must be set first: applyPage reads it, not position, to choose the
                // category for a grid page.
                selectedIndex=position;
                applyPage(view, position, "click");
            }
        });
        // Selects one level-one type of the open category: clears the option grid's selection,
        // marks the tapped entry as the only "yes", rebuilds the top grid, then loads that type's
        // level-two list, sets rightCode and rebuilds the option grid. The new chips take their
        // state from the Option flags kept in levelTwoMap, so earlier choices under that type
        // reappear.
        topGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomAdapter != null) {
                    bottomAdapter.clearSelection();
                }
                // 更新右侧一级数据
                for (int i = 0; i < levelOneList.size(); i++) {
                    levelOneList.get(i).setChoice("no");
                }
                // position indexes levelOneList directly, so the top grid's chips must be in the
                // same order as that list.
                levelOneList.get(position).setChoice("yes");
                rightTitle=levelOneList.get(position).getTypename();
                levelOneMap.put(rightTitle,levelOneList);
                levelOneList=levelOneMap.get(leftTitle);
                ArrayList<ItemBean> topItems=new ArrayList<>();
                for(int i=0;i<levelOneList.size();i++) {
                    Levelone levelone = levelOneList.get(i);
                    ItemBean itemBean=new ItemBean();
                    itemBean.setChoice(levelone.getChoice());
                    itemBean.setName(levelone.getTypename());
                    itemBean.setGroup("分类");
                    topItems.add(itemBean);
                }
                for (ItemBean item : topItems) {
                    String label = item.getGroup();
                    if (!indexMap.containsKey(label)) {
                        item.setGroupIndex(topIndexCounter);
                        indexMap.put(label, topIndexCounter);
                        topIndexCounter++;
                    } else {
                        item.setGroupIndex(indexMap.get(label));
                    }

                }
                levelOneCount=topIndexCounter;
                topIndexCounter=1;
                topAdapter=null;
                topAdapter = new Level1Adapter(context, topItems);
                topGrid.setAdapter(topAdapter);
                observeGridLayout(topItems,topGrid,"","top");
                // For "全部" the list key is "全部" plus leftTitle and rightCode becomes the left
                // category's code; other types use their own name and type code.
                if("全部".equals(rightTitle)){
                    levelTwoList=levelTwoMap.get(rightTitle+leftTitle);
                    rightCode=leftCode;
                }
                else {
                    levelTwoList=levelTwoMap.get(rightTitle);
                    rightCode=levelOneList.get(position).getTypecode();
                }
                // 更新底部数据
                selectedLevelTwo=new ArrayList<Leveltwo>();
                selectedLevelTwo=levelTwoList;
                ArrayList<ItemBean> bottomItems=new ArrayList<>();
                for(int i=0;i<selectedLevelTwo.size();i++){
                    Leveltwo leveltwo=selectedLevelTwo.get(i);
                    List<Option> options=leveltwo.getOptions();
                    for(int j=0;j<options.size();j++){
                        ItemBean itemBean=new ItemBean();
                        itemBean.setName(options.get(j).getOption());
                        itemBean.setGroup(leveltwo.getTypename());
                        itemBean.setChoice(options.get(j).getChoice());
                        bottomItems.add(itemBean);
                    }
                }
                indexMap.clear();
                for (ItemBean item : bottomItems) {
                    String label = item.getGroup();
                    if (!indexMap.containsKey(label)) {
                        item.setGroupIndex(bottomIndexCounter);
                        indexMap.put(label, bottomIndexCounter);
                        bottomIndexCounter++;
                    } else {
                        item.setGroupIndex(indexMap.get(label));
                    }

                }
                levelTwoCount=bottomIndexCounter;
                bottomIndexCounter=1;
                bottomAdapter=null;
                bottomAdapter=new Level2Adapter(context,bottomItems);
                bottomGrid.setAdapter(bottomAdapter);
                observeGridLayout(bottomItems,bottomGrid,"","bottom");
            }
        });
        // Toggles the tapped option. The chip's group label picks the level-two type in
        // levelTwoList and its text picks the Option; the flag is changed and the chip restyled in
        // place, without rebuilding the adapter.
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<ItemBean> bottomItems = bottomAdapter.getItems();
                TextView tv = (TextView) view.findViewById(R.id.grid_item);
                if (tv != null) {
                    String content = tv.getText().toString().trim();
                    String label = bottomItems.get(position).getGroup();
                    // levelNum ends as the index of the last group whose option was handled, or 0;
                    // after the loop the whole levelTwoList is stored under that group's type
                    // name, which needs levelTwoList to be non-empty.
                    int levelNum = 0;
                    // 遍历所有的leveltwo，找到所有字段在其中的
                    for (int i = 0; i < levelTwoList.size(); i++) {
                        Leveltwo leveltwo = levelTwoList.get(i);
                        // 找到对应的娘家，然后进行点击选择
                        if (label.equals(leveltwo.getTypename())) {
                            List<Option> options = leveltwo.getOptions();
                            // 如果二级里面的分类包含有和无，则为单选
                            boolean isSingleSelect = false;
                            boolean hasyou = false;
                            boolean hasno = false;
                            for (int j = 0; j < options.size(); j++) {
                                String string = options.get(j).getOption();
                                if ("有".equals(string))
                                    hasyou = true;
                                if ("无".equals(string))
                                    hasno = true;
                            }
                            if (hasyou && hasno) {
                                isSingleSelect = true;
                            }
                            if (isSingleSelect) {
                                // 如果需要单选的话，则对所点击的内容进行判断并设置为确认选项的内容，
                                // 将另外一条设置为不选
                                Map like = bottomAdapter.getViewMap();
                                // The pair is taken to be options 0 and 1 in that order, with
                                // adjacent chips: a tap on option 0 at position p restyles the
                                // view stored under "position" + (p + 1), any other tap the one
                                // under "position" + (p - 1). Example: 有 at 4 and 无 at 5, tapping
                                // 有 looks up "position5".
                                if (content.equals(options.get(0).getOption())) {
                                    // 当前点击的是第一项
                                    if ("no".equals(options.get(0).getChoice()) || StringUtils.isEmpty(options.get(0).getChoice())) {
                                        options.get(0).setChoice("yes");
                                        tv.setBackgroundResource(R.mipmap.search_label_bg_sel02);
                                        tv.setTextColor(context.getResources().getColor(R.color.textColor));
                                    } else {
                                        options.get(0).setChoice("no");
                                        tv.setBackgroundResource(R.mipmap.search_label_bg_nor);
                                        tv.setTextColor(context.getResources().getColor(R.color.font_black));
                                    }
                                    // 将第二项设置为不选
                                    options.get(1).setChoice("no");
                                    TextView tvnext = (TextView) ((View) like.get("position" + (position + 1))).findViewById(R.id.grid_item);
                                    tvnext.setBackgroundResource(R.mipmap.search_label_bg_nor);
                                    tvnext.setTextColor(context.getResources().getColor(R.color.font_black));
                                } else {
                                    // 当前点击的是第二项
                                    if ("no".equals(options.get(1).getChoice())
                                            || StringUtils.isEmpty(options.get(1).getChoice())) {
                                        options.get(1).setChoice("yes");
                                        tv.setBackgroundResource(R.mipmap.search_label_bg_sel02);
                                        tv.setTextColor(context.getResources().getColor(R.color.textColor));
                                    } else {
                                        options.get(1).setChoice("no");
                                        tv.setBackgroundResource(R.mipmap.search_label_bg_nor);
                                        tv.setTextColor(context.getResources().getColor(R.color.font_black));
                                    }
                                    // 将第一项设置为不选
                                    options.get(0).setChoice("no");
                                    TextView tvnext = (TextView) ((View) like.get("position" + (position - 1))).findViewById(R.id.grid_item);
                                    tvnext.setBackgroundResource(R.mipmap.search_label_bg_nor);
                                    tvnext.setTextColor(context.getResources().getColor(R.color.font_black));
                                }
                            } else {
                                // 多选：切换所点击选项的选中状态，没有找到所点击的选项时跳过该分组
                                boolean found = false;
                                for (int j = 0; j < options.size(); j++) {
                                    Option option = options.get(j);
                                    if (content.equals(option.getOption())) {
                                        if ("no".equals(options.get(j).getChoice()) || StringUtils.isEmpty(options.get(j).getChoice())) {
                                            options.get(j).setChoice("yes");
                                            tv.setBackgroundResource(R.mipmap.search_label_bg_sel02);
                                            tv.setTextColor(context.getResources().getColor(R.color.textColor));
                                        } else {
                                            options.get(j).setChoice("no");
                                            tv.setBackgroundResource(R.mipmap.search_label_bg_nor);
                                            tv.setTextColor(context.getResources().getColor(R.color.font_black));
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    continue;
                                }
                            }
                            levelNum = i;

                        }
                    }
                    // 更新每一项数据
                    levelTwoMap.put(levelTwoList.get(levelNum).getTypename(), levelTwoList);
                }
            }
        });
    }

    /**
     * Opens left position 5 when showFlag is "Y" in either letter case, using the row view
     * leftAdapter returns for that position. applyPage shows the medical page for it only when
     * leftNames has exactly five entries; otherwise it opens a grid page.
     */
    public void triggerMedicalClick(){
        if(!StringUtils.isEmpty(showFlag) && "Y".equalsIgnoreCase(showFlag)){
            selectedIndex=5;
            View viewAtPosition = leftAdapter.getView(5, null, null);
            if(viewAtPosition!=null)
                applyPage(viewAtPosition, 5, "click");
        }
    }

    /**
     * Creates the four fixed medical categories, the first chosen to match the initial medicalType
     * "1". A category's position plus one is its type code: position 2, "次中端(百万)医疗", selects type
     * "3".
     */
    public void initHeaderGrid() {
        ItemBean hdItem=new ItemBean();
        hdItem.setName("高端医疗");
        hdItem.setChoice("yes");
        hdItem.setGroup("分类");
        ItemBean zdItem=new ItemBean();
        zdItem.setName("中端医疗");
        zdItem.setChoice("no");
        zdItem.setGroup("分类");
        ItemBean zhongItem=new ItemBean();
        zhongItem.setName("次中端(百万)医疗");
        zhongItem.setChoice("no");
        zhongItem.setGroup("分类");
        ItemBean zxItem=new ItemBean();
        zxItem.setName("专项医疗");
        zxItem.setChoice("no");
        zxItem.setGroup("分类");
        headerItems.add(hdItem);
        headerItems.add(zdItem);
        headerItems.add(zhongItem);
        headerItems.add(zxItem);
        headerAdapter = new Level1Adapter(context, headerItems);
        headerGrid.setAdapter(headerAdapter);
        // "md" makes layoutGrid measure one chip per row of two.
        observeGridLayout(headerItems,headerGrid,"md","top");
        headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap chooses the tapped category only if it was unchosen; tapping the chosen
                // one leaves it "yes" with isselected false, so nothing reloads. All other
                // categories are set to "no".
                ItemBean item = headerItems.get(position);
                boolean isselected=false;
                // 更新医疗险分类的选中状态
                for (ItemBean itemBean:headerItems) {
                    if(itemBean.getName().equals(item.getName())){
                        if("no".equals(itemBean.getChoice())) {
                            itemBean.setChoice("yes");
                            isselected=true;
                        }
                    }
                    else{
                        itemBean.setChoice("no");
                    }
                }
                headerAdapter.notifyDataSetChanged();
                if(isselected) {
                    medicalType = "" + (position + 1);
                    List<MedicalBean> medicalBeansCur=new ArrayList<MedicalBean>();
                    // medicalAdapter is created by applyPage's medical branch, which must have run
                    // first. With a cached list the products are filtered locally and the list or
                    // the empty view is shown; with an empty cache they are fetched and filtered
                    // on arrival.
                    if(medicalBeans.size()>0){
                        for (MedicalBean medicalBean:medicalBeans) {
                            if(medicalType.equals(medicalBean.getType())){
                                medicalBeansCur.add(medicalBean);
                            }
                        }
                        if(medicalBeansCur.size()>0){
                            rightList.setVisibility(VISIBLE);
                            emptyView.setVisibility(GONE);
                            medicalAdapter.setData(medicalBeansCur);
                            medicalAdapter.setShowType(2);
                        }
                        else{
                            rightList.setVisibility(View.GONE);
                            emptyView.setVisibility(VISIBLE);
                        }
                    }
                    else{
                        requestMedicalBeans(false);
                    }

                }
            }
        });
    }

    /**
     * Sends request "MD-01" with the user id and app version. On status "0" with a non-empty
     * mdlists array it replaces medicalBeans, filters them by medicalType and shows the list or
     * the empty view; an empty array shows the empty view. Another status, a JSON error or a
     * failure changes nothing more, so the empty view stays hidden.
     */
    private void requestMedicalBeans(final boolean iniOrClick) {
        emptyView.setVisibility(View.GONE);
        String userid= UserUtil.getUserId(context);
        org.json.JSONObject jsonObject=new org.json.JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("version", AppUtil.getVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("MD-01", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    if(!StringUtils.isEmpty(s)) {
                        org.json.JSONObject jo = new org.json.JSONObject(s);
                        if ("0".equals(jo.getString("status"))) {
                            org.json.JSONArray ja = jo.getJSONArray("mdlists");
                            if (ja.length() > 0) {
                                medicalBeans.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    org.json.JSONObject jo1 = ja.getJSONObject(i);
                                    MedicalBean medicalBean = new MedicalBean();
                                    // Missing fields become empty strings, and a missing type
                                    // becomes "1", so such a product falls under the first
                                    // category.
                                    String desurl = jo1.has("desurl") ? jo1.getString("desurl") : "";
                                    medicalBean.setProdname(jo1.has("prodname") ? jo1.getString("prodname") : "");
                                    medicalBean.setPicurl(jo1.has("picurl") ? jo1.getString("picurl") : "");
                                    medicalBean.setProdkey(jo1.has("prodkey") ? jo1.getString("prodkey") : "");
                                    medicalBean.setType(jo1.has("type") ? jo1.getString("type") : "1");
                                    medicalBean.setDesurl(desurl);
                                    medicalBeans.add(medicalBean);
                                }
                                List<MedicalBean> medicalBeansCur=new ArrayList<MedicalBean>();
                                for (MedicalBean medicalBean:medicalBeans) {
                                    if(medicalType.equals(medicalBean.getType())){
                                        medicalBeansCur.add(medicalBean);
                                    }
                                }
                                if(medicalBeansCur.size()>0){
                                    emptyView.setVisibility(GONE);
                                    rightList.setVisibility(VISIBLE);
                                    medicalAdapter.setData(medicalBeansCur);
                                    medicalAdapter.setShowType(2);
                                }
                                else{
                                    rightList.setVisibility(View.GONE);
                                    emptyView.setVisibility(VISIBLE);
                                }
                            }
                            else{
                                emptyView.setVisibility(View.VISIBLE);
                                rightList.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * Sends request "HKP-01" with user id, version and platform "android". On status "0" with an
     * hkplist array, fastjson parses it into HKList objects that are appended to hkList and handed
     * to hkAdapter; an empty total shows the empty view. A missing hkplist or another status
     * leaves the views as they are.
     */
    private void requestHkList(){
        emptyView.setVisibility(View.GONE);
        String userId = UserUtil.getUserId(context);
        org.json.JSONObject jsonObject=new org.json.JSONObject();
        try {
            jsonObject.put("userid",userId);
            jsonObject.put("version", AppUtil.getVersionName(context));
            jsonObject.put("platform","android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.request("HKP-01",context, jsonObject.toString(), new ResponseCallback(){

            @Override
            public void onSuccess(String json) {
                try {
                    if(!StringUtils.isEmpty(json)){
                        org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                        if("0".equals(jsonObject.getString("status"))){
                            if(jsonObject.has("hkplist")){
                                org.json.JSONArray hk=jsonObject.getJSONArray("hkplist");
                                List<HKList> loadedHk = JSON.parseArray(hk.toString(), HKList.class);
                                hkList.addAll(loadedHk);
                                if(hkList.size()>0){
                                    emptyView.setVisibility(View.GONE);
                                    rightList.setVisibility(View.VISIBLE);
                                    hkAdapter.setData(hkList);
                                    hkAdapter.setShowType(2);
                                }
                                else{
                                    emptyView.setVisibility(View.VISIBLE);
                                    rightList.setVisibility(View.GONE);
                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String s) {
            }
        });
    }

    /**
     * The medical entry follows the last name, so with five names position 5 is medical; with
     * leftNames null it is position 0.
     */
    private boolean isMedicalPosition(int position) {
        return position == (leftNames != null ? leftNames.length : 0);
    }

    /**
     * Switches the right pane. The appended medical entry shows the list pane and attaches the
     * medical adapter. Every other position rebuilds the two grids for leftNames[selectedIndex].
     */
    private void applyPage(View firstView,int position, String initOrClick) {
        // Nothing happens without a row view; the caller decides whether one exists.
        if (firstView == null) {
            return;
        }
        // These parts of the left row are restyled by leftAdapter only when initOrClick is
        // "click"; with "init" the row is left as it is here.
        TextView tv_secondindex =(TextView)firstView. findViewById(R.id.tv_secondindex);
        View verlineView=firstView.findViewById(R.id.verline);
        // The entry appended after all left names is shown in list mode.
        if(isMedicalPosition(position)){
            gridLayout.setVisibility(View.GONE);
            rightList.setVisibility(View.VISIBLE);
            if ("click".equals(initOrClick)) {
                leftAdapter.setSelectedItem(firstView,tv_secondindex,verlineView);
            }
            if(isMedicalPosition(position)) {
                // A new MedicalAdapter is created and the item-click listener installed again on
                // every visit; the header grid's handler uses whichever adapter was created last.
                medicalAdapter = new MedicalAdapter(context);
                headerGrid.setVisibility(View.VISIBLE);
                rightList.setAdapter(medicalAdapter);
                if (medicalBeans.size() == 0) {
                    requestMedicalBeans(true);
                } else {
                    List<MedicalBean> medicalBeansList = new ArrayList<MedicalBean>();
                    for (MedicalBean medicalBean : medicalBeans) {
                        if (medicalType.equals(medicalBean.getType())) {
                            medicalBeansList.add(medicalBean);
                        }
                    }
                    if (medicalBeansList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        rightList.setVisibility(View.VISIBLE);
                        medicalAdapter.setData(medicalBeansList);
                        medicalAdapter.setShowType(2);
                    } else {
                        rightList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Opens the login screen when there is no user id. Otherwise, for source
                // "community" it posts a CloseEvent and then a MedicalClickEvent carrying the
                // product and 5; for other sources it opens the detail page for a non-empty desurl
                // or shows a toast.
                rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (StringUtils.isEmpty(UserUtil.getUserId(context))) {
                            Intent intent = new Intent();
                            intent.setClass(context, ELoginActivity.class);
                            LoginData loginData = new LoginData();
                            loginData.setClose(false);
                            intent.putExtra("loginData", loginData);
                            context.startActivity(intent);
                        } else {
                            MedicalBean medicalBean = medicalAdapter.getData().get(position);
                            // equals is called on the source value, so it must not be null.
                            if (UserUtil.getSource(context).equals("community")) {
                                EventBus eventBusPeople=EventBus.getDefault();
                                CloseEvent closeEventPeople=new CloseEvent("OK");
                                eventBusPeople.post(closeEventPeople);

                                MedicalClickEvent medicalClickEvent = new MedicalClickEvent(medicalBean, 5);
                                EventBus eventBus = EventBus.getDefault();
                                eventBus.post(medicalClickEvent);
                            } else {
                                if (!StringUtils.isEmpty(medicalBean.getDesurl())) {
                                    Intent medicalIntent = new Intent();
                                    medicalIntent.setClass(context, MedicalDetailActivity.class);
                                    medicalIntent.putExtra("desurl", medicalBean.getDesurl());
                                    context.startActivity(medicalIntent);
                                } else {
                                    ToastUtil.Toast2.show("暂无产品详情");
                                }
                            }
                        }
                    }
                });
            }
            bottomLayout.setVisibility(View.GONE);
        }
        else{
            // Grid page: show the grids and bottom bar, hide the list, header and empty views,
            // drop the option grid's selection and rightValue, then rebuild both grids for
            // leftNames[selectedIndex].
            bottomLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
            rightList.setVisibility(View.GONE);
            headerGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if(bottomAdapter!=null){
                bottomAdapter.clearSelection();
            }
            rightValue=null;
            if ("click".equals(initOrClick)) {
                leftAdapter.setSelectedItem(firstView,tv_secondindex,verlineView);
            }
            // Out of range, leftTitle and levelOneList keep the values of the page shown before.
            if(leftNames!=null&&selectedIndex>=0&&selectedIndex<leftNames.length){
                leftTitle=leftNames[selectedIndex];
                levelOneList=levelOneMap.get(leftNames[selectedIndex]);
            }
            if(leftCodes!=null&&selectedIndex>=0&&selectedIndex<leftCodes.length){
                leftCode=leftCodes[selectedIndex];
            }
            // rightTitle and rightCode come from entry 0, while the level-two list below follows
            // the entry marked "yes" at selectedPosition, using the "全部" key rule.
            rightTitle=levelOneList.get(0).getTypename();
            rightCode=levelOneList.get(0).getTypecode();
            selectedLevelOne=levelOneList;
            ArrayList<ItemBean> topItems=new ArrayList<>();
            for (int i=0;i<selectedLevelOne.size();i++){
                ItemBean itemBean=new ItemBean();
                itemBean.setName(selectedLevelOne.get(i).getTypename());
                itemBean.setGroup("分类");
                itemBean.setChoice(selectedLevelOne.get(i).getChoice());
                if("yes".equals(selectedLevelOne.get(i).getChoice())){
                    selectedPosition=i;
                }
                topItems.add(itemBean);
            }
            for (ItemBean item : topItems) {
                String label = item.getGroup();
                if (!indexMap.containsKey(label)) {
                    item.setGroupIndex(topIndexCounter);
                    indexMap.put(label, topIndexCounter);
                    topIndexCounter++;
                } else {
                    item.setGroupIndex(indexMap.get(label));
                }

            }
            levelOneCount=topIndexCounter;
            topIndexCounter=1;
            topAdapter=null;
            topAdapter=new Level1Adapter(context,topItems);
            topGrid.setAdapter(topAdapter);
            observeGridLayout(topItems,topGrid,"","top");
            if("全部".equals(levelOneList.get(selectedPosition).getTypename())){
                levelTwoList=levelTwoMap.get(levelOneList.get(selectedPosition).getTypename()+leftTitle);
            }
            else {
                levelTwoList=levelTwoMap.get(levelOneList.get(selectedPosition).getTypename());
            }
            selectedLevelTwo=levelTwoList;
            ArrayList<ItemBean> bottomItems=new ArrayList<>();
            for(int i=0;i<levelTwoList.size();i++){
                Leveltwo leveltwo=levelTwoList.get(i);
                List<Option> options=leveltwo.getOptions();
                for(int j=0;j<options.size();j++){
                    ItemBean itemBean=new ItemBean();
                    itemBean.setName(options.get(j).getOption());
                    itemBean.setChoice(options.get(j).getChoice());
                    itemBean.setGroup(leveltwo.getTypename());
                    bottomItems.add(itemBean);
                }
            }
            indexMap.clear();
            for (ItemBean item : bottomItems) {
                String label = item.getGroup();
                if (!indexMap.containsKey(label)) {
                    item.setGroupIndex(bottomIndexCounter);
                    indexMap.put(label, bottomIndexCounter);
                    bottomIndexCounter++;
                } else {
                    item.setGroupIndex(indexMap.get(label));
                }

            }
            levelTwoCount=bottomIndexCounter;
            bottomIndexCounter=1;
            bottomAdapter=null;
            bottomAdapter=new Level2Adapter(context,bottomItems);
            bottomGrid.setAdapter(bottomAdapter);
            observeGridLayout(bottomItems,bottomGrid,"","bottom");
            // Returns the scroll view to the top for the new category.
            scrollView.scrollTo(0,0);
        }
    }

    /**
     * Last value read from GridView.getVerticalSpacing and shared by all grids, so below API 16 a
     * grid is measured with the spacing left by the previous call.
     */
    public int verticalSpacing=0;
    /**
     * Defers layoutGrid until the grid's next global layout, when its adapter is set and the
     * window has a size; the listener removes itself, so each call sizes the grid once. The
     * anonymous listener keeps the arguments given at the call.
     */
    private void observeGridLayout(List<ItemBean> items,GridView gridView,String from,String type) {
        ViewTreeObserver vto = gridView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = gridView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                layoutGrid(items,gridView,from,type);
            }
        });
    }
    /**
     * 设置gridLayout的高度并设置margin
     * @param items
     */
    public void layoutGrid(List<ItemBean> items,GridView gridView,String from,String type){
        // Sets the grid's height to the total of its rows and gives it 10-pixel margins; a grid
        // without an adapter is left alone. With from "click" rows are counted per group, three
        // chips to a row, from the items' group numbers; any other from measures one chip per row.
        // The margin cast needs the grid's layout params to be MarginLayoutParams.
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // getVerticalSpacing exists from API 16; earlier versions keep the previous value.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {  //4.1以上才有该方法
            verticalSpacing = gridView.getVerticalSpacing();
        }
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        int itemheight = 0;
        if("click".equals(from)) {
            View listItem = adapter.getView(0, null, gridView);
            // Both sizes come from the window's decor view, so the context must be an Activity.
            // The raw pixel counts carry no MeasureSpec mode bits and so act as UNSPECIFIED,
            // letting the chip take its natural height.
            int width = ((Activity) context).getWindow().getDecorView().getWidth();
            int height = ((Activity) context).getWindow().getDecorView().getHeight();
            ViewGroup.LayoutParams itemlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            listItem.setLayoutParams(itemlayoutParams);
            listItem.measure(width, height);//重点
            if("top".equals(type)) {
                int totalheight=0;
                for (int k=1;k<=levelOneCount;k++){
                    int itemcount=0;
                    for(int i=0;i<items.size();i++) {
                        if (k== items.get(i).getGroupIndex()){
                            itemcount++;
                        }
                    }
                    // Rows per group are count / 3 rounded up: 7 chips give 2 + 1 = 3 rows, 3
                    // chips give 1 row, and the last k, one past the highest group, counts 0.
                    totalheight=totalheight+((itemcount/3)+((itemcount%3)>0?1:0));
                }
                // Example: one level-one group of 7 chips with levelOneCount 2 gives 3 rows, so
                // the height is 3 × (chip height + spacing) plus 40dp.
                for (int i = 0; i < totalheight; i++) {
                    itemheight += (listItem.getMeasuredHeight() + verticalSpacing);
                }
                //gridView平铺展开所有item,计算出总的高度
                layoutParams.height = itemheight + DensityUtils.dpToPx(context,levelOneCount*20);
            }
            else {
                int totalheight=0;
                for (int k=1;k<=levelTwoCount;k++){
                    int itemcount=0;
                    for(int i=0;i<items.size();i++) {
                        if (k== items.get(i).getGroupIndex()){
                            itemcount++;
                        }
                    }
                    totalheight=totalheight+((itemcount/3)+((itemcount%3)>0?1:0));
                }
                for (int i = 0; i < totalheight; i++) {
                    itemheight += (listItem.getMeasuredHeight() + verticalSpacing);
                }
                //gridView平铺展开所有item,计算出总的高度
                if(totalheight>1) {
                    // With more than one row, one extra spacing per group number is added:
                    // levelTwoCount 3 and 4 rows give 4 × (chip + spacing) + 60dp + 3 × spacing.
                    layoutParams.height = itemheight + DensityUtils.dpToPx(context, levelTwoCount * 20) + levelTwoCount * verticalSpacing;
                }
                else {
                    layoutParams.height = itemheight + DensityUtils.dpToPx(context, levelTwoCount * 20);
                }
            }
        }
        else {
            // a is the column count, 3 for chip grids and 2 for the medical header. Only the first
            // chip of each row is measured: 7 chips with a = 3 measure positions 0, 3 and 6, three
            // rows; 4 header chips with a = 2 measure 0 and 2.
            int a=3;
            if("md".equals(from)){
                a=2;
            }
            for (int i = 0; i < adapter.getCount(); i = i + a) {
                // 计算每一行的高度
                View listItem = adapter.getView(i, null, gridView);
                int width = ((Activity) context).getWindow().getDecorView().getWidth();
                int height = ((Activity) context).getWindow().getDecorView().getHeight();
                ViewGroup.LayoutParams itemlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                listItem.setLayoutParams(itemlayoutParams);
                listItem.measure(width, height);//重点
                itemheight += (listItem.getMeasuredHeight() + verticalSpacing);
            }
            //gridView平铺展开所有item,计算出总的高度
            layoutParams.height = itemheight ;
        }
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(10,10,10,10);
        // The margins set just above travel with these params.
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * On the first global layout of pageLayout while autoSelect is true, highlights left row
     * index, opens page 5 in "init" mode when index is 5 and marks the first top chip when index
     * is 0; autoSelect then turns false, so later layouts do nothing although the listener stays
     * registered.
     */
    public void bindPageLayout(RelativeLayout pageLayout, final int index) {
        ViewTreeObserver vto = pageLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(autoSelect) {
                    // getChildAt counts only rows currently attached to the list; when the row is
                    // absent the highlight is skipped but autoSelect is still cleared.
                    if (leftList.getChildAt(index) != null) {
                        TextView tv_secondindex = (TextView) leftList.getChildAt(index).findViewById(R.id.tv_secondindex);
                        View verlineView = leftList.getChildAt(index).findViewById(R.id.verline);
                        leftAdapter.setSelectedItem(leftList.getChildAt(index), tv_secondindex, verlineView);
                        // "init" skips the row restyling applyPage would otherwise repeat after
                        // the call just above.
                        if (index == 5) {
                            applyPage(leftList.getChildAt(index), 5, "init");
                        }
                    }
                    if (index == 0) {
                        // The first chip, as returned by the top grid's adapter, is handed to
                        // topAdapter.markSelected; topGrid must already have an adapter.
                        if (topGrid.getAdapter().getView(index, null, null) != null) {
                            TextView tv = (TextView) topGrid.getAdapter().getView(index, null, null).findViewById(R.id.grid_item);
                            topAdapter.markSelected(tv);
                        }
                    }
                    autoSelect = false;
                }
            }
        });
    }
}
