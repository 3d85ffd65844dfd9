/*
 * Lists new-user goods and course rooms in a RecyclerView and lets the user buy them. The adapter
 * keeps the list passed to setData and hands each row to MyHolder.bindItem. That method fills the
 * row and attaches two click handlers. Their behaviour depends on whether courseroomid is empty:
 * plain goods open a details web page in PointsActivity, and course rooms open
 * CourseRoomDetailActivity or start a WeChat order through purchaseWithWechat. Logged-out users
 * are sent to ELoginActivity before any details page or purchase. purchaseWithWechat posts an
 * order, then either posts a free-enrollment event on EventBus or passes a PayReq to the WeChat
 * SDK and records the order in KvStore.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version7.NewPeopleGoods
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.item_homenewuser.view.*

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.ParamKeys
import unnamed.CipherUtil
import unnamed.Constants
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.KvStore
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UrlConfig
import unnamed.UserUtil
import org.greenrobot.eventbus.EventBus
import unnamed.WechatUtil
import unnamed.PayResultEvent
import unnamed.EncryptUtil

/**
 * context is used both to inflate rows and as the launcher for every screen and request started
 * from a row, so it must be an Activity-capable context.
 */
class HomeNewUserAdapter(var context: Context) :
    RecyclerView.Adapter<HomeNewUserAdapter.MyHolder>() {
    /**
     * Starts as an empty list so getItemCount returns 0 before setData is called; setData may
     * replace it with whatever list the caller passes.
     */
    var goodsList: List<NewPeopleGoods>? = mutableListOf()

    override fun getItemCount(): Int {
        return goodsList!!.size
    }

    /**
     * Swaps in the new list by reference and redraws every row, since no per-item diff is
     * computed.
     */
    fun setData(list: List<NewPeopleGoods>?) {
        goodsList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyHolder {

        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_homenewuser, parent,
            false
        )
        return MyHolder(inflate)
    }

    /**
     * The holder receives the whole list and the position rather than a single item, and looks the
     * item up itself.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, goodsList, position)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Rows are recycled, so every branch below sets both the text and the visibility of each
         * view it touches; otherwise the previous item's state would show through.
         */
        fun bindItem(context: Context, list: List<NewPeopleGoods>?, position: Int) {
            val containerView = itemView
            val goods = list!![position]
            ImageLoader.loadRoundImage(
                context,
                goods.roomheadpic,
                R.color.background,
                DensityUtils.dp2px(context, 5f),
                DensityUtils.dp2px(context, 80f),
                DensityUtils.dp2px(context, 80f),
                containerView.item_headpic
            )
            containerView.item_title.text = (goods.title)

            // An empty courseroomid marks a plain goods item, which shows its base sales count and
            // hides the official badge; a course room shows its owner name and formatted
            // popularity instead.
            if (StringUtils.isEmpty(goods.courseroomid)) {
                containerView.item_desc.text = ("销量 ${goods.basesales}")
                containerView.item_official.visibility = (View.GONE)
            } else {
                containerView.item_desc.text = ("${goods.roomusername} | ${StringUtils.formatCount(goods.renqi)}")
                containerView.item_official.visibility = (View.VISIBLE)
            }
            // The original price gets strike-through and anti-aliasing together, because assigning
            // flags replaces the paint's whole flag set.
            containerView.item_oldprice.text = ("原价:" + StringUtils.formatPrice(goods.price))
            containerView.item_oldprice.paint.isAntiAlias = true
            containerView.item_oldprice.paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            // The built text is "¥" followed by the formatted exclusive price. For example, a
            // formatted price of "9.90" gives "¥9.90".
            val spannableStringBuilder = SpannableStringBuilder("¥${StringUtils.formatPrice(goods.exclusiveprice)}")

            val sizeSpan =
                AbsoluteSizeSpan(DensityUtils.dp2px(context, 18f));
            // The span covers index 1 up to the price length plus 1, which is every character
            // after the "¥". For "¥9.90" that is 1 to 5, so only the digits are drawn at 18dp
            // while the currency sign keeps the default size.
            spannableStringBuilder.setSpan(
                sizeSpan,
                1,
                StringUtils.formatPrice(goods.exclusiveprice)!!.length + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            containerView.item_buy_desc.text = (spannableStringBuilder)

            // Only a course room that the user has already bought switches from the buy area to
            // the status button. Plain goods always keep the buy area visible, whatever the value
            // of ifbuy.
            if ("Y" == goods.ifbuy && !StringUtils.isEmpty(goods.courseroomid)) {
                containerView.cl_buy_desc.visibility = (View.GONE)
                containerView.item_buy.isVisible = true
                if (StringUtils.isEmpty(goods.courseroomid)) containerView.item_buy.text =
                    ("查看订单") else containerView.item_buy.text =
                    ("已订阅")
            } else {
                containerView.cl_buy_desc.visibility = (View.VISIBLE)
                containerView.item_buy.isVisible = false
            }

            // Tapping the buy area always reports an analytics event first and then reads the
            // current user id at tap time, not at bind time, so a login made after binding is
            // picked up.
            containerView.cl_buy_desc.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    HttpRequest.reportEvent(context, "7-0-8-8")
                    val userId = UserUtil.getUserId(context)
                    if (StringUtils.isEmpty(goods.courseroomid)) {
                        //商品详情
                        if (StringUtils.isEmpty(userId)) {
                            context.startActivity<ELoginActivity>()
                        } else {
                            // The user id is encrypted with Constants.ENCRYPT_KEY and then passed
                            // through CipherUtil.encode before being appended as the last query
                            // parameter of the details URL.
                            val desurl =
                                UrlConfig.getBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=${goods.itemid}&ifnew=Y&userId=" + CipherUtil.encode(
                                    EncryptUtil.encrypt(
                                        userId,
                                        Constants.ENCRYPT_KEY
                                    )
                                )
                            context.startActivity<PointsActivity>(("desurl" to desurl))
                        }
                    } else {
                        if (StringUtils.isEmpty(userId)) {
                            context.startActivity<ELoginActivity>()
                        } else {
                            // userId is non-empty here because of the check just above, which
                            // justifies the non-null assertion.
                            purchaseWithWechat(
                                context,
                                goods.courseroomid,
                                userId!!
                            )
                        }
                    }
                }
            })

            // Tapping the row itself opens a course room without any login check. Plain goods
            // still require a logged-in user before their details page opens.
            containerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!StringUtils.isEmpty(goods.courseroomid)) {
                        context.startActivity<CourseRoomDetailActivity>((ParamKeys.COURSE_ROOM_ID to goods.courseroomid))
                    } else {
                        val userId = UserUtil.getUserId(context)
                        if (StringUtils.isEmpty(userId)) {
                            context.startActivity<ELoginActivity>()
                        } else {
                            val desurl =
                                UrlConfig.getBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=${goods.itemid}&ifnew=Y&userId=" + CipherUtil.encode(
                                    EncryptUtil.encrypt(
                                        userId,
                                        Constants.ENCRYPT_KEY
                                    )
                                )
                            context.startActivity<PointsActivity>(("desurl" to desurl))
                        }
                    }
                }

            })

        }

        /**
         * Order of steps: check that WeChat is installed, check its pay support, show the loading
         * dialog, build the order body, and post it. Both early returns happen before the dialog
         * is shown, so they never leave it open.
         */
        fun purchaseWithWechat(context: Context, courseroomid: String?, userid: String) {
            val msgApi = WXAPIFactory.createWXAPI(context, UrlConfig.WX_APP_ID)
            if (!WechatUtil.isWechatInstalled(context)) {
                ToastUtil.Companion.show(
                    "未安装微信"
                )
                return
            }

            // Older WeChat clients that report an API level below the pay threshold are stopped
            // here with a toast and no request is sent.
            if (msgApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
                ToastUtil.Companion.show("请更新微信客户端")
                return
            }
            val jsonObject = JSONObject()
            // The loading dialog is only shown, and later cancelled, when the context is a
            // HomePageActivity; any other context gets no dialog.
            if (context is HomePageActivity) {
                context.showLoadingDialog()
            }
            try {
                jsonObject.put(ParamKeys.USER_ID, userid)
                jsonObject.put(ParamKeys.COURSE_ID, courseroomid)
                jsonObject.put(ParamKeys.ORDER_TYPE, "3")
                jsonObject.put(ParamKeys.ORDER_EXTRA, "")
                jsonObject.put("groupid", "")
                jsonObject.put("groupbuy", "N")
                jsonObject.put("oneyuan", "Y")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Both callbacks cancel the dialog before doing anything else. An empty response, a
            // status other than "0", or a transport failure each end in a toast; for a non-zero
            // status the server's msg is preferred when present.
            HttpRequest.post(UrlConfig.PLACE_ORDER, context, jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (context is HomePageActivity) {
                        context.cancelLoadingDialog()
                    }
                    if (StringUtils.isEmpty(response)) {
                        ToastUtil.Companion.show("下单失败")
                    } else {
                        val jsonObject = JSONObject(response!!)
                        if (jsonObject.has("status") && "0" == (jsonObject.getString("status"))) {
                            // Missing isfree counts as "N", so an order is treated as paid unless
                            // the server explicitly marks it free.
                            val isfree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                            val groupid =
                                if (jsonObject.has("groupid")) jsonObject.getString("groupid") else ""
                            // A free order completes with no payment step. The PayResultEvent
                            // carries type "course", the group id and the course id to EventBus
                            // subscribers.
                            if (("Y" == (isfree))) {
                                //报名成功
                                val paySuccess = PayResultEvent()
                                paySuccess.type = "course"
                                paySuccess.groupId = groupid
                                paySuccess.courseId = courseroomid
                                EventBus.getDefault().post(paySuccess)
                                ToastUtil.Companion.show("购买成功")
                            } else {
                                // Each PayReq field falls back to an empty string when the
                                // response lacks the matching key; the request is still sent with
                                // those blanks.
                                val request = PayReq()
                                request.appId = if (jsonObject.has("appid")) jsonObject.getString(
                                    "appid"
                                ) else ""
                                request.partnerId = if (jsonObject.has("partnerid")) jsonObject.getString(
                                    "partnerid"
                                ) else ""
                                request.prepayId = if (jsonObject.has("prepayid")) jsonObject.getString(
                                    "prepayid"
                                ) else ""
                                request.packageValue = if (jsonObject.has("package")) jsonObject.getString(
                                    "package"
                                ) else ""
                                request.nonceStr = if (jsonObject.has("noncestr")) jsonObject.getString(
                                    "noncestr"
                                ) else ""
                                request.timeStamp = if (jsonObject.has("timestamp")) jsonObject.getString(
                                    "timestamp"
                                ) else ""
                                request.sign = if (jsonObject.has("sign")) jsonObject.getString(
                                    "sign"
                                ) else ""
                                val orderid =
                                    if (jsonObject.has("orderid")) jsonObject.getString("orderid") else ""
                                // The payment request is handed to WeChat first. Afterwards the
                                // pay type, order id and course id are written to the "GetDevice"
                                // store under the wxpaytype, orderid and wxpaycourseid keys.
                                msgApi.sendReq(request)
                                val kv = KvStore.Companion.getMmkv("GetDevice")
                                kv?.encode("wxpaytype", "course")
                                kv?.encode("orderid", orderid)
                                kv?.encode("wxpaycourseid", courseroomid)
                            }
                        } else {
                            ToastUtil.Companion.show(
                                if (jsonObject.has("msg")) jsonObject.getString(
                                    "msg"
                                ) else "下单失败"
                            )
                        }
                    }
                }

                // A transport failure is handled the same way as an empty response: the dialog is
                // dismissed and the order-failed toast is shown.
                override fun onFailure(response: String?) {
                    if (context is HomePageActivity) {
                        context.cancelLoadingDialog()
                    }
                    ToastUtil.Companion.show("下单失败")
                }

            })
        }
    }
}
