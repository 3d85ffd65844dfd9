/*
 * Lists the individual codes of one discount, one row per PersonBean, showing each code's use
 * state. From each row the user can copy the code, open a dialog about who received or used it, or
 * send an unused code. The adapter keeps the caller's list and the coupon status passed at
 * construction, and refreshData rewrites that same list in place. The context must be an Activity
 * for the dialog and a DiscountDetailActivity for sending, since both paths cast it. Whether the
 * send button works depends on both the coupon status and each row's usestate.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.DiscountDetailActivity
import com.dalronia.carrytreasure.bean.zhibo.PersonBean
import com.dalronia.saleshelper.R
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ToastUtils

class DiscountDetailAdapter(mContext: Context, mData: ArrayList<PersonBean>, couponstatus: String?) :
    RecyclerView.Adapter<DiscountDetailAdapter.DiscountDetailHolder>() {
    private val context: Context
    private val persons: ArrayList<PersonBean>
    /**
     * Holds the most recently built detail dialog; each showDetailDialog call replaces it, and the
     * close button dismisses whatever it holds when tapped.
     */
    var dialog: Dialog? = null
    private var couponstatus: String? = null
    /**
     * Puts the code on the clipboard as plain text, replacing its previous content, then confirms
     * with a toast.
     */
    fun copyCode(code: String) {
        val cm = context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.text = code
        ToastUtils.show("已复制到剪贴板")
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too, then
     * redraws every row.
     */
    fun refreshData(data: ArrayList<PersonBean>) {
        this.persons.clear()
        this.persons.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountDetailHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.discount_detail_item_layout, null)
        return DiscountDetailHolder(view)
    }

    fun showDetailDialog(detail: PersonBean) {
        dialog = Dialog(context, R.style.mimaDialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
        val window: Window? = dialog?.window
        window?.setGravity(Gravity.CENTER)
        // Clearing the decor padding and using MATCH_PARENT width makes the dialog span the full
        // screen width, centered, with height fitted to its content.
        window?.getDecorView()?.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = window?.getAttributes()
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
        val view: View = View.inflate(context, R.layout.discount_use_dialog_layout, null)
        val headIV = view.findViewById<ImageView>(R.id.iv_detail_dialog_head)
        val nameTV = view.findViewById<TextView>(R.id.tv_detail_dialog_name)
        val stateTV = view.findViewById<TextView>(R.id.tv_detail_dialog_state)
        val timeTV = view.findViewById<TextView>(R.id.tv_detail_dialog_time)
        val cancelIV = view.findViewById<ImageView>(R.id.iv_detail_dialog_cancel)
        ImageLoader.loadImage(
            detail.personpic,
            R.drawable.user_card_head,
            DensityUtil.dp2px(context, 50f),
            DensityUtil.dp2px(context, 50f),
            headIV
        )
        nameTV.setText(detail.personname)
        // Only usestate "2" and "3" set a state line; any other value keeps the layout's text. In
        // practice only those two reach here, because bind opens the dialog only while the preview
        // link is visible.
        if ("2" == detail.usestate) {
            stateTV.setText("使用信息：已领取")
        } else if ("3" == detail.usestate) {
            stateTV.setText("使用信息：已使用")
        }
        timeTV.setText("使用时间：" + DateUtil.formatTime(detail.usetime))
        cancelIV.setOnClickListener { dialog?.dismiss() }
        dialog?.setContentView(view)

        // Requires an Activity context; showing is skipped while that Activity is finishing, where
        // adding a dialog window can fail.
        if (!(context as Activity).isFinishing()) {
            dialog?.show()
        }
    }

    override fun getItemCount(): Int {
        return persons.size
    }

    override fun onBindViewHolder(holder: DiscountDetailHolder, i: Int) {
        holder.bind(i)
    }

    inner class DiscountDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val person: PersonBean = persons[position]
            (itemView.findViewById<View>(R.id.tv_discount_codeid) as TextView).setText(person.code)
            (itemView.findViewById<View>(R.id.ll_discount_status) as LinearLayout).setOnClickListener(
                View.OnClickListener {
                    // The visibility is set further down in this same bind from usestate, so a tap
                    // opens the dialog only for rows in state "2" or "3".
                    if ((itemView.findViewById<View>(R.id.tv_discount_preview) as TextView).visibility == View.VISIBLE) {
                        val detail: PersonBean = persons[position]
                        showDetailDialog(detail)
                    }
                }
            )
            (itemView.findViewById<View>(R.id.tv_discount_preview) as TextView).getPaint()
                .setFlags(Paint.UNDERLINE_TEXT_FLAG)
            (itemView.findViewById<View>(R.id.tv_discount_preview) as TextView).getPaint()
                .setAntiAlias(true)
            (itemView.findViewById<View>(R.id.tv_discount_copy) as TextView).getPaint()
                .setFlags(Paint.UNDERLINE_TEXT_FLAG)
            (itemView.findViewById<View>(R.id.tv_discount_copy) as TextView).getPaint().setAntiAlias(true)
            val ll_disount_codeid: LinearLayout =
                itemView.findViewById<View>(R.id.ll_discount_codeid) as LinearLayout
            ll_disount_codeid.setOnClickListener(
                View.OnClickListener {
                    //复制
                    copyCode(person.code)
                }
            )
            val statusTV = itemView.findViewById<View>(R.id.tv_discount_status) as TextView
            // Reset to grey on every bind because a recycled row may still carry the darker colour
            // of state "1".
            statusTV.setTextColor(Color.parseColor("#999999"))
            val preview = itemView.findViewById<View>(R.id.tv_discount_preview) as TextView
            // State codes: "1" unused, "2" received, "3" used, "4" expired; only "2" and "3" show
            // the preview link, and unknown values fall back to unused.
            when (person.usestate) {
                "1" -> {
                    statusTV.setText("未使用")
                    statusTV.setTextColor(Color.parseColor("#666666"))
                    preview.visibility = View.GONE
                }
                "2" -> {
                    statusTV.setText("已领取")
                    preview.visibility = View.VISIBLE
                }
                "3" -> {
                    statusTV.setText("已使用")
                    preview.visibility = View.VISIBLE
                }
                "4" -> {
                    statusTV.setText("已过期")
                    preview.visibility = View.GONE
                }
                else -> {
                    statusTV.setText("未使用")
                    preview.visibility = View.GONE
                }
            }
            val sendTV: TextView = itemView.findViewById<View>(R.id.tv_discount_send) as TextView
            // Send is enabled only when the coupon status is exactly "N" and this code is unused
            // ("1"). For example, status "Y" with usestate "1" disables the button and turns the
            // status text back from dark to grey.
            if ("N" == couponstatus) {
                sendTV.setEnabled("1" == person.usestate)
            } else {
                sendTV.setEnabled(false)
                statusTV.setTextColor(Color.parseColor("#999999"))
            }
            // Casts the context to DiscountDetailActivity; a disabled button does not deliver this
            // click.
            sendTV.setOnClickListener(View.OnClickListener { (context as DiscountDetailActivity).sendDiscount(person) })
        }
    }

    /**
     * Runs after the property initializers above it, including couponstatus = null, so the
     * constructor value is the one that sticks; moving this block above that declaration would let
     * the null initializer overwrite it.
     */
    init {
        this.context = mContext
        this.persons = mData
        this.couponstatus = couponstatus
    }
}
