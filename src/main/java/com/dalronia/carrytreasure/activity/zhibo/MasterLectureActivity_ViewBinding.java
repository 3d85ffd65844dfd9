/*
 * Connects each view field of MasterLectureActivity to its view in the layout by resource id, and
 * releases those references again. One constructor resolves the views from the activity's window
 * decor view, and the other from any given root view. Each lookup goes through ButterKnife's
 * Utils, which fails with an error naming the field when a required view is missing or has an
 * unexpected type. unbind is the matching teardown: it detaches the target and sets every bound
 * field back to null, and it can run only once per binding.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife uses this class as the Unbinder for the activity. Callers keep the instance and call
 * unbind when the views should no longer be referenced.
 */
public class MasterLectureActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity being bound. It is non-null from construction until unbind clears it, and
   * unbind uses this to detect a second call.
   */
  public MasterLectureActivity target;

  @UiThread
  public MasterLectureActivity_ViewBinding(MasterLectureActivity target) {
    // Binding from the activity alone resolves all ids under the window's decor view. The content
    // view must therefore already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MasterLectureActivity_ViewBinding(MasterLectureActivity target, View source) {
    // The target is stored before any lookup, so a failure part-way still leaves the binding
    // pointing at the activity.
    this.target = target;

    // findRequiredView returns a plain View with no type check. Only this field,
    // transparent_layout and ppt_header_layout are bound that way, so their field types must
    // accept a View.
    target.rl_master_title = Utils.findRequiredView(source, R.id.rl_master_title, "field 'rl_master_title'");
    // findRequiredViewAsType also checks the found view against the given class. A layout whose
    // element has another type makes binding fail with a message built from the quoted field
    // description.
    target.rl_title_back = Utils.findRequiredViewAsType(source, R.id.rl_title_back, "field 'rl_title_back'", RelativeLayout.class);
    target.tv_title_center = Utils.findRequiredViewAsType(source, R.id.tv_title_center, "field 'tv_title_center'", TextView.class);
    target.share_layout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'share_layout'", LinearLayout.class);
    target.rl_trans_setting = Utils.findRequiredViewAsType(source, R.id.rl_trans_setting, "field 'rl_trans_setting'", RelativeLayout.class);
    target.ll_master_input = Utils.findRequiredViewAsType(source, R.id.ll_master_input, "field 'll_master_input'", LinearLayout.class);
    target.ll_voice_layout = Utils.findRequiredViewAsType(source, R.id.ll_voice_layout, "field 'll_voice_layout'", LinearLayout.class);
    target.iv_voice_img = Utils.findRequiredViewAsType(source, R.id.iv_voice_img, "field 'iv_voice_img'", ImageView.class);
    target.tv_voice_txt = Utils.findRequiredViewAsType(source, R.id.tv_voice_txt, "field 'tv_voice_txt'", TextView.class);
    target.ll_txt_layout = Utils.findRequiredViewAsType(source, R.id.ll_txt_layout, "field 'll_txt_layout'", LinearLayout.class);
    target.iv_txt_img = Utils.findRequiredViewAsType(source, R.id.iv_txt_img, "field 'iv_txt_img'", ImageView.class);
    target.tv_txt_txt = Utils.findRequiredViewAsType(source, R.id.tv_txt_txt, "field 'tv_txt_txt'", TextView.class);
    target.ll_img_layout = Utils.findRequiredViewAsType(source, R.id.ll_img_layout, "field 'll_img_layout'", LinearLayout.class);
    target.iv_img_img = Utils.findRequiredViewAsType(source, R.id.iv_img_img, "field 'iv_img_img'", ImageView.class);
    target.tv_img_txt = Utils.findRequiredViewAsType(source, R.id.tv_img_txt, "field 'tv_img_txt'", TextView.class);
    target.ll_upload_layout = Utils.findRequiredViewAsType(source, R.id.ll_upload_layout, "field 'll_upload_layout'", LinearLayout.class);
    target.iv_upload_img = Utils.findRequiredViewAsType(source, R.id.iv_upload_img, "field 'iv_upload_img'", ImageView.class);
    target.tv_upload_txt = Utils.findRequiredViewAsType(source, R.id.tv_upload_txt, "field 'tv_upload_txt'", TextView.class);
    target.ll_data_layout = Utils.findRequiredViewAsType(source, R.id.ll_data_layout, "field 'll_data_layout'", LinearLayout.class);
    target.iv_data_img = Utils.findRequiredViewAsType(source, R.id.iv_data_img, "field 'iv_data_img'", ImageView.class);
    target.tv_data_txt = Utils.findRequiredViewAsType(source, R.id.tv_data_txt, "field 'tv_data_txt'", TextView.class);
    // Text input views: the container, the EditText and the send TextView are resolved from
    // separate ids, so each id must exist in the layout.
    target.rl_txt_input = Utils.findRequiredViewAsType(source, R.id.rl_txt_input, "field 'rl_txt_input'", RelativeLayout.class);
    target.et_input_content = Utils.findRequiredViewAsType(source, R.id.et_input_content, "field 'et_input_content'", EditText.class);
    target.tv_input_send = Utils.findRequiredViewAsType(source, R.id.tv_input_send, "field 'tv_input_send'", TextView.class);
    // This block binds the views under the voice-related ids. Each is typed as its exact widget
    // class, which a layout edit must keep.
    target.rl_voice_input = Utils.findRequiredViewAsType(source, R.id.rl_voice_input, "field 'rl_voice_input'", RelativeLayout.class);
    target.tv_voice_notice = Utils.findRequiredViewAsType(source, R.id.tv_voice_notice, "field 'tv_voice_notice'", TextView.class);
    target.tv_voice_record_cancel = Utils.findRequiredViewAsType(source, R.id.tv_voice_record_cancel, "field 'tv_voice_record_cancel'", TextView.class);
    target.tv_voice_click = Utils.findRequiredViewAsType(source, R.id.tv_voice_click, "field 'tv_voice_click'", TextView.class);
    target.tv_voice_long_click = Utils.findRequiredViewAsType(source, R.id.tv_voice_long_click, "field 'tv_voice_long_click'", TextView.class);
    target.iv_voice_record_img = Utils.findRequiredViewAsType(source, R.id.iv_voice_record_img, "field 'iv_voice_record_img'", ImageView.class);
    target.tv_voice_long_cancel = Utils.findRequiredViewAsType(source, R.id.tv_voice_long_cancel, "field 'tv_voice_long_cancel'", TextView.class);
    target.tv_voice_length = Utils.findRequiredViewAsType(source, R.id.tv_voice_length, "field 'tv_voice_length'", TextView.class);
    target.ll_voice_length_layout = Utils.findRequiredViewAsType(source, R.id.ll_voice_length_layout, "field 'll_voice_length_layout'", LinearLayout.class);
    target.rl_input_bottom = Utils.findRequiredViewAsType(source, R.id.rl_input_bottom, "field 'rl_input_bottom'", RelativeLayout.class);
    target.tv_voice_recording = Utils.findRequiredViewAsType(source, R.id.tv_voice_recording, "field 'tv_voice_recording'", TextView.class);
    target.ll_voice_type_layout = Utils.findRequiredViewAsType(source, R.id.ll_voice_type_layout, "field 'll_voice_type_layout'", LinearLayout.class);
    target.transparent_layout = Utils.findRequiredView(source, R.id.transparent_layout, "field 'transparent_layout'");
    // Two separate MultiStateView and XRecyclerView pairs are bound: this pair here and
    // multiStateView2 with xrecycleview2 further down, each from its own id.
    target.multiStateView = Utils.findRequiredViewAsType(source, R.id.multiStateView, "field 'multiStateView'", MultiStateView.class);
    target.xrecycleview = Utils.findRequiredViewAsType(source, R.id.xrecycleview, "field 'xrecycleview'", XRecyclerView.class);
    target.shouqi_zhankai = Utils.findRequiredViewAsType(source, R.id.shouqi_zhankai, "field 'shouqi_zhankai'", ImageView.class);
    target.zhibo_dingwei = Utils.findRequiredViewAsType(source, R.id.zhibo_dingwei, "field 'zhibo_dingwei'", ImageView.class);
    target.float_name = Utils.findRequiredViewAsType(source, R.id.float_name, "field 'float_name'", TextView.class);
    // float_header is resolved as CircleImageView from the hdodenhof library, so the layout
    // element for this id must be that class or a subclass.
    target.float_header = Utils.findRequiredViewAsType(source, R.id.float_header, "field 'float_header'", CircleImageView.class);
    target.attention_tv = Utils.findRequiredViewAsType(source, R.id.attention_tv, "field 'attention_tv'", TextView.class);
    target.title_content = Utils.findRequiredViewAsType(source, R.id.title_content, "field 'title_content'", LinearLayout.class);
    // Like rl_master_title, this is bound as an untyped View.
    target.ppt_header_layout = Utils.findRequiredView(source, R.id.ppt_header_layout, "field 'ppt_header_layout'");
    target.tip_layout = Utils.findRequiredViewAsType(source, R.id.tip_layout, "field 'tip_layout'", LinearLayout.class);
    target.tip_layout_txt_1 = Utils.findRequiredViewAsType(source, R.id.tip_layout_txt_1, "field 'tip_layout_txt_1'", TextView.class);
    target.tip_layout_txt_2 = Utils.findRequiredViewAsType(source, R.id.tip_layout_txt_2, "field 'tip_layout_txt_2'", TextView.class);
    target.null_pic_tip = Utils.findRequiredViewAsType(source, R.id.null_pic_tip, "field 'null_pic_tip'", LinearLayout.class);
    // mBannerPager is resolved as a RelativeLayout. The pager itself is the separate ViewPager
    // bound on the next line.
    target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.mBannerPager, "field 'mBannerPager'", RelativeLayout.class);
    // The field name differs from the id view_pager. The quoted description uses the field name,
    // so error messages name viewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.ppt_number = Utils.findRequiredViewAsType(source, R.id.ppt_number, "field 'ppt_number'", TextView.class);
    target.taolun_content = Utils.findRequiredViewAsType(source, R.id.taolun_content, "field 'taolun_content'", LinearLayout.class);
    target.taolunqu_close = Utils.findRequiredViewAsType(source, R.id.taolunqu_close, "field 'taolunqu_close'", ImageView.class);
    target.taolunqu_people = Utils.findRequiredViewAsType(source, R.id.taolunqu_people, "field 'taolunqu_people'", TextView.class);
    target.taolunqu = Utils.findRequiredViewAsType(source, R.id.taolunqu, "field 'taolunqu'", ImageView.class);
    target.taolunqu_close_other = Utils.findRequiredViewAsType(source, R.id.taolunqu_close_other, "field 'taolunqu_close_other'", ImageView.class);
    target.taolunqu_other = Utils.findRequiredViewAsType(source, R.id.taolunqu_other, "field 'taolunqu_other'", ImageView.class);
    target.tlq_txt_input = Utils.findRequiredViewAsType(source, R.id.tlq_txt_input, "field 'tlq_txt_input'", RelativeLayout.class);
    target.tlq_input_content = Utils.findRequiredViewAsType(source, R.id.tlq_input_content, "field 'tlq_input_content'", EditText.class);
    target.zhibo_tiwen = Utils.findRequiredViewAsType(source, R.id.zhibo_tiwen, "field 'zhibo_tiwen'", TextView.class);
    target.tlq_input_send = Utils.findRequiredViewAsType(source, R.id.tlq_input_send, "field 'tlq_input_send'", TextView.class);
    target.wengao = Utils.findRequiredViewAsType(source, R.id.wengao, "field 'wengao'", TextView.class);
    target.taolunqu_layout = Utils.findRequiredViewAsType(source, R.id.taolunqu_layout, "field 'taolunqu_layout'", RelativeLayout.class);
    target.zhibo_taolunqu_close = Utils.findRequiredViewAsType(source, R.id.zhibo_taolunqu_close, "field 'zhibo_taolunqu_close'", ImageView.class);
    // The second list pair, bound from ids distinct from multiStateView and xrecycleview above.
    target.multiStateView2 = Utils.findRequiredViewAsType(source, R.id.multiStateView2, "field 'multiStateView2'", MultiStateView.class);
    target.xrecycleview2 = Utils.findRequiredViewAsType(source, R.id.xrecycleview2, "field 'xrecycleview2'", XRecyclerView.class);
    target.zhibo_taolunqu_layout = Utils.findRequiredViewAsType(source, R.id.zhibo_taolunqu_layout, "field 'zhibo_taolunqu_layout'", LinearLayout.class);
    target.operation_layout = Utils.findRequiredViewAsType(source, R.id.operation_layout, "field 'operation_layout'", LinearLayout.class);
    target.operation_master = Utils.findRequiredViewAsType(source, R.id.operation_master, "field 'operation_master'", LinearLayout.class);
    // The field floatButton is bound from the id float_action_btn, as an ImageView.
    target.floatButton = Utils.findRequiredViewAsType(source, R.id.float_action_btn, "field 'floatButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the nulling below can still
    // reach the activity.
    MasterLectureActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference before the fields are cleared, so even if clearing fails
    // midway the binding no longer points at the activity.
    this.target = null;

    // Every field assigned in the constructor is set back to null in the same order, so the
    // activity no longer references the views. The activity must not use these fields after
    // unbind.
    target.rl_master_title = null;
    target.rl_title_back = null;
    target.tv_title_center = null;
    target.share_layout = null;
    target.rl_trans_setting = null;
    target.ll_master_input = null;
    target.ll_voice_layout = null;
    target.iv_voice_img = null;
    target.tv_voice_txt = null;
    target.ll_txt_layout = null;
    target.iv_txt_img = null;
    target.tv_txt_txt = null;
    target.ll_img_layout = null;
    target.iv_img_img = null;
    target.tv_img_txt = null;
    target.ll_upload_layout = null;
    target.iv_upload_img = null;
    target.tv_upload_txt = null;
    target.ll_data_layout = null;
    target.iv_data_img = null;
    target.tv_data_txt = null;
    target.rl_txt_input = null;
    target.et_input_content = null;
    target.tv_input_send = null;
    target.rl_voice_input = null;
    target.tv_voice_notice = null;
    target.tv_voice_record_cancel = null;
    target.tv_voice_click = null;
    target.tv_voice_long_click = null;
    target.iv_voice_record_img = null;
    target.tv_voice_long_cancel = null;
    target.tv_voice_length = null;
    target.ll_voice_length_layout = null;
    target.rl_input_bottom = null;
    target.tv_voice_recording = null;
    target.ll_voice_type_layout = null;
    target.transparent_layout = null;
    target.multiStateView = null;
    target.xrecycleview = null;
    target.shouqi_zhankai = null;
    target.zhibo_dingwei = null;
    target.float_name = null;
    target.float_header = null;
    target.attention_tv = null;
    target.title_content = null;
    target.ppt_header_layout = null;
    target.tip_layout = null;
    target.tip_layout_txt_1 = null;
    target.tip_layout_txt_2 = null;
    target.null_pic_tip = null;
    target.mBannerPager = null;
    target.viewPager = null;
    target.ppt_number = null;
    target.taolun_content = null;
    target.taolunqu_close = null;
    target.taolunqu_people = null;
    target.taolunqu = null;
    target.taolunqu_close_other = null;
    target.taolunqu_other = null;
    target.tlq_txt_input = null;
    target.tlq_input_content = null;
    target.zhibo_tiwen = null;
    target.tlq_input_send = null;
    target.wengao = null;
    target.taolunqu_layout = null;
    target.zhibo_taolunqu_close = null;
    target.multiStateView2 = null;
    target.xrecycleview2 = null;
    target.zhibo_taolunqu_layout = null;
    target.operation_layout = null;
    target.operation_master = null;
    // floatButton is the last field bound in the constructor and the last one cleared here. A
    // field added to the binding needs a matching line both there and here.
    target.floatButton = null;
  }
}
