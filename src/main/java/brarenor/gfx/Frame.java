/*
 * Holds one atlas frame: its name, image resource path, and declared width and height.
 */
package brarenor.gfx;

public class Frame {
    public String name;
    public String file; // "/notes/idle0.png"
    public int w, h;
    
    public Frame(String name, String file, int w, int h) {
        this.name = name;
        this.file = file;
        this.w = w;
        this.h = h;
    }
}
