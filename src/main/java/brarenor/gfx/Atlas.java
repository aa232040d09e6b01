/*
 * Loads a named frame list from a JSON resource on the classpath and keeps each Frame both by name
 * and in file order. load turns the name into a resource path and reads it as UTF-8. It expects a
 * top-level array of objects with name, file, w and h. It returns null when the resource is
 * missing, the parse yields null, or anything throws while building, including a top-level value
 * that is not an array.
 */
package brarenor.gfx;

import brarenor.json.JSONArray;
import brarenor.json.JSONObject;
import brarenor.json.JSONParser;
import brarenor.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Atlas {
    public Hashtable frames = new Hashtable();
    public Vector allFrames = new Vector(); // VECTOR вместо array!
    public String name;
    
    public static Atlas load(String name) {
        Atlas a = new Atlas();
        a.name = name;
        // Only the part after the last slash is used, so "chars/bf" reads "/atlas_bf.json"; a name
        // with no slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
        String shortName = name.substring(name.lastIndexOf('/') + 1);
        String path = "/atlas_" + shortName + ".json";
        
        String json = readResource(path);
        if (json == null) {
            Log.e("Atlas", "нет atlas.json: " + name);
            return null;
        }
        
        try {
            JSONArray arr = (JSONArray) JSONParser.parse(json);
            if (arr == null) return null;
            
            for (int i = 0; i < arr.length(); i++) {
                JSONObject fr = arr.getJSONObject(i);
                if (fr == null) continue;
                
                String fname = fr.optString("name", "");
                String file = fr.optString("file", "");
                int w = fr.optInt("w", 0);
                int h = fr.optInt("h", 0);
                
                // Missing keys give an empty name or file and zero size; the file path is always
                // prefixed with a slash, so an empty file becomes "/".
                Frame f = new Frame(fname, "/" + file, w, h);
                // A repeated name replaces the earlier entry in frames, while allFrames keeps
                // every entry in the order read.
                a.frames.put(fname, f);
                a.allFrames.addElement(f);
            }
            
            return a;
        } catch (Exception e) {
            Log.e("Atlas", "parse: " + e.toString());
            return null;
        }
    }
    
    public Frame get(String nm) {
        return (Frame) frames.get(nm);
    }
    
    private static String readResource(String path) {
        InputStream is = null;
        try {
            is = Atlas.class.getResourceAsStream(path);
            if (is == null) return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) baos.write(buf, 0, n);
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try { if (is != null) is.close(); } catch (Exception e) {}
        }
    }
}
