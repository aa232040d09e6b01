/*
 * Keeps a health value clamped to 0..100 and draws it as a two-colour bar. The full width is
 * filled red, then a green part sized by health grows in from the right edge, and a black outline
 * goes on top.
 */
package brarenor.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Player health bar: health runs from 0 to 100 and starts at 50.
 */
public class HealthBar {

    public int x, y;

    public int health;

    private int width, height;

    public HealthBar(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        health = 50;
    }

    /**
     * Changes health by amount, kept within 0..100.
     */
    public void add(int amount) {
        health += amount;
        if (health < 0) health = 0;
        if (health > 100) health = 100;
    }

    public void draw(Graphics g) {
        // The whole bar in the opponent's red, then the player's share in green from the right.
        g.setColor(0xCC2222);
        g.fillRect(x, y, width, height);
        // Integer share of the width, truncated. With width 60 and health 50 it is 30, so green
        // covers x+30 to x+60; at 0 no green is drawn and at 100 green covers the whole bar.
        int share = width * health / 100;
        g.setColor(0x44CC44);
        g.fillRect(x + width - share, y, share, height);
        g.setColor(0x000000);
        // drawRect outlines one pixel wider and taller than the filled area, so the frame's right
        // and bottom edges sit just outside the fill.
        g.drawRect(x, y, width, height);
    }
}
