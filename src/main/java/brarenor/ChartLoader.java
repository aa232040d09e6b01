/*
 * Reads a chart resource from the JAR as UTF-8 text and parses it with the bundled JSON parser
 * into a SongData. It fills song metadata, then walks each section's note arrays to build
 * SongSection and Note objects. Every note also goes into one flat list, which is time-sorted at
 * the end. It returns null when the resource is missing, the "notes" array is absent, or any
 * exception occurs while parsing.
 */
package brarenor;

import brarenor.json.JSONArray;
import brarenor.json.JSONObject;
import brarenor.json.JSONParser;
import brarenor.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads Brarenor chart JSON from JAR resources.
 */
public class ChartLoader {

    public static SongData load(String resPath) {
        String json = readResource(resPath);
        if (json == null) {
            Log.e("ChartLoader", "not found: " + resPath);
            return null;
        }
        return parse(json);
    }

    /**
     * Each field is looked up on the song object first and then on the root. Flat charts set
     * songObj to root, so both lookups read the same object. Any exception, such as a cast failure
     * on a non-object root, is logged and turns into null.
     */
    public static SongData parse(String json) {
        SongData sd = new SongData();
        try {
            JSONObject root = (JSONObject) JSONParser.parse(json);
            if (root == null) return null;

            // Some charts have top-level "song", some have nested "song":{...}
            JSONObject songObj = root.getJSONObject("song");
            
            // Flat charts keep their fields on the root; "song" may then be the name string.
            String sName = null;
            if (songObj == null) {
                Object sVal = root.get("song");
                if (sVal instanceof String) sName = (String)sVal;
                songObj = root;
            } else {
                sName = songObj.optString("song", "Unknown");
            }
            
            if (sName == null) sName = "Unknown";
            sd.songName = sName;
            
            // Nested chart with no "bpm" but root "bpm":150 gives 150; with neither present the
            // default is 100.
            sd.bpm = songObj.optInt("bpm", root.optInt("bpm", 100));
            sd.speed = songObj.optDouble("speed", root.optDouble("speed", 1));

            sd.player1 = songObj.optString("player1", root.optString("player1", "bf"));
            sd.player2 = songObj.optString("player2", root.optString("player2", "dad"));
            sd.needsVoices = songObj.optBoolean("needsVoices", root.optBoolean("needsVoices", false));

            JSONArray sections = songObj.optJSONArray("notes");
            if (sections == null) sections = root.optJSONArray("notes");
            // Without a notes array there is nothing to play, so the whole chart is rejected.
            if (sections == null) return null;

            long curBpm = sd.bpm;
            // Milliseconds per sixteenth step: bpm 100 gives 60000/100 = 600, then /4 = 150. A bpm
            // of 0 throws ArithmeticException here, and the catch returns null.
            long stepCrochet = 60000L / curBpm / 4L;

            for (int i = 0; i < sections.length(); i++) {
                JSONObject sObj = sections.getJSONObject(i);
                if (sObj == null) continue;

                SongSection sec = new SongSection();
                sec.mustHitSection = sObj.optBoolean("mustHitSection", true);
                sec.lengthInSteps = sObj.optInt("lengthInSteps", 16);
                sec.changeBPM = sObj.optBoolean("changeBPM", false);
                sec.bpm = sObj.optInt("bpm", sd.bpm);
                // A tempo change carries over into every later section until another change. Only
                // sustain conversion uses it; note times stay as stored.
                if (sec.changeBPM) {
                    curBpm = sec.bpm;
                    stepCrochet = 60000L / curBpm / 4L;
                }
                JSONArray tNotes = sObj.optJSONArray("sectionNotes");
                if (tNotes != null) {
                    for (int j = 0; j < tNotes.length(); j++) {
                        JSONArray n = tNotes.getJSONArray(j);
                        if (n == null || n.length() < 3) continue;
                        // Brarenor notes can have sub-ms timestamps (e.g. 999.99999). Round to whole ms.
                        long time = (long)(n.getDouble(0) + 0.5);
                        int data = n.getInt(1);
                        int sustain = n.getInt(2);
                        // In a must-hit section lanes 0-3 are the player's; otherwise 4-7 are. For
                        // example, data 5 in a non-must-hit section is a player note in lane 5 % 4
                        // = 1.
                        boolean isPlayer = sec.mustHitSection ? data < 4 : data >= 4;

                        // Sustain up to 3000 is taken as ms; larger values are treated
                        // as steps. The result is clamped to 0..3000 ms.
                        long susMs;
                        // At 150 ms per step, sustain 4000 becomes 600000 ms and is clamped to
                        // 3000. Sustain 500 stays 500 ms.
                        if (sustain <= 0) susMs = 0;
                        else if (sustain > 3000) susMs = sustain * stepCrochet;
                        else susMs = sustain;
                        if (susMs > 3000) susMs = 3000;
                        if (susMs < 0) susMs = 0;

                        Note nt = new Note(time, data % 4, isPlayer, susMs);
                        sec.notes.addElement(nt);
                        sd.allNotes.addElement(nt);
                        // endTimeMs ends up as the latest note end across all sections, sustain
                        // included.
                        long end = time + susMs;
                        if (end > sd.endTimeMs) sd.endTimeMs = end;
                    }
                }
                sd.sections.addElement(sec);
            }

            // Sort allNotes by time
            sortNotes(sd.allNotes);
            return sd;
        } catch (Exception e) {
            Log.e("ChartLoader", "parse: " + e.toString());
            return null;
        }
    }

    /**
     * Insertion sort by timeMs. It stops shifting on <=, so notes with equal times keep their file
     * order.
     */
    private static void sortNotes(Vector v) {
        for (int i = 1; i < v.size(); i++) {
            Note nk = (Note)v.elementAt(i);
            int j = i - 1;
            while (j >= 0) {
                Note nj = (Note)v.elementAt(j);
                if (nj.timeMs <= nk.timeMs) break;
                v.setElementAt(nj, j + 1);
                j--;
            }
            v.setElementAt(nk, j + 1);
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns 0 or less. It returns null if the
     * resource is absent or any read fails. The finally block closes the stream on every path.
     */
    private static String readResource(String path) {
        InputStream is = null;
        try {
            is = ChartLoader.class.getResourceAsStream(path);
            if (is == null) return null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) baos.write(buf, 0, n);
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try { if (is != null) is.close(); } catch (Exception e2) {}
        }
    }
}
