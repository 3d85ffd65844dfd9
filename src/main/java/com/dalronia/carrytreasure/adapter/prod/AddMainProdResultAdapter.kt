/*
 * A RecyclerView adapter that lists product search results, each row with a toggle for choosing
 * the product. updateProducts replaces the list and resets a per-row checked array.
 * onBindViewHolder hands the list, that array, the shared request lists and the adapter itself to
 * bindProduct, which fills the row, picks the check image and attaches a click listener. A click
 * in multi-select mode removes the product's rows and reports the new count to the activity; in
 * single-select mode it flips the row and reports "A" or "D". The context must be an
 * AddMainProdActivity, because binding and clicks cast it to that type.
 */
package com.dalronia.carrytreasure.adapter.prod

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.prod.AddMainProdActivity
import com.dalronia.carrytreasure.bean.CommonListRequest
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.SearchResultParams
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.saleshelper.R

import unnamed.DensityUtils
import unnamed.StringUtil

//增加或编辑面板 搜索结果 后的适配器
class AddMainProdResultAdapter (context: Context, userId: String) : RecyclerView.Adapter<AddMainProdResultAdapter.MyViewHolder>() {
    var context: Context=context
    var multiSelect: Boolean=false
    var userId: String = userId
    var products: MutableList<SearchResultParams.ProdParms>? = ArrayList()
    private val commonListParams: MutableList<CommonListRequest.CommonListRequestParams> = ArrayList()
    /**
     * Remembers, per prodkey, the request last appended to selectedRequests, so rebinding a "Y"
     * row adds no second request while the earlier one is still in that list.
     */
    private val addedRequests = HashMap<String, PrdsAdditionRequest>()
    var selectedRequests= mutableListOf<PrdsAdditionRequest>()
    var allRequests= mutableListOf<PrdsAdditionRequest>()
    /**
     * Indexed by position in products; bindProduct dereferences it with !!, so updateProducts must
     * run before any row is bound.
     */
    var checkStates: BooleanArray? = null
    var selectedPosition = 0
    var keyword = ""
    var dataHelper: MySQLiteUtils.MyDataHelper? = MySQLiteUtils.MyDataHelper(context)
    var database: SQLiteDatabase? = dataHelper?.writableDatabase
    var allSelected: Boolean=false

    override fun getItemCount(): Int {
        // products must be non-null here; the initial empty list gives a count of zero.
        return products!!.size
    }

    fun updateProducts(datas: MutableList<SearchResultParams.ProdParms>?){
        this.products=datas
        val  size=datas!!.size
        // Every replacement resets all check states, so earlier toggles are lost; for example, 5
        // products give five false entries.
        checkStates  = BooleanArray(size)
        // 并把数组里面的值默认设置为false
        for (i in 0 until size) {
            checkStates!![i] = false
        }
        // Rebinds every row so images follow the new list and the fresh check states.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The adapter passes itself so the holder and its listener can reach addedRequests and
        // call notifyDataSetChanged.
        holder.bindProduct(products!!,position,multiSelect,selectedRequests,checkStates!!,this,allRequests, context)
    }

