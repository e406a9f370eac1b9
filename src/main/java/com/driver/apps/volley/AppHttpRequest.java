/*
 * Uploads a file with form fields in one blocking multipart POST. setParams must come before
 * doUpload, which streams the body from CustomMultiPartEntity, reads the status and whole reply
 * body, and wraps both in an HttpResponse. getWebServiceResponse turns that body into JSON. The
 * connection is kept in a field so shutdownHttpConnection can disconnect it afterwards.
 */
package com.driver.apps.volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import khandroid.ext.apache.http.HttpResponse;
import khandroid.ext.apache.http.StatusLine;

import org.json.JSONObject;

/**
 * The profile picture upload: one multipart POST over HttpURLConnection.
 */
public class AppHttpRequest {

    private String url;
    private HashMap<String, String> params;
    private File file;
    private String fileKey;
    /**
     * Set by doUpload; null until then, which shutdownHttpConnection checks for.
     */
    private HttpURLConnection connection;

    public void setParams(String url, HashMap<String, String> params, File file, String fileKey) {
        this.url = url;
        this.params = params;
        this.file = file;
        this.fileKey = fileKey;
    }

    /**
     * Blocks for the whole upload and reply, so it has to run off the main thread, where Android
     * refuses network calls.
     */
    public HttpResponse doUpload(CustomMultiPartEntity.ProgressListener listener) throws Exception {
        CustomMultiPartEntity entity = new CustomMultiPartEntity(params, file, fileKey, listener);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", entity.getContentType());
        // Getting the output stream opens the connection; the whole body is written before any
        // status is read.
        entity.writeTo(connection.getOutputStream());
        int code = connection.getResponseCode();
        // At 400 and above the reply is in the error stream, which can be null; the check below
        // then leaves the body empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            in.close();
        }
        // The body is decoded as UTF-8, whatever charset the server sends.
        return new HttpResponse(new StatusLine(code, connection.getResponseMessage()), body.toString("UTF-8"));
    }

    public JSONObject getWebServiceResponse(HttpResponse response) throws Exception {
        // Throws JSONException when the body is empty or not a JSON object.
        return new JSONObject(response.getContent());
    }

    public void shutdownHttpConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
