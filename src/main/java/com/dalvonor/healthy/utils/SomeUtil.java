package com.dalvonor.healthy.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversion with Gson, plus small helpers for views, keys and the browser.
 */
public class SomeUtil {

    private static final Gson gson = new Gson();

    /**
     * Converts a JSON object to clazz. Given a JSON array, element 0 is converted. Returns null
     * when the text is not such JSON (e.g. a status word), or the array is empty.
     */
    public static <T> T getObj(String json, Class<T> clazz) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array.size() == 0) {
                    return null;
                }
                element = array.get(0);
            }
            return gson.fromJson(element, clazz);
        } catch (Exception e) {
            Log.e("SomeUtil", "getObj: " + e.getMessage());
            return null;
        }
    }

    /**
     * Converts a JSON array to an ArrayList of clazz. Throws when the text is not a JSON array.
     */
    public static <T> List<T> getObjList(String json, Class<T> clazz) {
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        ArrayList<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    /**
     * The text of R.string.name, or name itself when there is no such string.
     */
    public static String getStringFromStringXmlByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return name;
        }
        return context.getString(id);
    }

    /**
     * Focuses the field and puts the cursor after its text.
     */
    public static void moveFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Presses the Back key in the app's focused window, as the hardware key does. The key is
     * injected from a worker thread because injection may not run on the main thread.
     */
    public static void clickKeyBack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.e("SomeUtil", "clickKeyBack: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Opens the url in the browser.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
