package com.dortavex.RushOnRail;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the splash on its first start, then hands over between the menu canvas and a
 * game canvas for each run.
 */
public class RushOnRail extends MIDlet {

    public static RushOnRail midlet;
    public static Display display;
    // Handed to the ad helper.
    public static boolean isRFWP = false;
    public MenuCanvas mainCanvas;
    public int fulladSkipAction;

    protected void startApp() {
        // A start after a pause leaves the current screen as it is.
        if (midlet != this) {
            midlet = this;
            display = Display.getDisplay(this);
            display.setCurrent(new SplashCanvas(this, true));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static boolean isNokiaAsha501() {
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.indexOf("Nokia501") >= 0;
    }

    public void callMainCanvas() {
        if (this.mainCanvas == null) {
            this.mainCanvas = new MenuCanvas(this);
        }
        display.setCurrent(this.mainCanvas);
    }

    /**
     * RailGameCanvas lives in the default package, which a named package cannot import, so it is
     * reached by name.
     */
    public void callGameCanvas() {
        try {
            Class gameClass = Class.forName("RailGameCanvas");
            display.setCurrent((Displayable) gameClass.getConstructor(new Class[] {RushOnRail.class})
                    .newInstance(new Object[] {this}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void midpStop() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    public void iOpenUrl(String url) {
        try {
            this.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
