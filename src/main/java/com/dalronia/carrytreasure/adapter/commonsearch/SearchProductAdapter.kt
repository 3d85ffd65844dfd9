/*
 * Shows product search results in a RecyclerView and starts a product lookup when a row is tapped.
 * replaceProducts sets the list and keyword, appendProducts grows that list and clearProducts
 * empties it, and each of these refreshes the whole list. onBindViewHolder hands the current list,
 * position and keyword to MyHolder.bindItem, which fills one row. A tap sends a user with no
 * cached id to TransitionActivity; otherwise it posts the product request, whose reply
 * ProductRequestCallback handles. Either way the tap then posts an EmptyStateEvent on the
 * EventBus.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.ProdInner
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.FlowLayout
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ServerApi
import unnamed.StringUtils
import java.util.Locale

/**
 * The context is a var that is passed to every bind, so inflation, tag views and click actions use
 * whatever Context it holds at that moment.
 */
class SearchProductAdapter(c: Context?) : RecyclerView.Adapter<SearchProductAdapter.MyHolder>()
{
    /**
     * Stays null until replaceProducts gives a list. While it is null, no rows are shown, and
     * appendProducts and clearProducts only trigger a refresh.
     */
    var products: MutableList<LiveNew09Info.Prodlist>? = null

    var context: Context? = c

    /**
     * Must be non-null when rows are bound, because bindItem dereferences it with !!. The empty
     * default is contained in every name, so rows then take the highlight branch.
     */
    var keyword: String? = ""

