/*
 * Shows a grid of test types, lets the user pick one, and then opens MainActivity. The list comes
 * from the local database when ETestType reports data is available. Otherwise a signed POST
 * request fetches it, the response is stored in the database, and the list is read back before the
 * adapter is attached. A tap on a grid item records the chosen type on the shared AppUser. If
 * DatabaseHandler finds a record for that id, test data is downloaded first, and the item is
 * marked downloaded before navigation.
 */
package com.driver.apps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.adapters.TestTypeAdapter;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.DownloadManager;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectPermissionActivity extends Activity implements View.OnClickListener {

	private GridView gridViewTestType;
	private AppUser appUser = null;
	private ArrayList<ETestType> testTypeList = new ArrayList<ETestType>();
	/**
	 * One loading dialog is shared by all steps; it is shown while the list request runs and
	 * dismissed on response, on error, or when an exception is caught.
	 */
	NetLoadingDailog dlg = new NetLoadingDailog(this);
	private TestTypeAdapter adapter;
	private TextView carPercent;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_permission);

		//information message displayed at the bottom of this activity
		String text = getString(R.string.permission_bottom_text);
		TextView t = (TextView) findViewById(R.id.textView6);
		// The string resource holds HTML markup, so it is parsed rather than shown as raw text.
		t.setText(Html.fromHtml(text));
		
		// This object gets the selected test type in onTestTypeClicked and is saved back in
		// gotoMainActivity.
		appUser = AppUser.getAppUser();
		initGridView();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.infoButton:
			showInfoDialog();
			break;

		default:
			break;
		}
	}
	
	private void showInfoDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setTitle("Info");

        alertDialogBuilder.setMessage("Hemos instalado mas de 3,000 pruebas pregunta B. si desea instalar otra licencia empujar el icono de descarga en la licencia que usted desea.")
                .setCancelable(false)
                .setPositiveButton("Cierra", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

	void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// These flags clear the existing task so MainActivity becomes its root; this activity also
		// finishes itself, and the updated user, with the chosen test type, is then stored.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		AppUser.storeAppUser(appUser);
	}

    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            dlg.loading();
        } else {
            dlg.dismissDialog();
        }
    }
    private void initTestTypeListData() {
        // Local data avoids a network call; only when none is available is the server queried.
        if (!ETestType.isTestTypeAvailable(this)) {
            getTestTypesData();
        } else {
            testTypeList = ETestType.getTestTypes(SelectPermissionActivity.this);
            setTestTypeAdapter();
        }
    }

    private void initGridView() {
        gridViewTestType = (GridView) findViewById(R.id.gridViewTestType);
        initTestTypeListData();
    }

    private void setTestTypeAdapter() {
        // With an empty list no adapter is set, so the grid stays blank and adapter remains null.
        if (testTypeList.size() > 0) {
            adapter = new TestTypeAdapter(SelectPermissionActivity.this,
                    testTypeList, new TestTypeAdapter.OnTestTypeClickListener() {
                @Override
                public void onTestTypeClick(ETestType testType) {
                    onTestTypeClicked(testType);
                }
            });
            gridViewTestType.setAdapter(adapter);
        }
    }

    private void onTestTypeClicked(final ETestType testType) {
        try {
            // A typeId that is not numeric throws here; the catch below dismisses the loading
            // dialog and the user stays on this screen.
            final int testTypeId = Integer.parseInt(testType.typeId);
            appUser.eTestType = testType;
            // The download runs only when a database record already exists for this id; otherwise
            // navigation happens at once.
            if (DatabaseHandler.isRecordExists(this, testTypeId)) {
                DownloadManager.downloadTestData(SelectPermissionActivity.this, testTypeId, new DownloadManager.DownloadComplete() {
                    @Override
                    public void notifyDownLoadComplete() {
                        AppLogger.printLog("notifyDownLoadComplete");
                        // The downloaded flag is saved to the database and set on the in-memory
                        // object, and the grid is redrawn before leaving.
                        ETestType.updateTestTypeDownloadStatus(SelectPermissionActivity.this, testType);
                        testType.typeIsDownloaded = "Y";
                        // indexOf finds the same object that the adapter passed in, so the list
                        // slot is refilled with that object.
                        testTypeList.set(testTypeList.indexOf(testType), testType);
                        adapter.notifyDataSetChanged();
                        gotoMainActivity();
                    }
                }, 0);
            } else {
                gotoMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingDialog(false);
        }
    }
    private void getTestTypesData() {
        try {
            showLoadingDialog(true);
            String requestUrl = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_GET_TEST_TYPE_LIST);
            HashMap<String, String> params = new HashMap<String, String>();
            // The request is signed with a key from AppConstants and a Unix timestamp in seconds,
            // for example 1700000000123 ms becomes 1700000000.
            params.put("key", AppConstants.getMD5Key(SelectPermissionActivity.this));
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
            APIController.processJsonObjectRequest(SelectPermissionActivity.this, Request.Method.POST, requestUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showLoadingDialog(false);
                    // optString yields an empty string for a missing field, so a response without
                    // status or code fails the checks and leaves the grid unchanged.
                    if (response != null && response.optString("status").equalsIgnoreCase("success")) {
                        if (response.optString("code").equalsIgnoreCase("200")) {
                            // Rows are inserted and re-read only when the table exists; if not,
                            // setTestTypeAdapter sees the old, usually empty, list and sets no
                            // adapter.
                            if (ETestType.checkIfTableExists(SelectPermissionActivity.this)) {
                                ETestType.insertTestTypes(SelectPermissionActivity.this, response);
                                testTypeList = ETestType.getTestTypes(SelectPermissionActivity.this);
                            }
                            setTestTypeAdapter();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is only logged; the grid stays empty and no retry is made.
                    AppLogger.printLog("TestType error : " + error.getLocalizedMessage());
                    error.printStackTrace();
                    showLoadingDialog(false);
                }
            });
        } catch (Exception e) {
            // Covers failures while the request is being built, such as resource lookup, so the
            // dialog does not stay on screen.
            e.printStackTrace();
            showLoadingDialog(false);
        }
    }
}
