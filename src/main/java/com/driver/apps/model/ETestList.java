/*
 * Describes a test list and moves test lists between server JSON, the local SQLite table
 * tbl_test_list and callers. insertTestList copies a reply's "list" array into that table, while
 * parseTestListResponse builds the same entries in memory and also keeps the level number, which
 * the table has no column for. getTestList reads a user's lists by joining UserTestListStatus with
 * the test type table. It keeps only lists with a nonzero error count, which getTestListErrorCount
 * takes from UserAnswers rows whose status is N. Every database method calls DatabaseHelper.init
 * before getSqliteDatabase.
 */
package com.driver.apps.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.util.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETestList implements Serializable {

    public static final String tblTestList = "tbl_test_list";
    public static final String fldTestListId = "fld_test_list_id";
    public static final String fldTestListName = "fld_test_list_name";
    public static final String fldTestTypeMapId = "fld_test_list_map_id";
    public static final String fldTestListDifficulty = "fld_test_list_difficulty";

    /**
     * Four TEXT columns and no key, so inserting the same driverTestId twice stores two rows.
     */
    public static final String CREATE_TABLE_TEST_LIST = "CREATE TABLE " + tblTestList + "("
            + fldTestListId + " TEXT" + ", "
            + fldTestTypeMapId + " TEXT" + ", "
            + fldTestListName + " TEXT" + ", "
            + fldTestListDifficulty + " TEXT);";

    public String testListId;
    public String testTypeMapId;
    public String testListName;
    public String testListDifficulty;
    /**
     * testListLevel, userId, totalQuestion and errorCount have no column in tbl_test_list; they
     * are filled only from the JSON reply or from the joined query.
     */
    public String testListLevel;
    public String userId;
    public String totalQuestion;
    public String errorCount;

    public boolean isVisited = false;
    public boolean isPassed = false;

    public static void insertTestList(Context context, ETestType eTestType, JSONObject jsonObject) {
        try {
            // A reply without a "list" array gives null here, and the call below throws into the
            // catch, so nothing is inserted.
            JSONArray arrList = jsonObject.optJSONArray("list");
            if (arrList.length() > 0) {
                DatabaseHelper.init(context);
                SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
                for (int i = 0; i < arrList.length(); i++) {
                    JSONObject obj = arrList.optJSONObject(i);
                    ContentValues cv = new ContentValues();
                    //insert query
                    cv.put(ETestList.fldTestListId, obj.optString("driverTestId"));
                    cv.put(ETestList.fldTestTypeMapId, obj.optString("testTypeId"));
                    cv.put(ETestList.fldTestListName, obj.optString("testName"));
                    cv.put(ETestList.fldTestListDifficulty, obj.optString("difficulty"));
                    // insert returns the new row id, or -1 when SQLite rejects the row; either way
                    // the loop goes on to the next entry.
                    long results = appDb.insert(ETestList.tblTestList, null, cv);
                    AppLogger.printLog("Test list insert : " + results);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkIfTableExists(Context mContext) {
        boolean isTestTypeFound = false;
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
            // sqlite_master lists every table in the database, so one matching row means
            // tbl_test_list already exists.
            String getTestListQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + ETestList.tblTestList + "'";
            Cursor c = appDb.rawQuery(getTestListQuery, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    isTestTypeFound = true;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTestTypeFound;
    }

    public static void createTable(Context mContext) {
        DatabaseHelper.init(mContext);
        SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
        // A plain CREATE TABLE fails when the table already exists, so callers check
        // checkIfTableExists first.
        appDb.execSQL(ETestList.CREATE_TABLE_TEST_LIST);
    }


    public static final ArrayList<ETestList> parseTestListResponse(Context mContext, JSONObject jsonObject) {
        ArrayList<ETestList> testListArr = new ArrayList<>();
        try {
            JSONArray arrList = jsonObject.optJSONArray("list");
            if (arrList.length() > 0) {
                for (int i = 0; i < arrList.length(); i++) {
                    JSONObject obj = arrList.optJSONObject(i);
                    ETestList eTestList = new ETestList();
                    eTestList.testListId = obj.optString("driverTestId");
                    eTestList.testTypeMapId = obj.optString("testTypeId");
                    eTestList.testListName = obj.optString("testName");
                    eTestList.testListDifficulty = obj.optString("difficulty");
                    eTestList.testListLevel = obj.optString("testLevelNo");
                    testListArr.add(eTestList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testListArr;
    }

    public static ArrayList<ETestList> getTestList(Context mContext, String userId) {
        ArrayList<ETestList> testListArr = new ArrayList<>();
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();

            // Joins each status row to its test type by testTypeId and keeps the rows for the
            // given user, whose id is bound as a parameter.
            String newSql = "SELECT * FROM UserTestListStatus"
                    + " a  inner join   " + ETestType.tblTestType +
                    "  b   where  a.testTypeId" +
                    " = b." + ETestType.fldTestTypeId +
                    "  and a.userId"
                    + " = ?";

            AppLogger.printLog("newSql : " + newSql);
            Cursor c = appDB.rawQuery(newSql, new String[]{String.valueOf(userId)});
            c.moveToFirst();
            if (c.getCount() > 0) {
                do {
                    ETestList eTestList = new ETestList();
                    eTestList.userId = userId;
                    eTestList.testListId = c.getString(c.getColumnIndex("testListid"));
                    eTestList.testTypeMapId = c.getString(c.getColumnIndex("testTypeId"));
                    eTestList.testListLevel = c.getString(c.getColumnIndex("level"));
                    eTestList.totalQuestion = c.getString(c.getColumnIndex("totalQuestion"));
                    // The list name comes from the test type's name column, not from
                    // tbl_test_list.
                    eTestList.testListName = c.getString(c.getColumnIndex(ETestType.fldTestTypeName));
                    eTestList.errorCount = getTestListErrorCount(mContext, eTestList.testListId, userId) + "";
                    // A list is kept only when its error count is above zero; for example 3
                    // counted rows give "3" and the list stays, while "0" drops it.
                    if (!eTestList.errorCount.equalsIgnoreCase("0")) {
                        testListArr.add(eTestList);
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testListArr;
    }

    public static int getTestListErrorCount(Context mContext, String testListId, String userId) {
        int errorCount = 0;
        String status = "N";
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();

            // count() always yields one row, and the alias testListId makes the read below return
            // the count under that column name. Only rows with status N for this user and this
            // list are counted.
            String sql = "select count(testListId) as testListId from UserAnswers"
                    + " where status = ?"
                    + " and userId = ?"
                    + " and testListId = ?";

            AppLogger.printLog("error sql : " + sql);
            Cursor c = appDB.rawQuery(sql, new String[]{status, String.valueOf(userId), String.valueOf(testListId)});
            c.moveToFirst();
            if (c.getCount() > 0) {
                // A read or parse failure falls to the catch and leaves the count at 0, which
                // makes getTestList drop the list.
                errorCount = Integer.parseInt(c.getString(c.getColumnIndex("testListId")));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCount;
    }
}
