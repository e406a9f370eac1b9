package com.driver.apps.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers used across the screens.
 */
public class AppUtility {

    /** Frees a sound's player once it has played. */
    public static final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** How long ago the date given in format was, in Spanish: "hace 3 días". */
    public static String formatDateString(String format, String dateString) {
        try {
            Date date = new SimpleDateFormat(format).parse(dateString);
            long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
            if (minutes < 60) {
                return "hace " + Math.max(minutes, 0) + " minutos";
            } else if (minutes < 60 * 24) {
                return "hace " + minutes / 60 + " horas";
            }
            return "hace " + minutes / (60 * 24) + " días";
        } catch (Exception e) {
            return dateString;
        }
    }

    /** A new file path for a camera picture, in the app's external pictures folder. */
    public static String generateImageFileName(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "profile_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** The camera intent that writes its picture to path. */
    public static Intent getImageIntent(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return intent;
    }

    /** Rewrites the picture at path upright (turned by rotation degrees) and at most 512 px wide. */
    public static void saveImageProperty(Context context, String path, int rotation) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            float scale = Math.min(1f, 512f / bitmap.getWidth());
            matrix.postScale(scale, scale);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
