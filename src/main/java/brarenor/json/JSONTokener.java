/*
 * Walks a string one character at a time, keeping a single position that all calls share. Reading
 * past the end returns the character 0 instead of throwing, which the parser treats as end of
 * input.
 */
package brarenor.json;

/**
 * JSON 토크나이저
 */
public class JSONTokener {

    private String s;
    private int p;

    public JSONTokener(String source) {
        s = source;
        p = 0;
    }

    /** 다음 문자 반환 후 위치 전진 */
    public char next() {
        if (p >= s.length()) return (char) 0;
        return s.charAt(p++);
    }

    /**
     * 현재 위치의 문자를 전진 없이 반환
     */
    public char peek() {
        if (p >= s.length()) return (char) 0;
        return s.charAt(p);
    }

    public boolean more() {
        return p < s.length();
    }

    public void back() {
        if (p > 0) p--;
    }

    public void skipWhitespace() {
        while (p < s.length()) {
            char c = s.charAt(p);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                p++;
            } else {
                break;
            }
        }
    }
}
