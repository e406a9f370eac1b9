/*
 * Writes a multipart/form-data body with each text field first, then one file part, and the
 * closing boundary. getContentType must give the request header the same boundary that writeTo
 * uses. As the file streams, the listener gets a running count of bytes written.
 */
package com.driver.apps.volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A multipart/form-data body: the form fields and one file, written with progress reports.
 */
public class CustomMultiPartEntity {

    public interface ProgressListener {
        void transferred(long num);

        void onError(String msg);
    }

    /**
     * One boundary per entity, so getContentType and writeTo agree on it.
     */
    private final String boundary = "----DriverApp" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final File file;
    private final String fileKey;
    private final ProgressListener listener;

    public CustomMultiPartEntity(Map<String, String> params, File file, String fileKey, ProgressListener listener) {
        this.params = params;
        this.file = file;
        this.fileKey = fileKey;
        this.listener = listener;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The count includes the field parts but not the file part's header: 300 bytes of fields
        // plus a first 4096-byte chunk reports 4396.
        long transferred = 0;
        for (Map.Entry<String, String> param : params.entrySet()) {
            byte[] part = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8");
            out.write(part);
            transferred += part.length;
        }
        // The file part's header names the form field by fileKey and sends the file's own name.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                transferred += length;
                // Reported after each chunk of at most 4096 bytes, from the thread that calls
                // writeTo.
                listener.transferred(transferred);
            }
        } finally {
            // Closes the file even when a write to the connection fails.
            in.close();
        }
        // The boundary followed by "--" marks the end of the body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
