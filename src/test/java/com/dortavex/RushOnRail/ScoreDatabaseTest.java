/*
 * Checks that scores saved through separate ScoreDatabase objects persist: a new MenuCanvas must
 * reload only the five highest of seven, highest first, with names and texts aligned.
 */
package com.dortavex.RushOnRail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreDatabaseTest {

    @Test
    public void keepsTheFiveBestScoresBestFirstWithTheirNames() throws Exception {
        RushOnRail midlet = Emulator.start();
        midlet.callMainCanvas();
        // Expected to survive: 90, 70, 60, 50 and 30; 20 and 10 rank sixth and seventh.
        long[] saved = {30, 70, 10, 50, 90, 20, 60};
        for (int i = 0; i < saved.length; i++) {
            new ScoreDatabase(midlet.mainCanvas).saveScore(saved[i], "p" + saved[i], "t" + saved[i]);
        }
        MenuCanvas menu = new MenuCanvas(midlet);
        menu.updateScores();
        assertArrayEquals(new long[] {90, 70, 60, 50, 30}, menu.playerScores);
        assertArrayEquals(new String[] {"p90", "p70", "p60", "p50", "p30"}, menu.playerNames);
        // Slot 2 holds 60, so its text must be "t60".
        assertEquals("t60", menu.playerScoreTexts[2]);
    }
}
