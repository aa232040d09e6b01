/*
 * Loads images from the application's resources by path and keeps each one in a static table, so a
 * later request for the same path returns the same Image without reading it again.
 */
package brarenor.util;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 이미지 로드 + 캐시
 */
public class ImageCache {

    private static Hashtable cache = new Hashtable();

    /** 이미지 로드 (캐시 우선) */
    public static Image load(String path) {
        if (path == null) return null;

        Object cached = cache.get(path);
        // Failed loads are not cached, so a missing path is retried and logged on every call.
        if (cached != null) return (Image) cached;

        InputStream is = null;
        try {
            is = ImageCache.class.getResourceAsStream(path);
            if (is == null) {
                Log.e("ImageCache", "not found: " + path);
                return null;
            }

            Image img = Image.createImage(is);
            cache.put(path, img);
            return img;

        } catch (Exception e) {
            Log.e("ImageCache", "fail: " + path + " / " + e.getMessage());
            return null;
        } finally {
            try { if (is != null) is.close(); } catch (Exception e) {}
        }
    }

    public static void clear() {
        cache.clear();
    }
}
