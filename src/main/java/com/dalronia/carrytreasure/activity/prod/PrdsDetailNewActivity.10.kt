package com.dalronia.carrytreasure.activity.prod

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.ParamConditionBean
import com.dalronia.carrytreasure.bean.PrdsDetailsRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PopupView
import unnamed.ResponseCallback
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.UrlConfig
import unnamed.UserUtil
import unnamed.StringUtils
import unnamed.ProdListUtil
import unnamed.ParamRangeUtil

class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.OnPlayStateListener {
	var prodsDetials: MutableList<SprdsDetail>? = null
	private var cachePrdsList2: MutableList<CachePrdsList>? = null

	private var ageOptions: MutableList<String>? = null
	private var heightOptions: MutableList<String>? = null

	private var agevalue: String? = null
	private var ageRange: String? = null

	private var paramConditions: MutableList<ParamConditionBean>? = null
	private var loadingHelper: PopupView? = null
	private var accountName: String? = null

	var prodkey: String? = null
	var fvskey: String? = null
	private var productMode: String? = null
	var option: String? = null
	private var complogo2: String? = null

	private var closeIcon: ImageView? = null

	private fun parsePrice(s1: String?): Double {
		val resultPrice: Double = if (isBlankText(s1)) {
			0.0
		} else {
			s1!!.trim().replace(" ".toRegex(), "").replace("¥", "")
				.replace(",", "").replace("—", "").toDouble()
		}
		return resultPrice
	}

	private fun showParamPopup(
		title: String,
		paramType: Int,
		defaultValues: String?,
		paramCode: String?,
		itemView: TextView?,
		itemParent: View?,
		name: String?,
		prodkey: String?,
		pageId: String?,
		paramValue: String?
	) {
		// A null defaultValues shows no popup at all. Each comma-separated value becomes one
		// option, and the one equal to paramValue, ignoring case, starts selected.
		if (defaultValues != null) {
			heightOptions = ArrayList<String>()
			paramConditions = ArrayList<ParamConditionBean>()
			val split = defaultValues
				.split(",".toRegex())
			for (aSplit in split) {
				val paramConditionBean = ParamConditionBean()
				if (paramValue != null && paramValue.equals(aSplit, true)) {
					paramConditionBean.isselect = "Y"
				} else {
					paramConditionBean.isselect = "N"
				}
				paramConditionBean.name = aSplit
				paramConditions?.add(paramConditionBean)
				heightOptions?.add(aSplit)
			}
			loadingHelper = PopupView(
				title, paramType, paramConditions,
				R.layout.pop_paymethod, this,
				object : PopupView.OnItemSelectedListener {
					// On a pick, a request is rebuilt for every product. Only the product matching
					// prodkey carries the new paramcode and value; the rest get empty strings.
					// Then calculatePremium runs.
					override fun onItemSelected(paramValue: String?, position: Int) {
						requestlist?.clear()
						for (prdsDetail in prodsDetials!!) {
							if (prdsDetail.prodkey == prodkey) {
								val prdsRequest = PrdsDetailsRequest()
								prdsRequest.pageid = pageId
								prdsRequest.prodkey = prodkey
								prdsRequest.paramcode = paramCode
								prdsRequest.paramvalue = paramValue
								prdsRequest.parentprodkey = prdsDetail.parentprodkey
								requestlist?.add(prdsRequest)
							} else {
								val prdsRequest1 = PrdsDetailsRequest()
								prdsRequest1.pageid = prdsDetail.pageid
								prdsRequest1.prodkey = prdsDetail.prodkey
								prdsRequest1.paramcode = ""
								prdsRequest1.paramvalue = ""
								prdsRequest1.parentprodkey = prdsDetail.parentprodkey
								requestlist?.add(prdsRequest1)
							}
						}
						calculatePremium()
					}
				},
				null
			)
			// The popup was just created, so the dismiss branch only runs if PopupView shows
			// itself while it is being built.
			if (loadingHelper != null) {
				if (loadingHelper!!.isShowing()) {
					loadingHelper!!.dismiss()
				} else {
					loadingHelper!!.showAtLocation(itemParent, Gravity.BOTTOM, 0, 0)
				}
			}
		}
	}

