/*
 * Handles taps on a course row's choose icon: purchased courses, with ifbuy exactly "Y", only show
 * a toast, and all others go to the listener's backItem.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.View
import com.dalronia.carrytreasure.bean.version4.LiveBean
import unnamed.ToastUtil

class ChooseClickListener(val bean: LiveBean, val list: List<LiveBean>, val index: Int, val context: Context, val adapter: VipChooseAdapter,val listener: VipChooseAdapter.ItemListener?) : View.OnClickListener {
    override fun onClick(view: View?) {
        if ("Y" == bean.ifbuy){
            ToastUtil.show("不可选择已购课程")
            return
        }
        listener?.backItem(bean)
    }
}
