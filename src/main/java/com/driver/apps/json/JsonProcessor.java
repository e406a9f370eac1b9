/*
 * Deserialises bundled asset files into model objects with Jackson, ignoring JSON properties the
 * models do not declare. Both public readers share read, which opens the asset, maps it and closes
 * the stream once opened. Any failure is logged and turned into null, so callers have to check for
 * null.
 */
package com.driver.apps.json;

import android.content.Context;

import com.driver.apps.model.LevelData;
import com.driver.apps.model.RightAnswerData;
import com.driver.apps.util.AppLogger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Reads the JSON assets that ship with the app.
 */
public class JsonProcessor {

    public static final String RIGHT_ANSWERS_ASSET = "right_answers.json";

    public static RightAnswerData readRightAnswers(Context context) {
        return read(context, RIGHT_ANSWERS_ASSET, RightAnswerData.class);
    }

    public static LevelData readLevelData(Context context, String assetPath) {
        return read(context, assetPath, LevelData.class);
    }

    /** null when the asset is missing or can't be read. */
    private static <T> T read(Context context, String assetPath, Class<T> type) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                // A new mapper is made on each call; unknown properties are tolerated here as well
                // as by the models' own annotations.
                return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .readValue(in, type);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppLogger.printLog("Can't read " + assetPath + " : " + e);
            return null;
        }
    }
}
