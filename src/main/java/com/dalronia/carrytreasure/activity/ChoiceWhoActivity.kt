/*
 * Shows seven lists of candidate server base URLs, one list per module, and lets the user pick one
 * entry in each list. The seven string fields hold the current picks. onCreate fills them from
 * ApiConfig before calling init, so init can mark the matching row in each list. Tapping a row
 * goes through the companion's onServiceItemClick, which uses a key string to decide which field
 * to overwrite and then redraws the icons. Confirming writes all seven fields to AppCacheStore and
 * then calls exitApp. MyAdapter draws each ServiceInfo as its name followed by its URL, with a
 * selected or unselected icon.
 */
package com.dalronia.carrytreasure.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.bean.ServiceInfo
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R

import unnamed.ActivityCacheHelper
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.StringChecker
import unnamed.StringUtils

/**
 *   Lets the server address of each module be chosen from a list
 */
class ChoiceWhoActivity : BaseActivity() {
    /**
     * Current pick for the banner list. All seven fields start empty, are replaced by ApiConfig
     * values in onCreate, and change only through onServiceItemClick.
     */
    var bannerUrl = ""
    var newsUrl = ""
    var carUrl = ""
    var zbUrl = ""
    var zbNewUrl = ""
    var qaUrl = ""
    var vUrl = ""
companion object {
    /**
     * geturl must equal one of the key strings that onCreate passes to init. An empty or unknown
     * key updates no field, but the icons are still redrawn. Example: tapping position 1 in
     * listView2 (key "newsUrl") sets newsUrl to the URL of the second entry in newsProducts.
     */
    fun onServiceItemClick(geturl: String, activity: ChoiceWhoActivity, products: MutableList<ServiceInfo>, listView: MyListView, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if(!StringChecker.isEmpty(geturl)){
            when (geturl) {
                "bannerUrl" -> {
                    activity.bannerUrl = products[position].url
                }
                "carUrl" -> {
                    activity.carUrl = products[position].url
                }
                "vUrl" -> {
                    activity.vUrl = products[position].url
                }
                "qaUrl" -> {
                    activity.qaUrl = products[position].url
                }
                "zbUrl" -> {
                    activity.zbUrl = products[position].url
                }
                "zbNewUrl" -> {
                    activity.zbNewUrl = products[position].url
                }
                "newsUrl" -> {
                    activity.newsUrl = products[position].url
                }
            }
        }
        // Every row's icon is set to the unselected image, and then only the tapped row gets the
        // selected image. Child index i is treated as data row i. The adapter's hasChoice flags
        // are not touched here.
        for (i in 0 until products.size){
            (listView.getChildAt(i).findViewById<View>(R.id.iv_choice_product) as ImageView).setImageResource(R.mipmap.zhibo_chuangjian_nor)
        }
        (listView.getChildAt(position).findViewById<View>(R.id.iv_choice_product) as ImageView).setImageResource(R.mipmap.zhibo_chuangjian_sel)
    }

    /**
     * Writes every field under a key equal to its own name, changed or not, so an untouched list
     * saves the value it got from ApiConfig. Saving happens before exitApp is called.
     */
    fun onConfirmClick(activity: ChoiceWhoActivity, view: View?) {
        AppCacheStore.saveShareData("bannerUrl", activity.bannerUrl)
        AppCacheStore.saveShareData("newsUrl", activity.newsUrl)
        AppCacheStore.saveShareData("carUrl", activity.carUrl)
        AppCacheStore.saveShareData("qaUrl", activity.qaUrl)
        AppCacheStore.saveShareData("zbUrl", activity.zbUrl)
        AppCacheStore.saveShareData("zbNewUrl", activity.zbNewUrl)
        AppCacheStore.saveShareData("vUrl", activity.vUrl)
        ActivityCacheHelper.getInstance().exitApp(activity)
    }

    /**
     * Closes the screen without saving, so any picks held in the fields are dropped.
     */
    fun onBackClick(activity: ChoiceWhoActivity, view: View?) {
        activity.finish()
    }

}
    /**
     * Adapter over one module's ServiceInfo list. The icon depends only on each item's hasChoice,
     * and init is the only code that sets that flag.
     */
    class MyAdapter(var services: MutableList<ServiceInfo>, var context: Context) : BaseAdapter() {

