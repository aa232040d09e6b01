package brarenor.util;

/**
 * 로깅 유틸리티
 */
public class Log {

    public static final boolean ENABLED = false;

    /** 디버그 로그 (출력하지 않음) */
    public static void d(String tag, String msg) {}

    /** 에러 로그 (항상 출력) */
    public static void e(String tag, String msg) {
        // Always prints, regardless of ENABLED, while d discards its arguments.
        System.out.println("[E] " + tag + ": " + msg);
    }
}
