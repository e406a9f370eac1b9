/*
 * Holds one calendar event and builds a list of events from a server JSON reply. getEventList
 * walks the "list" array, copies each entry's fields, turns the notify id into an int and turns
 * the event date text into a Date.
 */
package com.driver.apps.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarModel {

    public String eventId;

    public String event_name;

    public Date event_date;

    public int notificationId;

    public String createdDate;

    public String userId;

    public String updatedOn;

    public CalendarModel(Date event_date, String event_name, int id, String date) {
        this.event_date = event_date;
        this.event_name = event_name;
        notificationId= id;
        createdDate = date;
    }

    public CalendarModel() {
    }


    /**
     * Returns an empty list when the reply has no "list" key or the array is empty.
     */
    public static ArrayList<CalendarModel> getEventList(Context mContext,JSONObject jsonObject){
        ArrayList<CalendarModel> modelList = new ArrayList<>();
        try {
            if (jsonObject.has("list")) {
                JSONArray dataArr = jsonObject.optJSONArray("list");
                if (dataArr.length() > 0) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject obj = dataArr.optJSONObject(i);
                        CalendarModel model = new CalendarModel();
                        model.eventId = obj.optString("eventId");
                        model.event_name = obj.optString("eventName");
                        model.userId = obj.optString("driverId");
                        // A missing or non-numeric eventNotifyId throws here, and the catch ends
                        // the loop, so only the entries before it are returned.
                        model.notificationId = Integer.parseInt(obj.optString("eventNotifyId"));
                        model.createdDate = obj.optString("createdDate");
                        model.updatedOn = obj.optString("updatedDate");
                        // The date text must begin with year, month and day joined by dashes; text
                        // after that is ignored, and text that does not match throws, with the
                        // same effect as above.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        model.event_date = fmt.parse(obj.optString("eventDate"));
                        modelList.add(model);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelList;
    }
}
