package com.driver.apps.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The "loading" dialog of the server calls. It is made in field initialisers, before the
 * activity has a window, so the dialog itself is built when loading() is first called.
 */
public class NetLoadingDailog {

    private final Context context;
    private ProgressDialog dialog;

    public NetLoadingDailog(Context context) {
        this.context = context;
    }

    public void loading() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Cargando...");
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Safe when nothing shows, and from any thread (off the main thread it is posted there). */
    public void dismissDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
