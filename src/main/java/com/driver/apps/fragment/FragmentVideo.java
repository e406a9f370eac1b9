/*
 * Shows a list of videos fetched from the server and opens a player for the tapped one. onCreate
 * builds the loading dialog, then onCreateView inflates the layout, attaches an adapter over
 * videoList and posts the list request. The response refills videoList in place and notifies the
 * adapter. A tap extracts the YouTube id from the video URL, starts PlayerActivity with it, and
 * posts a separate request reporting the view.
 */
package com.driver.apps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.activity.PlayerActivity;
import com.driver.apps.adapters.FragVideoListAdapter;
import com.driver.apps.model.EVideo;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentVideo extends Fragment {

	public static int MainWnd_Fragment_ID = 11;

    List<ParseObject> mVideos = new ArrayList<>();
	private View view;
	private ListView listView;

	private FragVideoListAdapter videoListAdapter;
	/**
	 * Backs the adapter directly and is refilled in place rather than replaced, so the adapter
	 * built in setVideoAdapter keeps seeing current data.
	 */
	private ArrayList<EVideo> videoList = new ArrayList<EVideo>();
	private NetLoadingDailog dlg;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView, because getVideoList shows the dialog as soon as the
		// view is built.
		dlg = new NetLoadingDailog(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_video, null);

		// The adapter must exist before the request is sent, since the response handler calls
		// notifyDataSetChanged on it.
		initVideoList();
		getVideoList();

		return view;
	}

	public static String getYoutubeVideoId(String youtubeUrl) {
	    String video_id = "";
	    if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

	        String expression = "^.*((youtu.be"+ "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
	        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	        Matcher matcher = pattern.matcher(youtubeUrl);
	        if (matcher.matches()) {
	            // Group 7 is the run of characters up to the first #, & or ? after the matched
	            // path marker.
	            String capturedId = matcher.group(7);
	            if(capturedId!=null && capturedId.length()==11)
	                video_id = capturedId;
	        }
	    }
	    return video_id;
	}

	private void initVideoList() {
		listView = (ListView) view.findViewById(R.id.listView);
		setVideoAdapter();
	}

	private void setVideoAdapter() {
		videoListAdapter = new FragVideoListAdapter(getActivity(), videoList,
				new FragVideoListAdapter.OnVideoItemClickListener() {
					@Override
					public void onClicked(EVideo eVideo) {
						Intent intent = new Intent(getActivity(), PlayerActivity.class);
						// The extra is an empty string when the URL yields no id, and the player
						// receives it as is.
						intent.putExtra("ID",getYoutubeVideoId(eVideo.url));
						startActivity(intent);
						updateVideoView(eVideo);
					}
				});
		listView.setAdapter(videoListAdapter);
	}

	private void getVideoList() {
        try {
            showLoadingDialog(true);

            HashMap<String, String> params = new HashMap<>();
            // Both the list request and the view report carry this key and a timestamp in whole
            // seconds, which is the millisecond clock divided by 1000.
            params.put("key", AppConstants.getMD5Key(getActivity()));
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");

            String url = getActivity().getResources().getString(
                    R.string.BASE_DRIVER_APP_URL)
                    + getActivity().getResources().getString(
                    R.string.ACTION_GET_VIDEO_LIST);
            APIController.processJsonObjectRequest(getActivity(),
                    Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed before any check, so every response, valid or not, hides
                            // the dialog.
                            showLoadingDialog(false);
                            AppLogger.printLog("Video List response : "
                                    + response.toString());
                            // The list is updated only when status is success and code is 200,
                            // both compared ignoring case. Anything else leaves the current rows
                            // untouched.
                            if (response != null
                                    && response.optString("status")
                                    .equalsIgnoreCase("success")
                                    && response.optString("code")
                                    .equalsIgnoreCase("200")) {
                                if (response.has("list")) {
                                    // Clearing and then adding keeps the same list object that the
                                    // adapter holds.
                                    videoList.clear();
                                    videoList.addAll(EVideo.parseVideoListResponse(
                                            getActivity(), response));

                                    // setVideoList notifies only for a non-empty list, so the
                                    // empty case notifies here to clear the rows that were
                                    // removed.
                                    if (videoList.size() > 0) {
                                        setVideoList();
                                    } else {
                                        videoListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showLoadingDialog(false);
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, the dialog shown at the start is still
            // dismissed.
            e.printStackTrace();
            showLoadingDialog(false);
        }
    }

	private void setVideoList() {
		if (videoList.size() > 0) {
			videoListAdapter.notifyDataSetChanged();
		}
	}

	public void showLoadingDialog(boolean isShow) {
		if (isShow) {
			dlg.loading();
		} else {
			dlg.dismissDialog();
		}
	}

	/**
	 * Posts the video's id so the server can count a view. The response is only logged and
	 * failures are ignored.
	 */
	private void updateVideoView(EVideo eVideo)
	{
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("key", AppConstants.getMD5Key(getActivity()));
			params.put("timestamp",System.currentTimeMillis()/1000 +"");
			params.put("videoId",eVideo.id);

			String url = getActivity().getResources().getString(
					R.string.BASE_DRIVER_APP_URL)
					+ getActivity().getResources().getString(
					R.string.ACTION_UPDATE_VIDEO_VIEWS);
			APIController.processJsonObjectRequest(getActivity(),
					Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							AppLogger.printLog("Update video view response : "
									+ response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
