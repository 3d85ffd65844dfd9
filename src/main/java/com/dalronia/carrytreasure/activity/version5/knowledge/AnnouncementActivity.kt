/*
 * Shows a circle's announcement and lets users with a role publish or edit it. The screen reads
 * the announcement from the "info" extra, plus circleId, circleName and userRole. The commit
 * button's label holds the mode: "编辑" unlocks the text for editing and changes the label to "发布".
 * "发布" asks for confirmation and then runs a chain. sendNotice saves the text with "circle-15",
 * publishNews registers a chat message with "news-01", and sendChatMessage sends it through
 * RongIMClient, stores it locally, posts refresh events and closes the screen.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.Annountcememt
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleChatInfo
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.saleshelper.R
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.CircleMessageSender
import unnamed.DensityUtils
import unnamed.DialogBuilder
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.MessageEvent
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

/**
 *
 *描述：群公告界面
 */
class AnnouncementActivity : BaseActivity() {
    /**
     * Filled only from the "info" extra; with no extra it stays null and the header row is hidden.
     */
    var ann: Annountcememt? = null //定义公告信息
    var circleId: String? = "" //定义圈子id
    var userRole: String? = "" //定义用户角色
    var circleName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)

        findViewById<TextView>(R.id.title_tv).text = "群公告"

        //公告信息
        val infoNew = intent?.getSerializableExtra("info")//得到公告信息
        if (infoNew != null) {
            // The extra must be an Annountcememt, or this cast throws.
            ann = infoNew as Annountcememt
        } else {
            // With no announcement, the avatar, name and time row is hidden.
            findViewById<LinearLayout>(R.id.ll_head).visibility = View.GONE
        }
        circleId = intent?.getStringExtra("circleId") //圈子id
        circleName = intent?.getStringExtra("circleName") //获取聊天圈子的名字
        userRole = intent?.getStringExtra("userRole") //用户角色
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        //头像
        ImageLoader.load(this, ann?.headurl, R.color.color_f5f5f5, DensityUtils.dp2px(this, 5f), DensityUtils.dp2px(this, 40f), DensityUtils.dp2px(this, 40f), findViewById<ImageView>(R.id.iv_head))
        //用户姓名
        findViewById<TextView>(R.id.tv_name).text = ann?.username
        //发布时间
        findViewById<TextView>(R.id.tv_time).text = ann?.sendtime
        //判断是发布还是编辑
        if (StringUtils.isEmpty(ann?.notice)) {
            // Publish mode: the field stays editable and the keyboard opens so a new notice can be
            // typed at once.
            findViewById<TextView>(R.id.commit_btn).text = "发布"
            KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.et_notice))
        } else {
            // Edit mode: the existing notice is shown read-only until the button is tapped.
            findViewById<TextView>(R.id.commit_btn).text = "编辑"
            findViewById<EditText>(R.id.et_notice).setText(ann?.notice)
            findViewById<EditText>(R.id.et_notice).isEnabled = false
        }
        //判断是否显示发布按钮
        if (!StringUtils.isEmpty(userRole) && "3" != userRole) {
            // Only a non-empty role other than "3" sees the button; users with role "3" or no role
            // can only read.
            findViewById<TextView>(R.id.commit_btn).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.commit_btn).visibility = View.GONE
        }
        //发布监听
        findViewById<TextView>(R.id.commit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The button text is the only mode state, so the label strings here must match
                // those set in onCreate.
                if ("编辑" == findViewById<TextView>(R.id.commit_btn).text.toString()) {
                    findViewById<TextView>(R.id.commit_btn).text = "发布"
                    findViewById<EditText>(R.id.et_notice).isEnabled = true
                    // Puts the cursor after the existing notice text.
                    findViewById<EditText>(R.id.et_notice).setSelection(ann?.notice?.length!!)
                    KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.et_notice))
                } else {
                    // The keyboard is hidden before the confirmation dialog opens.
                    KeyboardUtils.hideKeyboard(this@AnnouncementActivity)
                    DialogBuilder().show(this@AnnouncementActivity, "该公告会通知全部群成员，是否发布？", "", true, "发布", true, "取消", object : DialogBuilder.Callback {
                        override fun onConfirm() {
                            // The notice is sent only on confirm; cancelling leaves the typed text
                            // in place.
                            sendNotice()
                        }
                    })

                }
            }
        })
    }

    /**
     * 描述：发送圈子公告
     */
    private fun sendNotice() {
        // The loading dialog is closed on a save failure here, or in sendChatMessage's success
        // or error callbacks.
        showLoadingDialog()
        // The request body carries userid, circleid and the trimmed notice text.
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("circleid", circleId)
        jsonObject.put("notice", findViewById<EditText>(R.id.et_notice).text.toString().trim())
        HttpRequest.post("circle-15", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                if (!StringUtils.isEmpty(result)) {
                    val result_response = JSON.parseObject(result, BaseInfo::class.java)
                    // On status "0" the same trimmed text goes out as a chat message prefixed with
                    // "@所有人 "; any other status shows the server's msg if there is one.
                    if ("0" == result_response.status) {
                        //聊天内容发给所有人
                        publishNews("01", "01", "@所有人 " + findViewById<EditText>(R.id.et_notice).text.toString().trim(), "", "", "")
                    } else {
                        cancelLoadingDialog()
                        result_response.msg?.let { ToastUtil.show(it) }
                    }
                } else {
                    cancelLoadingDialog()
                    ToastUtil.show("保存失败")
                }
            }

            override fun onFailure(errorMsg: String?) {
                cancelLoadingDialog()
                ToastUtil.show("保存失败")
            }
        })
    }


    private fun publishNews(type: String, info: String, context: String, violation: String, annex: String, canhelp: String) {
        // The first build has empty sendtime and msgid; it is the payload for the "news-01"
        // request.
        val sendMsg = CircleMessageSender.build(this, circleId!!, type, info, context, violation, annex, canhelp, "", "", "", "", "", null, null, "", "", userRole, 0)
        HttpRequest.request("news-01", this, sendMsg, object : ResponseCallback {
            override fun onSuccess(result: String?) {
                // The response's sendtime and msgid go into a rebuilt message; if the response
                // parses to null, both are empty strings.
                val rec = JSON.parseObject(result, CircleCommonInfo::class.java)
                val msg = CircleMessageSender.build(this@AnnouncementActivity, circleId!!, type, info, context, violation, annex, canhelp, "", "", "", "", "", null, null, if (rec != null) rec.sendtime else "", if (rec != null) rec.msgid else "", userRole, 0)
                sendChatMessage(msg)
            }

            override fun onFailure(errorMsg: String?) {
                // The chat message is still sent when "news-01" fails, only without the server's
                // sendtime and msgid.
                val msg = CircleMessageSender.build(this@AnnouncementActivity, circleId!!, type, info, context, violation, annex, canhelp, "", "", "", "", "", null, null, "", "", userRole, 0)
                sendChatMessage(msg)
            }

        })
    }

    private fun sendChatMessage(messageJson: String) {
        // Success and error here are the only places that close the loading dialog once the save
        // has succeeded.
        CircleMessageSender.send(this, userid, circleId, messageJson, true, null, object : IRongCallback.ISendMediaMessageCallback {
            override fun onAttached(p0: Message?) {
            }

            override fun onProgress(p0: Message?, p1: Int) {
            }

            override fun onSuccess(p0: Message?) {
                // The sent JSON is parsed again for its content, which is stored under the Rong
                // message uId.
                val bean = JSON.parseObject(messageJson, CircleChatInfo::class.java)
                //存储聊天信息
                CircleMessageSender.saveMessage(this@AnnouncementActivity, bean.content, circleId, circleName, p0?.uId!!, null)
                cancelLoadingDialog()
                // The "publishnotice" RefreshEvent goes to current subscribers; the MessageEvent
                // is sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().post(RefreshEvent(true, "publishnotice"))
                val eventMessage = MessageEvent()
                eventMessage.setMessage(p0)
                eventMessage.setFrom("userself")
                EventBus.getDefault().postSticky(eventMessage)
                // The screen closes only after a successful send; on error it stays open with the
                // text, so the user can try again.
                finish()
            }

            override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                cancelLoadingDialog()
                ToastUtil.show("发送失败")
            }

            override fun onCanceled(p0: Message?) {
            }

        })
    }
}
