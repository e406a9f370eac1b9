/*
 * Turns a JSON response's "list" array into video records, one per element, reading each field
 * with optString so a missing key becomes an empty string. The created date is not stored raw: it
 * goes through AppUtility.formatDateString with a fixed pattern. Any exception is printed and the
 * records built so far are returned, so callers always get a list, possibly empty.
 */
package com.driver.apps.model;

import android.content.Context;

import com.driver.apps.util.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EVideo {

    public String videoTitle;
    public String videoViews;
    public String videoDuration;
    public String videoUploadedBy;
    public String videoDesc;
    public String videoElapsedTime;
    public String category;
    public String url;
    public String id;

    public static ArrayList<EVideo> parseVideoListResponse(Context context,JSONObject json){
        ArrayList<EVideo> videoArrayList = new ArrayList<>();
        try {
            JSONArray listArray = json.optJSONArray("list");
            // If "list" is absent, optJSONArray returns null and length() throws; the catch then
            // yields the empty list.
            if(listArray.length() > 0){
                for(int i = 0;i<listArray.length();i++){
                    JSONObject subObj = listArray.optJSONObject(i);
                    EVideo video = new EVideo();
                    video.id = subObj.optString("videoId");
                    video.url = subObj.optString("url");
                    video.videoTitle = subObj.optString("title");
                    video.videoViews = subObj.optString("totalViews");
                    video.videoDuration = subObj.optString("videoTime");
                    video.videoUploadedBy = subObj.optString("videoUploadedBy");
                    // The stored value is whatever AppUtility.formatDateString makes of
                    // createdDate under this pattern.
                    video.videoElapsedTime = AppUtility.formatDateString("yyyy-MM-dd hh:mm:ss",subObj.optString("createdDate"));
                    video.category = subObj.optString("category");
                    video.videoDesc = subObj.optString("videoDesc");

                    videoArrayList.add(video);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return videoArrayList;
    }
}
