package com.dortavex.RushOnRail;

import java.util.TimerTask;

/** Repaints the splash on every timer tick; the splash counts its paints. */
public class SplashTickTask extends TimerTask {

    private SplashCanvas splash;

    public SplashTickTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public void run() {
        this.splash.repaint();
    }
}
