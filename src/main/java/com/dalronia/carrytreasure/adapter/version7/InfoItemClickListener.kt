/*
 * When an article row is clicked, sends a statistics event with the article's id and title. It
 * then opens NewInforDetailsActivity, passing the article id under the "inforid" extra.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.View
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.bean.version4.InformationModel
import org.jetbrains.anko.startActivity
import unnamed.HttpRequest

class InfoItemClickListener(private val model: InformationModel, private val holder: HomeInfoAdapter.MyHolder, private val list: List<InformationModel>?, private val position: Int, private val context: Context) : View.OnClickListener{

    override fun onClick(view: View?) {
        //统计
        HttpRequest.sendStatistics(context,"4-1-15",model.inforid, model.infortitle)
        // Anko's startActivity turns each spread pair into an Intent extra.
        context.startActivity<NewInforDetailsActivity>(*arrayOf("inforid" to model.inforid))
    }

}