        override fun getView(p0: Int, convertView: View?, parent: ViewGroup?): View {
            val retView: View
            val holder: MyHolder
            // The first time a row is built, its holder is stored in the view's tag. Recycled
            // views reuse that holder instead of repeating the findViewById lookups.
            if (null == convertView) {
                retView = View.inflate(context, R.layout.item_textview, null)
                holder = MyHolder(retView)
                retView.tag = holder
            } else {
                retView = convertView
                holder = convertView.tag as MyHolder
            }
            // The label is the name and the URL joined with nothing between them, so the full
            // address is visible next to its label.
            holder.titleView?.text = services[p0].name+services[p0].url
            // Only the exact string "Y" selects the icon. Any other value, including null, shows
            // the unselected image.
            if("Y"==services[p0].hasChoice){
                holder.iconView?.setImageResource(R.mipmap.zhibo_chuangjian_sel)
            }else{
                holder.iconView?.setImageResource(R.mipmap.zhibo_chuangjian_nor)
            }
            return retView
        }

        override fun getCount(): Int = services.size

        override fun getItem(p0: Int): Any = services[p0]

        /**
         * The row position also serves as the item id.
         */
        override fun getItemId(p0: Int): Long = p0.toLong()

        /**
         * Caches the two child views of one row layout so that getView does not look them up each
         * time.
         */
        class MyHolder(view: View) {
            var titleView: TextView? = view.findViewById<View>(R.id.tv_title) as TextView
            var iconView: ImageView? = view.findViewById<View>(R.id.iv_choice_product) as ImageView
        }
    }


