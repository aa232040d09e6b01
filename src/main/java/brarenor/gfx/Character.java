/*
 * Groups an Atlas's frames into animations and resolves requested animation names to them. The
 * constructor files every frame under its name with trailing digits stripped and then normalized.
 * get maps a request such as "singLEFT" through fixed fallback chains of substring searches to one
 * of those groups, then wraps it in an AnimatedSprite with 100 ms per frame. playAnim swaps the
 * current sprite, update copies x and y into it and advances it, and draw paints it.
 */
package brarenor.gfx;

import brarenor.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Character {
    public String name;
    public Atlas atlas;
    private Hashtable animations = new Hashtable(); // animName -> Vector frames
    public AnimatedSprite current;
    private String currentName = "";
    public int x, y;
    
    public Character(String name, Atlas atlas) {
        this.name = name;
        this.atlas = atlas;
        if (atlas != null) buildAnimations();
    }
    
    /**
     * Lower-cases and trims, turns spaces, underscores and hyphens into single spaces, and trims
     * again, so "Sing_Note  LEFT-" becomes "sing note left". Camel case is not split, so
     * "singLEFT" becomes "singleft".
     */
    private String normalize(String s) {
        s = s.toLowerCase().trim();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '_' || c == '-') { sb.append(' '); }
            else { sb.append(c); }
        }
        s = sb.toString();
        while (s.indexOf("  ") >= 0) s = replace(s, "  ", " ");
        return s.trim();
    }
    
    private String replace(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        int found;
        while ((found = s.indexOf(from, pos)) >= 0) {
            sb.append(s.substring(pos, found));
            sb.append(to);
            pos = found + from.length();
        }
        sb.append(s.substring(pos));
        return sb.toString();
    }
    
    private void buildAnimations() {
        Vector all = atlas.allFrames;
        for (int i = 0; i < all.size(); i++) {
            Frame f = (Frame) all.elementAt(i);
            // Digits are stripped before normalizing, so "idle_0001" loses "0001", leaves "idle_",
            // and normalizes to "idle"; frames join their group in atlas order.
            String key = normalize(stripNumbers(f.name));
            Vector v = (Vector) animations.get(key);
            if (v == null) { v = new Vector(); animations.put(key, v); }
            v.addElement(f);
        }
    }
    
    private String stripNumbers(String s) {
        int end = s.length();
        while (end > 0 && java.lang.Character.isDigit(s.charAt(end - 1))) end--;
        return s.substring(0, end).trim();
    }
    
    public AnimatedSprite get(String animName) {
        if (animName == null) return null;
        String searchKey = normalize(animName);
        
        Vector frames = null;
        
        // 1. idle
        if (searchKey.indexOf("idle") >= 0 || searchKey.equals("danceleft") || searchKey.equals("danceright")) {
            frames = find("idle dance");
            if (frames == null) frames = find("dancing beat");
            if (frames == null) frames = find("idle");
            if (frames == null) frames = find("dance");
        }
        
        // 2. sing*
        if (frames == null && searchKey.indexOf("sing") >= 0) {
            // Later checks override earlier ones, so a key naming two directions keeps the last
            // match in left, down, up, right order. With no direction, dir stays empty, and the
            // final search below matches any key that passes the miss filter.
            String dir = "";
            if (searchKey.indexOf("left") >= 0)  dir = "left";
            if (searchKey.indexOf("down") >= 0)  dir = "down";
            if (searchKey.indexOf("up") >= 0)    dir = "up";
            if (searchKey.indexOf("right") >= 0) dir = "right";
            
            // Miss requests accept only keys containing "miss", and plain sing requests accept
            // only keys without it.
            boolean isMiss = searchKey.indexOf("miss") >= 0;
            
            if (isMiss) {
                frames = findExcluding(dir + " note", "miss", true);
                if (frames == null) frames = findExcluding("note " + dir, "miss", true);
                if (frames == null) frames = findExcluding("sing note " + dir, "miss", true);
                if (frames == null) frames = findExcluding(dir, "miss", true);
            } else {
                frames = findExcluding(dir + " note", "miss", false);
                if (frames == null) frames = findExcluding("note " + dir, "miss", false);
                if (frames == null) frames = findExcluding("sing note " + dir, "miss", false);
                if (frames == null) frames = findExcluding("sing " + dir, "miss", false);
                if (frames == null) frames = findExcluding("singing " + dir, "miss", false);
                if (frames == null) frames = findExcluding(dir, "miss", false);
            }
        }
        
        // 3. deathLoop
        if (frames == null && searchKey.indexOf("deathloop") >= 0) {
            frames = find("dead loop");
            if (frames == null) frames = find("deathloop");
            if (frames == null) frames = find("dies");
        }
        // 4. deathConfirm
        if (frames == null && searchKey.indexOf("deathconfirm") >= 0) {
            frames = find("dead confirm");
            if (frames == null) frames = find("death confirm");
        }
        // 5. cheer
        if (frames == null && searchKey.indexOf("cheer") >= 0) {
            frames = find("cheer");
        }
        
        // 6. точное совпадение
        if (frames == null) frames = (Vector) animations.get(searchKey);
        
        if (frames == null || frames.size() == 0) {
            Log.e("Character", name + ": нет " + animName + " (key=" + searchKey + ")");
            return null;
        }
        
        // Each call builds a new sprite over the same Vector stored in animations, starting at
        // frame 0 at the character's current position.
        AnimatedSprite anim = new AnimatedSprite(frames);
        long[] delays = new long[frames.size()];
        for (int i = 0; i < delays.length; i++) delays[i] = 100;
        anim.setDelays(delays);
        anim.x = x;
        anim.y = y;
        return anim;
    }
    
    /**
     * Returns the first key containing partial in the Hashtable's enumeration order, which is
     * unspecified; when several keys match, the table decides which wins, not the atlas.
     */
    private Vector find(String partial) {
        Enumeration keys = animations.keys();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            if (k.indexOf(partial) >= 0) return (Vector) animations.get(k);
        }
        return null;
    }

    /**
     * Same scan as find, with mustContain choosing whether exclude must appear in the key or must
     * be absent.
     */
    private Vector findExcluding(String partial, String exclude, boolean mustContain) {
        Enumeration keys = animations.keys();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            if (k.indexOf(partial) < 0) continue;
            boolean hasEx = k.indexOf(exclude) >= 0;
            if (mustContain && !hasEx) continue;
            if (!mustContain && hasEx) continue;
            return (Vector) animations.get(k);
        }
        return null;
    }

    public void playAnim(String animName) {
        if (animName == null) return;
        // Repeating the current request keeps the running sprite and its frame position instead of
        // restarting it.
        if (animName.equals(currentName) && current != null) return;
        
        AnimatedSprite a = get(animName);
        
        // если не нашли - fallback на idle
        if (a == null && !animName.equals("idle")) {
            a = get("idle");
        }
        
        if (a == null) return; // совсем ничего нет
        
        a.x = x;
        a.y = y;
        current = a;
        // Records the requested name even when idle stood in, so repeating a missing request
        // returns early without searching or logging again; if idle is also missing, the old
        // sprite stays.
        currentName = animName;
    }
    
    public String currentAnim() { return currentName; }
    
    public void update(long timeMs) {
        if (current != null) {
            // Position is copied every tick because the sprite keeps its own x and y.
            current.x = x;
            current.y = y;
            current.play(timeMs);
        }
    }
    
    public void draw(Graphics g) {
        if (current != null) current.draw(g);
    }
}