    /**
     * 带选择
     *
     */
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bindProduct(
            list: MutableList<SearchResultParams.ProdParms>,
            position: Int,
            multiSelect: Boolean,
            selectedRequests: MutableList<PrdsAdditionRequest>,
            checkStates: BooleanArray,
            mine: AddMainProdResultAdapter,
            allRequests: MutableList<PrdsAdditionRequest>,
            context: Context
        ) {
            val prodparms: SearchResultParams.ProdParms = list[position]
            itemView.findViewById<TextView>(R.id.product_name).text = prodparms.prodname
            itemView.findViewById<TextView>(R.id.product_targ).text =
                prodparms.prodtags
            // Rows whose isselect is "Y" (compared ignoring case) are forced to checked. In
            // single-select mode a request is appended to selectedRequests only if the one added
            // earlier for this product is no longer in the list.
            if (StringUtil.equals("Y", prodparms.isselect, true)) {
                //是否选中
                val save = PrdsAdditionRequest()
                //选择的产品主键
                save.setProdkey(prodparms.prodkey)
                //当前界面
                save.setPageid((context as AddMainProdActivity).getPageid(prodparms.prodkey))
                //备注信息
                save.setOption("")
                if (!multiSelect) {
                    val added = mine.addedRequests[prodparms.prodkey]
                    if (added == null || !selectedRequests.contains(added)) {
                        selectedRequests.add(save)
                        mine.addedRequests[prodparms.prodkey] = save
                    }
                }
                itemView.findViewById<ImageView>(R.id.select_img_item).setImageResource(R.drawable.product_add_sel)
                // A "Y" row sets its check state to true, so that state stays true on later binds
                // until it is cleared.
                checkStates[position] = true
            } else {
                itemView.findViewById<ImageView>(R.id.select_img_item).setImageResource(R.drawable.product_sex_nor)
            }
            // The image is decided last by checkStates, so a row whose isselect is "N" but whose
            // check state is still true shows product_add_sel.
            if (checkStates[position]) {
                itemView.findViewById<ImageView>(R.id.select_img_item).setImageResource(R.drawable.product_add_sel)
            } else {
                itemView.findViewById<ImageView>(R.id.select_img_item).setImageResource(R.drawable.product_sex_nor)
            }
            itemView.findViewById<LinearLayout>(R.id.selectlayout_item).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.product_more).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.prd_tag).visibility = View.GONE
            // measure(0, 0) measures with unspecified specs, giving the selector's natural width
            // before layout.
            itemView.findViewById<LinearLayout>(R.id.selectlayout_item).measure(0, 0)
            // Text width is the space left after the selector and a 70 dp margin; for example, a
            // 1080 px screen, a 120 px selector and 70 dp at density 3 (210 px) give 750 px.
            val maxWidth: Int =
                DensityUtils.getScreenWidth(context) - itemView.findViewById<LinearLayout>(R.id.selectlayout_item).measuredWidth - DensityUtils.dip2px(context, 70f)
            itemView.findViewById<TextView>(R.id.product_targ).setMaxWidth(maxWidth)
            itemView.findViewById<TextView>(R.id.product_name).setMaxWidth(maxWidth)
            //点击切换选中状态
            itemView.findViewById<LinearLayout>(R.id.select_layout_item)
                .setOnClickListener(ProductClickListener(context, prodparms.prodkey,
                    (context as AddMainProdActivity).getPageid(prodparms.prodkey),position,itemView.findViewById(R.id.select_img_item),multiSelect,list,mine,allRequests,checkStates))
        }

        /**
         * Holds the position, list and check array from bind time, so it acts on the same shared
         * objects the adapter holds.
         */
        class ProductClickListener(var context:Context,var prodId:String,var pageId:String, var position: Int,var imageView: ImageView, var multiSelect: Boolean, var products:MutableList<SearchResultParams.ProdParms>,  var mine:AddMainProdResultAdapter,var allRequests: MutableList<PrdsAdditionRequest>,  var checkStates:BooleanArray?):View.OnClickListener{
            override fun onClick(v: View) {
                if(multiSelect){
                    (context as AddMainProdActivity).getProdkey(prodId)
                    var  size=products.size
                    var  i=0
                    // Removes every entry whose prodkey equals prodId, ignoring case. Stepping i
                    // and size back keeps the index on the element that moved into the freed slot;
                    // for example, removing b from [a, b, b] removes index 1 twice and ends with
                    // [a].
                    while(i<size){
                        if(StringUtil.equals(products[i].prodkey,prodId,true)){
                            products.remove(products[i])
                            i--
                            size--
                        }
                        i++
                    }
                    // Rebinds the rows after the removals.
                    mine.notifyDataSetChanged()
                    (context as AddMainProdActivity).getSize(products.size,allRequests)
                }else{
                    // Flips the product's isselect between "Y" and "N".
                    if (StringUtil.equals("Y",products[position].isselect,true)){
                        products[position].isselect = "N"
                    }else{
                        //更新数据
                        products[position].isselect = "Y"
                    }
                    mine.notifyDataSetChanged()
                    // The check state is flipped on its own, and the activity gets "D" when a row
                    // is unchecked and "A" when it is checked.
                    if (checkStates!![position]) {
                        checkStates!![position] = false
                        imageView.setImageResource(R.drawable.product_sex_nor)
                        (context as AddMainProdActivity).updateUpListView("D", prodId)
                    } else {
                        checkStates!![position] = true
                        imageView.setImageResource(R.drawable.product_add_sel)
                        (context as AddMainProdActivity).updateUpListView("A", prodId)
                    }
                }
            }
        }
    }

}
