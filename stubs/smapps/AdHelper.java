/*
 * Stand-in for the smapps ad SDK, which no registry serves and which is not rebuilt here. It has
 * the members the game calls and shows no ads: the ad bands are 0 pixels high, nothing is drawn,
 * and a full-screen ad is over at once, so the game moves on to the screen that follows it.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdHelper {

    public static AdHelper getInstance(MIDlet midlet, int width, int height, AdListener listener,
            Canvas canvas, boolean isRFWP) {
        return new AdHelper();
    }

    public static AdHelper create(MIDlet midlet, int width, int height, AdListener listener,
            Canvas canvas, boolean isRFWP) {
        return new AdHelper();
    }

    public int getTopAdHeight() {
        return 0;
    }

    public int getBottomAdHeight() {
        return 0;
    }

    public int getTopHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void setCanvas(Canvas canvas) {
    }

    public void setActive(boolean active) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    public void setSelected(boolean selected) {
    }

    public void paint(Graphics g, int x, int y) {
    }

    /** Returns false: there is no ad to show. */
    public boolean paintFullScreenAd(Graphics g) {
        return false;
    }

    /** Returns false: there is no ad to show. */
    public boolean paintFullScreen(Graphics g) {
        return false;
    }

    public void selectAd(boolean top, boolean bottom) {
    }

    public void moveSelection(boolean up, boolean down) {
    }

    public void keyPressed(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }
}