    /**
     * Each list below is a fixed, ordered set of label and URL pairs for one module. Its position
     * in the list is the position that item clicks report.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_who)
        val bannerProducts = ArrayList<ServiceInfo>()
        bannerProducts.add(ServiceInfo("正式地址：","https://app.salesapp.example"))
        bannerProducts.add(ServiceInfo("测试地址：","https://testapp.salesapp.example"))
        bannerProducts.add(ServiceInfo("周明：","http://192.168.60.17:8080"))

        val newsProducts = ArrayList<ServiceInfo>()
        newsProducts.add(ServiceInfo("正式地址：","https://m.salesapp.example/inforandroid.do"))
        newsProducts.add(ServiceInfo("测试地址：","https://testm.salesapp.example/inforandroid.do"))
        newsProducts.add(ServiceInfo("周明：","http://192.168.60.34:8003/inforandroid.do"))
        newsProducts.add(ServiceInfo("王刚：","http://192.168.60.107:8001/inforandroid.do"))

        val cardProduct = ArrayList<ServiceInfo>()
        cardProduct.add(ServiceInfo("正式地址：","https://bill.salesapp.example/wxpay/"))
        cardProduct.add(ServiceInfo("测试地址：","https://testbill.salesapp.example/wxpay/"))
        cardProduct.add(ServiceInfo("邹明：","http://192.168.60.34:8007/wxpay/"))
        cardProduct.add(ServiceInfo("王刚：","http://192.168.60.107:8002/wxpay/"))

        val qaProduct = ArrayList<ServiceInfo>()
        qaProduct.add(ServiceInfo("正式地址：","https://m.salesapp.example/android.do"))
        qaProduct.add(ServiceInfo("测试地址：","https://testm.salesapp.example/android.do"))
        qaProduct.add(ServiceInfo("邹明：","http://192.168.60.34:8003/android.do"))
        qaProduct.add(ServiceInfo("王刚：","http://192.168.60.107:8001/android.do"))

        val zbProduct = ArrayList<ServiceInfo>()
        zbProduct.add(ServiceInfo("正式地址：","https://s.salesapp.example/app/group/live/android"))
        zbProduct.add(ServiceInfo("测试地址：","https://tests.salesapp.example/app/group/live/android"))
        zbProduct.add(ServiceInfo("周明：","http://192.168.60.34:8001/app/group/live/android"))
        zbProduct.add(ServiceInfo("me：","http://192.168.60.20:8088/app/group/live/android"))
        zbProduct.add(ServiceInfo("陈亮：","http://192.168.60.117:8081/app/group/live/android"))

        val zbNewProduct = ArrayList<ServiceInfo>()
        zbNewProduct.add(ServiceInfo("正式地址：","https://l.salesapp.example/app/group/live/android"))
        zbNewProduct.add(ServiceInfo("测试地址：","https://testl.salesapp.example/app/group/live/android"))
        zbNewProduct.add(ServiceInfo("周明：","http://192.168.60.34:8010/app/group/live/android"))
        zbNewProduct.add(ServiceInfo("王刚：","http://192.168.60.107:8002/app/group/live/android"))

        val vProduct = ArrayList<ServiceInfo>()
        vProduct.add(ServiceInfo("正式地址：","https://v.salesapp.example/app/group/live/android"))
        vProduct.add(ServiceInfo("测试地址：","https://testv.salesapp.example/app/group/live/android"))
        vProduct.add(ServiceInfo("王刚：","http://192.168.60.107:8888/app/group/live/android"))
        vProduct.add(ServiceInfo("周明：","http://192.168.60.34:8006/app/group/live/android"))
        vProduct.add(ServiceInfo("陈亮：","http://192.168.60.117:8001/app/group/live/android"))
        vProduct.add(ServiceInfo("me：","http://192.168.60.149:8083/app/group/live/android"))

        // The fields must be filled before the init calls below, because init uses these values to
        // decide which row starts out selected.
        bannerUrl  = ApiConfig.getBannerURL()
        newsUrl = ApiConfig.geNewsUrl()
        carUrl = ApiConfig.getPayUrl()
        qaUrl = ApiConfig.getQAUrl()
        zbUrl = ApiConfig.getZBUrl()
        zbNewUrl = ApiConfig.getLiveUrl()
        vUrl = ApiConfig.getLiveNewUrl()

        // Each list view is paired with its products, with the key string that onServiceItemClick
        // switches on, and with the current value of the matching field.
        val listView1 = findViewById<MyListView>(R.id.listView1)
        init(listView1,bannerProducts,"bannerUrl",bannerUrl)
        val listView2 = findViewById<MyListView>(R.id.listView2)
        init(listView2,newsProducts,"newsUrl",newsUrl)
        val listView3 = findViewById<MyListView>(R.id.listView3)
        init(listView3,cardProduct,"carUrl",carUrl)
        val listView4 = findViewById<MyListView>(R.id.listView4)
        init(listView4,qaProduct,"qaUrl",qaUrl)
        val listView5 = findViewById<MyListView>(R.id.listView5)
        init(listView5,zbProduct,"zbUrl",zbUrl)
        val listView6 = findViewById<MyListView>(R.id.listView6)
        init(listView6,zbNewProduct,"zbNewUrl",zbNewUrl)
        val listView7 = findViewById<MyListView>(R.id.listView7)
        init(listView7,vProduct,"vUrl",vUrl)


        // Both handlers go to the companion functions, passing this activity so they can read or
        // change its fields.
        findViewById<TextView>(R.id.confirm).setOnClickListener { onConfirmClick(this@ChoiceWhoActivity, it) }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackClick(this@ChoiceWhoActivity, it) }
    }

    /**
     * Attaches a new MyAdapter and a click listener, then marks the row whose URL equals
     * choiceUrl. The listener captures geturl, so each list updates only its own field.
     */
    fun init(listView:MyListView,products: MutableList<ServiceInfo>,geturl: String,choiceUrl: String) {
        val adapter = MyAdapter(products, this)
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            onServiceItemClick(geturl,this@ChoiceWhoActivity,products,listView,parent,view,position,id)
        }

        // Only the first exact match is flagged before the loop breaks. If choiceUrl is empty or
        // matches no entry, every row starts unselected.
        if(!StringUtils.isEmptyOrNull(choiceUrl)){
            for (i in 0 until products.size){
                if(choiceUrl ==products[i].url){
                    adapter.services[i].hasChoice = "Y"
                    adapter.notifyDataSetChanged()
                    break
                }
            }
        }

    }
}
