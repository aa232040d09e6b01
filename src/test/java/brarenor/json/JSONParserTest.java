/*
 * Exercises the JSON parser and the lenient getters of its object and array types: nesting, string
 * escapes, number types, null handling and recovery from truncated or mismatched input. The
 * getters return null, 0 or the given default instead of throwing on a wrong type or a missing
 * entry.
 */
package brarenor.json;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JSONParserTest {

    @Test
    public void nestedObjectsAndArrays() {
        JSONObject o = (JSONObject) JSONParser.parse(" {\"a\": {\"b\": [1, {\"c\": \"d\"}, [true, false]]}} ");
        JSONArray b = o.getJSONObject("a").getJSONArray("b");
        assertEquals(3, b.length());
        assertEquals(1, b.getInt(0));
        assertEquals("d", b.getJSONObject(1).getString("c"));
        assertTrue(b.getJSONArray(2).getBoolean(0));
        assertFalse(b.getJSONArray(2).getBoolean(1));
        // A wrong-typed element or an index past the end gives null rather than an exception.
        assertNull(b.getJSONObject(0));
        assertNull(b.get(3));
    }

    @Test
    public void stringEscapes() {
        JSONArray a = (JSONArray) JSONParser.parse("[\"x\\n\\\"y\\\\\\/\\u0041\", \"\\uzz12z\", \"\\q\"]");
        assertEquals("x\n\"y\\/A", a.getString(0));
        assertEquals("?z", a.getString(1));
        assertEquals("q", a.getString(2));
    }

    @Test
    public void integersDoublesAndTheirGetters() {
        JSONArray a = (JSONArray) JSONParser.parse("[1, 1.5, 1e3, -2.9, 3000000000, \"7.5\", \"x\"]");
        // Whole numbers become Integer and anything with a point or an exponent becomes Double.
        // 3000000000 does not fit an int and comes back as 0.
        assertEquals(Integer.valueOf(1), a.get(0));
        assertEquals(Double.valueOf(1.5), a.get(1));
        assertEquals(Double.valueOf(1000), a.get(2));
        // getInt truncates toward zero, so -2.9 gives -2. A numeric string converts through
        // getDouble, while a non-numeric one gives 0.
        assertEquals(-2, a.getInt(3));
        assertEquals(Integer.valueOf(0), a.get(4));
        assertEquals(7.5, a.getDouble(5), 0);
        assertEquals(0, a.getInt(6));

        JSONObject o = (JSONObject) JSONParser.parse("{\"n\": 2.9, \"s\": \"abc\"}");
        assertEquals(2, o.optInt("n", 9));
        // optInt falls back to its default only when the key is absent; a string present under s
        // gives 0.
        assertEquals(0, o.optInt("s", 9));
        assertEquals(9, o.optInt("missing", 9));
    }

    @Test
    public void nullIsDroppedFromAnObjectButKeptInAnArray() {
        JSONObject o = (JSONObject) JSONParser.parse("{\"a\": null, \"b\": 1}");
        assertFalse(o.has("a"));
        // A null member is never stored, so has is false, size counts only b, and optBoolean
        // returns its default.
        assertTrue(o.optBoolean("a", true));
        assertEquals(1, o.size());
        JSONArray a = (JSONArray) JSONParser.parse("[null, 1]");
        assertEquals(2, a.length());
        assertNull(a.get(0));
    }

    @Test(timeout = 10000)
    public void unclosedOrMismatchedInputKeepsWhatWasRead() {
        // Input that ends mid-array still returns the object with everything parsed so far. The
        // timeout also fails a parser that loops at end of input.
        JSONObject o = (JSONObject) JSONParser.parse("{\"a\": 1, \"b\": [2");
        assertEquals(1, o.getInt("a"));
        assertEquals(2, o.getJSONArray("b").getInt(0));

        o = (JSONObject) JSONParser.parse("{\"b\": [2, 3}, \"c\": 4}");
        // The stray } ends the array after two elements, and parsing carries on to read c.
        assertEquals(2, o.getJSONArray("b").length());
        assertEquals(4, o.getInt("c"));
    }
}
