/*
 * Hosts a coupon list fragment and an add button that opens the discount setup screen, both
 * steered by the intent's "from" value. onCreate sets the layout before initView, because initView
 * looks up views by id. initView first reads the extras. It then passes the fragment an "stype" of
 * "1" when from is 1 and "2" otherwise, together with the id. Next it reuses a fragment restored
 * into the container or adds the new one. The add button forwards the same 1/2 choice as "type",
 * along with id, name and money.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.fragment.livefragment.CouponFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

class CouponSettingActivity : BaseActivity() {
    var fragment = CouponFragment()
    var from: Int? = 1
    var id: String? = ""
    var name: String? = ""
    var money: String? = ""

    fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        val bundle = Bundle()
        // getIntExtra falls back to 1, so a missing extra behaves like from = 1. If the intent
        // itself is null, from becomes null, which fails the check below and selects "2".
        from = intent?.getIntExtra("from", 1)
        id = intent?.getStringExtra("id")
        name = intent?.getStringExtra("name")
        money = intent?.getStringExtra("money")

        if (from != 1) {
            bundle.putString("stype", "2")
        } else {
            bundle.putString("stype", "1")
        }
        findViewById<TextView>(R.id.setting_btn)?.text = "+添加优惠券"
        bundle.putString("id", id)
        // When a restored fragment is found below, this bundle is discarded and the restored
        // fragment keeps the arguments it was saved with.
        fragment.arguments = bundle
        val fragmentManager = supportFragmentManager
        // Added only when no fragment was restored by the system, so recreating the activity
        // does not stack a second fragment on top of the restored one.
        val restored = fragmentManager.findFragmentById(R.id.container_layout) as? CouponFragment
        if (restored != null) {
            // Keeping the field pointed at the fragment actually on screen means later uses of the
            // field reach the visible instance.
            fragment = restored
        } else {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.container_layout, fragment)
            transaction.commit()
        }
        findViewById<TextView>(R.id.setting_btn)?.setOnClickListener {
            // The branch is decided when the button is tapped, from the field set above. For
            // example, from = 3 opens the setup screen with "type" = "2".
            if (from != 1) {
                AnkoInternals.internalStartActivity(
                    this,
                    DiscountSettingActivity::class.java,
                    arrayOf(
                        "type" to "2",
                        "id" to id,
                        "name" to name,
                        "money" to money
                    )
                )
            } else {
                AnkoInternals.internalStartActivity(
                    this,
                    DiscountSettingActivity::class.java,
                    arrayOf(
                        "type" to "1",
                        "id" to id,
                        "name" to name,
                        "money" to money
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_setting)
        initView()
    }
}
