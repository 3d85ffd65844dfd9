/*
 * Shows a full-screen popup that inflates the caller's layout, puts the given message into its
 * content text view, and closes when its cancel view is tapped or the menu key is pressed. The
 * constructor stores the layout id, context and text before calling init, because init reads all
 * three; the layout must contain both ids looked up there.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

public class HintPop extends android.widget.PopupWindow {
	private View popView;  
	private int resId;
	private Context mContext;
	private LayoutInflater inflater;
    private String content="";
	public HintPop(int resId,Context context,String content) {  
	   super(context);
	   this.resId=resId;
	   this.mContext=context;
	   this.content=content;
	   inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   init();  
	}  
	  
	public void init(){  
	   // Inflating with a null parent drops the XML root's layout params, so FILL_PARENT params
	   // are set on the view explicitly just below.
	   popView = inflater.inflate(resId, null);
	   popView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT));
	   setContentView(popView);  
	   setWidth(LayoutParams.FILL_PARENT);  
	   setHeight(LayoutParams.FILL_PARENT);  
	   // A colour value of 0 is fully transparent, so only the layout's own drawing shows.
	   setBackgroundDrawable(new ColorDrawable(0));
	   setFocusable(true);  
	   TextView pop_hint_msg_content = (TextView) popView.findViewById(R.id.pop_hint_msg_content);
	   pop_hint_msg_content.setText(content);
	   TextView pop_hint_btn_cancel=(TextView)popView.findViewById(R.id.pop_hint_btn_cancel);
	   pop_hint_btn_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	  });
	   // The view must be focusable in touch mode to receive key events; without this the menu-key
	   // listener below never fires.
	   popView.setFocusableInTouchMode(true);
	   // The menu key closes the popup
	   popView.setOnKeyListener(new OnKeyListener() {  
	   @Override  
	   public boolean onKey(View v, int keyCode, KeyEvent event) {  
	       if ((keyCode == KeyEvent.KEYCODE_MENU)&&isShowing()) {  
	          dismiss();  
	          return true;  
	       }  
	       return false;  
	   	 }  
	   });   
	}
}
