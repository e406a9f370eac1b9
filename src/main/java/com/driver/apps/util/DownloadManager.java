package com.driver.apps.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.driver.apps.timertask.DownloadDataTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Downloads a licence's tests and questions through DownloadDataTask, and reads and writes the
 * option lists in the form DownloadDataTask stores them.
 */
public class DownloadManager {

    public interface DownloadComplete {
        void notifyDownLoadComplete();
    }

    /**
     * Runs a DownloadDataTask on the main thread after delay ms; it only sends requests, and
     * complete is called from the answer, on the main thread too.
     */
    public static void downloadTestData(Context context, int testTypeId, final DownloadComplete complete, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new DownloadDataTask(context, testTypeId, new DownloadDataTask.OnDataDownloadCallback() {
            @Override
            public void onComplete() {
                complete.notifyDownLoadComplete();
            }

            @Override
            public void onFailed() {
                AppLogger.printLog("Download failed");
            }
        }), delay);
    }

    /** [{"0":"A"},{"1":"B"}] gives [A, B]; text that isn't such an array gives an empty list. */
    public static ArrayList<String> getOptionArray(String json) {
        ArrayList<String> options = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject option = array.getJSONObject(i);
                Iterator<String> keys = option.keys();
                if (keys.hasNext()) {
                    options.add(option.getString(keys.next()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    public static String getJsonString(ArrayList<String> options) {
        return DownloadDataTask.getJsonString(options);
    }
}
