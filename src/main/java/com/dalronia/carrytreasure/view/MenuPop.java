/*
 * Shows a full-width popup, only as tall as its content, holding take-photo, pick-photo and cancel
 * views from the caller's layout. All three share the one click listener passed to the
 * constructor, so the caller tells them apart by view id and decides when to dismiss. The popup's
 * own code dismisses it only on the menu key.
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

public class MenuPop extends android.widget.PopupWindow {
	private View popView;  
	private int resId;
	private Context mContext;
	private LayoutInflater inflater;
	private OnClickListener listener;
	public MenuPop(int resId,Context context,OnClickListener listener) {  
	   super(context);
	   this.resId=resId;
	   // The listener is stored before init runs, since init attaches it to the three views.
	   this.listener=listener;
	   this.mContext=context;
	   inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   init();  
	}  
	  
	public void init(){  
	   popView = inflater.inflate(resId, null);
	   // WRAP_CONTENT here and on the window makes the popup take only the height its rows need,
	   // unlike the full-screen hint and memo popups.
	   popView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT));
	   setContentView(popView);  
	   setWidth(LayoutParams.FILL_PARENT);  
	   setHeight(LayoutParams.WRAP_CONTENT);  
	   setBackgroundDrawable(new ColorDrawable(0));
	   setFocusable(true);  
	   TextView takePhotoButton=(TextView)popView.findViewById(R.id.dialog_mycard_takePhoto);
	   TextView pickPhotoButton=(TextView)popView.findViewById(R.id.dialog_mycard_pickPhoto);
	   TextView cancelButton=(TextView)popView.findViewById(R.id.dialog_mycard_cancel);
	   // Cancel gets no dismiss of its own; the shared listener must call dismiss for it.
	   takePhotoButton.setOnClickListener(listener);
	   pickPhotoButton.setOnClickListener(listener);
	   cancelButton.setOnClickListener(listener);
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
