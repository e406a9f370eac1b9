/*
 * Shows a full-width confirmation dialog in which Yes asks the hosting activity to run formatData
 * and then closes, and Cancel just closes.
 */
package com.driver.apps.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;

public class DeleteHistoryDialog extends Dialog implements View.OnClickListener{
Context mContext;

public DeleteHistoryDialog(Context context) {
    super(context, R.style.mydialogstyle);
    mContext = context;
}

/**
 * Layout and listeners are set on each start rather than in the constructor, so the views exist
 * only once the dialog is shown.
 */
public void onStart() {
    setContentView(R.layout.dialog_delete_history);
    TextView btnOk = (TextView)findViewById(R.id.btnYes);
    btnOk.setOnClickListener(this);
    TextView cancel = (TextView)findViewById(R.id.btnCancel);
    cancel.setOnClickListener(this);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.FILL_PARENT;
    getWindow().setAttributes(params);
}

public void onClick(View v) {
  switch (v.getId()) {
      case R.id.btnYes:
      	((MainActivity)mContext).formatData();
          cancel();
          break;
      case R.id.btnCancel:
          cancel();
          break;
      default:
          break;
  }
}
}
