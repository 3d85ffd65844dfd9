/*
 * Turns route keys into screen launches for the app. routeToPage matches a string key against a
 * fixed list and fills an Intent from a LoginData carrier, while handleBannerClick does the same
 * for a banner's numeric type string. When a page needs a signed-in user and userid is empty,
 * handleBannerClick starts TransitionActivity with a LoginData whose toNext value is always one of
 * routeToPage's keys. buildRouteIntent returns, rather than starts, an Intent for push-style type
 * keys and reads the user id from AppCacheStore itself. Team id cache, the MMKV "GetDevice" store
 * and EventBus posts are the state these paths share. The create*Intent helpers at the end build
 * ACTION_VIEW intents for local documents.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalronia.carrytreasure.activity.CardCenterActivity;
import com.dalronia.carrytreasure.activity.CommentDetailActivity;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.MessageActivity;
import com.dalronia.carrytreasure.activity.MessageListActivity;
import com.dalronia.carrytreasure.activity.MyCollectionNewActivity;
import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.activity.UserInfoActivity;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.community.XuanShangActivity;
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.informations.NewsBuyActivity;
import com.dalronia.carrytreasure.activity.team.CreateTeamActivity;
import com.dalronia.carrytreasure.activity.team.DataLibActivity;
import com.dalronia.carrytreasure.activity.team.RankingListActivity;
import com.dalronia.carrytreasure.activity.team.TeamAddExternalLinkActivity;
import com.dalronia.carrytreasure.activity.team.TeamDataCountActivity;
import com.dalronia.carrytreasure.activity.team.TeamJoinRequestActivity;
import com.dalronia.carrytreasure.activity.team.TeamManageActivity;
import com.dalronia.carrytreasure.activity.team.TeamMembersActivity;
import com.dalronia.carrytreasure.activity.team.TeamMyTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamNoticeActivity;
import com.dalronia.carrytreasure.activity.team.TeamNotificationActivity;
import com.dalronia.carrytreasure.activity.team.TeamOrganizationalStructureActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamPublishedTrainActivity;
import com.dalronia.carrytreasure.activity.team.TeamSwitchActivity;
import com.dalronia.carrytreasure.activity.team.TeamTrainLessonListActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version4.DirectHomeNewActivity;
import com.dalronia.carrytreasure.activity.version4.TeamHomeActivity;
import com.dalronia.carrytreasure.activity.version4.UnderWritingActivity;
import com.dalronia.carrytreasure.activity.version4p3.CompleteDataActivity;
import com.dalronia.carrytreasure.activity.version4p3.VipRecordActivity;
import com.dalronia.carrytreasure.activity.version5.FriendAssistantActivity;
import com.dalronia.carrytreasure.activity.version5.JumpActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity;
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity;
import com.dalronia.carrytreasure.activity.version5.PostListActivity;
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity;
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity;
import com.dalronia.carrytreasure.activity.version6.GrowthLevelActivity;
import com.dalronia.carrytreasure.activity.version6.StudyRankActivity;
import com.dalronia.carrytreasure.activity.version7.DataBaseActivity;
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity;
import com.dalronia.carrytreasure.activity.version7.EvaluateAllActivity;
import com.dalronia.carrytreasure.activity.version7.FreeCourseActivity;
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity;
import com.dalronia.carrytreasure.activity.version7.KnowledgeHomeActivity;
import com.dalronia.carrytreasure.activity.version7.NewsActivity;
import com.dalronia.carrytreasure.activity.version7.OrderSearchActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity;
import com.dalronia.carrytreasure.activity.version7.SeriesClassActivity;
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity;
import com.dalronia.carrytreasure.activity.version8.PyqEngageActivity;
import com.dalronia.carrytreasure.activity.wallet.MyWalletActivity;
import com.dalronia.carrytreasure.activity.wallet.TotalProfitActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity;
import com.dalronia.carrytreasure.activity.zhibo.AttentionAndFansActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.HallstestActivity;
import com.dalronia.carrytreasure.activity.zhibo.KotlinDirectBackstageActivity;
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity;
import com.dalronia.carrytreasure.activity.zhibo.LiveJingAndSubjectAndRoomActivity;
import com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity;
import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity;
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity;
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity;
import com.dalronia.carrytreasure.app.AppApplication;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.ShareModel;
import com.dalronia.carrytreasure.bean.Tool;
import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods and keeps no fields, so every call works from its arguments,
 * AppCacheStore, MMKV and EventBus alone.
 */