	/**
	 * In a search, the incoming list is not merged, and only the current prodsDetials is
	 * re-sorted. Each new compkey is added to ageOptions once, in first-seen order, and passed to
	 * ProdListUtil.arrange together with prodkey.
	 */
	private fun appendProdsDetials(prds: List<SprdsDetail>, isSearch: Boolean) {
		if (!isSearch) {
			prodsDetials?.addAll(prds)
		}
		val sprdsDetails = ArrayList<SprdsDetail>()
		sprdsDetails.addAll(prodsDetials!!)
		for (sprdsDetail in sprdsDetails) {
			val isExist = ageOptions!!.contains(sprdsDetail.compkey)
			if (!isExist) {
				ageOptions!!.add(sprdsDetail.compkey)
			}
		}

		prodsDetials?.clear()
		val prdss = ProdListUtil.arrange(sprdsDetails, ageOptions, prodkey)
		// In "noprod" mode only classtype "M" or "A" products are kept, with case ignored. All
		// others are dropped from prodsDetials.
		if ("noprod" == productMode) {
			val supprdDetails = ArrayList<SprdsDetail>()
			for (i in prdss.indices) {
				val prd = prdss[i]
				if ("M".equals(prd.classtype, true) || "A".equals(prd.classtype, true)) {
					supprdDetails.add(prd)
				}
			}
			prodsDetials?.addAll(supprdDetails)
		} else {
			prodsDetials?.addAll(prdss)
		}
	}

