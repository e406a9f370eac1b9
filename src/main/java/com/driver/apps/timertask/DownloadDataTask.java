/*
 * Timer task that fetches the test list for one test type, stores each test as a row in the
 * DrivingTest table, and for each test sends a second request whose questions are written to
 * DrivingTestQuestion on a new thread. The callback's onComplete runs once the test rows are
 * inserted and the question requests are sent, before any question response arrives. onFailed runs
 * on a non-success list response, a request error, or an exception while building the request or
 * inserting tests. Question requests report nothing back, and every question insert goes through
 * the database handle taken from DatabaseHelper.
 */
package com.driver.apps.timertask;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.ETestList;
import com.driver.apps.model.ETestQuestion;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.volley.APIController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDataTask extends TimerTask {

    private Context context = null;
    private int testTypeId;
    private OnDataDownloadCallback onDataDownloadCallback = null;

    public DownloadDataTask(Context context, int testTypeId, OnDataDownloadCallback onDownloadCallback) {
        this.context = context;
        this.testTypeId = testTypeId;
        this.onDataDownloadCallback = onDownloadCallback;
    }

    @Override
    public void run() {
        // run only starts the list request; results come back through the listeners handed to
        // APIController.
        downloadTestList();
    }

    private void downloadTestList() {
        try {
            final String url = context.getResources().getString(R.string.BASE_DRIVER_APP_URL)
                    + context.getResources().getString(R.string.ACTION_GET_TEST_LIST_BY_TYPE_ID);

            //Timestamp + md5Key
            HashMap<String, String> params = new HashMap<String, String>();
            // Sends the type id, the MD5 key from AppConstants and the current time in whole
            // seconds, e.g. 12345678 ms becomes "12345".
            params.put("testTypeId", "" + testTypeId);
            params.put("key", AppConstants.getMD5Key(context));
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));

            APIController.processJsonObjectRequest(context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject json) {
                    AppLogger.printLog("Test List By TypeId : "+json.toString());

                    // Success needs both status "success" and code "200", compared
                    // case-insensitively; anything else shows the server's message as a toast and
                    // reports failure.
                    if (json != null && json.optString("status").equalsIgnoreCase("success") && json.optString("code").equalsIgnoreCase("200")) {
                        ArrayList<ETestList> testListArrayList = ETestList.parseTestListResponse(context, json);
                        insertTestIntoLocalDB(context, testListArrayList, testTypeId);
                        // Fires after test rows are inserted and question requests are sent, not
                        // after the questions are stored.
                        onDataDownloadCallback.onComplete();
                    }else{
                        Toast.makeText(context,json.optString("message"),Toast.LENGTH_SHORT).show();
                        onDataDownloadCallback.onFailed();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors report failure with no toast.
                    onDataDownloadCallback.onFailed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onDataDownloadCallback.onFailed();
        }
    }

    /**
     * Inserts one DrivingTest row per test, then requests that test's questions. A non-numeric
     * testListId makes parseInt throw, which stops the loop at that test and calls onFailed; rows
     * already inserted stay.
     */
    public void insertTestIntoLocalDB(Context context, ArrayList<ETestList> testListArrayList, int testTypeId) {
        try {
            if (testListArrayList.size() > 0) {
                for (int i = 0; i < testListArrayList.size(); i++) {

                    DatabaseHelper.init(context);
                    SQLiteDatabase db = DatabaseHelper.getSqliteDatabase();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("TestTypeId", testTypeId);
                    int testNumber = Integer.parseInt(testListArrayList.get(i).testListId);
                    contentValues.put("TestNumber", testNumber);
                    contentValues.put("TestName", testListArrayList.get(i).testListName);
                    contentValues.put("TestListLevel", testListArrayList.get(i).testListLevel);
                    // A test is unlocked only at positions 0 or 1 and only when its position is
                    // below its number. E.g. tests 1, 2, 3 at positions 0, 1, 2 give N, N, Y; a
                    // test numbered 0 at position 0 gives Y, since 0 < 0 fails.
                    if(i < testNumber) {
                        if (i > 1) {
                            contentValues.put("IsTestLocked", "Y");
                        } else {
                            contentValues.put("IsTestLocked", "N");
                        }
                    }else{
                        contentValues.put("IsTestLocked", "Y");
                    }

                    db.insert("DrivingTest", null, contentValues);

                    // The test's own number goes out as driverTestId; its questions are inserted
                    // later, when that response arrives.
                    downloadTestListQuestions(context, ""+testTypeId, "" + testNumber, "" + (i + 1), testListArrayList.get(i).testListLevel, db);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDataDownloadCallback.onFailed();
        }
    }

    /**
     * Sends only driverTestId, without the key and timestamp the list request carries.
     */
    public void downloadTestListQuestions(final Context context,final String testTypeId,final String testListId, String testListNumber, final String testListLevel, final SQLiteDatabase db) {
        try {

            final String url = context.getResources().getString(R.string.BASE_DRIVER_APP_URL)
                    + context.getResources().getString(R.string.ACTION_GET_QUESTIONS_BY_TEST_LIST);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("driverTestId",testListId);

            APIController.processJsonObjectRequest(context, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    if (json != null && json.optString("status").equalsIgnoreCase("success") && json.optString("code").equalsIgnoreCase("200")) {
                        final ArrayList<ETestQuestion> list = ETestQuestion.parseQuestionListResponse(context, testTypeId, testListId, testListLevel, json);
                        // The questions are inserted on a new thread so the listener returns
                        // without waiting on database writes; several such threads can write
                        // through the same db at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                insertQuestionsIntoDB(list, db);
                            }
                        }).start();
                    }
                }

            }, new Response.ErrorListener() {
                // Failed question requests are dropped with no callback.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one DrivingTestQuestion row per question. An exception stops the loop at that
     * question; earlier rows stay and no callback runs.
     */
    public void insertQuestionsIntoDB(ArrayList<ETestQuestion> testQuestionArrayList, SQLiteDatabase db) {
        try {
            if (testQuestionArrayList.size() > 0) {
                for (int i = 0; i < testQuestionArrayList.size(); i++) {
                    ETestQuestion question = testQuestionArrayList.get(i);
                    ContentValues contentValues = new ContentValues();

                    contentValues.put("question", question.question);
                    contentValues.put("TestNumber", question.testListMapId);
                    contentValues.put("TestTypeId", question.testTypeMapId);
                    contentValues.put("QuestionNumber", question.questionId);
                    // Options are stored as the JSON text built by getJsonString.
                    contentValues.put("Answers", getJsonString(question.optionArray));
                    contentValues.put("QuestionImage", question.questionImage);
                    contentValues.put("level", question.testQuestionLevel);

                    // A null rightOption is stored as an empty string, so this path never writes
                    // null to RightAnswer.
                    if(question.rightOption != null){
                        contentValues.put("RightAnswer", question.rightOption);
                    }else{
                        contentValues.put("RightAnswer","");
                    }

                    db.insert("DrivingTestQuestion", null, contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDataDownloadCallback {
        void onComplete();
        void onFailed();
    }

    /**
     * Wraps each option in its own one-key object keyed by its index, e.g. ["A","B"] becomes
     * [{"0":"A"},{"1":"B"}]. An empty list gives "[]", and a null list throws inside the try, so
     * it also gives "[]".
     */
    public static String getJsonString(ArrayList<String> options) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < options.size(); i++) {
                JSONObject option = new JSONObject();
                option.put("" + i, options.get(i));
                array.put(option);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array.toString();
    }

}
