/*
 * Turns JSON text into nested JSONObject, JSONArray, String, Boolean, Integer and Double values by
 * recursive descent over one shared JSONTokener, dispatching on the first character of each value.
 * It is lenient: it accepts unquoted keys, missing colons and extra commas, and it stops at end of
 * input, which the tokener reports as the character 0, instead of failing.
 */
package brarenor.json;

/**
 * 간단한 JSON 파서
 */
public class JSONParser {

    private JSONTokener t;

    /**
     * Each call builds a fresh parser and tokener, so separate parses share no position; any text
     * after the first value is ignored.
     */
    public static Object parse(String json) {
        JSONParser p = new JSONParser();
        p.t = new JSONTokener(json);
        p.t.skipWhitespace();
        return p.parseValue();
    }

    private Object parseValue() {
        t.skipWhitespace();
        char c = t.peek();
        if (c == '{') return parseObject();
        if (c == '[') return parseArray();
        if (c == '"') return parseString();
        if (c == 't' || c == 'f') return parseBoolean();
        if (c == 'n') return parseNull();
        // Any character not matched above, such as a digit or a minus sign, is read as a number.
        return parseNumber();
    }

    private JSONObject parseObject() {
        JSONObject obj = new JSONObject();
        t.next(); // {
        while (true) {
            t.skipWhitespace();
            char c = t.peek();
            if (c == '}') { t.next(); break; }
            if (c == ',') { t.next(); continue; }
            // End of input ends the object even without a closing brace, and keeps the members
            // read so far.
            if (c == (char) 0) break;

            String key = parseKey();
            t.skipWhitespace();
            if (t.peek() == ':') t.next();
            Object value = parseValue();
            // A JSON null value is dropped by put, and a repeated key keeps the last value.
            obj.put(key, value);
        }
        return obj;
    }

    private JSONArray parseArray() {
        JSONArray arr = new JSONArray();
        t.next(); // [
        while (true) {
            t.skipWhitespace();
            char c = t.peek();
            // A stray closing brace ends the array as a closing bracket would.
            if (c == ']' || c == '}') { t.next(); break; }
            if (c == ',') { t.next(); continue; }
            if (c == (char) 0) break;

            arr.add(parseValue());
        }
        return arr;
    }

    private String parseKey() {
        t.skipWhitespace();
        if (t.peek() == '"') return parseString();
        // 따옴표 없는 키
        StringBuffer sb = new StringBuffer();
        while (true) {
            char c = t.peek();
            // An unquoted key runs until a colon, space, tab or end of input, so {a:1} yields the
            // key "a".
            if (c == ':' || c == ' ' || c == '\t' || c == (char) 0) break;
            sb.append(c);
            t.next();
        }
        return sb.toString();
    }

    private String parseString() {
        StringBuffer sb = new StringBuffer();
        t.next(); // "
        while (true) {
            // Uses next rather than peek, so the closing quote is consumed; end of input returns
            // the text read so far.
            char c = t.next();
            if (c == (char) 0 || c == '"') break;
            if (c == '\\') {
                c = t.next();
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case '"': sb.append('"'); break;
                    case '\\': sb.append('\\'); break;
                    case '/': sb.append('/'); break;
                    case 'u': {
                        // 유니코드 4자리
                        String hex = new StringBuffer()
                            .append(t.next()).append(t.next())
                            .append(t.next()).append(t.next()).toString();
                        try {
                            sb.append((char) Integer.parseInt(hex, 16));
                        } catch (Exception e) {
                            sb.append('?');
                        }
                        break;
                    }
                    default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private Boolean parseBoolean() {
        if (t.peek() == 't') {
            // Skips four characters without checking them, so any token starting with t is taken
            // as true.
            t.next(); t.next(); t.next(); t.next(); // true
            return Boolean.TRUE;
        } else {
            t.next(); t.next(); t.next(); t.next(); t.next(); // false
            return Boolean.FALSE;
        }
    }

    private Object parseNull() {
        t.next(); t.next(); t.next(); t.next(); // null
        return null;
    }

    private Object parseNumber() {
        StringBuffer sb = new StringBuffer();
        boolean isDouble = false;
        while (true) {
            char c = t.peek();
            if (c == (char) 0 || c == ',' || c == ']' || c == '}' || c == ' ' || c == '\t' || c == '\n' || c == '\r') break;
            if (c == '.' || c == 'e' || c == 'E') isDouble = true;
            sb.append(c);
            t.next();
        }
        String s = sb.toString();
        // A dot or exponent makes a Double; otherwise an int is tried. For example, 12 gives
        // Integer 12, 1.5 gives Double 1.5, and text beyond int range or not parsable gives
        // Integer 0.
        if (isDouble) return new Double(parseD(s));
        try {
            return new Integer(Integer.parseInt(s));
        } catch (Exception e) {
            return new Integer(0);
        }
    }

    private double parseD(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0.0;
        }
    }
}
