package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

  /**
   * "{}", returned by toJsonString for null.
   */
  public static final String EMPTY_JSON = new JSONObject().toString();

  /**
   * Parse obj, or return empty obj.
   *
   * @param value String
   * @return JsonObj
   */
  public static JSONObject parseObject(final String value) {
    // Malformed input yields a new empty object instead of an exception.
    try {
      return new JSONObject(value);
    }
    catch (JSONException ex) {
      return new JSONObject();
    }
  }

  /**
   * Return obj string, or "{}".
   *
   * @param obj JsonObj
   * @return String
   */
  public static String toJsonString(final JSONObject obj) {
    return obj != null ? obj.toString() : EMPTY_JSON;
  }

  /**
   * Insert double value to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value double
   */
  public static void putDouble(
      final JSONObject obj,
      final String key,
      final double value) {
    // JSONObject rejects NaN with an exception, so NaN is skipped here. Infinities still reach put
    // and are dropped by the catch below.
    if (Double.isNaN(value)) {
      return;
    }
    // Every put helper swallows JSONException and leaves obj unchanged. obj must not be null.
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

  /**
   * Insert int value to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value int
   */
  public static void putInt(
      final JSONObject obj,
      final String key,
      final int value) {
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

  /**
   * Insert long value to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value long
   */
  public static void putLong(
      final JSONObject obj,
      final String key,
      final long value) {
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

  /**
   * Insert boolean value to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value boolean
   */
  public static void putBoolean(
      final JSONObject obj,
      final String key,
      final boolean value) {
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }


  /**
   * Insert string value to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value String
   */
  public static void putString(
      final JSONObject obj,
      final String key,
      final String value) {
    // A null value returns early, so any value already under key is kept.
    if (value == null) {
      return;
    }
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

  /**
   * Insert array to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value JSONArray
   */
  public static void putArray(
      final JSONObject obj,
      final String key,
      final JSONArray value) {
    // Unlike putString and putObject, a null value is handed to put unchecked.
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

  /**
   * Insert object to obj.
   *
   * @param obj JSONObject
   * @param key String
   * @param value JSONObject
   */
  public static void putObject(
      final JSONObject obj,
      final String key,
      final JSONObject value) {
    if (value == null) {
      return;
    }
    try {
      obj.put(key, value);
    }
    catch (JSONException ex) {
      // ok
    }
  }

}
