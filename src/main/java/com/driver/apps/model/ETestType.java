/*
 * Describes a test type and keeps test types in the local SQLite table tbl_test_type. A server
 * reply is either parsed into a list sorted by order number or inserted into the table, and the
 * insert happens only while the table is empty. Other methods check whether the table exists or
 * has rows, create or clear it, and mark a type as downloaded with the flag Y. getTestTypes reads
 * all rows back by order number and marks the type saved in the current AppUser as selected.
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ETestType implements Serializable {

    public static final String tblTestType = "tbl_test_type";
    public static final String fldTestTypeId = "fld_test_type_id";
    public static final String fldTestTypeName = "fld_test_type_name";
    public static final String fldTestTypeLogo = "fld_test_type_logo";
    public static final String fldTestTypeCreatedOn = "fld_test_type_created_on";
    public static final String fldIsTestTypeDownloaded = "fld_is_test_type_downloaded";
    public static final String fldTestTypeLevel = "fld_levels";
    public static final String fldTestTypeLogoAfterDownload = "fld_logo_after_download";
    public static final String fldTestTypeTabIconUrl = "fld_tab_icon_url";
    public static final String fldOneDayAvg = "fld_one_day_avg";

    public String typeId;
    public String typeName;
    public String typeLogo;
    public String typeCreatedOn;
    /**
     * Download state uses the text flags N and Y, and a new object starts as not downloaded.
     */
    public String typeIsDownloaded = "N";
    public String typeLevels;
    public String typeLogoAfterDownload;
    public String typeTabIconUrl;
    public boolean isSelected = false;
    /**
     * Filled from orderNo during parsing and used for the sort there; getTestTypes leaves it at 0.
     */
    public int typeOrder;
    public static final String fldOrder = "fld_order";

    public static final String fldId = "fld_id";
    public static final String fldDaysLimit = "fld_test_days_limit";

    public String daysLimit;
    public String oneDayAvg;

    /**
     * Rows come back in ascending fld_order, which holds the order number stored at insert.
     */
    public static final String SQL_SELECT_ALL = "SELECT * FROM " + tblTestType + " order by " + fldOrder + " ASC;";

    /**
     * fld_id is the row key, and UNIQUE on the type id makes a second insert of the same id fail
     * instead of adding a duplicate. fld_test_days_limit falls back to 0 only when an insert
     * leaves it out.
     */
    public static final String CREATE_TABLE_TEST_TYPE = "CREATE TABLE " + tblTestType + "("
            + fldId + " INTEGER PRIMARY KEY" + ", "
            + fldTestTypeId + " TEXT UNIQUE" + ", "
            + fldTestTypeName + " TEXT" + ", "
            + fldTestTypeLogo + " TEXT" + ", "
            + fldTestTypeCreatedOn + " TEXT" + ", "
            + fldIsTestTypeDownloaded + " TEXT" + ", "
            + fldTestTypeLogoAfterDownload + " TEXT" + ", "
            + fldTestTypeTabIconUrl + " TEXT" + ", "
            + fldTestTypeLevel + " TEXT" + ", "
            + fldOrder + " INTEGER" + ", "
            + fldDaysLimit + " INTEGER DEFAULT 0" + ", "
            + fldOneDayAvg + " TEXT );";

    /**
     * Builds test types from the reply without touching the database; daysLimit and oneDayAvg are
     * not read here and stay null.
     */
    public static ArrayList<ETestType> parseTestTypeResponse(Context mContext, JSONObject jObjResponse) {
        ArrayList<ETestType> testTypeList = new ArrayList<ETestType>();
        try {
            JSONArray arrList = jObjResponse.optJSONArray("list");
            if (arrList.length() > 0) {
                for (int index = 0; index < arrList.length(); index++) {
                    JSONObject obj = arrList.optJSONObject(index);
                    ETestType eTestType = new ETestType();
                    eTestType.typeId = obj.optString("typeId");
                    eTestType.typeName = obj.optString("typeName");
                    eTestType.typeLogo = obj.optString("logo");
                    eTestType.typeCreatedOn = obj.optString("createdOn");
                    eTestType.typeLogoAfterDownload = obj.optString("logo_after_download");
                    eTestType.typeTabIconUrl = obj.optString("custom_logo");
                    eTestType.typeLevels = obj.optString("levelNo");
                    // optInt gives 0 for a missing or non-numeric orderNo, so such types sort
                    // ahead of numbered ones.
                    eTestType.typeOrder = obj.optInt("orderNo");
                    testTypeList.add(eTestType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //For sorting using order
        if (testTypeList.size() > 0) {
            Collections.sort(testTypeList, new Comparator<ETestType>() {
                @Override
                public int compare(ETestType mOne, ETestType mSecond) {
                    return Integer.compare(mOne.typeOrder, mSecond.typeOrder);
                }
            });
        }

        return testTypeList;
    }

    /**
     * True only when a row has this type's id and its download flag is Y; a type missing from the
     * table counts as not downloaded.
     */
    public static boolean isTestTypeDownloaded(Context mContext, ETestType eTestType) {
        boolean isTestTypeDownloaded = false;
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
            String isTestTypeDownloadedSql = "SELECT * FROM " + ETestType.tblTestType + " WHERE " + ETestType.fldTestTypeId
                    + " = ?"
                    + " AND " + ETestType.fldIsTestTypeDownloaded + " = 'Y'";

            Cursor c = appDb.rawQuery(isTestTypeDownloadedSql, new String[]{String.valueOf(eTestType.typeId)});
            c.moveToFirst();
            if (c.getCount() > 0) {
                isTestTypeDownloaded = true;
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTestTypeDownloaded;
    }

    /**
     * True when the table holds at least one row; the row count is only logged. A query error,
     * such as a missing table, gives false.
     */
    public static boolean isTestTypeAvailable(Context mContext) {
        boolean isTestTypeFound = false;
        int count = 0;
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
            String isTestTypeDownloadedSql = "SELECT * FROM " + ETestType.tblTestType;
            Cursor c = appDb.rawQuery(isTestTypeDownloadedSql, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                isTestTypeFound = true;
                count = c.getCount();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.printLog("IsTestTypeFound : " + isTestTypeFound + " || count : " + count);

        return isTestTypeFound;
    }

    /**
     * Sets the flag to Y on rows that match the type id. The logged count is 0 when the id is not
     * in the table, and no row is added in that case.
     */
    public static void updateTestTypeDownloadStatus(Context mContext, ETestType eTestType) {
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();

            ContentValues cv = new ContentValues();
            //update query
            cv.put(ETestType.fldIsTestTypeDownloaded, "Y");
            int count = appDb.update(ETestType.tblTestType, cv,
                    ETestType.fldTestTypeId + " = ?",
                    new String[]{String.valueOf(eTestType.typeId)});
            AppLogger.printLog("TestTypeId " + eTestType.typeId + " updated download status : " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertTestTypes(Context mContext, JSONObject jObjResponse) {
        try {
            JSONArray arrList = jObjResponse.optJSONArray("list");
            if (arrList.length() > 0) {

                //Insert all categories
                if (!isTestTypeAvailable(mContext)) {
                    // The loop runs only when the table was empty, so a later reply with new or
                    // changed types adds nothing; clearing the table with clearTestType first lets
                    // a reply replace them.
                    for (int index = 0; index < arrList.length(); index++) {
                        DatabaseHelper.init(mContext);
                        SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
                        JSONObject obj = arrList.optJSONObject(index);
                        ContentValues cv = new ContentValues();
                        //insert query
                        cv.put(ETestType.fldTestTypeId, obj.optString("typeId"));
                        cv.put(ETestType.fldTestTypeName, obj.optString("typeName"));
                        cv.put(ETestType.fldTestTypeLogo, obj.optString("logo"));
                        cv.put(ETestType.fldTestTypeLogoAfterDownload, obj.optString("logo_after_download"));
                        cv.put(ETestType.fldTestTypeTabIconUrl, obj.optString("custom_logo"));
                        cv.put(ETestType.fldTestTypeCreatedOn, obj.optString("createdOn"));
                        cv.put(ETestType.fldTestTypeLevel, obj.optString("levelNo"));
                        // orderNo is put as text, and the INTEGER column's affinity stores numeric
                        // text as an integer, so the ORDER BY in SQL_SELECT_ALL sorts by number.
                        cv.put(ETestType.fldOrder, obj.optString("orderNo"));
                        cv.put(ETestType.fldIsTestTypeDownloaded, "N");
                        // Both values are always supplied, so a missing daysLimit is stored as
                        // empty text rather than the column default of 0.
                        cv.put(ETestType.fldDaysLimit, obj.optString("daysLimit"));
                        cv.put(ETestType.fldOneDayAvg, obj.optString("average"));
                        // insert returns -1 instead of throwing when a UNIQUE type id repeats, so
                        // a duplicate in the reply is skipped and the loop goes on.
                        appDb.insert(ETestType.tblTestType, null, cv);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearTestType(Context context) {
        DatabaseHelper.init(context);
        SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
        try {
            // Removes every row but keeps the table, so isTestTypeAvailable turns false and
            // insertTestTypes will insert again.
            String removeAllSql = "DELETE FROM " + ETestType.tblTestType;
            appDb.execSQL(removeAllSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkIfTableExists(Context mContext) {
        boolean isTestTypeFound = false;
        try {
            // One row from sqlite_master means the table exists; the result is logged below.
            String getTestTypeListQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + ETestType.tblTestType + "'";
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
            Cursor c = appDb.rawQuery(getTestTypeListQuery, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    isTestTypeFound = true;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.printLog(ETestType.tblTestType + " found : " + isTestTypeFound);
        return isTestTypeFound;
    }

    public static void createTable(Context mContext) {
        DatabaseHelper.init(mContext);
        SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
        // CREATE TABLE without IF NOT EXISTS fails on an existing table, so callers check
        // checkIfTableExists first.
        appDb.execSQL(ETestType.CREATE_TABLE_TEST_TYPE);
    }

    public static ArrayList<ETestType> getTestTypes(Context mContext) {

        // The stored user is read once per call, before the query, to learn which type is
        // selected.
        AppUser appUser = AppUser.getAppUser();

        ArrayList<ETestType> eTestTypeList = new ArrayList<ETestType>();
        try {
            DatabaseHelper.init(mContext);
            SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
            Cursor c = appDb.rawQuery(SQL_SELECT_ALL, null);
            // moveToFirst before the count check lets the do-while read the first row; an empty
            // table skips the loop and returns an empty list.
            c.moveToFirst();
            if (c.getCount() > 0) {
                do {
                    ETestType eTestType = new ETestType();
                    eTestType.typeId = c.getString(c.getColumnIndex(ETestType.fldTestTypeId));
                    eTestType.typeName = c.getString(c.getColumnIndex(ETestType.fldTestTypeName));
                    eTestType.typeLogo = c.getString(c.getColumnIndex(ETestType.fldTestTypeLogo));
                    eTestType.typeCreatedOn = c.getString(c.getColumnIndex(ETestType.fldTestTypeCreatedOn));
                    eTestType.typeLogoAfterDownload = c.getString(c.getColumnIndex(ETestType.fldTestTypeLogoAfterDownload));
                    eTestType.typeTabIconUrl = c.getString(c.getColumnIndex(ETestType.fldTestTypeTabIconUrl));
                    eTestType.typeIsDownloaded = c.getString(c.getColumnIndex(ETestType.fldIsTestTypeDownloaded));
                    eTestType.typeLevels = c.getString(c.getColumnIndex(ETestType.fldTestTypeLevel));
                    eTestType.daysLimit = c.getString(c.getColumnIndex(ETestType.fldDaysLimit));
                    eTestType.oneDayAvg = c.getString(c.getColumnIndex(ETestType.fldOneDayAvg));

                    if (appUser.eTestType != null) {
                        // Ids are compared without regard to case, and a user with no saved type
                        // leaves every isSelected false.
                        if (appUser.eTestType.typeId != null && appUser.eTestType.typeId.equalsIgnoreCase(eTestType.typeId)) {
                            eTestType.isSelected = true;
                        }
                    }

                    eTestTypeList.add(eTestType);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eTestTypeList;

    }
}
