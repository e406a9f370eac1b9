/*
 * Sends server calls as form-field requests on one lazily created Volley queue.
 * processJsonObjectRequest builds an anonymous Request that hands Volley the params, parses the
 * raw reply into a JSONObject, and passes it to the listener. Failures, including replies that are
 * not JSON, go to the error listener.
 */
package com.driver.apps.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.driver.apps.util.AppLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the app's server calls through one shared Volley queue: params go as form fields, the
 * answer comes back as a JSON object on the main thread.
 */
public class APIController {

    private static RequestQueue requestQueue;

    /**
     * synchronized so that concurrent first calls make a single queue; the application context
     * keeps the queue from holding an activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void processJsonObjectRequest(Context context, int method, String url, final Map<String, String> params,
                                                final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        AppLogger.printLog("Request : " + url);
        getRequestQueue(context).add(new Request<JSONObject>(method, url, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these as the body of POST and PUT requests.
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Uses the charset from the Content-Type header, or UTF-8 when none is given.
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A body that is not a JSON object becomes a ParseError, which Volley hands to
                    // errorListener instead of listener.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // Volley calls this on the main thread, after parseNetworkResponse has succeeded.
                listener.onResponse(response);
            }
        });
    }
}
