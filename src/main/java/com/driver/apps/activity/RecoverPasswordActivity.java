/*
 * Checks that the e-mail is not empty, then posts it with the shared key and a Unix timestamp. The
 * outcome is reported in a toast. A loading dialog covers the request, and both the success and
 * the error listener dismiss it before showing anything. Only a server status of "success" closes
 * the screen.
 */
package com.driver.apps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Forgot password: sends the e-mail to ACTION_RECOVER_PASSWORD and shows the server's answer.
 */
public class RecoverPasswordActivity extends Activity {

    /**
     * Built with the activity as context when the activity is constructed; recoverPassword shows
     * it, and each response listener dismisses it.
     */
    private final NetLoadingDailog dlg = new NetLoadingDailog(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        final EditText editEmail = (EditText) findViewById(R.id.edit_email);
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty and is rejected before
                // any request.
                String email = editEmail.getText().toString().trim();
                if (email.equals("")) {
                    Toast.makeText(RecoverPasswordActivity.this, getString(R.string.validate_email), Toast.LENGTH_LONG).show();
                    return;
                }
                recoverPassword(email);
            }
        });
    }

    private void recoverPassword(String email) {
        dlg.loading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("key", AppConstants.getMD5Key(this));
        // Seconds since the epoch, for example 1700000000123 ms becomes "1700000000".
        params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
        String url = getString(R.string.BASE_DRIVER_APP_URL) + getString(R.string.ACTION_RECOVER_PASSWORD);
        APIController.processJsonObjectRequest(this, Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dlg.dismissDialog();
                // The server's message is shown whatever the status; a missing message gives an
                // empty toast.
                Toast.makeText(RecoverPasswordActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                // optString gives an empty string when status is absent, so such a response keeps
                // the screen open.
                if (response.optString("status").equalsIgnoreCase("success")) {
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dlg.dismissDialog();
                // Every Volley error, including an HTTP error status, is reported with the
                // no-connection message.
                Toast.makeText(RecoverPasswordActivity.this, getString(R.string.no_internet_connection_message), Toast.LENGTH_LONG).show();
            }
        });
    }
}
