/*
 * Shows a logo and then the splash image, with a skip prompt once enough paints have passed.
 * tickCount rises on each paint, so the phases are counted in repaints, while a Timer runs
 * SplashTickTask every 1000 ms from construction. When canSkip is true, a key or touch after
 * minTicks stops the timer, drops both images and asks the midlet for the main canvas.
 */
package com.dortavex.RushOnRail;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    private int screenHeight;
    private int screenWidth;
    private Timer timer;
    private Image splashImage;
    private Image logoImage;
    private RushOnRail midlet;
    private Font font;
    private int tickCount;
    public boolean canSkip;
    private int minTicks;

    public SplashCanvas(RushOnRail midlet, boolean canSkip) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.tickCount = 0;
        this.canSkip = false;
        this.minTicks = 5;
        this.setFullScreenMode(true);

        this.canSkip = canSkip;
        this.midlet = midlet;
        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();
        try {
            this.splashImage = Image.createImage("/res/splash/Splash.png");
            this.logoImage = Image.createImage("/res/splash/logo.png");
            // The splash image is drawn as is on a 240 by 320 screen and scaled to the full screen
            // otherwise; a failed load leaves the image null, which paint checks.
            if (this.screenHeight != 320 || this.screenWidth != 240) {
                System.out.println("scale image");
                this.splashImage = ImageScaler.scaleImage(this.splashImage, this.screenWidth, this.screenHeight);
            }
        } catch (Exception ex) {
        }
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new SplashTickTask(this), 0L, 1000L);
        }
    }

    private void stopSplashTimer() {
        System.out.println("call logo");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final void paint(Graphics g) {
        g.setFont(this.font);
        ++this.tickCount;
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Paints 1 and 2 show the logo on black; from paint 3 the splash image is drawn.
        if (this.splashImage != null && this.tickCount > 2) {
            g.drawImage(this.splashImage, this.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.tickCount <= 2 && this.logoImage != null) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The prompt appears from the sixth paint (minTicks is 5); screens 128 pixels wide or less
        // get a shorter text and a thinner band.
        if (this.canSkip && this.tickCount > this.minTicks) {
            if (this.screenWidth > 128) {
                g.setColor(0);
                g.fillRect(0, this.screenHeight - (this.font.getHeight() + 20), this.screenWidth, this.font.getHeight() + 20);
                g.setColor(16777215);
                g.drawString("Press Any Key/Touch Screen", this.screenWidth / 2, this.screenHeight - (this.font.getHeight() + 10), Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0);
                g.fillRect(0, this.screenHeight - (this.font.getHeight() + 5), this.screenWidth, this.font.getHeight() + 5);
                g.setColor(16777215);
                g.drawString("Press Any Key", this.screenWidth / 2, this.screenHeight - (this.font.getHeight() + 3), Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (this.tickCount > this.minTicks) {
            // A touch after minTicks records that the device has a touch screen even when skipping
            // is not allowed.
            MenuCanvas.touchControls = true;
            if (this.canSkip) {
                // The images are dropped and the timer cancelled before control passes to the main
                // canvas.
                this.splashImage = null;
                this.logoImage = null;
                this.stopSplashTimer();
                this.midlet.callMainCanvas();
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.tickCount > this.minTicks && this.canSkip) {
            this.splashImage = null;
            this.logoImage = null;
            this.stopSplashTimer();
            this.midlet.callMainCanvas();
        }
    }
}