    /**
     * Adds to the list object that replaceProducts stored, so the caller holding that list sees
     * the growth too. appendDatas must be non-null whenever a list is set, and the keyword is
     * replaced even if nothing is added.
     */
    fun appendProducts(appendDatas: List<LiveNew09Info.Prodlist>?, keyword: String?)
    {
        this.keyword = keyword
        products?.let {
            it.addAll(appendDatas!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the list in place rather than dropping it, so later appendProducts calls keep adding
     * to the same object.
     */
    fun clearProducts()
    {
        products?.let {
            it.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int
    {
        return products?.size?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder
    {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_product, parent, false)
        return MyHolder(view)
    }

    /**
     * 清空重载
     */
    fun replaceProducts(products: MutableList<LiveNew09Info.Prodlist>?, key: String?)
    {
        // Stores the given list object itself, not a copy. A null list empties the view, and
        // appends then do nothing until a new list is given.
        this.products = products
        this.keyword = key
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int)
    {
        holder.bindItem(context, products, position, keyword)
    }

    /**
     * Keeps no per-row state: every bind looks its views up again and overwrites them, because a
     * holder is reused for other positions.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bindItem(context: Context?, datas: List<LiveNew09Info.Prodlist>?, position: Int, keyword: String?)
        {
            // datas must be non-null and position within its range.
            val data: LiveNew09Info.Prodlist = datas!![position]
            //去标签
            var productName: String =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // From API 24 the flags overload is used with 0, and before that the
                    // single-argument form. Both turn the HTML name into plain text, so markup is
                    // not shown and the keyword match below runs on visible text.
                    Html.fromHtml(
                        data.productName,
                        0
                    ).toString()
                }
                else
                {
                    Html.fromHtml(data.productName).toString()
                }
            //设置标题
            val pn = productName.toLowerCase(Locale.getDefault())
            // Both sides are lowercased with the default locale, so a name "ABC" matches keyword
            // "abc", while the displayed text keeps its original case.
            if (pn.contains(keyword?.toLowerCase(Locale.getDefault())!!))
            {
                val nameText = HighlightUtils.highlight(productName, keyword, Color.parseColor("#FF2020"), true)
                itemView.findViewById<TextView>(R.id.product_name).text = nameText
            }
            else
            {
                val nameText = HighlightUtils.colorText(productName, Color.parseColor("#222222"))
                itemView.findViewById<TextView>(R.id.product_name).text = nameText
            }
            //添加产品标签
            val clause = data.distinctClauseModels
            // A null or empty clause list hides the tag row completely.
            if (clause == null || clause.size == 0)
            {
                itemView.findViewById<FlowLayout>(R.id.fl_tags).visibility = View.GONE
            }
            else
            {
                itemView.findViewById<FlowLayout>(R.id.fl_tags).visibility = View.VISIBLE
                // Old tags are removed first because this holder may have shown another product
                // before; otherwise tags from earlier binds would pile up.
                itemView.findViewById<FlowLayout>(R.id.fl_tags).removeAllViews()

                val clauseList: List<ProdInner> = clause
                val size = clauseList.size
                for (i in 0 until size)
                {
                    val prodTag = BorderTextView(
                        context
                    )
                    prodTag.setCornerRadus(DensityUtil.dip2px(context, 3f))
                    prodTag.setContentColorResource("#f6faff")
                    prodTag.text = clauseList[i].dutyNameAfter
                    prodTag.gravity = Gravity.CENTER
                    prodTag.setPadding(
                        DensityUtil.dip2px(context, 8f),
                        DensityUtil.dip2px(context, 3f),
                        DensityUtil.dip2px(context, 8f),
                        DensityUtil.dip2px(context, 3f)
                    )
                    prodTag.setTextColor(Color.parseColor("#3e95f5"))
                    prodTag.setTextSize(10f)
                    itemView.findViewById<FlowLayout>(R.id.fl_tags).addView(prodTag)
                }
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setPaddingLeft(0)
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setPaddingTop(0)
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setPaddingBottom(0)
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setMaxLines(1)
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setHorizontalSpacing(16)
                itemView.findViewById<FlowLayout>(R.id.fl_tags).setNeedBottomPadding(false)
            }
            //设置描述
            val productTypeDes = StringBuffer()
            // The product kind is always written, the sex part only when non-empty, and the age
            // part only when both bounds exist. For example, empty sex with ages "18" and "60"
            // gives "产品类型：X | 投保年龄：18—60".
            productTypeDes.append("产品类型：" + data.productKindSecondName)
            if (!StringUtils.isEmptyOrNull(data.sex))
            {
                productTypeDes.append(" | 性别：" + data.sex)
            }
            if (!StringUtils.isEmptyOrNull(data.minAge) && !StringUtils.isEmptyOrNull(data.maxAge))
            {
                productTypeDes.append(" | 投保年龄：" + data.minAge + "—" + data.maxAge)
            }
            itemView.findViewById<TextView>(R.id.product_descibe).text = productTypeDes.toString()
            //设置在售或停售
            var rightTagWidth = 0
            val tags = data.tags
            if (tags == null || tags.size == 0)
            {
                itemView.findViewById<BorderTextView>(R.id.tv_insale).visibility = View.GONE
            }
            else
            {
                itemView.findViewById<BorderTextView>(R.id.tv_insale).visibility = View.VISIBLE
                // Only the last entry of tags is shown as the sale status.
                val insalestatus = tags[tags.size - 1]
                itemView.findViewById<BorderTextView>(R.id.tv_insale).text = insalestatus
                // Colors are set only for these two status texts; any other text keeps the colors
                // the reused view had from its last bind.
                if ("在售" == insalestatus)
                {
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setContentColorResource("#fff6f1")
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setStrokeColor("#ffb487")
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setTextColor(Color.parseColor("#ff8841"))
                }
                else if ("停售" == insalestatus)
                {
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setContentColorResource("#f7f7f7")
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setStrokeColor("#b6b6b6")
                    itemView.findViewById<BorderTextView>(R.id.tv_insale).setTextColor(Color.parseColor("#797979"))
                }
                // Measuring with spec 0 (unspecified) gives the tag's natural width, which can be
                // read here before layout to limit the name.
                itemView.findViewById<BorderTextView>(R.id.tv_insale).measure(0, 0)
                rightTagWidth = itemView.findViewById<BorderTextView>(R.id.tv_insale).measuredWidth
            }
            // For example, a 1080 px screen and a 120 px tag, with 48 dp coming to 144 px, let the
            // name use at most 816 px.
            val maxrightWidth = DensityUtil.getScreenWidth(context) - rightTagWidth - DensityUtil.dip2px(context, 48f)
            itemView.findViewById<TextView>(R.id.product_name).maxWidth = maxrightWidth
            // The listener captures this bind's data, so a tap acts on the product last bound to
            // this holder.
            itemView.setOnClickListener {
                val userid = AppCacheStore.getUserId()
                // A missing or empty cached user id counts as signed out, and TransitionActivity
                // opens instead of the request.
                if (StringUtils.isEmptyOrNull(userid))
                {
                    context?.startActivity<TransitionActivity>()
                }
                else
                {
                    requestProductInfo(context, userid, data.productId, data.familyFlag)
                }
                //搜索结果上报
                val info = EmptyStateEvent("ok")
                // Posted on every tap, whether or not the user is signed in.
                info.setType("1")
                EventBus.getDefault().post(info)
            }
        }

        private fun requestProductInfo(context: Context?, userId: String, productId: String?, familyFlag: String?)
        {
            // ProductRequestCallback closes this dialog in both its success and failure paths.
            if (context is BaseActivity) context.showLoadingDialog()
            val jsonObject = JSONObject()
            try
            {
                // Android's org.json removes a key when put receives null, so a null productId or
                // familyFlag is sent as a missing field.
                jsonObject.put("userid", userId)
                jsonObject.put("productId", productId)
                jsonObject.put("familyFlag", familyFlag)
            }
            catch (e: JSONException)
            {
                e.printStackTrace()
            }
            // The reply is handled by a new ProductRequestCallback bound to the same context.
            ServerApi.postSignedAction("livenew-161", context, jsonObject.toString(), ProductRequestCallback(context))
        }

    }
}
