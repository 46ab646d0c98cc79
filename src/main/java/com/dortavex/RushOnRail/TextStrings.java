/*
 * Holds only public, non-final static strings, so any class can read them or replace them at run
 * time.
 */
package com.dortavex.RushOnRail;

/** Texts of the Help and Info screens, and the privacy policy link of the credits screen. */
public class TextStrings {

    /**
     * These rules (three crashes end the game, three start-line passes finish a level, hurdles
     * from level 4, the left soft key pauses and resumes) are the ones RailGameCanvasTest checks,
     * so this text must change with the game.
     */
    public static String helpText = "Your train runs on its own. Press left or right, or touch the"
            + " left or right side of the screen, to turn it and keep it on the track. Touching the"
            + " edge of the track stops the train and costs a life: try the level again with the"
            + " left soft key. The third crash ends the game. From level 4 hurdles stand on the"
            + " track; hitting one stops the train and adds a round. Pass the start line three"
            + " times to finish a level and go on with the left soft key. There are twelve levels"
            + " on three tracks. Your score grows as long as the train runs. The left soft key"
            + " pauses and resumes the race; back while paused, or on an end screen, ends the run"
            + " and lets you save your score under your name.";

    public static String infoText = "Race your train round the track, steer clear of its edges and"
            + " hurdles, and finish all twelve levels for the best score.";

    /**
     * MenuCanvasTest recognises an opened link by an emulator message ending in this exact string.
     */
    public static String privacyPolicyUrl = "http://localhost/privacy-policy.html";
}
