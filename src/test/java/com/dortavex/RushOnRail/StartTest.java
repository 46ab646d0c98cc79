/*
 * Drives the splash screen through Emulator: an early key press must not leave it, but after six
 * paints a key press opens the main canvas, and a touch enables touch controls.
 */
package com.dortavex.RushOnRail;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void keyOrTouchOnSplashOpensTitleMenuOnlyAfterMinimumTicks() throws Exception {
        RushOnRail midlet = Emulator.start();
        SplashCanvas splash = (SplashCanvas) Emulator.currentOf(SplashCanvas.class);
        splash.keyPressed(-5);
        // Waiting 300 ms without any paints must not be enough to dismiss the splash.
        Thread.sleep(300);
        assertSame(splash, Emulator.current());
        // Six paints are expected to reach the minimum tick count.
        for (int i = 0; i < 6; i++) {
            Emulator.paint(splash);
        }
        splash.keyPressed(-5);
        assertTrue(Emulator.currentOf(MenuCanvas.class) instanceof MenuCanvas);
        assertSame(midlet.mainCanvas, Emulator.current());
        splash.pointerPressed(120, 160);
        assertTrue(MenuCanvas.touchControls);
    }
}
