package com.dortavex.RushOnRail;

/** Loads the stored scores into the menu while the Scores screen opens. */
public class LoadingTask extends Thread {

    private MenuCanvas menuCanvas;

    public LoadingTask(MenuCanvas menuCanvas) {
        this.menuCanvas = menuCanvas;
    }

    public void run() {
        this.menuCanvas.updateScores();
    }
}
