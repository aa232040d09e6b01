/*
 * Maps string keys to parsed JSON values in a Hashtable and converts them on read. The get methods
 * fall back to an empty string, 0, false or null when a key is missing, while the opt methods
 * return a caller-given default. Text values are parsed as numbers, or compared with "true", on
 * demand.
 */
package brarenor.json;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 간단한 JSON 객체 구현
 */
public class JSONObject {

    private Hashtable map;

    public JSONObject() {
        map = new Hashtable();
    }

    public void put(String key, Object value) {
        // Hashtable rejects null keys and values, so these are dropped silently; a JSON null
        // therefore leaves the key absent, and has() reports false for it.
        if (key == null || value == null) return;
        map.put(key, value);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        Object o = map.get(key);
        return o != null ? o.toString() : "";
    }

    public String optString(String key, String def) {
        Object o = map.get(key);
        return o != null ? o.toString() : def;
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    public int optInt(String key, int def) {
        Object o = map.get(key);
        if (o == null) return def;
        try {
            // Non-numeric text becomes 0 here, because parseD already maps it to 0.0; def is
            // returned only for a missing key.
            return (int) parseD(o.toString());
        } catch (Exception e) {
            return def;
        }
    }

    public double getDouble(String key) {
        Object o = map.get(key);
        if (o == null) return 0.0;
        if (o instanceof Number) return ((Number) o).doubleValue();
        return parseD(o.toString());
    }

    public double optDouble(String key, double def) {
        Object o = map.get(key);
        if (o == null) return def;
        try {
            return parseD(o.toString());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean getBoolean(String key) {
        Object o = map.get(key);
        if (o == null) return false;
        if (o instanceof Boolean) return ((Boolean) o).booleanValue();
        return "true".equalsIgnoreCase(o.toString());
    }

    public boolean optBoolean(String key, boolean def) {
        // Checks presence rather than value, so a stored false comes back as false instead of
        // being replaced by def.
        if (!map.containsKey(key)) return def;
        return getBoolean(key);
    }

    public JSONArray getJSONArray(String key) {
        Object o = map.get(key);
        if (o instanceof JSONArray) return (JSONArray) o;
        return null;
    }

    public JSONArray optJSONArray(String key) {
        return getJSONArray(key);
    }

    public JSONObject getJSONObject(String key) {
        Object o = map.get(key);
        if (o instanceof JSONObject) return (JSONObject) o;
        return null;
    }

    public JSONObject optJSONObject(String key) {
        return getJSONObject(key);
    }

    public Enumeration keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }

    private double parseD(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0.0;
        }
    }
}
