/*
 * Keeps one process-wide SQLite database that starts as a copy of a database file bundled as a raw
 * resource. The first call to init builds the helper from the application context, copies the
 * bundled file into the app's database folder if no file is there yet, and opens the database
 * writable. getSqliteDatabase returns that same handle and throws if init has not run. The static
 * path is set by the constructor or copyDatabaseToSdCard, and databaseExists reads it.
 */
package com.driver.apps.databaseutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.driver.apps.R;
import com.driver.apps.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper dbHelper = null;
	public static final String DB_NAME = "test.sqlite";

	/**
	 * Ends with a slash so that appending DB_NAME gives the full file path; null until the
	 * constructor or copyDatabaseToSdCard sets it.
	 */
	private static String DB_PATH = null;

	private static SQLiteDatabase db = null;

	private static final String TAG = "DatabaseAdapter";
	private static final int DB_VERSION = 1;

	public static DatabaseHelper init(Context context) {
		if (dbHelper == null) {
			// Ensure we use app context
			Context cntx = context.getApplicationContext();
			// The constructor copies the bundled file first, so the writable open that follows
			// finds that file rather than creating an empty one.
			dbHelper = new DatabaseHelper(cntx, DB_VERSION);
			// If first time called we open read/write database
			db = dbHelper.getWritableDatabase();
		}
		return dbHelper;
	}

	public static SQLiteDatabase getSqliteDatabase() {
		if (db == null) {
			throw new RuntimeException("DatabaseHelper.init() must be called before calling this method.");
		}
		return db;
	}

	private DatabaseHelper(Context context, int newVersion) {
		super(context, DB_NAME, null, newVersion);

		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		dbHelper = this;

		// Only the file's existence is checked, so an existing file is never replaced, even when
		// the bundled resource changes.
		boolean dbExist = databaseExists();
		if (!dbExist) {
			try {
				copyDataBase(context);
			} catch (IOException e) {
				Log.e(TAG, "Error while copying database to device: " + e);
				throw new RuntimeException("Error while copying database to device", e);
			}
		} else {
			Log.i(TAG, "Database already copied.");
		}

	}

	public static void copyDatabaseToSdCard(Context context) throws IOException {

		InputStream myInput = null;
		FileOutputStream out = null;

		try {

			// Create new file

			File mDataBaseFile = new File(Environment.getExternalStorageDirectory(), DB_NAME);
			// Delete existing db file if exist
			if (mDataBaseFile.exists()) {
				mDataBaseFile.delete();
			}
			mDataBaseFile.createNewFile();

			DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

			out = new FileOutputStream(mDataBaseFile);
			// Open your local db as the input stream
			myInput = new FileInputStream(new File(DB_PATH + DB_NAME));

			// Transfer bytes from the input file to the output file
			AppLogger.printLog("DB_PATH : " + DB_PATH);
			AppLogger.printLog("DB_NAME : " + DB_NAME);
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream, and a short read writes only the bytes it actually
			// filled.
			while ((length = myInput.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}

			// Flush the output stream
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing device database, is rethrown as IOException, and
			// the finally block still closes whichever streams were opened.
			throw new IOException(e);
		} finally {
			if (myInput != null) {
				myInput.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	public void onCreate(SQLiteDatabase db) {
		// Left empty because the schema and data come from the copied file.
		return;
	}

	public static boolean databaseExists() {
		String myPath = DB_PATH + DB_NAME;
		File dbFile = new File(myPath);

		AppLogger.printLog("Database File : " + dbFile.exists());

		AppLogger.printLog("DB_PATH : " + dbFile.getAbsolutePath());
		return dbFile.exists();
	}

	// Copy database from raw resources to database folder of our application
	private void copyDataBase(Context context) throws IOException {

		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {

			File file = new File(DB_PATH);
			file.mkdirs();

			File outFile = new File(DB_PATH, DB_NAME);
			outFile.createNewFile();

			outStream = new FileOutputStream(DB_PATH + DB_NAME);

			inStream = context.getResources().openRawResource(R.raw.test);

			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial file would count as copied on every later launch.
			new File(DB_PATH, DB_NAME).delete();
			throw new IOException(e);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	/**
	 * Does nothing, so a version change leaves the copied file as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
