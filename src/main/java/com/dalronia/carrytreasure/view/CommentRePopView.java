/*
 * Wraps a caller-chosen layout in a full-width, focusable popup that holds a comment text field
 * with emoji and send icons. The constructor stores the layout id and context and builds
 * everything at once through initUI. initUI inflates the layout, sizes the popup and attaches one
 * MyClickListener to both icons. The listener tells the icons apart by id, but both branches are
 * empty, so a tap changes nothing.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalronia.saleshelper.R;

public class CommentRePopView extends PopupWindow {
    private View popView;
    private Context mContext;
    int resId;


    public CommentRePopView(Context context,int rid) {
        super();
        resId=rid;
        mContext=context;
        initUI();
    }

    public void initUI(){
        popView = LayoutInflater.from(mContext).inflate(resId,null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A focusable popup is needed for the text field inside it to receive keyboard input.
        setFocusable(true);
        EditText commentEdit=(EditText)popView.findViewById(R.id.comment_edit);
        ImageView emojiview=(ImageView)popView.findViewById(R.id.emojiview);
        ImageView sendview=(ImageView)popView.findViewById(R.id.sendview);
        MyClickListener mc=new MyClickListener();
        emojiview.setOnClickListener(mc);
        sendview.setOnClickListener(mc);
    }

    /**
     * Shared by both icons and switches on the view id. The emoji and send branches are both
     * empty.
     */
    public class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.emojiview:
                    break;
                case R.id.sendview:
                    break;
            }
        }
    }
}