public class AppLinkNavigator {
    /**
     * Tests toNext against each key in turn and the first match wins; a key that matches nothing
     * does nothing. Matching is case-sensitive except for "banner_points" and "communitydetail",
     * which use equalsIgnoreCase. Many branches read extras from loginData, so it must be non-null
     * for those, while userid is only appended to URLs or used as a signed-in guard.
     */
    public static void routeToPage(Context context, String toNext,String userid,LoginData loginData) {
        // A single Intent is shared by all branches; each branch sets its class and extras, and
        // branches that post an event instead, such as "productAD", never start it.
        Intent intent = new Intent();
        if ("usercenter".equals(toNext)) {
            intent.setClass(context, UserInfoActivity.class);
            context.startActivity(intent);
        }else if ("cardcenter".equals(toNext)) {
            intent.setClass(context, CardCenterActivity.class);
            context.startActivity(intent);
        } else if ("message".equals(toNext)) {
            intent.setClass(context, MessageActivity.class);
            context.startActivity(intent);
        } else if ("collection".equals(toNext)) {
            intent.setClass(context, MyCollectionNewActivity.class);
            context.startActivity(intent);
        } else if ("points".equals(toNext)) {
            intent.setClass(context, PointsActivity.class);
            intent.putExtra("desurl", loginData.getDesurl());
            context.startActivity(intent);
        } else if("banner_points".equalsIgnoreCase(toNext)){
            // The user id is AES-encrypted with AesKeyConfig.KEY, passed through Encoder, and
            // concatenated onto desurl with no '?' or '&' added. For example a desurl of "p?uid="
            // and an encoded value "abc" give "p?uid=abc", so desurl has to end exactly where the
            // value belongs.
            String user = Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY));
            intent.setClass(context, PointsActivity.class);
            intent.putExtra("desurl", loginData.getDesurl()+user);
            context.startActivity(intent);
        }else if ("mycollect".equals(toNext)) {
            intent.setClass(context, MyCollectionNewActivity.class);
            context.startActivity(intent);
        }else if ("communityhome".equals(toNext)) {
            intent.setClass(context, CommunityHomeActivity.class);
            intent.putExtra("upStep", loginData.getUpStep());
            context.startActivity(intent);
        }else if ("homepagedirecthome".equals(toNext)){
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomePageActivity forward and drops the
            // activities above it instead of stacking a second copy.
            intent.setClass(context, com.dalronia.carrytreasure.activity.HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("upStep", "guidePage");
            intent.putExtra("flag",loginData.getFlag());
            context.startActivity(intent);
        }else if ("comdetail".equals(toNext)) {
            intent.setClass(context, CommunityDetailActivity.class);
            intent.putExtra("from", loginData.getFrom());
            intent.putExtra("qpk", loginData.getQpk());
            intent.putExtra("apk", loginData.getApk());
            context.startActivity(intent);
        } else if("communitydetail".equalsIgnoreCase(toNext)){
            intent.setClass(context, CommunityDetailActivity.class);
            // The fixed toNext extra "open_ho" is the only difference from "comdetail" besides the
            // missing "from" extra.
            intent.putExtra("toNext", "open_ho");
            intent.putExtra("qpk", loginData.getQpk());
            intent.putExtra("apk", loginData.getApk());
            context.startActivity(intent);
        } else if ("zhanyewebview".equals(toNext)) {
            intent.setClass(context, ZhanyeWebViewActivity.class);
            Tool t = loginData.getTool();
            // Nothing is started when loginData carries no Tool, so this key is a no-op in that
            // case.
            if(t != null){
                String url = t.getToolurl();
                // Picks the query separator from whether the URL already has one: "a.html?x=1"
                // becomes "a.html?x=1&userid=42", while "a.html" becomes "a.html?userid=42".
                if(url.contains("?")){
                    url = url+"&userid="+userid;
                }else{
                    url = url+"?userid="+userid;
                }
                // The extended URL is written back into the same Tool object that loginData holds,
                // and that Tool is then passed as the "tool" extra.
                t.setToolurl(url);
                intent.putExtra("tool", t);
                context.startActivity(intent);
            }
        }else if ("open_zhibo".equals(toNext)) {
            intent.setClass(context, MasterLectureActivity.class);
            String ownerid = loginData.getH5userid();
            String inviter = loginData.getInviter();
            // Three cases decide desurl: with no h5 user id the stored desurl passes through
            // unchanged; when that id equals the current userid, getLectureUrl(1) is used; any
            // other id gets getLectureUrl(2). Both built URLs carry the owner id and inviter as
            // query parameters.
            if (StringUtils.isEmpty(ownerid)) {
                intent.putExtra("desurl", loginData.getDesurl());
            } else if (ownerid.equalsIgnoreCase(userid)) {
                intent.putExtra("desurl", ApiConfig.getLectureUrl(1) + "?userid=" + ownerid + "&inviter=" + inviter);
            } else {
                intent.putExtra("desurl", ApiConfig.getLectureUrl(2) + "?userid=" + ownerid + "&inviter=" + inviter);
            }
            intent.putExtra("toNext", "open_zhibo");
            context.startActivity(intent);
        }else if("productAD".equals(toNext)){
            // Starts no screen; it posts an ActionEvent of type "1" with the coupon code so
            // whichever subscriber handles that type reacts.
            ActionEvent messageEvent = new ActionEvent();
            messageEvent.setMessage("OK");
            messageEvent.setFlag(true);
            messageEvent.setType("1");
            messageEvent.setCode(loginData.getCode());
            EventBus.getDefault().post(messageEvent);
        }else if("otherCenter".equals(toNext)){
            // The guard checks the signed-in userid, but the "userid" extra sent is loginData's
            // personid, i.e. the person whose page is opened.
            if(!StringUtils.isEmpty(userid)){
                intent.setClass(context, NewOtherPersonCenterActivity.class);
                intent.putExtra("userid", loginData.getPersonid());
                intent.putExtra("position", loginData.getPosition());
                context.startActivity(intent);
            }
        } else if("directbackstage".equals(toNext)){
            // Like "otherCenter" and "directhome", this branch silently does nothing when userid
            // is empty.
            if(!StringUtils.isEmpty(userid)){
                intent.setClass(context, KotlinDirectBackstageActivity.class);
                intent.putExtra("guideurl", loginData.getGuideurl());
                context.startActivity(intent);
            }
        }else if("introdetail".equals(toNext)){
            String inviter = loginData.getInviter();
            intent.setClass(context, LiveDetailActivity.class);
            intent.putExtra("inviter", inviter);
            // IntentKeys.LIVE_UID is the key LiveDetailActivity receives; handleBannerClick type
            // "17" puts the literal "liveuid" instead when it starts the same screen.
            intent.putExtra(IntentKeys.LIVE_UID, loginData.getLiveuid());
            context.startActivity(intent);
        } else if("directhome".equals(toNext)){
            if(!StringUtils.isEmpty(userid)){
                intent.setClass(context, DirectHomeNewActivity.class);
                intent.putExtra("personid", loginData.getPersonid());
                intent.putExtra("guidepage", loginData.getGuidepage());
                context.startActivity(intent);
            }
        }else if("masterlecture".equals(toNext)){
            intent.setClass(context, MasterLectureActivity.class);
            intent.putExtra("inviter", loginData.getInviter());
            context.startActivity(intent);
        } else if("seriesintrodetail".equals(toNext)){
            intent.setClass(context, SeriesDetailActivity.class);
            intent.putExtra(IntentKeys.SERIES_ID,loginData.getSeriesid());
            intent.putExtra("guidepage", loginData.getGuidepage());
            context.startActivity(intent);
        } else if("commentdetail".equals(toNext)){
            intent.setClass(context, CommentDetailActivity.class);
            intent.putExtra("userid",loginData.getUserid());
            intent.putExtra("inforid", loginData.getInforid());
            intent.putExtra("commentid", loginData.getCommentid());
            context.startActivity(intent);
        } else if("mywallet".equals(toNext)){
            intent.setClass(context, MyWalletActivity.class);
            context.startActivity(intent);
        }else if("mycoupon".equals(toNext) || "guide_mycoupon".equals(toNext)){
            // Both coupon keys open the same list with flag 1; the incoming key is passed as
            // toNext so the screen can tell which one was used.
            intent.setClass(context, MyCouponActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("toNext", toNext);
            context.startActivity(intent);
        }else if("liveplayer".equals(toNext)){
            intent.setClass(context, LivePlayerActivity.class);
            intent.putExtra(IntentKeys.LIVE_UID, loginData.getLiveuid());
            intent.putExtra(IntentKeys.COURSE_ID, loginData.getCourseid());
            context.startActivity(intent);
        } else if("courseroomdetail".equals(toNext)){
            intent.setClass(context, CourseRoomDetailActivity.class);
            intent.putExtra(IntentKeys.ROOM_ID,loginData.getCourseroomid());
            intent.putExtra("showtoast",loginData.getShowtoast());
            intent.putExtra("source",loginData.getSource());
            context.startActivity(intent);
        }else if("coursedetail".equals(toNext)){
            intent.setClass(context, CourseDetailActivity.class);
            intent.putExtra(IntentKeys.COURSE_ID,loginData.getCourseid());
            context.startActivity(intent);
        }else if("attention".equals(toNext)){
            intent.setClass(context,AttentionAndFansActivity.class);
            intent.putExtra("num",loginData.getNum());
            intent.putExtra("from","attention");
            context.startActivity(intent);
        }else if("fans".equals(toNext)){
            intent.setClass(context,AttentionAndFansActivity.class);
            intent.putExtra("num",loginData.getNum());
            intent.putExtra("from","fans");
            context.startActivity(intent);
        } else if("listenerhistory".equals(toNext)){
            intent.setClass(context, ListenerHistoryActivity.class);
            context.startActivity(intent);
        }else if("newsbuy".equals(toNext)){
            intent.setClass(context, NewsBuyActivity.class);
            context.startActivity(intent);
        }else if("joinrequest".equals(toNext)){
            intent.setClass(context, TeamJoinRequestActivity.class);
            intent.putExtra("teamid",loginData.getTeamid());
            context.startActivity(intent);
        }else if("joinresult".equals(toNext)){
            // Type "1" sends the user to the team home for the given team; any other type,
            // including null, opens the team switcher instead.
            String type = loginData.getType();
            String teamid = loginData.getTeamid();
            if("1".equals(type)){
                intent.setClass(context,TeamHomeActivity.class);
                if(!StringUtils.isEmpty(teamid)){
                    // The team id is cached before TeamChangedEvent is posted, so a subscriber
                    // that reads AppCacheStore when the event arrives finds the new id. An empty
                    // teamid skips both and still opens the team home.
                    AppCacheStore.saveUserTeamId(teamid);
                    TeamChangedEvent messageEvent = new TeamChangedEvent();
                    messageEvent.setTeamId(teamid);
                    EventBus.getDefault().post(messageEvent);
                }
            }else{
                intent.setClass(context,TeamSwitchActivity.class);
            }
            context.startActivity(intent);
        }else if("teamHome".equals(toNext)){
            intent.setClass(context,TeamHomeActivity.class);
            context.startActivity(intent);
            // ChangeBankEvent is posted after startActivity returns; startActivity only queues the
            // launch, so the event is not tied to the new screen having been created.
            EventBus.getDefault().post(new ChangeBankEvent("OK"));
        }else if("jingxuanzhuanti".equals(toNext)){
            intent.putExtra("upStep", "zhuanti");
            intent.setClass(context, LiveJingAndSubjectAndRoomActivity.class);
            context.startActivity(intent);
        }else if("paihangbang".equals(toNext)){
            intent.setClass(context,RankingListActivity.class);
            context.startActivity(intent);
        }else if("chuangjiantuandui".equals(toNext)){
            intent.setClass(context, CreateTeamActivity.class);
            context.startActivity(intent);
        }else if("xuanzetuandui".equals(toNext)){
            intent.setClass(context,TeamSwitchActivity.class);
            context.startActivity(intent);
        }else if("statistics".equals(toNext)){
            intent.setClass(context, HallstestActivity.class);
            intent.putExtra("flag", 1);
            context.startActivity(intent);
        }else if("courseCode".equals(toNext)){
            intent.setClass(context, CourseCodeActivity.class);
            intent.putExtra("vipGrade", loginData.getVipGrade());
            intent.putExtra("vipTime", loginData.getVipTime());
            context.startActivity(intent);
        }else if("mastercourse".equals(toNext)){
            intent.setClass(context, MasterClassActivity.class);
            intent.putExtra("tagid", loginData.getTagid());
            context.startActivity(intent);
        }else if("vipDetail".equals(toNext)){
            intent.setClass(context, VipActivity.class);
            intent.putExtra("type", loginData.getType());
            intent.putExtra("paytype", loginData.getPaytype());
            context.startActivity(intent);
        }else if("underwriting".equals(toNext)){
            intent.setClass(context, UnderWritingActivity.class);
            context.startActivity(intent);
        }else if("bbweb".equals(toNext)){
            intent.setClass(context, BBWebActivity.class);
            ShareModel shareModel = loginData.getSharemodel();
            // The share link gets userid appended raw, with no separator, while the page URL below
            // gets a proper "?userid=" or "&userid=" parameter.
            if(shareModel != null){
                String tempUrl = shareModel.getUrl();
                tempUrl = tempUrl+userid;
                shareModel.setUrl(tempUrl);
                intent.putExtra("sharemodel", shareModel);
            }
            intent.putExtra("title", loginData.getTitle());
            String mUrl = loginData.getUrl();
            // Same separator rule as "zhanyewebview": "u?a=1" becomes "u?a=1&userid=42", "u"
            // becomes "u?userid=42".
            if(mUrl.contains("?")){
                mUrl = mUrl+"&userid="+userid;
            }else{
                mUrl = mUrl+"?userid="+userid;
            }
            intent.putExtra("url", mUrl);
            context.startActivity(intent);
        }else if("newplanbook".equals(toNext)){
            intent.setClass(context, JumpActivity.class);
            context.startActivity(intent);
        }else if("knowledgedetail".equals(toNext)){
            intent.setClass(context, QuestionDetailActivity.class);
            intent.putExtra("questionid", loginData.getQuestionid());
            intent.putExtra("questiontype", loginData.getQuestiontype());
            context.startActivity(intent);
        }else if("store".equals(toNext)){
            intent.setClass(context, PointsActivity.class);
            String mDesurl = loginData.getDesurl();
            // An empty desurl is passed through as is. Otherwise three parameters are added: the
            // encrypted and encoded user id, the current time in milliseconds and the app version
            // name, joined with '&' when desurl already has a '?' and started with '?' when not;
            // e.g. "s" becomes "s?userId=E&currenttime=T&v=V".
            intent.putExtra("desurl", StringUtils.isEmpty(loginData.getDesurl()) ? mDesurl :
                    (loginData.getDesurl().contains("?") ? loginData.getDesurl()+"&userId="+ Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY))+"&currenttime="+System.currentTimeMillis()+"&v="+ AppUtils.getVersionName(context):
                            loginData.getDesurl()+"?userId="+Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY))+"&currenttime="+System.currentTimeMillis()+"&v="+ AppUtils.getVersionName(context)));
            context.startActivity(intent);
        }else if("bannerDetail".equals(toNext)){
            String mUrl = loginData.getUrl();
            // Same rule as "bbweb" for the userid parameter, but an empty URL is left empty; the
            // title extra is always "h5page".
            mUrl = StringUtils.isEmpty(loginData.getUrl())?mUrl:(loginData.getUrl().contains("?")?loginData.getUrl()+"&userid="+userid:loginData.getUrl()+"?userid="+userid);
            intent.setClass(context, BBWebActivity.class);
            intent.putExtra("url",mUrl);
            intent.putExtra("title", "h5page");
            context.startActivity(intent);
        }else if("xdtg".equals(toNext)){
            intent.setClass(context, MessageListActivity.class);
            // Type "2" selects which message list is shown; handleBannerClick type "38" opens the
            // same screen with type "1".
            intent.putExtra("type", "2");
            intent.putExtra("title", "小典通告");
            context.startActivity(intent);
        }else if("growthlevel".equals(toNext)){
            intent.setClass(context, GrowthLevelActivity.class);
            context.startActivity(intent);
        }else if("studyrank".equals(toNext)){
            intent.setClass(context, StudyRankActivity.class);
            context.startActivity(intent);
        }else if("orderSearch".equals(toNext)){
            intent.setClass(context, OrderSearchActivity.class);
            intent.putExtra("position", loginData.getPosition());
            context.startActivity(intent);
        }else if("downloadmanage".equals(toNext)){
            intent.setClass(context, DownloadManageActivity.class);
            context.startActivity(intent);
        }else if("database".equals(toNext)){
            intent.setClass(context, DataBaseActivity.class);
            context.startActivity(intent);
        }else if("postcardlist".equals(toNext)){
            intent.setClass(context, PostListActivity.class);
            context.startActivity(intent);
        }else if("myvisitor".equals(toNext)){
            intent.setClass(context, MyVisitorActivity.class);
            // The visitor screen receives loginData's flag under the "position" key, not
            // getPosition as "orderSearch" and "totalprofit" use.
            intent.putExtra("position", loginData.getFlag());
            context.startActivity(intent);
        }else if("knowledgeHome".equals(toNext)){
            intent.setClass(context, KnowledgeHomeActivity.class);
            context.startActivity(intent);
        }else if("totalprofit".equals(toNext)){
            intent.setClass(context, TotalProfitActivity.class);
            intent.putExtra("position", loginData.getPosition());
            context.startActivity(intent);
        }
    }

    /**
     * Picks a destination from bannerBean's type string; types with no branch, and types 4, 10,
     * 24, 30, 43, 51, 52 and 75, do nothing. Most page branches check userid first and, when it is
     * empty, start TransitionActivity instead. The team arguments are used only by types 87 to 99,
     * which pass them straight through without a login check.
     */
    public static void handleBannerClick(
            Context context,
            String userid,
            Team02Bean bannerBean,
            String mTeamid,
            String mMemberid,
            String team_groupid,
            String team_role
    ) {

        Intent it = new Intent();
        // A non-empty bannertype overwrites type on the passed bean itself, so the caller's object
        // changes and later reads of getType see the overriding value.
        if (!StringUtils.isEmpty(bannerBean.getBannertype())) {
            bannerBean.setType(bannerBean.getBannertype());
        }

        if ("0".equals(bannerBean.getType())) {

            // Type "0" returns to the home screen with flag 1, the same extras
            // "homepagedirecthome" sends except that flag comes from the bean here rather than
            // loginData.
            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("upStep", "guidePage");
            it.putExtra("flag", 1);
            context.startActivity(it);

        } else if ("1".equals(bannerBean.getType())) {

            // desurl wins, then value, then the empty string; when both are empty the method
            // returns without starting anything.
            String desurl =
                    !StringUtils.isEmpty(bannerBean.getDesurl())
                            ? bannerBean.getDesurl()
                            : (!StringUtils.isEmpty(bannerBean.getValue())
                            ? bannerBean.getValue()
                            : "");

            if (StringUtils.isEmpty(desurl)) return;

            // sharevalue is split on '*' into pic, title, summary and url, and missing trailing
            // fields become empty. For example "p.png*Hi" yields pic "p.png", title "Hi", summary
            // "" and url "".
            String[] bannershare = new String[0];
            if (!StringUtils.isEmpty(bannerBean.getSharevalue())) {
                bannershare = bannerBean.getSharevalue().split("\\*");
            }

            // Only a "Y" needlogin (any case) with no signed-in user diverts to the login screen;
            // without "Y" the web page opens even when userid is empty.
            if ("Y".equalsIgnoreCase(bannerBean.getNeedlogin())
                    && StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                // The raw desurl is stored with toNext "bbweb"; routeToPage's "bbweb" branch is
                // where a userid parameter would be added to it.
                ld.setToNext("bbweb");
                ld.setTitle("h5page");
                ld.setUrl(desurl);
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, BBWebActivity.class);
                desurl = desurl.contains("?")
                        ? desurl + "&userid=" + userid
                        : desurl + "?userid=" + userid;

                it.putExtra("url", desurl);
                it.putExtra("title", "h5page");
                // This flag uses case-sensitive equals, unlike the check above, so a needlogin of
                // "y" with a signed-in user sends false.
                it.putExtra("needLogin", "Y".equals(bannerBean.getNeedlogin()));
            }

            // The share model is attached whichever screen was chosen above, and only when sharing
            // is enabled and sharevalue produced at least one field.
            if ("Y".equalsIgnoreCase(bannerBean.getIsshare())
                    && bannershare.length > 0) {

                ShareModel shareModel = new ShareModel();
                shareModel.setPic(bannershare[0]);
                shareModel.setTitle(bannershare.length > 1 ? bannershare[1] : "");
                shareModel.setSummary(bannershare.length > 2 ? bannershare[2] : "");
                shareModel.setUrl(bannershare.length > 3 ? bannershare[3] : "");

                it.putExtra("sharemodel", shareModel);
            }

            context.startActivity(it);

        } else if ("2".equals(bannerBean.getType())) {

            it.setClass(context, NewInforDetailsActivity.class);
            it.putExtra("inforid", bannerBean.getInforid());

            // Setting "ispush" to "N" in the "GetDevice" store marks the detail as opened from a
            // banner rather than a push; buildRouteIntent's "zxDetail" does the same through
            // encode.
            MMKV gd = MmkvHelper.getMmkv("GetDevice");
            if (gd != null) {
                gd.putString("ispush", "N");
            }

            context.startActivity(it);

        } else if ("3".equals(bannerBean.getType())) {

            // Type "3" leaves the app: ACTION_VIEW with a URI lets the system choose an external
            // handler, such as a browser.
            it.setAction(Intent.ACTION_VIEW);

            String ur =
                    !StringUtils.isEmpty(bannerBean.getDesurl())
                            ? bannerBean.getDesurl()
                            : (!StringUtils.isEmpty(bannerBean.getValue())
                            ? bannerBean.getValue()
                            : "");

            if (StringUtils.isEmpty(ur)) {
                ToastUtils.show("暂无可跳转的链接");
                return;
            }

            it.setData(Uri.parse(ur.startsWith("http") ? ur : "https://" + ur));
            context.startActivity(it);

        } else if ("4".equals(bannerBean.getType())) {

        } else if ("5".equals(bannerBean.getType())) {

            // Unlike type "1", an empty URL is not rejected here. The signed-in path passes it
            // unchanged, while the login path goes through routeToPage's "banner_points", which
            // appends the encrypted user id.
            String url =
                    !StringUtils.isEmpty(bannerBean.getDesurl())
                            ? bannerBean.getDesurl()
                            : (!StringUtils.isEmpty(bannerBean.getValue())
                            ? bannerBean.getValue()
                            : "");

            if ("Y".equalsIgnoreCase(bannerBean.getNeedlogin())
                    && StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("banner_points");
                ld.setDesurl(url);
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, PointsActivity.class);
                it.putExtra("desurl", url);

            }

            context.startActivity(it);

        } else if ("8".equals(bannerBean.getType())) {

            it.setClass(context, CommunityDetailActivity.class);

            // value has the form "qpk*apk": "12*34" gives qpk "12" and apk "34", while "12" gives
            // qpk "12" and an empty apk. With an empty value neither extra is set.
            if (!StringUtils.isEmpty(bannerBean.getValue())) {
                it.putExtra("qpk", bannerBean.getValue().split("\\*")[0]);
                it.putExtra(
                        "apk",
                        bannerBean.getValue().split("\\*").length > 1
                                ? bannerBean.getValue().split("\\*")[1]
                                : ""
                );
            }

            context.startActivity(it);

        } else if ("9".equals(bannerBean.getType())) {

            // The analytics event is logged only when the banner was tapped inside
            // HomePageActivity; the same banner elsewhere navigates without logging.
            if (context instanceof HomePageActivity) {
                ServerApi.logSimpleEvent(context, "v-4-1-2-1");
            }

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("communityhome");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, CommunityHomeActivity.class);

            }

            context.startActivity(it);

        } else if ("10".equals(bannerBean.getType())) {

        } else if ("13".equals(bannerBean.getType())) {

            it.setClass(context, XuanShangActivity.class);
            context.startActivity(it);

        } else if ("15".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("directhome");
                ld.setPersonid(bannerBean.getValue());
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, DirectHomeNewActivity.class);
                it.putExtra("personid", bannerBean.getValue());

            }

            context.startActivity(it);

        } else if ("16".equals(bannerBean.getType())) {

            // Type "16" also passes toNext "homepagedirecthome" to HomePageActivity; type "26"
            // below sends the same flag 4 and upStep without it.
            it.putExtra("toNext", "homepagedirecthome");
            it.putExtra("flag", 4);
            it.putExtra("upStep", "guidePage");
            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(it);

        } else if ("17".equals(bannerBean.getType())) {

            String liveuid = "";

            if (!StringUtils.isEmpty(bannerBean.getValue())) {
                // Only the part before the first '*' is used as the live id, so "L1*extra" yields
                // "L1" and a value without '*' is used whole.
                liveuid = bannerBean.getValue().contains("*")
                        ? bannerBean.getValue().split("\\*")[0]
                        : bannerBean.getValue();
            }

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("introdetail");
                ld.setLiveuid(liveuid);
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, LiveDetailActivity.class);
                it.putExtra("liveuid", liveuid);

            }

            context.startActivity(it);

        } else if ("18".equals(bannerBean.getType())) {

            String seriesValue = "";

            if (!StringUtils.isEmpty(bannerBean.getValue())) {
                // Same first-segment rule as type "17", applied to the series id.
                seriesValue = bannerBean.getValue().contains("*")
                        ? bannerBean.getValue().split("\\*")[0]
                        : bannerBean.getValue();
            }

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("seriesintrodetail");
                ld.setSeriesid(seriesValue);
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, SeriesDetailActivity.class);
                it.putExtra(IntentKeys.SERIES_ID, seriesValue);

            }

            context.startActivity(it);

        } else if ("19".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("mycoupon");
                // The login path carries flag 1 so routeToPage's "mycoupon" branch opens the list
                // with the same flag this branch passes directly.
                ld.setFlag(1);
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, MyCouponActivity.class);
                it.putExtra("flag", 1);

            }

            context.startActivity(it);

        } else if ("20".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("productAD");
                ld.setFlag(1);
                ld.setCode(bannerBean.getCode());
                it.putExtra("loginData", ld);
                context.startActivity(it);

            } else {

                // A signed-in user starts no screen here; claimCoupon asks the server and opens a
                // screen only from its response. The login path starts its own TransitionActivity
                // inside the branch because the shared startActivity below is absent.
                claimCoupon(context, userid, bannerBean.getCode());

            }

        } else if ("21".equals(bannerBean.getType())) {

            String trackList = bannerBean.getTrackList();
            if (!StringUtils.isEmpty(trackList)) {
                // The track list is recorded with setUserPathKey before either path is chosen, so
                // it is stored even when the user is sent to log in.
                AppApplication.getApp().setUserPathKey(trackList, true);
            }

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("courseroomdetail");
                ld.setCourseroomid(bannerBean.getValue());
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, CourseRoomDetailActivity.class);
                it.putExtra(IntentKeys.ROOM_ID, bannerBean.getValue());

            }

            context.startActivity(it);

        } else if ("22".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("teamHome");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, TeamHomeActivity.class);

            }

            context.startActivity(it);

        } else if ("23".equals(bannerBean.getType())) {

            // upStep "zhuanti" is put on the Intent for both paths, and the login path also copies
            // it into the LoginData so routeToPage can use it.
            it.putExtra("upStep", "zhuanti");

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("jingxuanzhuanti");
                ld.setUpStep("zhuanti");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, LiveJingAndSubjectAndRoomActivity.class);

            }

            context.startActivity(it);

        } else if ("24".equals(bannerBean.getType())) {

        } else if ("25".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("paihangbang");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, RankingListActivity.class);

            }

            context.startActivity(it);

        } else if ("26".equals(bannerBean.getType())) {

            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("flag", 4);
            it.putExtra("upStep", "guidePage");

            context.startActivity(it);

        } else if ("27".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("chuangjiantuandui");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, CreateTeamActivity.class);

            }

            context.startActivity(it);

        } else if ("28".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("xuanzetuandui");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, TeamSwitchActivity.class);

            }

            context.startActivity(it);

        } else if ("29".equals(bannerBean.getType())) {

            // The first '*' segment of value is cached as the current team id before the login
            // check, so it is stored even for a signed-out user.
            if (!StringUtils.isEmpty(bannerBean.getValue())) {
                AppCacheStore.saveUserTeamId(bannerBean.getValue().split("\\*")[0]);
            }

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("teamHome");
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, TeamHomeActivity.class);

            }

            // The event is posted whether or not the user is signed in, and it splits value again,
            // which expects value to be non-empty at this point.
            TeamChangedEvent eventBus = new TeamChangedEvent();
            eventBus.setTeamId(bannerBean.getValue().split("\\*")[0]);
            EventBus.getDefault().post(eventBus);

            context.startActivity(it);

        } else if ("30".equals(bannerBean.getType())) {

        } else if ("31".equals(bannerBean.getType())) {

            // Launches a mini program through the WeChat open SDK with the banner value as its
            // path; the request's return value is not checked.
            IWXAPI api = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            req.path = bannerBean.getValue();
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            api.sendReq(req);

        } else if ("32".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("coursedetail");
                ld.setCourseid(bannerBean.getValue());
                it.putExtra("loginData", ld);

            } else {

                it.setClass(context, CourseDetailActivity.class);
                it.putExtra(IntentKeys.COURSE_ID, bannerBean.getValue());

            }

            context.startActivity(it);

        } else if ("33".equals(bannerBean.getType())) {

            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("flag", 3);
            it.putExtra("upStep", "guidePage");

            context.startActivity(it);

        } else if ("34".equals(bannerBean.getType())) {

            it.setClass(context, CardCenterActivity.class);
            context.startActivity(it);

        } else if ("35".equals(bannerBean.getType())) {

            // Only calls isNeedPay when the current screen is a NewInforDetailsActivity; from any
            // other screen this type does nothing.
            if (context instanceof NewInforDetailsActivity) {
                ((NewInforDetailsActivity) context).isNeedPay();
            }

        } else if ("36".equals(bannerBean.getType())) {

            String url = bannerBean.getValue();

            if (StringUtils.isEmpty(url)) {
                ToastUtils.show("链接为空");
                return;
            }

            // A value starting with "http" is used as is; anything else is treated as a path on
            // ApiConfig.getBaseUrl(), e.g. "a/b" becomes the base URL followed by "a/b".
            String finalUrl = url.startsWith("http")
                    ? url
                    : ApiConfig.getBaseUrl() + url;

            // Posting to the main looper runs the launch on the main thread on a later loop pass,
            // even when handleBannerClick is called from another thread.
            new Handler(Looper.getMainLooper()).post(() -> {

                openWebPage(context, finalUrl);

            });

        } else if ("37".equals(bannerBean.getType())) {

            if (context instanceof HomePageActivity) {
                ServerApi.logSimpleEvent(context, "4-9-3-1");
            }

            it.setClass(context, JumpActivity.class);
            context.startActivity(it);

        } else if ("38".equals(bannerBean.getType())) {

            // Unlike most branches, this event is logged from any screen, not only
            // HomePageActivity.
            ServerApi.logSimpleEvent(context, "2-3-2");

            if ("Y".equalsIgnoreCase(bannerBean.getNeedlogin())
                    && StringUtils.isEmpty(userid)) {

                // The login screen gets no LoginData here, so nothing names a page to continue to.
                it.setClass(context, TransitionActivity.class);

            } else {

                it.setClass(context, MessageListActivity.class);
                it.putExtra("type", "1");
                it.putExtra("title", "最新活动");

            }

            context.startActivity(it);

        } else if ("39".equals(bannerBean.getType())) {

            if (context instanceof HomePageActivity) {
                ServerApi.logEvent(context, "5-0-1-1", "", "");
            }

            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("flag", 6);
            it.putExtra("tabid", "01");
            it.putExtra("upStep", "guidePage");

            context.startActivity(it);

        } else if ("40".equals(bannerBean.getType())) {

            // The logged event id depends on whether value is "one013"; in both cases the same
            // ActionEvent of type "4" is posted with the value for subscribers to act on.
            if ("one013".equals(bannerBean.getValue())) {

                ServerApi.logSimpleEvent(context, "4-8-6");

            } else {

                ServerApi.logSimpleEvent(context, "4-1-3");

            }

            ActionEvent messageEvent = new ActionEvent();
            messageEvent.setMessage("OK");
            messageEvent.setType("4");
            messageEvent.setValue(bannerBean.getValue());

            EventBus.getDefault().post(messageEvent);

        } else if ("41".equals(bannerBean.getType())) {

            if (context instanceof HomePageActivity) {
                ServerApi.logSimpleEvent(context, "v-4-1-2-4");
            }

            it.setClass(context, ZhanyeActivity.class);
            context.startActivity(it);

        } else if ("42".equals(bannerBean.getType())
                || "61".equals(bannerBean.getType())) {

            if (context instanceof HomePageActivity) {
                ServerApi.logSimpleEvent(context, "v-4-1-2-2");
            }

            it.setClass(context, VipActivity.class);
            context.startActivity(it);

        } else if ("43".equals(bannerBean.getType())) {

        } else if ("44".equals(bannerBean.getType())) {

            // Types "44", "48" and "69" share this shape: a signed-out user is sent to log in
            // without LoginData, while a signed-in user triggers a server lookup that opens the
            // returned page.
            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                context.startActivity(it);

            } else {

                ServerApi.logEvent(context, "4-8-4", "", "");
                // Source "50" goes through openPlanBookUrl, which posts to "planBook-01"; types
                // "48" and "69" use openPlanBookPage instead.
                openPlanBookUrl(context, "50", userid);

            }

        } else if ("45".equals(bannerBean.getType())) {

            ServerApi.logSimpleEvent(context, "5-5-6-1");

            it.setClass(context, UnderWritingActivity.class);
            context.startActivity(it);

        } else if ("46".equals(bannerBean.getType())) {

            it.setClass(context, FriendAssistantActivity.class);
            context.startActivity(it);

        } else if ("47".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);

            } else {

                // The item id comes from value, and the user id is AES-encrypted and encoded the
                // same way routeToPage's "store" does, but without the time and version
                // parameters.
                String url =
                        ApiConfig.getMallUrl()
                                + "/iweb/goodsDeatils?isapp=Y&itemId="
                                + bannerBean.getValue()
                                + "&userId="
                                + Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY));

                it.setClass(context, PointsActivity.class);
                it.putExtra("desurl", url);

            }

            context.startActivity(it);

        } else if ("48".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                context.startActivity(it);

            } else {

                ServerApi.logEvent(context, "4-8-4", "", "");
                openPlanBookPage(context, "60", userid);

            }

        } else if ("49".equals(bannerBean.getType())) {

            ServerApi.logEvent(context, "5-1-1", "", "");

            // Chooses desurl, then value, then "" like types "1" and "5"; the userid parameter is
            // only added when a user is signed in, so a signed-out user still opens the page.
            String tool =
                    !StringUtils.isEmpty(bannerBean.getDesurl())
                            ? bannerBean.getDesurl()
                            : (!StringUtils.isEmpty(bannerBean.getValue())
                            ? bannerBean.getValue()
                            : "");

            it.setClass(context, BBWebActivity.class);

            if (!StringUtils.isEmpty(userid)) {
                tool = tool.contains("?")
                        ? tool + "&userid=" + userid
                        : tool + "?userid=" + userid;
            }

            it.putExtra("url", tool);
            it.putExtra("title", "h5page");

            context.startActivity(it);

        } else if ("50".equals(bannerBean.getType())) {

            it.setClass(context, KnowledgeHomeActivity.class);
            context.startActivity(it);

        } else if ("51".equals(bannerBean.getType())
                || "52".equalsIgnoreCase(bannerBean.getType())) {

        } else if ("53".equalsIgnoreCase(bannerBean.getType())) {

            it.setClass(context, CompleteDataActivity.class);
            it.putExtra("from", "points");
            context.startActivity(it);

        } else if ("54".equalsIgnoreCase(bannerBean.getType())) {

            it.setClass(context, GrowthLevelActivity.class);
            context.startActivity(it);

        } else if ("55".equalsIgnoreCase(bannerBean.getType())) {

            it.setClass(context, MorningActivity.class);

            String morningValue = bannerBean.getValue();

            // value has the form "roomid*title". An empty value, or a first segment of "1" or "7",
            // opens the screen with the fixed default title and no room id; otherwise "5*Talks"
            // passes room id "5" and title "Talks", and "5" alone passes an empty title.
            if (StringUtils.isEmpty(morningValue)) {

                it.putExtra("upTitle", "精彩专区");

            } else {

                String[] morningValues = morningValue.split("\\*");

                if ("1".equals(morningValues[0])
                        || "7".equals(morningValues[0])) {

                    it.putExtra("upTitle", "精彩专区");

                } else {

                    it.putExtra(IntentKeys.ROOM_ID, morningValues[0]);
                    it.putExtra("upTitle", morningValues.length > 1 ? morningValues[1] : "");

                }
            }

            context.startActivity(it);

        } else if ("56".equals(bannerBean.getType())) {

            // A signed-out user is sent to log in with no LoginData, and a signed-in one gets
            // value as desurl with nothing appended.
            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);

            } else {

                it.setClass(context, PointsActivity.class);
                it.putExtra("desurl", bannerBean.getValue());

            }

            context.startActivity(it);

        } else if ("57".equals(bannerBean.getType())) {

            String desurl =
                    !StringUtils.isEmpty(bannerBean.getDesurl())
                            ? bannerBean.getDesurl()
                            : (!StringUtils.isEmpty(bannerBean.getValue())
                            ? bannerBean.getValue()
                            : "");

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("banner_points");
                ld.setDesurl(desurl);
                it.putExtra("loginData", ld);
                context.startActivity(it);

            } else {

                // The encrypted and encoded id is concatenated straight onto desurl, as in
                // routeToPage's "banner_points", which the login path hands off to.
                String user =
                        Encoder.encode(AesUtil.encrypt(userid, AesKeyConfig.KEY));

                it.setClass(context, PointsActivity.class);
                it.putExtra("desurl", desurl + user);

                context.startActivity(it);

            }

        } else if ("58".equals(bannerBean.getType())) {

            it.setClass(context, NewsActivity.class);
            context.startActivity(it);

        } else if ("59".equals(bannerBean.getType())) {

            it.setClass(context, MyWalletActivity.class);
            context.startActivity(it);

        } else if ("60".equals(bannerBean.getType())) {

            it.setClass(context, MasterClassActivity.class);
            context.startActivity(it);

        } else if ("62".equals(bannerBean.getType())) {

            it.setClass(context, VipRecordActivity.class);
            context.startActivity(it);

        } else if ("63".equals(bannerBean.getType())) {

            // Collapses part of the current screen when it is one of the two activities that
            // provide collaspan; from any other screen nothing happens.
            if (context instanceof GetCustomerActivity) {

                ((GetCustomerActivity) context).collaspan();

            } else if (context instanceof FriendAssistantActivity) {

                ((FriendAssistantActivity) context).collaspan();

            }

        } else if ("64".equals(bannerBean.getType())) {

            ServerApi.logSimpleEvent(context, "7-7-1-1");

            it.setClass(context, GetCustomerActivity.class);
            context.startActivity(it);

        } else if ("65".equals(bannerBean.getType())) {

            it.setClass(context, FreeCourseActivity.class);
            context.startActivity(it);

        } else if ("66".equals(bannerBean.getType())) {

            it.setClass(context, ShortVideoDetailActivity.class);
            it.putExtra("svid", bannerBean.getValue());
            it.putExtra("position", 0);
            context.startActivity(it);

        } else if ("67".equals(bannerBean.getType())) {

            it.setClass(context, SeriesClassActivity.class);
            it.putExtra(IntentKeys.ROOM_ID, bannerBean.getValue());
            context.startActivity(it);

        } else if ("68".equals(bannerBean.getType())) {

            it.setClass(context, DataBaseActivity.class);
            context.startActivity(it);

        } else if ("69".equals(bannerBean.getType())) {

            if (StringUtils.isEmpty(userid)) {

                it.setClass(context, TransitionActivity.class);
                context.startActivity(it);

            } else {

                openPlanBookPage(context, "69", userid);

            }

        } else if ("70".equals(bannerBean.getType())) {

            it.setClass(context, PostListActivity.class);
            context.startActivity(it);

        } else if ("71".equals(bannerBean.getType())) {

            if (!StringUtils.isEmpty(bannerBean.getValue())) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value and
                // nothing here catches it, so the screen is not started in that case; the same
                // holds for extravalue below.
                AppCacheStore.saveUserQualifyArea(Integer.parseInt(bannerBean.getValue()));
            }

            it.setClass(context, QualifyListActivity.class);

            if (!StringUtils.isEmpty(bannerBean.getExtravalue())) {
                it.putExtra("areaType", Integer.parseInt(bannerBean.getExtravalue()));
            }

            context.startActivity(it);

        } else if ("72".equals(bannerBean.getType())) {

            it.setClass(context, PyqEngageActivity.class);
            context.startActivity(it);

        } else if ("73".equals(bannerBean.getType())) {

            it.setClass(context, MyCollectionNewActivity.class);
            context.startActivity(it);

        } else if ("74".equals(bannerBean.getType())) {

            it.setClass(context, TotalProfitActivity.class);

            if (StringUtils.isEmpty(bannerBean.getValue())) {
                // An empty value opens the profit screen at position 0; a non-empty one must parse
                // as an int.
                it.putExtra("position", 0);
            } else {
                it.putExtra("position", Integer.parseInt(bannerBean.getValue()));
            }

            context.startActivity(it);

        } else if ("75".equals(bannerBean.getType())) {

        } else if ("76".equals(bannerBean.getType())) {

            // Opens the customer service chat through openCustomerService, which may show a toast
            // instead when the chat can't be opened.
            openCustomerService(context);

        } else if ("77".equals(bannerBean.getType())) {

            // Same launch as type "31", with a different mini program user name.
            IWXAPI api = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_OTHER_MINI_PROGRAM_ID";
            req.path = bannerBean.getValue();
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            api.sendReq(req);

        } else if ("78".equals(bannerBean.getType())) {

            it.setClass(context, HomePageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("flag", 4);
            // Type "78" opens the home screen at flag 4 with tab id "gjsj" and, unlike type "26",
            // sends no upStep.
            it.putExtra("tabid", "gjsj");

            context.startActivity(it);

        } else if ("99".equals(bannerBean.getType())) {

            // The team branches pass mTeamid and mMemberid exactly as the caller gave them, with
            // no login check or empty check.
            it.setClass(context, TeamTrainLessonListActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("98".equals(bannerBean.getType())) {

            it.setClass(context, TeamPublishTrainActivity.class);
            it.putExtra("memberid", mMemberid);
            it.putExtra("teamid", mTeamid);

            context.startActivity(it);

        } else if ("97".equals(bannerBean.getType())) {

            it.setClass(context, TeamPublishedTrainActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("96".equals(bannerBean.getType())) {

            it.setClass(context, TeamDataCountActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("95".equals(bannerBean.getType())) {

            it.setClass(context, TeamManageActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("94".equals(bannerBean.getType())) {

            it.setClass(context, TeamNoticeActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("93".equals(bannerBean.getType())) {

            it.setClass(context, TeamNotificationActivity.class);
            it.putExtra("teamid", mTeamid);

            context.startActivity(it);

        } else if ("92".equals(bannerBean.getType())) {

            it.setClass(context, TeamMyTrainActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("91".equals(bannerBean.getType())) {

            it.setClass(context, TeamMembersActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("type", 4);

            context.startActivity(it);

        } else if ("90".equals(bannerBean.getType())) {

            it.setClass(context, TeamAddExternalLinkActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);

            context.startActivity(it);

        } else if ("89".equals(bannerBean.getType())) {

            it.setClass(context, TeamOrganizationalStructureActivity.class);

            it.putExtra("memberid", mMemberid);
            // The org chart opens with an empty group id, from "1" and the group name carried on
            // the banner bean.
            it.putExtra("groupid", "");
            it.putExtra("from", "1");
            it.putExtra("groupname", bannerBean.getGroupname());

            context.startActivity(it);

        } else if ("88".equals(bannerBean.getType())) {

            // Hands the team id and the caller's team_groupid to ImFacade.openGroupChat; no Intent
            // is started here.
            ImFacade.openGroupChat(context, mTeamid, team_groupid);

        } else if ("87".equals(bannerBean.getType())) {

            it.setClass(context, DataLibActivity.class);
            it.putExtra("teamid", mTeamid);
            it.putExtra("memberid", mMemberid);
            // Only this team branch passes team_role, as the "role" extra of the data library
            // screen.
            it.putExtra("role", team_role);

            context.startActivity(it);

        }
    }

    /**
     * Does nothing when code is empty. Otherwise it sends {"userid", "code"} to the "livenew-61"
     * request and reacts to the status in the response: "0" shows the server's message, "2" opens
     * the coupon list and confirms the claim, "3" opens the message text as a web page URL. Any
     * other status, an empty response or a failure shows nothing.
     */
    public static void claimCoupon(final Context context, final String userid, String code) {
        if (StringUtils.isEmpty(code)) {
            return;
        }
        final JSONObject jo = new JSONObject();
        try {
            jo.put("userid", userid);
            jo.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.request("livenew-61", context, jo.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isEmpty(response)) {
                    // The parsed BaseInfo is used without a null check, so the response must parse
                    // into an object with a status.
                    BaseInfo bs = JsonParser.fromJson(response, BaseInfo.class);
                    if ("0".equals(bs.getStatus())) {
                        ToastUtils.show(bs.getMsg());
                    } else if ("2".equals(bs.getStatus())) {
                        Intent intent = new Intent();
                        intent.setClass(context, MyCouponActivity.class);
                        // Flag 1 matches the value the coupon routes elsewhere in this class pass
                        // to the same screen.
                        intent.putExtra("flag", 1);
                        context.startActivity(intent);
                        ToastUtils.show("领取成功");
                    } else if ("3".equals(bs.getStatus())) {
                        Intent intent = new Intent();
                        intent.setClass(context, BBWebActivity.class);
                        // For status "3" the msg field carries a page URL rather than text.
                        intent.putExtra("url", bs.getMsg());
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The chat request is only sent when the installed client reports an API level at or above the
     * threshold shown; an older or missing client gets a toast instead.
     */
    public static void openCustomerService(final Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID);
        if (api.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
            api.sendReq(req);
        } else {
            ToastUtils.show("当前不支持拉起客服会话");
        }
    }
    /**
     * Source "60" calls "planbook-03" and sends the source as "type"; any other source, such as
     * "69", calls "planbook-04" with only the userid. A status of "0" means msg holds the URL to
     * open; other statuses show msg as a toast.
     */
    public static void openPlanBookPage(final Context context,final String source,final String userid){
        JSONObject jo = new JSONObject();
        String fun = "";
        try{
            jo.put("userid", userid);
            if("60".equals(source)) {
                fun = "planbook-03";
                jo.put("type", source);
            }else{
                // fun is always set before the request, because the puts that could throw run
                // after the branch that assigns it; only the "type" field could be missing.
                fun = "planbook-04";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ServerApi.request(fun, context, jo.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Every way of not opening a page ends in a toast: empty response, empty URL,
                // non-zero status (the server's message) or network failure.
                if(StringUtils.isEmpty(response)){
                    ToastUtils.show("暂无跳转链接");
                    return;
                }
                BaseInfo bs = JsonParser.fromJson(response, BaseInfo.class);
                if("0".equals(bs.getStatus())){
                    String url = bs.getMsg();
                    if(StringUtils.isEmpty(url)){
                        ToastUtils.show("暂无跳转链接");
                    }else{
                        Intent intent = new Intent(context, BBWebActivity.class);
                        intent.putExtra("url",url);
                        // Source "60" opens the web screen with the title "mingya"; every other
                        // source uses "h5page".
                        intent.putExtra("title", "60".equals(source)?"mingya":"h5page");
                        context.startActivity(intent);
                    }
                }else{
                    ToastUtils.show(bs.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show("暂无跳转链接");
            }
        });
    }
    /**
     * Unlike openPlanBookPage, it always sends the source as "type", posts through requestJson to
     * "planBook-01", and reads status, url and msg from the raw JSON instead of BaseInfo.
     */
    public static void openPlanBookUrl(final  Context context,final String source,final String userid){
        JSONObject jo = new JSONObject();
        try{
            jo.put("userid", userid);
            jo.put("type", source);
        }catch (Exception e){
            e.printStackTrace();
        }
        ServerApi.requestJson("planBook-01", context, jo.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if(StringUtils.isEmpty(response)){
                    ToastUtils.show("暂无跳转链接");
                    return;
                }
                try {
                    JSONObject jsb = new JSONObject(response);
                    // A missing "status" counts as a failure and takes the msg or default-toast
                    // path.
                    if (jsb.has("status") && "0".equals(jsb.getString("status"))) {
                        String url = "";
                        if (jsb.has("url")) {
                            url = jsb.getString("url");
                        }
                        if (StringUtils.isEmpty(url)) {
                            ToastUtils.show("暂无跳转链接");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, BBWebActivity.class);
                            // No title extra is passed here, unlike openPlanBookPage.
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                    } else {
                        if (jsb.has("msg")) {
                            ToastUtils.show(jsb.getString("msg"));
                        } else {
                            ToastUtils.show("暂无跳转链接");
                        }
                    }
                }catch (Exception e){
                    // Malformed JSON, or a non-string field that getString can't read, ends here
                    // silently with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show("暂无跳转链接");
            }
        });
    }
    /**
     * Opens the URL as given, with no title extra and no userid added; the Handler in banner type
     * "36" makes sure this runs on the main thread.
     */
    public static void openWebPage(Context c,String url){
        Intent intent = new Intent(c, BBWebActivity.class);
        intent.putExtra("url", url);
        c.startActivity(intent);
    }

    /**
     * Builds, but does not start, an Intent for a push-style type key; value carries the id or URL
     * and type2 is only read by "joinResult". A type with no branch returns an Intent with no
     * target and only the NEW_TASK flag.
     */
    public static Intent buildRouteIntent(Context context, String type, String value, String type2) {

        Intent intent = new Intent();
        // setFlags replaces all flags with NEW_TASK; the later addFlags calls add CLEAR_TOP on top
        // of it. NEW_TASK lets the Intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The signed-in check here uses the cached user id, not a parameter, so it reflects
        // whatever AppCacheStore holds when the Intent is built.
        String userId = AppCacheStore.getUserId();

        if ("zxDetail".equals(type)) {
            MMKV gd = MmkvHelper.getMmkv("GetDevice");
            if (gd != null) {
                gd.encode("ispush","N");
            }
            intent.setClass(context, NewInforDetailsActivity.class);
            intent.putExtra("inforid", value);
        } else if ("zlDetail".equals(type)) {
            intent.setClass(context, CourseRoomDetailActivity.class);
            intent.putExtra(IntentKeys.ROOM_ID, value);
        } else if ("mskjList".equals(type)) {
            intent.setClass(context, MasterClassActivity.class);
        } else if ("srctList".equals(type)) {
            intent.setClass(context, MorningActivity.class);
            intent.putExtra(IntentKeys.ROOM_ID, "10");
            intent.putExtra("upTitle", "三人成团");
        } else if ("pyqDetail".equals(type)) {
            // The analytics event is logged while the Intent is built, whether or not the caller
            // later starts it.
            ServerApi.logSimpleEvent(context, "7-6-3-1");
            intent.setClass(context, FriendAssistantActivity.class);
        } else if ("hkmpDetail".equals(type) || "activity".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                // The login path stores the raw URL under "bannerDetail" with isshare "N";
                // routeToPage's "bannerDetail" branch appends userid to it.
                ld.setToNext("bannerDetail");
                ld.setUrl(value);
                ld.setIsshare("N");
                intent.putExtra("loginData", ld);
            } else {
                if (!StringUtils.isEmpty(value)) {
                    // An empty value stays empty; otherwise "p?x=1" becomes "p?x=1&userid=42" and
                    // "p" becomes "p?userid=42".
                    value = value.contains("?") ? value + "&userid=" + userId : value + "?userid=" + userId;
                }
                intent.setClass(context, BBWebActivity.class);
                intent.putExtra("url", value);
            }
        } else if ("gjList".equals(type)) {
            intent.setClass(context, ZhanyeActivity.class);
        } else if ("wdIndex".equals(type)) {
            intent.setClass(context, KnowledgeHomeActivity.class);
        } else if ("zsdDetail".equals(type)) {
            intent.setClass(context, QuestionDetailActivity.class);
            intent.putExtra("questionid", value);
            intent.putExtra("questiontype", "1");
        } else if ("qwtDetail".equals(type)) {
            intent.setClass(context, QuestionDetailActivity.class);
            intent.putExtra("questionid", value);
            intent.putExtra("questiontype", "2");
        } else if ("shopIndex".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                // Both shop types send signed-out users to "store", which appends user id, time
                // and version, so after login the shop index also gets time and version.
                ld.setToNext("store");
                ld.setDesurl(value);
                intent.putExtra("loginData", ld);
            } else {
                intent.setClass(context, PointsActivity.class);
                if(!StringUtils.isEmpty(value)){
                    // Shop index appends only the encrypted user id; shop detail below also
                    // appends the current time in milliseconds and the version name.
                    value += value.contains("?")?("&"+"userId="+Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))):("?"+"userId="+Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY)));
                }
                intent.putExtra("desurl", value);
            }
        }else if ("shopDetail".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("store");
                ld.setDesurl(value);
                intent.putExtra("loginData", ld);
            } else {
                intent.setClass(context, PointsActivity.class);
                if(!StringUtils.isEmpty(value)){
                    value += value.contains("?")?("&"+"userId="+Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))+"&currenttime="+System.currentTimeMillis()
                            +"&v="+AppUtils.getVersionName(context)):("?"+"userId="+Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))+"&currenttime="+System.currentTimeMillis()
                            +"&v="+AppUtils.getVersionName(context));
                }
                intent.putExtra("desurl", value);
            }
        } else if ("jhsDetail".equals(type)) {
            intent.setClass(context, JumpActivity.class);
        } else if ("yhqList".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("mycoupon");
                ld.setFlag(1);
                intent.putExtra("loginData", ld);
            } else {
                intent.setClass(context, MyCouponActivity.class);
                intent.putExtra("flag", 1);
            }
        } else if ("xdList".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("xdtg");
                intent.putExtra("loginData", ld);
            } else {
                intent.setClass(context, MessageListActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("title", "小典通告");
            }
        } else if ("joinReq".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("joinrequest");
                ld.setTeamid(value);
                intent.putExtra("loginData", ld);
            } else {
                intent.setClass(context, TeamJoinRequestActivity.class);
                intent.putExtra("teamid", value);
            }
        } else if ("joinResult".equals(type)) {
            if (StringUtils.isEmpty(userId)) {
                intent.setClass(context, TransitionActivity.class);
                LoginData ld = new LoginData();
                ld.setToNext("joinresult");
                ld.setTeamid(value);
                ld.setType(type2);
                intent.putExtra("loginData", ld);
            } else {
                // Type2 "1" caches the team id and posts TeamChangedEvent before returning, even
                // if the caller never starts the Intent; any other type2 targets the team
                // switcher.
                if ("1".equals(type2)) {
                    intent.setClass(context, TeamHomeActivity.class);
                    AppCacheStore.saveUserTeamId(value);
                    TeamChangedEvent messageEvent = new TeamChangedEvent();
                    messageEvent.setTeamId(value);
                    EventBus.getDefault().post(messageEvent);
                } else {
                    intent.setClass(context, TeamSwitchActivity.class);
                }
                // Both targets receive type2 and the team id, unlike routeToPage's "joinresult",
                // which passes no extras.
                intent.putExtra("type", type2);
                intent.putExtra("teamid", value);
            }
        } else if ("wdkcList".equals(type)) {
            intent.setClass(context,HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Flag 6 with tab id "01" matches banner type "39"; "shopOrder" below uses the same
            // flag with tab "02".
            intent.putExtra("flag",6);
            intent.putExtra("tabid","01");
            intent.putExtra("upStep", "guidePage");
        } else if ("vipqy".equals(type)) {
            intent.setClass(context, VipActivity.class);
            intent.putExtra("type", value);
        }else if ("index".equals(type)) {
            intent.setClass(context, HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("upStep", "guidePage");
        }else if ("userGrow".equals(type)) {
            intent.setClass(context, GrowthLevelActivity.class);
        }else if ("shopOrder".equals(type)) {
            intent.setClass(context, HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("flag",6);
            intent.putExtra("tabid","02");
            intent.putExtra("upStep", "guidePage");
        }else if ("courseevaluate".equals(type)) {
            intent.setClass(context, EvaluateAllActivity.class);
            intent.putExtra("evaluateid", value);
        }else if ("databank".equals(type)) {
            intent.setClass(context, DataBaseActivity.class);
        }
        return intent;
    }

    /**
     * With isUri true the string is parsed as a URI as is; otherwise it is treated as a file path
     * and wrapped as a file: URI. Either way the MIME type is text/plain, so the system picks a
     * viewer for plain text, and NEW_TASK allows starting it from a non-activity context.
     */
    public static Intent createTextIntent(String filePath, boolean isUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isUri) {
            Uri uri = Uri.parse(filePath);
            intent.setDataAndType(uri, "text/plain");
        } else {
            File file = new File(filePath);
            intent.setDataAndType(Uri.fromFile(file), "text/plain");
        }
        return intent;
    }

    /**
     * Same shape as the path branch of createTextIntent; only the MIME type differs, and it
     * selects which installed viewers can handle the file.
     */
    public static Intent createChmIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filePath);
        intent.setDataAndType(Uri.fromFile(file), "application/x-chm");
        return intent;
    }

    /**
     * Word documents use the application/msword MIME type; the path is always treated as a file
     * path.
     */
    public static Intent createWordIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File doc = new File(filePath);
        intent.setDataAndType(Uri.fromFile(doc), "application/msword");
        return intent;
    }

    /**
     * PDF variant; like the others it only builds the Intent, so the caller has to start it and
     * handle the case where no viewer is installed.
     */
    public static Intent createPdfIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File pdf = new File(filePath);
        intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
        return intent;
    }

    /**
     * PowerPoint variant with the application/vnd.ms-powerpoint MIME type.
     */
    public static Intent createPptIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File ppt = new File(filePath);
        intent.setDataAndType(Uri.fromFile(ppt), "application/vnd.ms-powerpoint");
        return intent;
    }

    /**
     * Excel variant with the application/vnd.ms-excel MIME type.
     */
    public static Intent createExcelIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File excel = new File(filePath);
        intent.setDataAndType(Uri.fromFile(excel), "application/vnd.ms-excel");
        return intent;
    }

    // Names the screens use for the routes above.
    public static void navigate(Context context, String userid, Team02Bean bean, String teamid, String memberid, String groupid, String role) { handleBannerClick(context, userid, bean, teamid, memberid, groupid, role); }
    /**
     * Forwards every argument unchanged to handleBannerClick, exactly like navigate and openNode.
     */
    public static void jump(Context context, String userid, Team02Bean bean, String teamid, String memberid, String groupid, String role) { handleBannerClick(context, userid, bean, teamid, memberid, groupid, role); }
    /**
     * Third identical entry point; all three behave the same way for every banner type.
     */
    public static void openNode(Context context, String userid, Team02Bean bean, String teamid, String memberid, String groupid, String role) { handleBannerClick(context, userid, bean, teamid, memberid, groupid, role); }
    /**
     * Returns buildRouteIntent's result without starting it, so the caller decides when and
     * whether to launch.
     */
    public static Intent buildIntent(Context context, String type, String value, String type2) { return buildRouteIntent(context, type, value, type2); }
    /**
     * Opens the login screen with no LoginData, the same bare launch banner types 38, 44, 47, 48,
     * 56 and 69 use for signed-out users.
     */
    public static void startLogin(Context context) { context.startActivity(new Intent(context, TransitionActivity.class)); }
}
