/*
 * Shows three on/off switches for message notifications, each drawn as an open or a closed image.
 * onCreate reads each saved state from the store returned by getSharedPreferences, draws the
 * matching image and routes taps on the back area and the three images to onClick. Each tap on a
 * switch flips its flag, redraws it, sends the new state to the server through setNotification and
 * saves it locally. The local flag and image change whatever the server replies, since both
 * callbacks are empty.
 */
package com.dalronia.carrytreasure.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;

public class CommunitySetActivity extends BaseActivity implements View.OnClickListener{

    public LinearLayout backLayout;
    public ImageView newMsgImage;
    public ImageView shangMsgImage;
    public ImageView inviteMsgImage;
    /**
     * Each flag mirrors a stored value under "isnewmsgopen", "isshangmsgopen" or
     * "isinvitemsgopen"; these initial values are replaced in onCreate.
     */
    public boolean newMsgOpen=true;
    public boolean shangMsgOpen=true;
    public boolean inviteMsgOpen=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communityset);
        backLayout=findViewById(R.id.back);
        newMsgImage=findViewById(R.id.recivenewmsg);
        shangMsgImage=findViewById(R.id.reciveshangmsg);
        inviteMsgImage=findViewById(R.id.reciveinvitemsg);

        // A key that was never saved reads as true, so on first use all three switches show as
        // open.
        newMsgOpen=getSharedPreferences().decodeBool("isnewmsgopen",true);
        shangMsgOpen=getSharedPreferences().decodeBool("isshangmsgopen",true);
        inviteMsgOpen=getSharedPreferences().decodeBool("isinvitemsgopen",true);
            if(newMsgOpen){
                newMsgImage.setImageResource(R.drawable.user_set_open);
            }else{
                newMsgImage.setImageResource(R.drawable.user_set_close);
            }

        if(shangMsgOpen){
            shangMsgImage.setImageResource(R.drawable.user_set_open);
        }else{
            shangMsgImage.setImageResource(R.drawable.user_set_close);
        }

        if(inviteMsgOpen){
            inviteMsgImage.setImageResource(R.drawable.user_set_open);
        }else{
            inviteMsgImage.setImageResource(R.drawable.user_set_close);
        }

        backLayout.setOnClickListener(this);
        newMsgImage.setOnClickListener(this);
        shangMsgImage.setOnClickListener(this);
        inviteMsgImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as too fast are dropped whole, so a quick double tap cannot
        // flip a switch twice.
        if(ClickUtils.isFastClick()){
            return;
        }
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.reciveinvitemsg:
                if (inviteMsgOpen){
                    inviteMsgOpen=false;
                    inviteMsgImage.setImageResource(R.drawable.user_set_close);
                }else{
                    inviteMsgOpen=true;
                    inviteMsgImage.setImageResource(R.drawable.user_set_open);
                }
                // The flag is flipped before this call, so the request carries the new state. For
                // example, tapping an open invite switch sets the flag false and sends "N" with
                // type "2"; new messages use "0" and shang messages "1".
                setNotification((inviteMsgOpen?"Y":"N"),"2");
                // The state is saved right after the request is started, without waiting for its
                // reply, so the stored value follows the tap even if the request fails.
                getSharedPreferences().encode("isinvitemsgopen",inviteMsgOpen);
                break;
            case R.id.recivenewmsg:
                if (newMsgOpen){
                    newMsgOpen=false;
                    newMsgImage.setImageResource(R.drawable.user_set_close);
                }else{
                    newMsgOpen=true;
                    newMsgImage.setImageResource(R.drawable.user_set_open);
                }
                setNotification((newMsgOpen?"Y":"N"),"0");
                getSharedPreferences().encode("isnewmsgopen",newMsgOpen);
                break;
            case R.id.reciveshangmsg:
                if (shangMsgOpen){
                    shangMsgOpen=false;
                    shangMsgImage.setImageResource(R.drawable.user_set_close);
                }else{
                    shangMsgOpen=true;
                    shangMsgImage.setImageResource(R.drawable.user_set_open);
                }
                setNotification((shangMsgOpen?"Y":"N"),"1");
                getSharedPreferences().encode("isshangmsgopen",shangMsgOpen);
                break;
        }
    }

    /**
     * Builds a body with the user id, isreceive ("Y" or "N") and msgtype, and posts it as the
     * signed command "qar-35". A JSONException is only printed, and the body is still sent with
     * the fields added so far.
     */
    public void setNotification(String isOpen,String typeid){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userid",getUserid());
            jsonObject.put("isreceive",isOpen);
            jsonObject.put("msgtype",typeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-35", CommunitySetActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String jsonObject) {
            }

            @Override
            public void onFailure(String str) {
            }
        });
    }
}
