package com.valvirex.android.utils;

import android.content.Context;
import android.log.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file shipped in the app's assets.
 */
public class GetJsonDataUtil {

    /**
     * The text of assets/fileName, or "" when it cannot be read.
     */
    public String getJson(Context context, String fileName) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            L.e("GetJsonDataUtil", "asset not read: " + fileName, e);
        }
        return text.toString();
    }
}
