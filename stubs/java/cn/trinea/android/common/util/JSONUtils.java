package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for trinea's JSONUtils: org.json look-ups that give the default value instead of throwing
 * when the text is not JSON or the key is missing.
 */
public class JSONUtils {

    public static JSONArray getJSONArray(String jsonData, String key, JSONArray defaultValue) {
        try {
            return getJSONArray(new JSONObject(jsonData), key, defaultValue);
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        JSONArray value = jsonObject == null || key == null ? null : jsonObject.optJSONArray(key);
        return value == null ? defaultValue : value;
    }

    public static JSONObject getJSONObject(String jsonData, String key, JSONObject defaultValue) {
        try {
            JSONObject value = key == null ? null : new JSONObject(jsonData).optJSONObject(key);
            return value == null ? defaultValue : value;
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }
}
