/*
 * Saves and restores a single StorageManagerData under one key by converting it to and from Gson
 * JSON. Each save replaces the previous value.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.audio.data.StorageManagerData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Stores StorageManagerData as JSON in shared preferences
 */
public class StoragePersister {
    private static final StoragePersister ourInstance = new StoragePersister();

    private static String file = "StoragePersister";

    private static String key = "key";

    public static StoragePersister getInstance() {
        return ourInstance;
    }

    public void save(Context context, StorageManagerData data){
        Gson gson = new Gson();
        String json = gson.toJson(data);
        // apply writes in the background, so a get right after save still sees the new value
        // through the in-memory preferences.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }

    public StorageManagerData get(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(key, null);
        if (json != null){
            Type type = new TypeToken<StorageManagerData>() {}.getType();
            Gson gson = new Gson();
            StorageManagerData data = gson.fromJson(json, type);
            return data;
        }
        // Returns null when nothing has been saved yet, so callers must handle a missing value.
        return null;
    }
}