	private fun submitPageSelection(pageId: String?) {
		val jobj = JSONObject()
		try {
			val newplanA = JSONArray()
			val parentlistA = JSONArray()
			if (null != cachePrdsList2 && cachePrdsList2!!.size > 0) {
				for (i in cachePrdsList2!!.indices) {
					val itemLj = JSONObject()
					val cacheParams = cachePrdsList2!![i]
					itemLj.put("prodkey", cacheParams.prodkey)
					itemLj.put("pageid", cacheParams.pageid)
					itemLj.put("parentprodkey", cacheParams.parentprodkey)
					newplanA.put(itemLj)
					// The same itemLj object is put in both arrays, so the "D" option also shows
					// up on that entry inside allprodlist.
					if (pageId == cacheParams.pageid) {
						itemLj.put("option", "D")
						parentlistA.put(itemLj)
					}
				}
			}
			jobj.put("allprodlist", newplanA)
			jobj.put("prodlist", parentlistA)
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		// Both callbacks are empty, so this request is fire-and-forget and its result is ignored.
		HttpRequest.send("PRDS-01-2new", this, jobj.toString(), object : ResponseCallback {
			override fun onSuccess(data: String) {}

			override fun onFailure(data: String) {}
		})
	}

	/**
	 * Returns the product's key only when it has an "a" param, its name has neither "豁免" nor
	 * "投保人", and ParamRangeUtil.check fails for agevalue. Otherwise, or on any exception such as a
	 * bad index, it returns "".
	 */
	private fun getFilteredProdkey(i: Int): String {
		var prodkey = ""
		try {
			val sprdsDetails = prodsDetials!!
			if (!sprdsDetails[i].prodname.contains("豁免", false) && !sprdsDetails[i].prodname.contains("投保人", false)) {
				// 判断当前选择的算费
				if (null != sprdsDetails[i].getParam("a")) {
					val aRange = ageRange
					if (!ParamRangeUtil.check(aRange,
								sprdsDetails[i].getParam("a")?.paramrange, agevalue) ){
						prodkey = sprdsDetails[i].prodkey
					}
				}
			}
		} catch (e: Exception) {
			// any failure leaves the key empty
		}
		return prodkey
	}

	private fun collectProd() {
		val jobj = JSONObject()
		val addJson = JSONArray()
		// The main product is left out of addlist, because it is sent on its own as prodkey.
		for (k in prodsDetials!!.indices) {
			if (prodsDetials!![k].prodkey != prodkey) {
				val detialJ = JSONObject()
				detialJ.put("prodkey", prodsDetials!![k].prodkey)
				detialJ.put("isrequired", prodsDetials!![k].isrequired)
				addJson.put(detialJ)
			}
		}
		jobj.put("userid", userid)
		jobj.put("option", option)
		jobj.put("addlist", addJson)
		jobj.put("fvskey", fvskey)
		jobj.put("prodkey", prodkey)
		HttpRequest.send("FVRS-02", this, jobj.toString(), object :
			ResponseCallback {
			override fun onSuccess(data: String) {
				try {
					if (!StringUtils.isEmpty(data)) {
						val json = JSONObject(data)
						if ("0" == json.getString("status")) {
							// "0" means adding to favourites. The fvskey returned here is kept so
							// a later call can refer to this favourite.
							if ("0" == option) {
								ToastUtil.Toast2.show("已添加至收藏列表")
								fvskey = json.getString("fvskey")
								val animator = ObjectAnimator.ofFloat(
									findViewById<ImageView>(R.id.collect_prod),
									"scaleX", 0.1f, 1f, 0.1f, 1f
								)
								animator.duration = 350
								animator.start()
								findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_sel)
							} else {
								val animator = ObjectAnimator.ofFloat(
									findViewById<ImageView>(R.id.collect_prod),
									"scaleX", 0.1f, 1f, 0.1f, 1f
								)
								animator.duration = 350
								animator.start()
								findViewById<ImageView>(R.id.collect_prod).setImageResource(R.drawable.product_collect_nor)
								ToastUtil.Toast2.show("已取消收藏")
							}
						} else {
							ToastUtil.Toast2.show("收藏失败")
						}
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}

			override fun onFailure(data: String) {
				ToastUtil.Toast2.show("请检查网络")
			}
		})
	}
	private fun playAudio(
		position: Int,
		data: SprdsDetail
	) {
		// A non-empty stored value is read as a JSON array of ZhiboMessageBean, which is how
		// saveMessages writes it below, so the first message's msg holds the URL to play.
		var urlStr = UserUtil.getString(this, "prodkey:" + data.prodkey)
		if (StringUtils.isEmpty(urlStr)) {
			var url = data.audiourl
			// A relative audiourl is made absolute with the base URL before it is saved, so the
			// stored message and the player both get a full URL.
			if (!url.startsWith("http")) {
				url = UrlConfig.getBaseUrl() + url
			}
			// Both indexes are the first match in the whole URL, so for an absolute URL the slash
			// is the one in the scheme and the dot may sit in the host. If the dot comes before
			// that slash, or either is missing, substring throws.
			val startI = url.indexOf("/", 0, false)
			val endI = url.indexOf(".", 0, false)
			var audioid = url.substring(startI + 1, endI)
			UserUtil.saveProdAudio(this, data.prodkey, audioid)
			UserUtil.setCurrentPlay(this, "")
			val zhiboMessageBeans: MutableList<ZhiboMessageBean> = ArrayList()
			val zhiboAudioMessageBean = ZhiboMessageBean()
			zhiboAudioMessageBean.msg = url
			zhiboAudioMessageBean.audiotime = data.audiotime
			// The id joins the prodkey and the audio id with no separator between them.
			zhiboAudioMessageBean.msguid = "prodkey-" + data.prodkey+audioid
			zhiboAudioMessageBean.msgtype = "audio"
			zhiboAudioMessageBean.audioisreadover = "N"
			zhiboMessageBeans.add(zhiboAudioMessageBean)
			// Progress, message list and course entry are all written under the same "prodkey:"
			// key the player gets as liveuid, so the next call takes the cached branch.
			UserUtil.saveProgress(this, "prodkey:" + data.prodkey, 0, "");
			UserUtil.saveMessages(this, "prodkey:" + data.prodkey, JSON.toJSONString(zhiboMessageBeans))
			UserUtil.saveCourse(this,"prodkey:" + data.prodkey,"",data.prodname,"", StringUtils.parseTime(data.audiotime),0)
			urlStr = url
		} else {
			val zhiboMessageBeans = JSON.parseArray(urlStr, ZhiboMessageBean::class.java)
			if (zhiboMessageBeans.size > 0) {
				val zhiboMessageBean = zhiboMessageBeans[0]
				urlStr = zhiboMessageBean.msg
			} else {
				urlStr = ""
			}
		}
		val intent = Bundle()
		intent.putString("liveuid", "prodkey:" + data.prodkey)
		intent.putString("trainid", "")
		intent.putString("memberid", "")
		intent.putString("url", urlStr)
		intent.putString("coursename", data.prodname)
		intent.putInt("position", position)
		val mPlayControl = PlayService.Companion
		mPlayControl.startCommand(this, mPlayControl.playAction(), intent)
	}

	override fun setOldPosition(id: String, position: Int) {}

	override fun setDurationTimeString(id: String, position: Int, durationTimeString: String) {}

	override fun isLoading(id: String, position: Int, isLoading: Boolean) {}



}
