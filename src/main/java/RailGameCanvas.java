/*
 * Runs one play session of a rail-track driving game on a full-screen MIDP canvas: it loads and
 * scales its images, creates an ad helper and schedules LoadingTask on a Timer. Each paint call is
 * one frame. Unless busy is set, it updates the track, draws the world shifted so the camera point
 * sits mid-screen, moves the camera by speed along angle and draws the HUD; in play it also turns
 * the train, checks the start line and collisions, and scores. The byte state picks what paint
 * draws and which input is live, and events that end a run pass through adState, which shows a
 * full-screen ad and then switches to nextState. Key and pointer handlers share the codes -1 to
 * -7, with touches mapped onto them, while restartLevel and nextLevel reload track images under
 * the busy flag.
 */
import com.dortavex.RushOnRail.GameInfo;
import com.dortavex.RushOnRail.MenuCanvas;
import com.dortavex.RushOnRail.RushOnRail;
import com.dortavex.RushOnRail.ScoreDatabase;
import com.dortavex.RushOnRail.TextStrings;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public final class RailGameCanvas extends Canvas implements CommandListener, smapps.AdListener {
	private Track track;
	private Player player;
	private Obstacle[] obstacles;
	
	private smapps.AdHelper adHelper;
	
	/**
	 * Starts at 1, which equals playState, so the first frame already plays; a value matching none
	 * of the state fields draws no screen overlay.
	 */
	private byte state = 1;
	/**
	 * Static and reassigned from getWidth/getHeight by loadLevel, restartLevel and nextLevel;
	 * nextLevel briefly swaps or enlarges them before restoring them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Static double that only commandAction zeroes, so it keeps growing across lives, level
	 * changes and restarts until the name form is answered.
	 */
	private static double score = 0;
	
	/**
	 * False means paused: paint then draws the play and back buttons instead of pause. Key -6
	 * toggles it during play, and restartLevel sets it back to true.
	 */
	public boolean running = true;
	private Timer timer;
	private int topAdHeight;
	private int bottomAdHeight;
	/**
	 * Target state for when the full-screen ad ends; it must be set before state is switched to
	 * adState.
	 */
	private byte nextState;
	private byte playState = 1;
	private byte gameOverState = 2;
	private byte adState = 3;
	private byte lifeDownState = 6;
	private byte levelUpState = 7;
	private byte congratsState = 9;
	private GameInfo gameInfo;
	private Image backImage;
	private Image tryAgainImage;
	private Image gameOverImage;
	private Image congratsImage;
	private Image playImage;
	private Image[] hurdleImages;
	private Image pauseImage;
	private Image rightButtonImage;
	private Image leftButtonImage;
	
	private Image nextLevelImage;
	private Image levelUpImage;
	private Image lifeDownImage;
	
	private TextField nameField;
	private Command okCommand;
	private Command cancelCommand;
	private int lastScore = 0;
	private boolean turnRight = false;
	private boolean turnLeft = false;
	/**
	 * World point that paint centres on screen; paint moves it each frame and loadLevel sets a
	 * start value for each track.
	 */
	public int cameraX = 0;
	public int cameraY = 0;
	private int speed = 0;
	/**
	 * Heading in degrees used by paint for both movement and sprite rotation; 180 is the start
	 * heading set here and by loadLevel.
	 */
	private double angle = 0;
	private int roundCount = 0;
	/**
	 * Counts start-line passes and outline hits together and is reset only when it reaches 3, so
	 * lives and laps draw on the same count.
	 */
	private byte collisionCount;
	/**
	 * 1 while the engine still overlaps the start sprite from the previous frame.
	 */
	private byte onStartLine;
	/**
	 * 1 while a restart or level change is loading; paint then skips the whole game frame and
	 * draws only the wait text, and input handlers ignore most input.
	 */
	private int busy;
	private int level = 1;
	/**
	 * Set to 1 by restartLevel; the next paint clears it and shows the name form.
	 */
	private byte showNameForm;

	public RailGameCanvas(final RushOnRail midlet) {
		this.showNameForm = 0;
		// Full-screen mode is set before the size is read, so screenWidth and screenHeight cover
		// the whole display.
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		final Form form = new Form("");
		this.setFullScreenMode(true);
		this.okCommand = new Command("Ok", Command.OK, 2);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		form.addCommand(this.okCommand);
		form.addCommand(this.cancelCommand);
		form.setCommandListener(this);
		// The canvas serves as both listener arguments; the ad heights read next keep the HUD text
		// below the top banner and size gameInfo.
		this.adHelper = smapps.AdHelper.create(midlet, getWidth(), getHeight(),
				this,
				this, RushOnRail.isRFWP);

		this.topAdHeight = adHelper.getTopHeight();
		this.bottomAdHeight = adHelper.getBottomHeight();
		
		track = new Track(this.getWidth(), RailGameCanvas.screenHeight, this);
		player = new Player(this);
		// Ten slots; every obstacle loop in this class uses the literal bound 10.
		obstacles = new Obstacle[10];
		
		// Sizes use integer percent arithmetic, e.g. on a 240x320 screen gameOverImage becomes
		// 192x64 and backImage 48x38, since 320*12/100 truncates 38.4 to 38.
		try {
			this.gameOverImage = Image
					.createImage("/res/game/gameover.png");
			this.gameOverImage = Obstacle.resizeImage(this.gameOverImage,
					RailGameCanvas.screenWidth * 80 / 100,
					RailGameCanvas.screenHeight * 20 / 100);
			
			this.congratsImage = Image.createImage("/res/game/Congrats.png");
			this.congratsImage = Obstacle.resizeImage(this.congratsImage,
					RailGameCanvas.screenWidth * 80 / 100,
					RailGameCanvas.screenHeight * 20 / 100);
			
			this.backImage = Image.createImage("/res/menu/back.png");
			this.backImage = Obstacle.resizeImage(this.backImage,
					RailGameCanvas.screenWidth * 20 / 100,
					RailGameCanvas.screenHeight * 12 / 100);
			
			this.tryAgainImage = Image.createImage("/res/menu/tryAgain.png");
			this.tryAgainImage = Obstacle.resizeImage(this.tryAgainImage,
					RailGameCanvas.screenWidth * 20 / 100,
					RailGameCanvas.screenHeight * 12 / 100);
			this.pauseImage = Image.createImage("/res/game/pause.png");
			this.pauseImage = Obstacle.resizeImage(this.pauseImage,
					RailGameCanvas.screenWidth * 20 / 100,
					RailGameCanvas.screenHeight * 12 / 100);
			
			this.playImage = Image.createImage("/res/game/paly.png");
			this.playImage = Obstacle.resizeImage(this.playImage,
					RailGameCanvas.screenWidth * 20 / 100,
					RailGameCanvas.screenHeight * 12 / 100);
			
			this.nextLevelImage = Image.createImage("/res/game/nextLevel.png");
			this.nextLevelImage = Obstacle.resizeImage(this.nextLevelImage,
					RailGameCanvas.screenWidth * 20 / 100,
					RailGameCanvas.screenHeight * 12 / 100);
			
			this.levelUpImage = Image.createImage("/res/game/levelUp.png");
			this.levelUpImage = Obstacle.resizeImage(this.levelUpImage,
					RailGameCanvas.screenWidth * 80 / 100,
					RailGameCanvas.screenHeight * 20 / 100);
			
			this.lifeDownImage = Image.createImage("/res/game/life-dwn.png");
			this.lifeDownImage = Obstacle.resizeImage(this.lifeDownImage,
					RailGameCanvas.screenWidth * 80 / 100,
					RailGameCanvas.screenHeight * 20 / 100);
			
			// loadLevel picks hurdles by index; only [1] and [2] are scaled, to fixed 24x28 and
			// 36x36 pixels, and the rest keep their natural size.
			this.hurdleImages = new Image[5];
			this.hurdleImages[0] = Image.createImage("/res/game/11-fs8.png");
			this.hurdleImages[1] = Image.createImage("/res/game/hurdle.png");
			this.hurdleImages[1] = Obstacle.resizeImage(this.hurdleImages[1], 24, 28);
			this.hurdleImages[2] = Image.createImage("/res/game/hurdle1.png");
			this.hurdleImages[2] = Obstacle.resizeImage(this.hurdleImages[2], 36, 36);
			
			this.hurdleImages[3] = Image.createImage("/res/game/hardle3.png");
			this.hurdleImages[4] = Image.createImage("/res/game/hurdlse2.png");
			
			// Both direction buttons are squares of 10% of the screen height, e.g. 32x32 on a
			// 320-high screen.
			this.rightButtonImage = Image.createImage("/res/game/4.png");
			this.rightButtonImage = Obstacle.resizeImage(this.rightButtonImage,
					RailGameCanvas.screenHeight * 10 / 100,
					RailGameCanvas.screenHeight * 10 / 100);
			
			this.leftButtonImage = Image.createImage("/res/game/5.png");
			this.leftButtonImage = Obstacle.resizeImage(this.leftButtonImage,
					RailGameCanvas.screenHeight * 10 / 100,
					RailGameCanvas.screenHeight * 10 / 100);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The same start camera that loadLevel sets for the first track group.
		this.cameraX = 155;
		this.cameraY = 40;

		if (this.timer == null) {
			this.timer = new Timer();
			// Screens at least 240 high get a 50 ms period, smaller ones 110 ms; paint also uses
			// 240 as the cut-off for turn steps of 5 versus 7 degrees.
			if (RailGameCanvas.screenHeight >= 240) {
				this.timer.schedule(new LoadingTask(this),
						0L, 50L);
			} else {
				this.timer.schedule(new LoadingTask(this),
						0L, 110L);
			}
		}
		// Room left between the top and bottom ad banners; gameInfo is sized to it minus 10 and
		// then centred vertically on the whole screen.
		final int heightBetweenAds = RailGameCanvas.screenHeight - (this.topAdHeight + this.bottomAdHeight);
		this.gameInfo = new GameInfo();
		this.gameInfo.setSize(Obstacle.percentOf(RailGameCanvas.screenWidth, 96), heightBetweenAds - 10);
		this.gameInfo.setText(TextStrings.infoText);
		this.gameInfo.setPosition(Obstacle.percentOf(RailGameCanvas.screenWidth, 2),
				RailGameCanvas.screenHeight / 2 - this.gameInfo.getHeight() / 2);
		this.angle = 180;
		this.speed = 6;
	}

	/**
	 * The game advances only when paint runs: movement, turning, collision checks and scoring all
	 * happen here, once per call, and not while busy is 1.
	 */
	protected final void paint(final Graphics g) {
		if (this.busy == 0) {
			// Runs every non-busy frame in every state, before any drawing.
			this.track.update(this);
			g.setColor(11000626);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// Shifts world coordinates so the camera point lands at the clip centre, e.g. clip
			// width 240 and cameraX 161 give an offset of -41, so world x 161 is drawn at x 120.
			g.translate(g.getClipWidth() / 2 - this.cameraX, g.getClipHeight()
					/ 2 - this.cameraY);

			g.drawImage(track.roadImage, 0, 0, 0);
			track.startSprite.paint(g);
			
			if (this.state == this.playState) {
				player.paint(g);
			}
			// Obstacles are placed from their own x and y each frame, so changing those fields
			// moves the sprite on the next paint.
			for (int i = 0; i < 10; ++i) {
				if (obstacles[i] != null) {
					obstacles[i].sprite.setRefPixelPosition(obstacles[i].x, obstacles[i].y);
					obstacles[i].sprite.paint(g);
				}
			}
	
			// Undoes the shift so the HUD, buttons and ads below use screen coordinates.
			g.translate(-(g.getClipWidth() / 2 - this.cameraX),
					-(g.getClipHeight() / 2 - this.cameraY));

			// Moves against the heading, e.g. speed 6 at 180 degrees turns cameraX 155 into 161.
			// The int cast drops fractions, so at 185 degrees cameraX gains 5 rather than 5.98 and
			// cameraY never moves, because its 0.52 step is truncated away every frame.
			this.cameraX =  (int) (this.cameraX - this.speed
					* Math.cos(Math.toRadians(this.angle)));
			this.cameraY = (int) (this.cameraY - this.speed
					* Math.sin(Math.toRadians(this.angle)));

			// HUD lines sit 10, 25 and 40 pixels below the top ad banner.
			g.setColor(8388608);

			// The score grows by 5 on every play frame and is what commandAction saves.
			g.drawString("Score:" + RailGameCanvas.score, 5,
					this.topAdHeight + 10, 0);
			
			g.drawString("Level:" + level, 5, this.topAdHeight + 25, 0);
			
			g.drawString("Round:" + roundCount, 5, this.topAdHeight + 40, 0);
			
			if (this.state == this.playState) {
				// 450 and -270 are 90 plus or minus 360, so a turn of 360 keeps the same heading
				// while bounding the value.
				if (angle > 450) {
					angle -= 360;
				}
				
				if (angle < -270) {
					angle += 360;
				}	
				
				// Left is checked first, so it wins if both flags are ever set; the key handlers
				// clear the opposite flag to prevent that.
				if (turnLeft) {
					
					if (screenHeight >= 240){
						angle -= 5;
					} else{
						angle -= 7;
					}	
					
					// Each frame rotates the unrotated base image to the full current angle, so
					// steps never compound; the frame size comes from rotatedImages[0], which
					// loadLevel sets to the 180-degree rotation.
					player.engineSprite.setImage(Obstacle.rotateImage(player.baseImages[0], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite1.setImage(Obstacle.rotateImage(player.baseImages[1], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite2.setImage(Obstacle.rotateImage(player.baseImages[2], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite3.setImage(Obstacle.rotateImage(player.baseImages[3], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
				} else if (turnRight) {
					if(screenHeight >= 240){
						angle += 5;
					} else{
						angle += 7;
					}
					
					player.engineSprite.setImage(Obstacle.rotateImage(player.baseImages[0], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite1.setImage(Obstacle.rotateImage(player.baseImages[1], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite2.setImage(Obstacle.rotateImage(player.baseImages[2], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
					
					player.wagonSprite3.setImage(Obstacle.rotateImage(player.baseImages[3], (float) angle),
							player.rotatedImages[0].getWidth(), player.rotatedImages[0].getHeight());
				}
	
				// onStartLine stays 1 while the engine overlaps the start sprite, so one pass counts
				// once. The third counted pass ends the run through the ad: level 12 goes to the
				// congrats screen, any other level to the next-level screen.
				if (player.engineSprite.collidesWith(track.startSprite, true)) {
					// count a pass only once while the sprites keep overlapping
					if(onStartLine == 0)
						collisionCount+= 1;
					// Since outline hits also add to collisionCount, one outline hit followed by
					// two start passes also reaches 3 and counts as finishing the level.
					if(collisionCount == 3)
						{
						if(level == 12){
							onStartLine = 0;
							collisionCount  = 0;
							nextState = congratsState;
							state = adState;
							speed = 0;
						}else{	
							onStartLine = 0;
							collisionCount  = 0;
							nextState = levelUpState;
							state = adState;
							speed = 0;
						}
					}
					// Set after counting, so the following frames of the same overlap add nothing.
					onStartLine = 1;
				} else{	
					onStartLine = 0;	
				}
				
				// Sensor touching the track outline stops the train. With collisionCount at 0, the
				// first two hits lead to the life-down screen and the third to game over, unless
				// start passes have raised the count.
				if (player.sensorSprite.collidesWith(track.outlineSprite, true)) {
					speed = 0;
					collisionCount+=1;
					if(collisionCount == 3){
						collisionCount  = 0;
						nextState = gameOverState;
						state = adState;
					}else{
						nextState = lifeDownState;
						state = adState;
					}
				}
				// Runs after the checks above, so an obstacle hit in the same frame replaces
				// adState with lifeDownState and no ad is shown.
				checkObstacleHits();
				RailGameCanvas.score += 5;

				// Pause shows while running; when paused, play and back show, and -7 restarts
				// during play only then.
				if (running) {
					// Pause or play sits at the bottom left; backImage anchored BOTTOM|LEFT at x =
					// width minus its width lands in the bottom-right corner, and pointerPressed
					// uses the same two corners.
					g.drawImage(pauseImage, 0, this.getHeight() - pauseImage.getHeight(), 0);
				} else {
					g.drawImage(playImage, 0, this.getHeight() - pauseImage.getHeight(), 0);
						g.drawImage(backImage, screenWidth - backImage.getWidth(), screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				}
				if(MenuCanvas.touchControls){
					g.setColor(8388608);
					// Highlight the button of the side being turned to.
					if(turnLeft){
						// The highlight square is rightButtonImage's width on each side and starts
						// a third of the way up from the bottom, e.g. y 214 on a 320-high screen.
						g.fillRect(0, RailGameCanvas.screenHeight - RailGameCanvas.screenHeight/3, rightButtonImage.getWidth(), rightButtonImage.getWidth());
					}
					else if(turnRight){
						g.fillRect(RailGameCanvas.screenWidth - rightButtonImage.getWidth(), RailGameCanvas.screenHeight - RailGameCanvas.screenHeight/3, rightButtonImage.getWidth(), rightButtonImage.getWidth());
					}
					g.drawImage(rightButtonImage, RailGameCanvas.screenWidth - rightButtonImage.getWidth(), RailGameCanvas.screenHeight - RailGameCanvas.screenHeight/3, 0);
					g.drawImage(leftButtonImage, 0, RailGameCanvas.screenHeight - RailGameCanvas.screenHeight/3, 0);
				}
			} else if (this.state == this.levelUpState) {
				
				// Each end screen centres its banner image and reuses the same two corner buttons
				// as play.
				g.drawImage(levelUpImage, RailGameCanvas.screenWidth / 2, RailGameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(nextLevelImage, 0, this.getHeight() - pauseImage.getHeight(), 0);
				g.drawImage(backImage, screenWidth - backImage.getWidth(), screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				
			} else if (this.state == this.gameOverState) {
				g.drawImage(gameOverImage, RailGameCanvas.screenWidth / 2, RailGameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backImage, screenWidth - backImage.getWidth(), screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			} else if (this.state == this.lifeDownState) {
				g.drawImage(lifeDownImage, RailGameCanvas.screenWidth / 2, RailGameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(tryAgainImage, 0, this.getHeight() - pauseImage.getHeight(), 0);
				g.drawImage(backImage, screenWidth - backImage.getWidth(), screenHeight, Graphics.BOTTOM | Graphics.LEFT);

			} else if (this.state == this.congratsState) {
				
				g.drawImage(congratsImage, RailGameCanvas.screenWidth / 2, RailGameCanvas.screenHeight / 2,  Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backImage, screenWidth - backImage.getWidth(), screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			
			// paintFullScreen returning false means the ad is done, and applyNextState then moves
			// to nextState.
			if (this.state == this.adState) {
				// Full-screen mode is set on every frame, so leaving adState switches the helper
				// back to banners on the next frame.
				adHelper.setFullScreen(true);
				// once the full-screen ad is done, switch to the pending state
				final boolean adRunning = adHelper.paintFullScreen(g);
				if (!adRunning) {
					this.applyNextState();
				}
			} else {
				adHelper.setFullScreen(false);
				adHelper.setSelected(false);
				// The banner is painted last, so it draws over the game and HUD.
				adHelper.paint(g, 0, 0);
			}
	}
		// 16777215 is 0xFFFFFF, white; the game frame was skipped, so the text appears over
		// whatever the screen held.
		if(busy == 1){
			g.setColor(16777215);
			g.drawString("PlaseWait....", getWidth()/2 - 15, getHeight()/2, 0);		
		}
		// The commands are rebuilt and stored in the fields before the form is shown, so the
		// identity checks in commandAction match this form's buttons.
		if(showNameForm == 1){
			this.showNameForm = 0;
			final Form form = new Form("Add Your Score");
			this.nameField = new TextField("Enter your name: ", "", 15, TextField.ANY);
			form.append(this.nameField);
			this.okCommand = new Command("Ok", Command.OK, 2);
			this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
			form.addCommand(this.okCommand);
			form.addCommand(this.cancelCommand);
			form.setCommandListener(this);
			RushOnRail.display.setCurrent(form);
		}
	}
	

		/**
		 * Every overlapping obstacle adds 1 to roundCount, so two hits in one frame add 2; state
		 * switches straight to lifeDownState without an ad, and collisionCount is left unchanged.
		 */
		private void checkObstacleHits() {
		for (int i = 0; i < 10; i++) {
			if (obstacles[i] != null) {
				if (player.engineSprite.collidesWith(obstacles[i].sprite, true)) {
					roundCount++;
					state = lifeDownState;
					speed = 0;
				}
			}
		}
	}

	

	/**
	 * Uses the first empty slot and drops the obstacle silently when all ten are taken; each call
	 * builds its own Sprite even when images repeat, and loadLevel adds at most nine.
	 */
	private void addObstacle(Image img, int x, int y) {
		Sprite sprite = new Sprite(img);
		for (int i = 0; i < 10; i++) {
			if (obstacles[i] == null) {
				obstacles[i] = new Obstacle(sprite, x, y);
				break;
			}
		}
	}

	/**
	 * loadLevel only appends, so each caller clears first; without it, obstacles from the previous
	 * layout would stay and fill the slots.
	 */
	private void clearObstacles() {
		for (int i = 0; i < 10; i++) {
			obstacles[i] = null;
		}
	}
	
	protected final void keyPressed(int keyCode) {

		 // Every key reaches the ad helper before the game handles it.
		 adHelper.keyPressed(keyCode);

		switch (keyCode) {
		case -7:
			if (this.state == this.playState && !this.running
					&& this.busy == 0) {
				// busy is set and the repaint is serviced synchronously, so the wait text is on
				// screen before the slow image reload; restartLevel acts only while busy is 1.
				this.busy = 1;
				repaint();
				serviceRepaints();
				this.restartLevel();
				return;
			}
			if (this.state == this.gameOverState && this.busy == 0) {
				this.busy = 1;
				repaint();
				serviceRepaints();
				this.restartLevel();
				return;
			}
			if (this.state == this.lifeDownState && this.busy == 0) {
				this.busy = 1;
				repaint();
				serviceRepaints();
				this.restartLevel();
				return;
			}
			if (this.state == this.levelUpState && this.busy == 0) {
				this.busy = 1;
				repaint();
				serviceRepaints();
				this.restartLevel();
				return;
			}
			if (this.state == this.congratsState && this.busy == 0) {
				this.busy = 1;
				repaint();
				serviceRepaints();
				this.restartLevel();
				return;
			}
			break;
		case -6:
			// In play, -6 toggles pause; the same key moves on from the life-down and level-up
			// screens.
			if (this.state == this.playState && this.busy == 0) {
				if(running){
					running = false;
				}else if(!running){
					running = true;
				}
				repaint();
				return;
			}
			// Replays the current level without reloading track images; its obstacles are placed anew.
			if(this.state == this.lifeDownState){
					clearObstacles();
					loadLevel();
				return;
			}
			// On the game-over screen -6 does nothing; only -7 restarts.
			if(this.state == this.gameOverState){
			} else if (this.state == this.levelUpState && this.busy == 0) {
				this.busy = 1;
				repaint();
				serviceRepaints();
				// levelUpState is entered only below level 12, so the incremented level stays within
				// 1 to 12.
				this.nextLevel();
			}
			break;
		case -5:
			// Whether it returns or breaks, -5 has no game effect.
			if (this.state != 0 && this.state == this.playState
					&& this.busy == 0) {
				return;
			}
			break;
		case -4:
			// Turning sets one flag and clears the other; keyReleased or loadLevel clears it
			// again.
			if (this.state == this.playState && this.busy == 0) {
				turnLeft = false;
				turnRight = true;
				return;
			}
			break;
		
		case -3:
			if (this.state == this.playState && this.busy == 0) {
				turnRight = false;
				turnLeft = true;
				return;
			}
			break;
		case -2:
			// Up and down codes only move the ad selection.
			adHelper.moveSelection(false, true);
			break;
		case -1:
			adHelper.moveSelection(true, false);
			break;
		}
	}

	protected final void keyReleased(final int keyCode) {
		
		// Releases outside play or while busy are ignored, so a turn flag can survive a state
		// change until loadLevel clears it.
		if (this.state == this.playState && this.busy == 0) {
			switch (keyCode) {
			case -4:
				turnRight = false;
				break;
			case -3:
				turnLeft = false;
				break;

			}
		}
	}

	public final void update() {
	}

	protected final void pointerDragged(final int x, final int y) {
	}

	/**
	 * Maps touches onto key codes. In play, the outer quarters above the bottom button strip
	 * steer, and the bottom corners act as -6 and -7. On 240x320 a tap at (30,300) is below the
	 * strip edge at 282, so it skips the steering zone and hits the 48-wide pause corner.
	 */
	protected final void pointerPressed(final int x, final int y) {
		if (this.busy == 0) {
				adHelper.pointerPressed(x, y);
			
			if (this.state == this.playState) {
				if (x > 0 && x < screenWidth/4 && y > 0
						&& y < screenHeight - backImage.getHeight()) {
					this.keyPressed(-3);
					return;
				}
				if (x > screenWidth - screenWidth/4 && x < screenWidth && y > 0
						&& y < screenHeight - backImage.getHeight()) {
					this.keyPressed(-4);
					return;
				}
				// Checked after steering, so only the bottom strip excluded from the steering
				// zones can reach these corner buttons.
				if (x < backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-6);
					this.repaint();
					return;
				}
				if (x > screenWidth - backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-7);
					return;
				}
			} else if (this.state == this.levelUpState) {
				if (x < backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-6);
					this.repaint();
					return;
				}
				if (x > screenWidth - backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-7);
					
					return;
				}
			} else if (this.state == this.lifeDownState) {
				if (x < backImage.getWidth() && y > screenHeight - backImage.getHeight() ) {
					this.keyPressed(-6);
					this.repaint();
					return;
				}
				if (x > screenWidth - backImage.getWidth() && y > screenHeight - backImage.getHeight() ) {
					this.keyPressed(-7);
					return;
				}
			} else if (this.state == this.gameOverState) {
				if (x > screenWidth - backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-7);
					return;
				}
			} else if (this.state == this.congratsState) {
				if (x > screenWidth - backImage.getWidth() && y > screenHeight - backImage.getHeight()) {
					this.keyPressed(-7);
					return;
				}
			}
		}
	}

	protected final void pointerReleased(final int x, final int y) {
		if (this.busy == 0
				&& this.state == this.playState) {
			// Release zones span the full height, unlike the press zones, so lifting a finger in
			// the bottom part of a quarter still ends the turn.
			if (x > 0 && x < screenWidth/4 && y > 0 && y < screenHeight) {
				this.keyReleased(-3);
				return;
			}
			if (x > RailGameCanvas.screenWidth - RailGameCanvas.screenWidth/4 && x < RailGameCanvas.screenWidth && y > 0
					&& y < RailGameCanvas.screenHeight) {
				this.keyReleased(-4);
			}
		}
	}

	/**
	 * Resets heading, speed and turn flags, returns to play and rotates all four train images to
	 * 180 degrees. It then adds the obstacles for the current level and sets the camera and start
	 * sprite for its track group. It neither loads track images nor clears obstacles, so callers
	 * must do both first.
	 */
	private void loadLevel() {
		this.speed = 6;
		angle = 180;
		turnLeft = false;
		turnRight = false;
		this.state = this.playState;
		
		player.rotatedImages[0] = Obstacle.rotateImage(player.baseImages[0], 180.0f);
		player.rotatedImages[1] = Obstacle.rotateImage(player.baseImages[1], 180.0f);
		player.rotatedImages[2] = Obstacle.rotateImage(player.baseImages[2], 180.0f);
		player.rotatedImages[3] = Obstacle.rotateImage(player.baseImages[3], 180.0f);

		player.engineSprite.setImage(player.rotatedImages[0],
				player.rotatedImages[0].getWidth(),
				player.rotatedImages[0].getHeight());
		player.wagonSprite1.setImage(player.rotatedImages[1],
				player.rotatedImages[0].getWidth(),
				player.rotatedImages[0].getHeight());
		player.wagonSprite2.setImage(player.rotatedImages[2],
				player.rotatedImages[0].getWidth(),
				player.rotatedImages[0].getHeight());
		player.wagonSprite3.setImage(player.rotatedImages[3],
				player.rotatedImages[0].getWidth(),
				player.rotatedImages[0].getHeight());
		
		angle = 180;
		// Levels cycle through three track layouts, so levels 1, 4, 7 and 10 share one start
		// position; levels 1 to 3 add no obstacles, e.g. level 7 adds seven.
		if (this.level == 1 || level == 4 || level == 7 || level == 10) {
			if(level == 4){
				addObstacle(hurdleImages[4], 262, 32);
				addObstacle(hurdleImages[3], 312, 120);
				addObstacle(hurdleImages[2], 169, 180);	
				addObstacle(hurdleImages[3], 65, 107);
			}else if(level == 7){
				addObstacle(hurdleImages[0], 236, 56);
				addObstacle(hurdleImages[2], 317, 40);
				addObstacle(hurdleImages[2], 307, 114);	
			
				addObstacle(hurdleImages[3], 174, 180);	
				addObstacle(hurdleImages[2], 72, 174);	
				addObstacle(hurdleImages[4], 28, 146);
			
				addObstacle(hurdleImages[3], 62, 100);
			} else if (level == 10){
				addObstacle(hurdleImages[0], 236, 56);
				addObstacle(hurdleImages[2], 317, 40);
				addObstacle(hurdleImages[3], 307, 114);	
			
				addObstacle(hurdleImages[3], 174, 180);	
				addObstacle(hurdleImages[1], 72, 174);	
				addObstacle(hurdleImages[1], 28, 146);
			
				addObstacle(hurdleImages[3], 62, 100);
					
				addObstacle(hurdleImages[4], 160, 184);	
				addObstacle(hurdleImages[3], 335, 63);
			}
			cameraX = 155;
			cameraY = 40;
			track.startSprite.setRefPixelPosition(87, 32);

		} else if (level == 2 || level == 5 || level == 8 || level == 11) {
			if(level == 5){
				addObstacle(hurdleImages[2], 300, 5);
				addObstacle(hurdleImages[3], 334, 93);
				addObstacle(hurdleImages[2], 285, 175);	
				addObstacle(hurdleImages[4], 167, 112);	
				addObstacle(hurdleImages[2], 10, 103);
			} else if (level == 8){
				addObstacle(hurdleImages[2], 262, 10);
				addObstacle(hurdleImages[3], 320, 73);
				addObstacle(hurdleImages[3], 370, 112);
				addObstacle(hurdleImages[0], 260, 213);	
				addObstacle(hurdleImages[2], 191, 121);	
				addObstacle(hurdleImages[3], 91, 162);	
				addObstacle(hurdleImages[2], 19, 127);
			}else if (level == 11){
				addObstacle(hurdleImages[3], 262, 10);
				addObstacle(hurdleImages[3], 320, 73);
				addObstacle(hurdleImages[2], 370, 112);
				addObstacle(hurdleImages[0], 260, 213);	
				addObstacle(hurdleImages[2], 191, 121);	
				addObstacle(hurdleImages[1], 91, 162);	
				addObstacle(hurdleImages[2], 19, 127);
				
				addObstacle(hurdleImages[3], 91, 162);	
				addObstacle(hurdleImages[1], 97, 152);	
			}
			cameraX = 125;
			cameraY = 30;
			track.startSprite.setRefPixelPosition(70, 47);
		} else if (level == 3 || level == 6 || level == 9 || level == 12) {

			if(level == 6){
				addObstacle(hurdleImages[2], 276, 26);
				addObstacle(hurdleImages[4], 334, 93);
				addObstacle(hurdleImages[4], 285, 187);
				addObstacle(hurdleImages[3], 167, 107);
				addObstacle(hurdleImages[3], 35, 103);
			} else if (level == 9){
				addObstacle(hurdleImages[4], 316, 53);
				addObstacle(hurdleImages[3], 323, 150);
				addObstacle(hurdleImages[0], 230, 229);
				addObstacle(hurdleImages[0], 284, 216);
				addObstacle(hurdleImages[4], 167, 101);
				addObstacle(hurdleImages[4], 61, 199);
				addObstacle(hurdleImages[3], 65, 111);
			} else if (level == 12){
				addObstacle(hurdleImages[4], 316, 53);
				addObstacle(hurdleImages[3], 323, 150);
				addObstacle(hurdleImages[0], 230, 229);
				addObstacle(hurdleImages[0], 284, 216);
				addObstacle(hurdleImages[4], 167, 101);
				addObstacle(hurdleImages[4], 61, 199);
				addObstacle(hurdleImages[1], 65, 111);
				
				addObstacle(hurdleImages[4], 61, 199);
				addObstacle(hurdleImages[1], 200, 174);
			} 
			cameraX = 175;
			cameraY = 13;
			track.startSprite.setRefPixelPosition(135, 7);

		}	
		// Restores the real canvas size after nextLevel's temporary adjustments.
		screenHeight = this.getHeight();
		screenWidth = this.getWidth();
	}

	/**
	 * Always returns to level 1 with the first track images and asks for the player's name; acts
	 * only while busy is 1 and clears busy at the end.
	 */
	private void restartLevel() {
		
		// The camera and start sprite set here are overwritten by loadLevel's first-track values a
		// few steps later.
		if(busy == 1){
			turnRight = false;
			turnLeft = false;
			running = true;
			this.speed = 6;
			cameraX = Obstacle.percentOf(screenHeight, 40);
			cameraY = Obstacle.percentOf(screenWidth, 13);
			
			track.startSprite.setRefPixelPosition(Obstacle.percentOf(screenHeight, 63), Obstacle.percentOf(screenWidth, 28));
		
			// Restarting always returns to the first track's images, whatever level was reached.
			track.roadImage = null;
			track.outlineImage = null;
			try {
				track.roadImage = Image.createImage("/res/game/Rode1.png");
				track.outlineImage = Image.createImage("/res/game/map_outline1.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			track.startSprite.setRefPixelPosition(87, 32);
			screenHeight = this.getHeight();
			screenWidth = this.getWidth();
			track.outlineSprite.setImage(track.outlineImage, track.outlineImage.getWidth(),
					track.outlineImage.getHeight());
			// Obstacles are cleared and level set to 1 before loadLevel, which places the layout
			// for the current level.
			this.clearObstacles();
			level = 1;
			loadLevel();
			level = 1;
			// Raised before busy is cleared, so the next paint draws the game frame and then
			// switches to the name form.
			showNameForm = 1;
			busy = 0;
		}
	}
	
	/**
	 * Advances exactly one level and reloads the road and outline images for its track group; it
	 * acts only while busy is 1.
	 */
	private void nextLevel() {
		
		if(busy == 1){	
			
			// Incremented before the images are chosen, e.g. 3 becomes 4, which loads Rode1 and
			// map_outline1, and loadLevel then places level 4's four obstacles.
			this.level++;
			this.clearObstacles();
			
			track.roadImage = null;
			track.outlineImage = null;

			if (screenHeight > screenWidth) {
				if (RailGameCanvas.screenHeight == 320) {
					RailGameCanvas.screenHeight = 400;
				}
			} else {
				RailGameCanvas.screenWidth = getHeight();
				RailGameCanvas.screenHeight = getWidth();
				if (RailGameCanvas.screenHeight == 320) {
					RailGameCanvas.screenHeight = 400;
				}
			}
			try {
				if (this.level == 1 || level == 4 || level == 7 || level == 10) {
					track.roadImage = Image.createImage("/res/game/Rode1.png");
					track.outlineImage = Image.createImage("/res/game/map_outline1.png");
				}else if (this.level == 2 || level == 5 || level == 8 || level == 11) {
					track.roadImage = Image.createImage("/res/game/Rode2.png");
					track.outlineImage = Image.createImage("/res/game/map_outline2.png");
				} else if (this.level == 3 || level == 6 || level == 9 || level == 12) {
					track.roadImage = Image.createImage("/res/game/Rode3.png");
					track.outlineImage = Image.createImage("/res/game/map_outline3.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The outline sprite takes the new outline image, so collision checks follow the new
			// track.
			track.outlineSprite.setImage(track.outlineImage, track.outlineImage.getWidth(),
					track.outlineImage.getHeight());
			this.loadLevel();
			
			RailGameCanvas.screenHeight = this.getHeight();
			RailGameCanvas.screenWidth = this.getWidth();
			player.rotatedImages[0] = Obstacle.rotateImage(player.baseImages[0], 180.0f);
			player.rotatedImages[1] = Obstacle.rotateImage(player.baseImages[1], 180.0f);
			player.rotatedImages[2] = Obstacle.rotateImage(player.baseImages[2], 180.0f);
			player.rotatedImages[3] = Obstacle.rotateImage(player.baseImages[3], 180.0f);
			player.engineSprite.setImage(player.rotatedImages[0],
					player.rotatedImages[0].getWidth(),
					player.rotatedImages[0].getHeight());
			player.wagonSprite1.setImage(player.rotatedImages[1],
					player.rotatedImages[0].getWidth(),
					player.rotatedImages[0].getHeight());
			player.wagonSprite2.setImage(player.rotatedImages[2],
					player.rotatedImages[0].getWidth(),
					player.rotatedImages[0].getHeight());
			player.wagonSprite3.setImage(player.rotatedImages[3],
					player.rotatedImages[0].getWidth(),
					player.rotatedImages[0].getHeight());
			// Clearing busy lets paint resume the game frame and input handlers respond again.
			busy = 0;

		}
	}

	/**
	 * Called from paint once the full-screen ad finishes; nextState must already hold the target.
	 */
	public final void applyNextState() {
		this.state = this.nextState;
	}
		
	/**
	 * Handles both the constructor's form and the name form from paint, by identity with the
	 * current command fields.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.okCommand) {
			String playerName = this.nameField.getString();
			if (playerName.length() == 0) {
				// An empty name is stored as three asterisks.
				playerName = "***";
			}
			System.out.println("strName " + playerName);
			
			// The score is saved truncated to int. It is static, so both OK and Cancel reset it
			// before returning to the menu.
			lastScore = (int) score;
			final ScoreDatabase scoreDatabase = new ScoreDatabase(
					RushOnRail.midlet.mainCanvas);
			// The entered name is passed to saveScore twice.
			scoreDatabase.saveScore(lastScore, playerName, playerName);
			RushOnRail.midlet.mainCanvas.updateScores();
			this.nameField = null;
			score = 0;
			state = this.playState;
			RushOnRail.midlet.callMainCanvas();
		} else if (command == this.cancelCommand) {
			score = 0;
			state = this.playState;
			RushOnRail.midlet.callMainCanvas();
		}
	}
}
