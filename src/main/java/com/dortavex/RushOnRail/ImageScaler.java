/*
 * Stateless image and layout helpers. scaleImage copies the nearest source pixel for each target
 * pixel. wrapText fills lines word by word. fillGradient draws one line per step, with each colour
 * channel worked out by blend.
 */
package com.dortavex.RushOnRail;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image and layout helpers shared by the menu, the splash and the game. */
public final class ImageScaler {

    /** A new image of the given size, scaled pixel by pixel; transparency is kept. */
    public static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Integer division picks the nearest source row, and multiplying by sourceWidth gives
            // that row's offset; halving a height of 100 to 50 makes target row 10 read source row
            // 20.
            int sourceRow = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; x++) {
                // When enlarging, the same source column is picked for neighbouring target pixels,
                // so pixels repeat rather than blend.
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static int percentOf(int value, int percent) {
        return value * percent / 100;
    }

    /** The text broken at spaces into lines no wider than width. */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            // Words are split at every single space, so two spaces in a row give an empty word.
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word is never split: when the line is still empty it is taken even if wider than
            // width, so one long word can make a line overflow.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        // The last line is always added, so empty text gives one empty line.
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Fills the rectangle blending fromColour into toColour: top to bottom for direction 1, left
     * to right otherwise.
     */
    public static void fillGradient(Graphics g, int fromColour, int toColour, int x, int y,
            int width, int height, int direction) {
        // Direction 1 draws one horizontal line per row; any other direction draws one vertical
        // line per column.
        int steps = direction == 1 ? height : width;
        for (int i = 0; i < steps; i++) {
            // The shifts bring each channel to the low byte, and blend masks it to 0–255.
            int red = blend(fromColour >> 16, toColour >> 16, i, steps);
            int green = blend(fromColour >> 8, toColour >> 8, i, steps);
            int blue = blend(fromColour, toColour, i, steps);
            g.setColor(red, green, blue);
            if (direction == 1) {
                g.drawLine(x, y + i, x + width - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
    }

    private static int blend(int from, int to, int step, int steps) {
        from &= 255;
        to &= 255;
        // Linear steps that never reach toColour: from 0 to 255 over 4 steps gives 0, 63, 127 and
        // 191.
        return from + (to - from) * step / steps;
    }
}
