/*
 * Shows the score for a finished classroom test. loadResult sends the user id, the course id and,
 * when a train bean was passed in, its train and member ids to the course-11 action. It writes the
 * reply's correctrate and ranking into their text views. goback sets result code 456 before
 * finishing, which tells the test screen to close as well; btn_back finishes without a result, so
 * the test screen stays open.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_classroom_test_result.*
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class ClassroomTestResultActivity : BaseActivity() {

    var courseid: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classroom_test_result)
        courseid = intent?.getStringExtra(IntentKeys.COURSE_ID)

        goback.setOnClickListener {
            setResult(456)
            finish()
        }
        btn_back.setOnClickListener {
            finish()
        }

        loadResult()
    }
    fun loadResult() {
        multiStateView.viewState = 3
        val obj = JSONObject()

        val bean:TeamTrainBean? = intent?.getParcelableExtra("trainbean")
        if (bean!=null){
            obj.put("trainid",bean.trainid)
            obj.put("memberid",bean.memberid)
        }
        obj.put("userid", getUserid())
        obj.put(IntentKeys.COURSE_ID, courseid)
        ServerApi.postSignedAction("course-11", this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                multiStateView.viewState = 0
                try {
                    if (!StringUtils.isEmptyOrNull(s)) {
                        val obj = JSONObject(s!!)
                        // Only status "0" fills the fields, and each field only if its key is in
                        // the reply; otherwise the server msg is shown if present.
                        if (obj.has("status") && "0" == obj.getString("status")) {
                            if (obj.has("correctrate")) {
                                correctrate_tv.text = obj.getString("correctrate")
                            }
                            if (obj.has("ranking")) {
                                ranking_tv.text = obj.getString("ranking")
                            }
                        } else if (obj.has("msg")) {
                            val msg = obj.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                } catch (ignored: Exception) {

                }

            }

            override fun onFailure(s: String?) {
                // A failed request only sets a retry handler, whose click runs loadResult again.
                ViewUtils.setOnRetryClickEvent(multiStateView) {
                    loadResult()
                }
            }

        })
    }
}
