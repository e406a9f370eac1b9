/*
 * Reads and updates the app's driving-test SQLite tables through static methods, each calling
 * DatabaseHelper.init with the context and then fetching the database from DatabaseHelper.
 * DrivingTest supplies test lists and their lock flags, DrivingTestQuestion the questions,
 * UserAnswers the per-user answers and UserTestListStatus the visited marks. getTestList builds
 * each test and then calls getErrorCount and checkIfTestListVisited for it, so one list costs two
 * extra queries per test. Some methods catch exceptions and return whatever was collected so far,
 * while others let them reach the caller.
 */
package com.driver.apps.databaseutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.driver.apps.model.ETestQuestionModel;
import com.driver.apps.model.Level;
import com.driver.apps.model.TestModel;
import com.driver.apps.util.DownloadManager;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseHandler {

    

/**
 * Returns one TestModel per DrivingTest row of the given type, with a fixed difficulty of 3.0 and
 * the test number passed again as a string; no rows gives an empty list, and exceptions are not
 * caught here.
 */
public static ArrayList<TestModel> getTests(Context context, int testTypeId) {
    ArrayList<TestModel> listTest = new ArrayList<TestModel>();     
    DatabaseHelper.init(context);
    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getSqliteDatabase();
    String selectQuery = "SELECT * FROM DrivingTest WHERE TestTypeId='"+ testTypeId+"'";
    Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
    if (c.moveToFirst()) {
        do {
            int testNumber = c.getInt(c.getColumnIndex("TestNumber"));
            String locked = c.getString(c.getColumnIndex("IsTestLocked"));
            TestModel testModel = new TestModel(testNumber, 3.0f, testTypeId, locked, ""+testNumber);
            listTest.add(testModel);
        } while (c.moveToNext());
    }
    c.close();  
    return listTest;
}

/**
 * Builds the fuller test list for one user: besides the DrivingTest columns, index holds that
 * user's status-N answer count and isVisited whether a status row exists. Any exception is printed
 * and the rows built before it are still returned.
 */
public static ArrayList<TestModel> getTestList(Context context, int testTypeId,String userId) {
	ArrayList<TestModel> list = new ArrayList<TestModel>();     
	try {
		DatabaseHelper.init(context);
	    SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
	    String selectQuery = "SELECT * FROM DrivingTest WHERE TestTypeId='"+ testTypeId+"'";
	    Cursor cursor = appDB.rawQuery(selectQuery, null);
	    // moveToFirst comes before the count check; on an empty cursor the loop is skipped, so no
	    // column is read from an invalid row.
	    cursor.moveToFirst();
	    if(cursor.getCount()>0)
	    {
		    do {
		    	TestModel testModel = new TestModel();
			    testModel.testListID = cursor.getString(cursor.getColumnIndex("TestNumber"));
			    testModel.locked = cursor.getString(cursor.getColumnIndex("IsTestLocked"));
			    testModel.difficulty = 3.0f;
			    // TestTypeId is re-read from the row and parsed; non-numeric text throws and ends
			    // the loop through the catch.
			    testModel.testType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestTypeId")));
			    testModel.testListLevel = cursor.getString(cursor.getColumnIndex("TestListLevel"));
			    testModel.index = getErrorCount(context, testModel.testListID,userId);
			    testModel.isVisited = checkIfTestListVisited(context, testModel.testListID,userId);
			    list.add(testModel);
		    	}
		    while (cursor.moveToNext());
	    	}
	    cursor.close();	
	}catch (Exception e) {
		e.printStackTrace();
	}
	return list;
}


/**
 * Returns one test's questions as Level objects; unlike getQuestionsList it splits the answers
 * itself and also keeps the raw text.
 */
public static ArrayList<Level> getQuestions(Context context, int testTypeId, int testNumber) {
    ArrayList<Level> listTestQuestions = new ArrayList<Level>();    
    
    DatabaseHelper.init(context);
    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getSqliteDatabase();
    String selectQuery = "SELECT * FROM DrivingTestQuestion WHERE TestTypeId='"+ testTypeId+"'" +
            " AND TestNumber='"+ testNumber+"'";

    Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
    if (c.moveToFirst()) {
        do {
            Level level = new Level();
            level.setQuestionId(c.getString(c.getColumnIndex("QuestionNumber")));
            level.setQuestion(c.getString(c.getColumnIndex("question")));
            level.setRightAnswer(c.getString(c.getColumnIndex("RightAnswer")));
            
            level.setImage(c.getString(c.getColumnIndex("QuestionImage")));
            
            // Strips every bracket and splits on commas: "[a,b,c]" gives a, b and c, and "[a, b]"
            // gives "a" and " b" with its space kept. Arrays.asList makes a fixed-size list.
            String[] arr = c.getString(c.getColumnIndex("Answers")).replace("[", "").replace("]", "").split(",");
            level.setAnswers(Arrays.asList(arr));
            level.setAnswersString(c.getString(c.getColumnIndex("Answers")));     
            listTestQuestions.add(level);
        } while (c.moveToNext());
    }
    c.close();  
    return listTestQuestions;
}

/**
 * Loads the same questions as ETestQuestionModel objects, tagging each with the level, test number
 * and type passed in rather than read from the row; exceptions propagate.
 */
public static ArrayList<ETestQuestionModel> getQuestionsList(Context context, int testTypeId, int testNumber,int levelId) {
    ArrayList<ETestQuestionModel> list = new ArrayList<ETestQuestionModel>();
    
    DatabaseHelper.init(context);
    SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
    String sql = "SELECT * FROM DrivingTestQuestion WHERE TestTypeId='"+ testTypeId+"'" +
            " AND TestNumber='"+ testNumber+"'";
    
    Cursor cursor = appDb.rawQuery(sql, null);

    cursor.moveToFirst();
    if(cursor.getCount() > 0)
    {
	    do {
	    	ETestQuestionModel questionModel = new ETestQuestionModel();
	    	questionModel.questionId = cursor.getString(cursor.getColumnIndex("QuestionNumber"));
	    	questionModel.question = cursor.getString(cursor.getColumnIndex("question"));
	    	questionModel.rightOption = cursor.getString(cursor.getColumnIndex("RightAnswer"));
	    	questionModel.optionList = DownloadManager.getOptionArray(cursor.getString(cursor.getColumnIndex("Answers")));
	    	questionModel.questionImage = cursor.getString(cursor.getColumnIndex("QuestionImage"));
	    	questionModel.testLevelId = ""+levelId;
	    	questionModel.testListMapId = ""+testNumber;
	    	questionModel.testTypeMapId = ""+testTypeId;
	    	// Needs at least two options, since get(1) throws otherwise. When the count is not
	    	// exactly three, option3 repeats option2, so a two-option question has option2 twice.
	    	questionModel.option1 = questionModel.optionList.get(0);
	    	questionModel.option2 = questionModel.optionList.get(1);
	    	if(questionModel.optionList.size() == 3)
	    	{
	    		questionModel.option3 = questionModel.optionList.get(2);
	    	}
	    	else
	    	{
	    		questionModel.option3=questionModel.optionList.get(1);
	    	}
	    	list.add(questionModel);
    	}
    	
    while (cursor.moveToNext());
    
}
    cursor.close();
    return list;
}


/**
 * Returns one user's answers for a test list that have status N, which getQuestionStatus maps to
 * isCorrect false, so every returned item has isCorrect false.
 */
public static ArrayList<ETestQuestionModel> getHistoryQuestionList(Context context, int testListId, String userId) {
	ArrayList<ETestQuestionModel> list = new ArrayList<ETestQuestionModel>();
	try {
			String status = "N";
		    DatabaseHelper.init(context);
		    SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
		    String sql = "select * from UserAnswers where testListId = \""+testListId+"\" and userId = ? and status = \""+status+"\"";
		    Cursor cursor = appDb.rawQuery(sql, new String[]{String.valueOf(userId)});
		    cursor.moveToFirst();
		    
		        if(cursor.getCount() > 0)
		        {
			        do {
				    	ETestQuestionModel questionModel = new ETestQuestionModel();
				    	questionModel.questionId = cursor.getString(cursor.getColumnIndex("questionId"));
				    	questionModel.question = cursor.getString(cursor.getColumnIndex("question"));
				    	questionModel.isAnswered = true;
				    	questionModel.optionList = DownloadManager.getOptionArray(cursor.getString(cursor.getColumnIndex("answersJson")));
				    	questionModel.rightOption = cursor.getString(cursor.getColumnIndex("rightOption"));
				    	questionModel.wrongOption = cursor.getString(cursor.getColumnIndex("wrongOption"));
				    	questionModel.questionImage = cursor.getString(cursor.getColumnIndex("questionImage"));
				    	// totalOptions is stored as text and parsed; a failure here ends the loop
				    	// and the partial list is returned.
				    	questionModel.totalOptions = Integer.parseInt(cursor.getString(cursor.getColumnIndex("totalOptions")));
				    	questionModel.isCorrect = getQuestionStatus(cursor.getString(cursor.getColumnIndex("status")));
				    	questionModel.testTypeMapId = cursor.getString(cursor.getColumnIndex("typeId"));
				    	questionModel.testLevelId = cursor.getString(cursor.getColumnIndex("level"));
				    	questionModel.testListMapId = cursor.getString(cursor.getColumnIndex("testListId"));
				    	questionModel.userId = userId;
				    	questionModel.option1 = questionModel.optionList.get(0);
				    	questionModel.option2 = questionModel.optionList.get(1);
				    	if(questionModel.optionList.size() == 3)
				    	{
				    		questionModel.option3 = questionModel.optionList.get(2);
				    	}
				    	else
				    	{
				    		questionModel.option3=questionModel.optionList.get(1);
				    	}
				    	list.add(questionModel);
			        	}
			        	
			        while (cursor.moveToNext());
		        }
		        cursor.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
    return list;
}

/**
 * Case-insensitive, so "y" and "Y" give true and anything else gives false; a null status throws.
 */
private static boolean getQuestionStatus(String status) {
	return status.equalsIgnoreCase("Y");
}
/**
 * Returns true when COUNT(*) for this type is 0 and false otherwise; true is also kept if no row
 * can be read.
 */
public static boolean isRecordExists(Context context, int testTypeId) {
	DatabaseHelper.init(context);
    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getSqliteDatabase();
    boolean empty = true;
    String selectQuery = "SELECT COUNT(*) FROM DrivingTest WHERE TestTypeId='"+ testTypeId+"'";
    Cursor cur = sqLiteDatabase.rawQuery(selectQuery, null);
    if (cur != null && cur.moveToFirst()) {
        if( cur.getInt (0)== 0) 
            empty = true;
       else 
           empty = false;
    }
    cur.close();
    return empty;
}

/**
 * Writes status into IsTestLocked for rows matching both the test number and type; the updated row
 * count is discarded, so a test with no matching row changes nothing and raises nothing.
 */
public static void updateLockedStatus(Context context,String status, int testNumber, int testTypeId) {

    DatabaseHelper.init(context);
    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getSqliteDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("IsTestLocked", status);
    sqLiteDatabase.update("DrivingTest", contentValues, "TestNumber="+testNumber+" AND TestTypeId="+testTypeId, null);
}

/**
 * Counts the user's UserAnswers rows with status N for one test list. An aggregate query yields
 * one row, so the count check only guards the read; on any exception the error is printed and 0 is
 * returned.
 */
public static int getErrorCount(Context context, String testListId,String userID) {
	int count = 0 ;
	try {
		String status = "N";
	    DatabaseHelper.init(context);
	    SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
	    // count(questionId) skips rows whose questionId is NULL.
	    String getErrorCountSql = "select count(questionId) as queNum from UserAnswers where status = \""+status+"\" and testListId = ? and userId = ?";
	    Cursor cursor = appDB.rawQuery(getErrorCountSql, new String[]{String.valueOf(testListId), String.valueOf(userID)});
	    cursor.moveToFirst();
	    if(cursor.getCount() > 0)
	    {
	        count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("queNum")));
	    }
	    cursor.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
    return count;   
}

/**
 * True when UserTestListStatus has at least one row for this test list and user; errors leave it
 * false.
 */
public static boolean checkIfTestListVisited(Context context, String testListId,String userId) {
	boolean isVisited = false;
	try {
		DatabaseHelper.init(context);
	    SQLiteDatabase appDb = DatabaseHelper.getSqliteDatabase();
	    String sql = "select * from UserTestListStatus where testListid = ? and userId = ?";
	    Cursor cursor = appDb.rawQuery(sql, new String[]{String.valueOf(testListId), String.valueOf(userId)});
	    cursor.moveToFirst();
	    if(cursor.getCount() > 0)
	    {
	        isVisited = true;
	    }
	    cursor.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return isVisited;
}

}
