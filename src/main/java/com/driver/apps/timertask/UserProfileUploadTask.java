/*
 * Timer task that uploads one file plus form parameters as a multipart request to the
 * profile-image URL, which the constructor builds once from two string resources. Each run waits
 * for doUpload's response and then checks it: an HTTP 200 whose JSON "code" is "200" shuts the
 * connection, cancels the task and passes the JSON to onSuccess. Any other status or code, or an
 * exception, shuts the connection and calls onFailed.
 */
package com.driver.apps.timertask;

import android.content.Context;

import com.driver.apps.R;
import com.driver.apps.util.AppLogger;
import com.driver.apps.volley.AppHttpRequest;
import com.driver.apps.volley.CustomMultiPartEntity;

import java.io.File;
import java.util.HashMap;
import java.util.TimerTask;

import khandroid.ext.apache.http.HttpResponse;
import khandroid.ext.apache.http.StatusLine;

import org.json.JSONObject;

public class UserProfileUploadTask extends TimerTask{
	
	private Context context = null;
	private AppHttpRequest appHttpRequest = null;
	private OnUserProfileUploadListener listener = null;
	private HashMap<String,String> params = null;
	private String filePath = null;
	private String fileUploadKey = "";
	
	private String url = null;
	
	public UserProfileUploadTask(Context c,HashMap<String,String> params,String filePath,String fileUploadKey,OnUserProfileUploadListener listener){
		context = c;
		this.listener = listener;
		this.params = params;
		this.filePath = filePath;
		this.fileUploadKey = fileUploadKey;
		url = context.getResources().getString(R.string.BASE_DRIVER_APP_URL)+context.getResources().getString(R.string.ACTION_UPLOAD_USER_PROFILE_IMAGE);
	}

	@Override
	public void run() {
		startUserProfileUpload();
		
	}
	
	private void startUserProfileUpload(){
		try{
			appHttpRequest = new AppHttpRequest();
			// setParams gives the request its URL, parameters, file and upload key; it must come
			// before doUpload sends it.
			appHttpRequest.setParams(url, params, new File(filePath), fileUploadKey);
			// Both progress callbacks are empty, so transfer progress and its error messages are
			// ignored.
			HttpResponse response = appHttpRequest.doUpload(new CustomMultiPartEntity.ProgressListener() {
				
				@Override
				public void transferred(long num) {
					
				}
				
				@Override
				public void onError(String msg) {
					
				}
			});
			
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			AppLogger.printLog("Profile Image Status : "+statusLine+" || StatusCode : "+statusCode);
			
			if(statusCode==200){
				JSONObject json = appHttpRequest.getWebServiceResponse(response);
				if(json.optString("code").equalsIgnoreCase("200")){
					//success
					appHttpRequest.shutdownHttpConnection();
					// cancel() stops further scheduled runs; failed runs leave the task scheduled,
					// so a repeating timer tries the upload again.
					this.cancel();
					listener.onSuccess(json);
				}else{
					appHttpRequest.shutdownHttpConnection();
					listener.onFailed();
				}
			}else{
				appHttpRequest.shutdownHttpConnection();
				listener.onFailed();
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			appHttpRequest.shutdownHttpConnection();
			listener.onFailed();
		}
	}

	public interface OnUserProfileUploadListener{
		public void onSuccess(JSONObject json);
		public void onFailed();
	}
}
