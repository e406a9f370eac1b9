/*
 * Shows a full-width dialog for editing one calendar event's text and time, working directly on
 * the CalendarModel passed in. onStart inflates the layout, wires both buttons and calls
 * displayInfo, which copies the model into the fields in 12-hour form. Pressing OK writes the
 * edited text and a 24-hour time back into the same model and its event_date object, then sets the
 * result flag. The caller reads getDialogResult, getNewFlag and getModel after the dialog closes;
 * since the model is changed in place, the caller's own reference already holds the edit.
 */
package com.driver.apps.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.model.CalendarModel;

import java.util.Date;

public class AlarmEventDialog extends Dialog implements View.OnClickListener {

    TextView txtWeekday;
    Spinner spr_time;
    EditText editContent, editHour, editMinutes;
    Context mContext;
    
    CalendarModel model;
    /**
     * Set from event_name in displayInfo: true when the name is empty, so it only reflects the
     * model after onStart has run.
     */
    boolean isNew;
    /**
     * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday.
     */
    String[] weekdays = new String[]{"Dom", "Lun", "Mar", "Mier", "Jue", "Vier", "Sab"};
    /**
     * Stays false unless OK is pressed with all three fields filled; Cancel sets it back to false.
     */
    protected boolean mDialogResult = false;
	
    public AlarmEventDialog(Context context, CalendarModel model) {
        super(context, R.style.mydialogstyle);
        mContext = context;
        this.model = model;
        isNew = true;
    }

    public void onStart() {
        setContentView(R.layout.input_dialog);
        TextView btnOk = (TextView)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        TextView cancel = (TextView)findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);
        
        // Views are looked up here, after setContentView, so displayInfo must not run before
        // onStart.
        editContent = (EditText) findViewById(R.id.editContent);
        editHour = (EditText) findViewById(R.id.editHour);
        editMinutes = (EditText) findViewById(R.id.editMinutes);
        spr_time = (Spinner) findViewById(R.id.spr_time);
        txtWeekday = (TextView) findViewById(R.id.txtWeekDay);
        
        displayInfo();
    }

    public void displayInfo(){
    	if(model.event_name.equals("")){
    		isNew = true;
    	}else
    		isNew = false;
    	
    	editContent.setText(model.event_name);
    	
    	int hour = model.event_date.getHours();
    	int minutes = model.event_date.getMinutes();
    	
    	// Converts to the 12-hour display: 15 shows as 3 with spinner position 1 selected, while
    	// hours 0 to 12 are shown unchanged and the spinner is left as it was.
    	if(hour > 12) {
    		hour -= 12;
    		spr_time.setSelection(1);
    	}
    	// For a new event a zero hour or minute is replaced by the current time's value; a saved
    	// event shows its own time, zero included.
    	if(isNew && hour == 0)hour = new Date().getHours();
    	if(isNew && minutes == 0)minutes = new Date().getMinutes();
    	
    	editHour.setText("" + hour);
    	editMinutes.setText("" + minutes);
    	
    	txtWeekday.setText(weekdays[model.event_date.getDay()]);
    }
    
    public boolean getDialogResult() {
        return mDialogResult;
	  }
    
    public boolean getNewFlag(){
    	return isNew;
    }
    public CalendarModel getModel() {
		return model;
	}
  
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                mDialogResult = false;
                cancel();
                break;
            case R.id.btnOk:
            {
            	String content = editContent.getText().toString();
            	String hour = editHour.getText().toString();
            	String minutes = editMinutes.getText().toString();
            	
            	// With any field empty nothing is written and the dialog stays open.
            	if(content.equals("") || hour.equals("") || minutes.equals("")){
            	}else{
            		model.event_name = content;
            		int _hour = Integer.valueOf(hour);
            		int _minutes = Integer.valueOf(minutes);
            		int selected = spr_time.getSelectedItemPosition();
            		// Reverses displayInfo's conversion: 3 with position 1 becomes 15, while 12
            		// with position 1 stays 12.
            		if(selected == 1 && _hour < 12) 
            			_hour += 12;
            		model.event_date.setHours(_hour);
            		model.event_date.setMinutes(_minutes);
            		
            	    mDialogResult = true;
                    cancel();
            	}
                break;
            }
            default:
                break;
        }
    }

    /**
     * Get time string with leading zero(0).
     * */
    public static String getSingleTime(int time) {
        // Pads single digits only: 7 gives "07", while 10 and above are returned unchanged.
        StringBuilder sb = new StringBuilder();
        if (time < 10)
            sb.append("0");
        sb.append(String.valueOf(time));
        return sb.toString();
    }

}
