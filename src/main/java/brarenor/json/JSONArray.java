/*
 * Holds an ordered list of parsed JSON values and offers typed getters that do not throw for a bad
 * index or type. Mismatched reads fall back to null, an empty string, 0 or false, and numeric and
 * boolean getters also accept values stored as text.
 */
package brarenor.json;

import java.util.Vector;

/**
 * 간단한 JSON 배열 구현
 */
public class JSONArray {

    private Vector list;

    public JSONArray() {
        list = new Vector();
    }

    public void add(Object obj) {
        list.addElement(obj);
    }

    public int length() {
        return list.size();
    }

    public Object get(int index) {
        // Negative and past-the-end indexes both return null, and every typed getter goes through
        // here, so they share this out-of-range behaviour.
        if (index < 0 || index >= list.size()) return null;
        return list.elementAt(index);
    }

    public JSONObject getJSONObject(int index) {
        Object o = get(index);
        if (o instanceof JSONObject) return (JSONObject) o;
        return null;
    }

    public JSONArray getJSONArray(int index) {
        Object o = get(index);
        if (o instanceof JSONArray) return (JSONArray) o;
        return null;
    }

    public String getString(int index) {
        Object o = get(index);
        return o != null ? o.toString() : "";
    }

    public int getInt(int index) {
        // Truncates toward zero through the double value, so 2.9 gives 2 and -2.9 gives -2.
        return (int) getDouble(index);
    }

    public double getDouble(int index) {
        Object o = get(index);
        if (o == null) return 0.0;
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(o.toString());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public boolean getBoolean(int index) {
        Object o = get(index);
        if (o == null) return false;
        if (o instanceof Boolean) return ((Boolean) o).booleanValue();
        return "true".equalsIgnoreCase(o.toString());
    }
}
