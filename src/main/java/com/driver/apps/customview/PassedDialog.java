/*
 * Shows a full-screen result dialog and records which of four buttons closed it as a number, which
 * the caller reads through getDialogResult after dismissal.
 */
package com.driver.apps.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.driver.apps.R;

public class PassedDialog extends Dialog implements View.OnClickListener{
	
	int category;	
	Context mContext;
	int result;
	public PassedDialog(Context context, int category) {
	    super(context, R.style.mydialogstyle);
	    mContext = context;
	    this.category = category;
	}
	
	public void onStart() {
		
	    // The switch has only a default branch, so every category gets the same layout and
	    // full-screen size.
	    switch (category) {
		
		default:
	    setContentView(R.layout.fragment_testresult);
	    {
		    WindowManager.LayoutParams params = getWindow().getAttributes();
		    params.width = WindowManager.LayoutParams.FILL_PARENT;
		    params.height = WindowManager.LayoutParams.FILL_PARENT;
		    getWindow().setAttributes(params);
		    
	    }
	    break;
	    }
	    
	}

	public int getDialogResult() {
	    return result;
	}

	public void onClick(View v) {
	    
		switch (v.getId()) {
	    
	    // Results are 1 close, 2 share, 3 next test and 4 register; result stays 0 when the dialog
	    // closes any other way.
	    case R.id.btnClose:
	    	result = 1;
	    	cancel();	
		    break;
	    case R.id.btnShareFacebook:
	    	result = 2;
	    	cancel();
	    	break;
	    case R.id.btnNextTest:
	    	result = 3;
	    	cancel();
		    break;
	    case R.id.btnRegisterFallio:
	    	result = 4;
	    	cancel();
		    break;
	   
	    default:
	        break;
	    }
	}


}
