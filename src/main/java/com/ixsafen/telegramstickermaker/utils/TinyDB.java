/*
 * Stores lists of objects as JSON strings in the app's default SharedPreferences, one key per
 * list, and uses Gson in both directions.
 */
package com.ixsafen.telegramstickermaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<Object> getListObject(String key, Class<?> type) {
        ArrayList<Object> objects = new ArrayList<>();
        // A missing key reads as "[]", which gives an empty list. Each element is converted to the
        // given type.
        for (JsonElement element : JsonParser.parseString(preferences.getString(key, "[]")).getAsJsonArray()) {
            objects.add(gson.fromJson(element, type));
        }
        return objects;
    }

    public void putListObject(String key, ArrayList<Object> objArray) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a read right after it sees the new list.
        preferences.edit().putString(key, gson.toJson(objArray)).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
