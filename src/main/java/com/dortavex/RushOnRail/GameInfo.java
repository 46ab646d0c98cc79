/*
 * Wraps text with ImageScaler.wrapText at the width given to setSize, which must therefore be
 * called first. scrollUp and scrollDown move firstLine, and paint draws the lines from firstLine
 * down, one font height apart and clipped to the box. setText always starts again at the first
 * line.
 */
package com.dortavex.RushOnRail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box of the Help and Info screens. x is the box's left edge and y its vertical
 * centre. The name, version and maker are shown on the credits screen.
 */
public class GameInfo {

    public static String gameName = "RushOnRail";
    public static String gameVersion = "1.0";
    public static String developerName = "Dortavex";

    /**
     * Every line step and every width check during wrapping use this one font.
     */
    private Font font = Font.getFont(32, 0, 8);
    private int x;
    private int y;
    private int width;
    private int height;
    private String[] lines = new String[0];
    private int firstLine;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        // The width is read only here, so a later setSize does not rewrap text already set.
        this.lines = ImageScaler.wrapText(text, this.font, this.width);
        this.firstLine = 0;
    }

    public int getHeight() {
        return this.height;
    }

    public void scrollUp() {
        if (this.firstLine > 0) {
            this.firstLine--;
        }
    }

    public void scrollDown() {
        // Scrolling stops with the last line at the top of the box; with no lines, nothing moves.
        if (this.firstLine < this.lines.length - 1) {
            this.firstLine++;
        }
    }

    public void paint(Graphics g) {
        // y is the box centre, so for y 160 and height 200 the box spans 60 to 260.
        int top = this.y - this.height / 2;
        g.setFont(this.font);
        g.setClip(this.x, top, this.width, this.height);
        for (int i = this.firstLine; i < this.lines.length; i++) {
            int lineY = top + (i - this.firstLine) * this.font.getHeight();
            // Drawing stops at the first line starting at or below the bottom edge; with height
            // 200 and a font 20 high, at most ten lines are drawn.
            if (lineY >= top + this.height) {
                break;
            }
            g.drawString(this.lines[i], this.x, lineY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
