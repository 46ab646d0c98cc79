/*
 * JUnit tests that drive RailGameCanvas in a headless emulator. Each test starts a new MIDlet and
 * menu, builds a game canvas and moves it by setting camera fields, calling key and pointer
 * handlers and painting frames through Emulator.paint. Private fields are read and written by name
 * through Emulator. The state values, as the tests show, are 1 while racing, 6 after a crash or
 * hurdle hit, 7 after a finished level, 2 after game over and 9 after level twelve.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortavex.RushOnRail.Emulator;
import com.dortavex.RushOnRail.MenuCanvas;
import com.dortavex.RushOnRail.RushOnRail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class RailGameCanvasTest {

	private RushOnRail midlet;
	private RailGameCanvas game;

	@Before
	public void startRun() throws Exception {
		midlet = Emulator.start();
		// The score test reads midlet.mainCanvas, so the menu must exist before any run ends.
		midlet.callMainCanvas();
		// This canvas is never the displayed screen; each frame it makes comes from a test's own
		// paint call.
		game = new RailGameCanvas(midlet);
	}

	private int intField(String name) throws Exception {
		return ((Number) Emulator.get(game, name)).intValue();
	}

	private Track track() throws Exception {
		return (Track) Emulator.get(game, "track");
	}

	/** Runs the engine over the start line and off it again. */
	private void passStartLine() throws Exception {
		// Puts the engine just inside the start line, near its reference pixel; moving it to x 200
		// afterwards takes it off again, so each call counts as one pass.
		game.cameraX = track().startSprite.getRefPixelX() + 3;
		game.cameraY = track().startSprite.getRefPixelY() + 12;
		Emulator.paint(game);
		game.cameraX = 200;
		Emulator.paint(game);
	}

	@Test
	public void startOpensTheRaceWhichRunsAndTheLeftSoftKeyPausesAndResumesIt() throws Exception {
		MenuCanvas menu = midlet.mainCanvas;
		// From the title, the first select opens the play screen and the second starts a race.
		Emulator.press(menu, -5);
		Emulator.press(menu, -5);
		// The screen changes on the emulator's thread, so the test polls until the game canvas is
		// current.
		RailGameCanvas shown = (RailGameCanvas) Emulator.currentOf(RailGameCanvas.class);
		Thread.sleep(500);
		// The live timer has moved the camera and raised the score during the half-second wait.
		assertTrue(shown.cameraX > 155);
		assertTrue(((Double) Emulator.get(shown, "score")).doubleValue() > 0);
		shown.keyPressed(-6);
		assertEquals(Boolean.FALSE, Emulator.get(shown, "running"));
		// Any frame already queued is painted and allowed to finish before the paused position is
		// read, so a late frame cannot move it.
		shown.serviceRepaints();
		Thread.sleep(200);
		int x = shown.cameraX;
		int y = shown.cameraY;
		Thread.sleep(500);
		assertEquals(x, shown.cameraX);
		assertEquals(y, shown.cameraY);
		shown.keyPressed(-6);
		assertEquals(Boolean.TRUE, Emulator.get(shown, "running"));
		Thread.sleep(500);
		assertTrue(shown.cameraX != x || shown.cameraY != y);
	}

	@Test
	public void leftAndRightByKeyOrTouchTurnTheTrainWhileHeld() throws Exception {
		Emulator.paint(game);
		game.keyPressed(-3);
		Emulator.paint(game);
		Emulator.paint(game);
		// Two held frames reach 170 and one frame of the other key reaches 175, so each held frame
		// turns 5 degrees, in opposite directions for the two keys.
		assertEquals(170, intField("angle"));
		int y = game.cameraY;
		game.keyReleased(-3);
		Emulator.paint(game);
		assertEquals(170, intField("angle"));
		// The new heading is kept after release, so the train keeps moving along it.
		assertTrue(game.cameraY < y);
		game.keyPressed(-4);
		Emulator.paint(game);
		assertEquals(175, intField("angle"));
		game.keyReleased(-4);
		// Touches at x 10 and x 230 fall on opposite halves of the 240-pixel screen and turn
		// opposite ways, so one frame of each leaves the angle at 175.
		game.pointerPressed(10, 100);
		Emulator.paint(game);
		game.pointerReleased(10, 100);
		game.pointerPressed(230, 100);
		Emulator.paint(game);
		assertEquals(175, intField("angle"));
	}

	@Test
	public void thirdStartLinePassFinishesTheLevelAndLevelTwelveEndsInCongrats() throws Exception {
		passStartLine();
		passStartLine();
		assertEquals(1, intField("state"));
		passStartLine();
		// Only the third pass finishes the level.
		assertEquals(7, intField("state"));
		game.keyPressed(-6);
		assertEquals(2, intField("level"));
		assertEquals(1, intField("state"));
		// Level 2 loads its own start line at x 70, in place of level 1's 87, and puts the camera
		// at 125.
		assertEquals(70, track().startSprite.getRefPixelX());
		assertEquals(125, game.cameraX);

		// The level is set directly and one frame painted before the three passes, so that
		// finishing it gives the final screen.
		Emulator.set(game, "level", Integer.valueOf(12));
		Emulator.paint(game);
		passStartLine();
		passStartLine();
		passStartLine();
		assertEquals(9, intField("state"));
	}

	@Test
	public void touchingTheOutlineCostsALifeAndTheThirdCrashEndsTheGame() throws Exception {
		Emulator.paint(game);
		// A new mutable image is opaque all over, so as the outline it touches the sensor wherever
		// the train is.
		Image wall = Image.createImage(400, 260);
		track().outlineSprite.setImage(wall, 400, 260);
		Emulator.paint(game);
		assertEquals(6, intField("state"));
		game.keyPressed(-6);
		// A retry clears the crash, but the wall stays, so the next frame crashes again.
		assertEquals(1, intField("state"));
		Emulator.paint(game);
		assertEquals(6, intField("state"));
		game.keyPressed(-6);
		Emulator.paint(game);
		// With the wall still in place, the third crash goes straight to game over.
		assertEquals(2, intField("state"));
	}

	@Test
	public void hittingAHurdleStopsTheTrainAndAddsARound() throws Exception {
		// Starting at level 4 in the crash state lets the left soft key restart a level that has
		// hurdles.
		Emulator.set(game, "level", Integer.valueOf(4));
		Emulator.set(game, "state", Byte.valueOf((byte) 6));
		game.keyPressed(-6);
		// Frames are painted until the state leaves racing, with a limit of 40 so a miss cannot
		// loop forever.
		for (int i = 0; i < 40 && intField("state") == 1; i++) {
			Emulator.paint(game);
		}
		assertEquals(6, intField("state"));
		assertEquals(1, intField("roundCount"));
		assertEquals(0, intField("speed"));
		game.keyPressed(-6);
		for (int i = 0; i < 40 && intField("state") == 1; i++) {
			Emulator.paint(game);
		}
		assertEquals(2, intField("roundCount"));
	}

	/** Leaves the run from the game-over screen and returns the name form it shows. */
	private Form leaveRun() throws Exception {
		// Forces the game-over screen; the back key ends the run and sets the level back to 1, and
		// the paint lets the name form appear.
		Emulator.set(game, "state", Byte.valueOf((byte) 2));
		game.keyPressed(-7);
		assertEquals(1, intField("level"));
		Emulator.paint(game);
		return (Form) Emulator.currentOf(Form.class);
	}

	@Test
	public void backOnAnEndScreenAsksForANameAndOkSavesTheScoreUnderIt() throws Exception {
		Form form = leaveRun();
		assertEquals("Add Your Score", form.getTitle());
		// The score is set after the form appears and is still saved, so it is read when OK is
		// pressed.
		Emulator.set(game, "score", Double.valueOf(125));
		((TextField) Emulator.get(game, "nameField")).setString("ann");
		game.commandAction((Command) Emulator.get(game, "okCommand"), form);
		assertEquals("ann", midlet.mainCanvas.playerNames[0]);
		assertEquals(125, midlet.mainCanvas.playerScores[0]);
		assertTrue(Emulator.currentOf(MenuCanvas.class) instanceof MenuCanvas);

		form = leaveRun();
		Emulator.set(game, "score", Double.valueOf(500));
		// Cancel stores nothing: after a reload the best score is still 125, not 500.
		game.commandAction((Command) Emulator.get(game, "cancelCommand"), form);
		midlet.mainCanvas.updateScores();
		assertEquals(125, midlet.mainCanvas.playerScores[0]);

		form = leaveRun();
		Emulator.set(game, "score", Double.valueOf(60));
		// No name is typed on this form and the entry shows ***; at 60 it ranks below 125, at
		// place 1.
		game.commandAction((Command) Emulator.get(game, "okCommand"), form);
		assertEquals("***", midlet.mainCanvas.playerNames[1]);
		assertEquals(60, midlet.mainCanvas.playerScores[1]);
	}
}
