/*
 * Renders a list of UserInfo entries as one form, picking a row layout from each entry's type
 * string and writing the user's edits back into those same entries. Callers hand over a list
 * through setData, and every row is inflated from a single shared layout. onBindViewHolder first
 * hides every section, then shows the one that fits the type. Single-line and multi-line inputs
 * keep their TextWatcher in the EditText's tag, so the next bind of a recycled holder can remove
 * it. Taps on rows and on the yes/no icons are passed to the injected ItemClickListener, together
 * with the position and the entry.
 */
package com.dalronia.carrytreasure.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.UserInfo
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Adapter whose rows are form fields; the entries themselves hold the form state, so reading items
 * after editing gives the values the user entered.
 */
class UserInfoAdapter(
    var context: Context,
    var listener: ItemClickListener,
) :
    RecyclerView.Adapter<UserInfoAdapter.MyHolder>() {
    /**
     * Backing list, replaced by setData and mutated in place by watchers and click handlers; while
     * null the adapter shows no rows.
     */
    var items: List<UserInfo>? = null
    /**
     * Callback contract taking a key, an index and an item.
     */
    interface ItemCallback {
        fun onCallback(key:String,index:Int,item:Any)
    }
    /**
     * Plain holder that caches no child views; every bind looks up its views with findViewById
     * again.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Keeps the given list by reference and redraws all rows, so later changes to entries in that
     * list show up on the next bind.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<UserInfo>?) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * Returns 0 when no list has been set.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Holders are recycled across types, so every section and the status icon are hidden
        // first, and the choice text colour is reset; otherwise a row could keep views shown by an
        // earlier type.
        holder.itemView.findViewById<ConstraintLayout>(R.id.item_multinput)?.visibility = View.GONE
        holder.itemView.findViewById<ConstraintLayout>(R.id.item_divide)?.visibility = View.GONE
        holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.yrz)?.visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvChoose)?.setTextColor(Color.parseColor("#333333"))
        val c = items?.get(position)
        holder.itemView.findViewById<TextView>(R.id.title)?.text = c?.title
        // The line under a row shows only when showline is true and ifHide is not true.
        holder.itemView.findViewById<TextView>(R.id.tv_line)?.visibility =
            if(c?.showline == true&&c?.ifHide != true) View.VISIBLE else View.GONE
        // The required marker depends only on required, even for hidden rows.
        holder.itemView.findViewById<TextView>(R.id.tv_require)?.visibility =
            (if (c?.required == true) View.VISIBLE else View.GONE)

        // Types "1" to "8" select a section; a null or unknown type leaves every section hidden.
        // Types "4" and "5" show their section without checking ifHide.
        when (c?.type) {
            "1" -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.hint = c?.placeholder
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.setText(c?.value)
                    holder.itemView.findViewById<EditText>(R.id.singleinput)
                        ?.filters = arrayOf(InputFilter.LengthFilter(c?.limit!!))
                    // Moves the cursor to the end of the restored text, e.g. value "abc" puts it
                    // at offset 3.
                    if (!StringUtils.isEmptyOrNull(c?.value)) holder.itemView.findViewById<EditText>(R.id.singleinput)
                        ?.setSelection(c?.value?.length ?: 0)
                    // the view's tag holds the watcher of its previous binding, drop it before adding a new one
                    val mTextWatcher = holder.itemView.findViewById<EditText>(R.id.singleinput)?.tag
                    if (mTextWatcher is TextWatcher) {
                        holder.itemView.findViewById<EditText>(R.id.singleinput)
                            ?.removeTextChangedListener(mTextWatcher)
                    }
                    // A fresh watcher is made on each bind and is only added after setText, so it
                    // does not fire for the value being restored.
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Looks up the entry by the holder's current bindingAdapterPosition
                            // when the text changes, rather than by the position captured at bind
                            // time.
                            items!![holder.bindingAdapterPosition].value = s?.toString()
                            // The toast shows once the trimmed text reaches the limit; with limit
                            // 10, typing the tenth non-space character shows it. Leading and
                            // trailing spaces do not count.
                            if (s?.toString()?.trim()?.length!! >= c.limit!!) {
                                ToastUtils.show(c.title + "最多" + c.limit + "字")
                            }


                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    }.apply {
                        holder.itemView.findViewById<EditText>(R.id.singleinput)
                            ?.addTextChangedListener(this)
                        // Stores the watcher in the tag so that the next bind of this holder can
                        // remove it.
                        holder.itemView.findViewById<EditText>(R.id.singleinput)?.tag = this
                    }
                }

            }
            //单选
            "2" -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.GONE
                    // Both icons first get the same image, and then the selected one is
                    // overwritten below.
                    ImageLoader.loadImage("https://files.app.example/web/chatroom/chatimg/20221018/867061666086126317.png",holder.itemView.findViewById<ImageView>(R.id.iv_yes))
                    ImageLoader.loadImage("https://files.app.example/web/chatroom/chatimg/20221018/867061666086126317.png",holder.itemView.findViewById<ImageView>(R.id.iv_no))
                    // Only "Y" marks the yes icon; "N", null or any other value marks the no icon.
                    when(c?.value){
                        "Y" -> {
                            ImageLoader.loadImage("https://files.app.example/web/chatroom/chatimg/20221018/903971666086125050.png",holder.itemView.findViewById<ImageView>(R.id.iv_yes))
                        }
                        else -> {
                            ImageLoader.loadImage("https://files.app.example/web/chatroom/chatimg/20221018/903971666086125050.png",holder.itemView.findViewById<ImageView>(R.id.iv_no))
                        }
                    }
                    // Sets the entry's value first, so the listener sees the new choice; position
                    // is the one captured at this bind.
                    holder.itemView.findViewById<ImageView>(R.id.iv_yes)?.setOnClickListener {
                        c.value = "Y"
                        listener.onItemClick(position,c,it)
                    }
                    holder.itemView.findViewById<ImageView>(R.id.iv_no)?.setOnClickListener {
                        c.value = "N"
                        listener.onItemClick(position,c,it)
                    }
                }
                
            }
            "3" -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.VISIBLE
                    // Shows the current value, or the placeholder as a hint when empty; choosing a
                    // new value is left to the row click listener.
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.text = c?.value
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.hint = c?.placeholder
                }

            }
            //多行输入
            "4" -> {
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_multinput)?.visibility =
                    View.VISIBLE
                //剩余多少个字
                holder.itemView.findViewById<TextView>(R.id.left_num)?.text = "还剩" + (c?.value?.length?.let {
                    c?.limit?.minus(it) }) + "字"
                holder.itemView.findViewById<EditText>(R.id.editMult)?.hint = c?.placeholder
                (holder.itemView.findViewById<EditText>(R.id.editMult)?.tag as? TextWatcher)?.let {
                    holder.itemView.findViewById<EditText>(R.id.editMult)?.removeTextChangedListener(it)
                }
                holder.itemView.findViewById<EditText>(R.id.editMult)?.setText(c?.value)
                if (!StringUtils.isEmptyOrNull(c?.value)) holder.itemView.findViewById<EditText>(R.id.editMult)
                    ?.setSelection(c?.value?.length ?: 0)
                holder.itemView.findViewById<EditText>(R.id.editMult)
                    ?.filters = arrayOf(InputFilter.LengthFilter(c?.limit!!))
                holder.itemView.findViewById<EditText>(R.id.editMult)
                    ?.let { v -> LeftNumWatcher(c!!,holder).also { v.addTextChangedListener(it); v.tag = it } }
            }
            //分割线
            "5" -> {
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_divide)?.visibility =
                    View.VISIBLE
                // Divider rows only show their title; no input or click state applies to them
                // besides the row click below.
                holder.itemView.findViewById<TextView>(R.id.tv_divide)?.text = c?.title
            }

            "6"//认证
            -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.text = c?.value
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.VISIBLE
                    // The exact value "未认证" gets the purple text and no status icon; every other
                    // value, including null, shows the icon with grey text.
                    if (c?.value == "未认证") {
                        holder.itemView.findViewById<ImageView>(R.id.yrz)?.visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tvChoose)?.setTextColor(Color.parseColor("#5b52b5"))
                    }
                    else {
                        holder.itemView.findViewById<ImageView>(R.id.yrz)?.visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tvChoose)?.setTextColor(Color.parseColor("#999999"))
                    }

                }

            }

            "7"//头像
            -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.VISIBLE
                    // The value is used as the avatar image source, with the default head drawable
                    // as the placeholder.
                    ImageLoader.loadWithPlaceholder(
                        c?.value,
                        R.drawable.user_head_icon_default,
                        holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)
                    )
                }

            }
            "8"//不可编辑的内容
            -> {
                if(c?.ifHide == true) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.item_common)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<CircleImageView>(R.id.user_head_img)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.singleinput)?.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.singleChoose)?.visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvChoose)?.visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.txMore)?.visibility = View.GONE
                    // Read-only text that only displays the value.
                    holder.itemView.findViewById<TextView>(R.id.notEdit)?.text = c?.value
                }

            }
        }
        // Every type except "2" sends whole-row taps to the listener with the bind-time position;
        // type "2" clears the row listener so that only its icons react, and clearing is needed
        // because a recycled holder may still carry an older listener.
        if(c?.type != "2")holder.itemView.setOnClickListener {
            listener.onItemClick(position, c!!, it)
        } else holder.itemView.setOnClickListener(null)
    }

    /**
     * Watcher for multi-line input that writes each change into its own entry and refreshes that
     * row's remaining-character counter.
     */
    class LeftNumWatcher(private val c: UserInfo, var holder:MyHolder):TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        /**
         * Uses the same formula as the bind, so the counter stays in step while typing; e.g. limit
         * 50 with 12 characters shows "还剩38字".
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            c.value = s?.toString()
            //  多行输入剩余多少个字
            holder.itemView.findViewById<TextView>(R.id.left_num)?.text =
                "还剩" + (c.value?.length?.let {
                    c.limit?.minus(it) }) + "字"
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }


        /**
         * Every row uses item_userinfo whatever the viewType; the view is not attached to parent
         * because RecyclerView attaches it itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_userinfo,
                parent,
                false
            )
        )
    }
}
