/*
 * Shows a full-screen popup built from whatever layout id the caller passes, with no text or click
 * wiring of its own; its code dismisses it on the menu key. The constructor stores the id and
 * context, then init inflates the view and configures the window.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

public class MemoPop extends android.widget.PopupWindow {
	private View popView;  
	private int resId;
	private Context mContext;
	private LayoutInflater inflater;
	public MemoPop(int resId,Context context) {  
	   super(context);
	   this.resId=resId;
	   this.mContext=context;
	   inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   init();  
	}  
	  
	public void init(){  
	   popView = inflater.inflate(resId, null);
	   popView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT));
	   setContentView(popView);  
	   setWidth(LayoutParams.FILL_PARENT);  
	   setHeight(LayoutParams.FILL_PARENT);  
	   setBackgroundDrawable(new ColorDrawable(0));
	   setFocusable(true);  
	   popView.setFocusableInTouchMode(true);
	   // The menu key closes the popup
	   popView.setOnKeyListener(new OnKeyListener() {  
	   @Override  
	   public boolean onKey(View v, int keyCode, KeyEvent event) {  
	       // Returning true consumes the menu key once the popup closes; any other key, or any key
	       // while it is hidden, returns false and goes on to other handlers.
	       if ((keyCode == KeyEvent.KEYCODE_MENU)&&isShowing()) {  
	          dismiss();  
	          return true;  
	       }  
	       return false;  
	   	 }  
	   });   
	}
}
