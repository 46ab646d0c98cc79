/*
 * JUnit tests of MenuCanvas in a headless emulator. Each test starts a MIDlet, opens its menu and
 * drives it with key and pointer handlers, reading the private screen and selectedIndex fields by
 * name. As the tests reach them, screens are 0 title, 1 help, 2 info, 3 credits, 5 play, 6 scores
 * and 7 sound. Visible changes are checked by comparing whole painted images pixel by pixel.
 */
package com.dortavex.RushOnRail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuCanvasTest {

    private RushOnRail midlet;
    private MenuCanvas menu;

    @Before
    public void startMidlet() throws Exception {
        midlet = Emulator.start();
        midlet.callMainCanvas();
        menu = midlet.mainCanvas;
    }

    private int screen() throws Exception {
        return ((Integer) Emulator.get(menu, "screen")).intValue();
    }

    private int selectedIndex() throws Exception {
        return ((Integer) Emulator.get(menu, "selectedIndex")).intValue();
    }

    /** Presses the keys, then paints so that the ad screen between menu screens passes. */
    private void press(int... keys) throws Exception {
        for (int key : keys) {
            menu.keyPressed(key);
        }
        Emulator.paint(menu);
    }

    /**
     * Gives the ARGB values of the whole image, so two paints can be compared with Arrays.equals.
     */
    private static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    @Test
    public void titleButtonsCycleByKeysAndTouchesAndOpenTheirScreen() throws Exception {
        // Selection wraps: going back from the first of the five buttons lands on index 4, and two
        // steps forward from 4 pass through 0 to 1.
        press(-3);
        assertEquals(4, selectedIndex());
        press(-4, -4);
        assertEquals(1, selectedIndex());
        int rowY = ((Integer) Emulator.get(menu, "menuY")).intValue();
        // Touches at the left and right ends of the button row move the selection one step each
        // way; a touch in the middle opens the selected screen after a paint.
        menu.pointerPressed(5, rowY);
        assertEquals(0, selectedIndex());
        menu.pointerPressed(235, rowY);
        assertEquals(1, selectedIndex());
        menu.pointerPressed(120, rowY);
        Emulator.paint(menu);
        assertEquals(1, screen());
    }

    @Test
    public void helpTextScrollsLineByLineStoppingAtTheTopAndBackReturnsToTitle() throws Exception {
        press(-4, -5);
        assertEquals(1, screen());
        int[] top = pixels(Emulator.paint(menu));
        // At the top, scrolling up leaves the picture unchanged; scrolling down changes it, and
        // scrolling up once restores it.
        press(-1);
        assertTrue(Arrays.equals(top, pixels(Emulator.paint(menu))));
        press(-2);
        assertFalse(Arrays.equals(top, pixels(Emulator.paint(menu))));
        press(-1);
        assertTrue(Arrays.equals(top, pixels(Emulator.paint(menu))));
        press(-7);
        assertEquals(0, screen());
    }

    @Test
    public void infoShowsTheInfoTextInsteadOfTheHelp() throws Exception {
        press(-4, -5);
        int[] help = pixels(Emulator.paint(menu));
        // Two steps forward reach Info only because going back to the title puts the selection
        // back on the first button.
        press(-7, -4, -4, -5);
        assertEquals(2, screen());
        assertFalse(Arrays.equals(help, pixels(Emulator.paint(menu))));
        press(-7);
        assertEquals(0, screen());
    }

    @Test
    public void creditsPrivacyRowOpensThePolicyUrlBySelectOrTouch() throws Exception {
        final StringBuffer urls = new StringBuffer();
        // Counts each emulator message that ends with the policy link, which is how an opened link
        // shows up here.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text.endsWith(TextStrings.privacyPolicyUrl)) {
                    urls.append('+');
                }
            }
        });
        press(-3, -3, -5);
        assertEquals(3, screen());
        press(-2, -2, -5);
        // The message arrives after the key handler returns, so the test waits before counting.
        Thread.sleep(300);
        assertEquals("+", urls.toString());
        int fontHeight = Font.getFont(32, 0, 8).getHeight();
        // Aims 12 pixels into the fifth text row, with rows one font height plus 5 apart, starting
        // two font heights above the centre of the 320-pixel screen.
        menu.pointerPressed(120, 160 - 2 * fontHeight + 4 * (fontHeight + 5) + 12);
        Thread.sleep(300);
        assertEquals("++", urls.toString());
    }

    @Test
    public void fifthTitleButtonEndsTheMidlet() throws Exception {
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Going back from the first button selects the fifth, and choosing it hands the emulator a
        // different current MIDlet.
        press(-3, -5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void playScreenMovesBetweenItsRowsAndBackReturnsToTitle() throws Exception {
        press(-5);
        assertEquals(5, screen());
        // On the play screen, down moves the selection forward one row at a time and up moves it
        // back.
        press(-2, -2);
        assertEquals(2, selectedIndex());
        press(-1);
        assertEquals(1, selectedIndex());
        Image[] labels = (Image[]) Emulator.get(menu, "labelImages");
        int gapY = ((Integer) Emulator.get(menu, "gapY")).intValue();
        // The top of the third label, in a stack whose first label is centred vertically and whose
        // rows are label height plus gapY apart.
        int soundY = menu.getHeight() / 2 - labels[0].getHeight() / 2 + 2 * (labels[0].getHeight() + gapY);
        int[] row = new int[240];
        Emulator.paint(menu).getRGB(row, 0, 240, 0, soundY, 240, 1);
        // Something is drawn across the middle of that row that differs from its left edge.
        assertTrue(row[5] != row[120]);
        menu.pointerPressed(120, soundY);
        Emulator.paint(menu);
        assertEquals(7, screen());
        // The first back returns from the sound screen to play, and the second returns to the
        // title.
        press(-7, -7);
        assertEquals(0, screen());
    }

    @Test
    public void scoresScreenListsSavedScoresBestFirstAndBackReturnsToPlay() throws Exception {
        // The scores are saved before the screen opens, worst first, so the order shown comes from
        // sorting.
        ScoreDatabase database = new ScoreDatabase(menu);
        database.saveScore(40, "ann", "ann");
        database.saveScore(90, "bob", "bob");
        press(-5, -2);
        // The Scores screen loads its data on a separate LoadingTask thread, so the test waits
        // before painting and reading the arrays.
        menu.keyPressed(-5);
        Thread.sleep(300);
        Emulator.paint(menu);
        assertEquals(6, screen());
        assertEquals("bob", menu.playerNames[0]);
        assertEquals(90, menu.playerScores[0]);
        assertEquals("ann", menu.playerNames[1]);
        // Only two scores were saved, so the third slot still shows ***.
        assertEquals("***", menu.playerNames[2]);
        press(-7);
        assertEquals(5, screen());
    }

    @Test
    public void choosingSoundOnOrOffReturnsToPlay() throws Exception {
        // Both sound choices, the first row and the one below it, lead back to the play screen.
        press(-5, -2, -2, -5);
        assertEquals(7, screen());
        press(-2, -5);
        assertEquals(5, screen());
        press(-5);
        assertEquals(7, screen());
        press(-2, -5);
        assertEquals(5, screen());
    }

    @Test
    public void asha501HasFourTitleButtonsAndBackOnTitleExits() throws Exception {
        // This platform string makes isNokiaAsha501 return true; finally clears it so later tests
        // see the default platform.
        System.setProperty("microedition.platform", "Nokia501/14.0.4/java_runtime_version=Nokia_Asha_1_0");
        try {
            // The menu started by the @Before step was built without the property, so a new one is
            // built after setting it.
            menu = new MenuCanvas(midlet);
            press(-3);
            // Going back from the first button now wraps to index 3, so this menu has four
            // buttons.
            assertEquals(3, selectedIndex());
            menu.commandAction((Command) Emulator.get(menu, "backCommand"), menu);
            // Back on the title screen ends this MIDlet, so the emulator's current MIDlet is a
            // different one.
            assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        } finally {
            System.clearProperty("microedition.platform");
        }
    }
}
