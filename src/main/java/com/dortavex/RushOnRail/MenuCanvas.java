/*
 * Draws and drives the game's menu screens (title carousel, play submenu, help, info, credits,
 * high scores and sound choice) and keeps the banner ads in AdHelper in step with the selection.
 * The int field screen holds the current state, compared against the byte constants: paint draws
 * whatever that state needs, and keyPressed changes it. pointerPressed and pointerDragged turn
 * touches into the same negative key codes, so keys and touch share one state machine. Moving to
 * help, info, credits, scores or sound first stores the target in pendingState and switches to the
 * ad state. When paintFullScreenAd reports nothing painted, paint calls applyPendingState to
 * finish the move.
 */
package com.dortavex.RushOnRail;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdHelper;
import smapps.AdListener;

public final class MenuCanvas extends Canvas implements CommandListener,
        AdListener {

    private AdHelper adHelper;
    private RushOnRail midlet;
    /**
     * menuY is the centre line of the title carousel button; paint recomputes it on every repaint
     * from the current bottom ad height.
     */
    private int menuY, centerX;
    /**
     * Starts at 0, the int default, which equals stateTitle, so the canvas opens on the title
     * carousel.
     */
    private int screen;
    private GameInfo gameInfo;
    /**
     * State codes for screen; pointerPressed tests the credits screen by the literal 3, which
     * equals stateCredits.
     */
    private byte stateTitle = 0, stateHelp = 1, stateInfo = 2,
            stateCredits = 3, stateAd = 4, statePlay = 5, stateScores = 6,
            stateSound = 7;
    private Font menuFont;
    private Image[] menuImages;
    private Image backImage;
    private Image nameImage;
    private Image privacyPolicyImageSelected;
    private Image privacyPolicyImage;
    private int screenWidth;
    private int screenHeight;
    public static boolean touchControls = false;
    /**
     * Number of title carousel items; keyPressed wraps selectedIndex within 0..buttonCount-1, and
     * item 4 stops the midlet, so with 4 items on Asha 501 that item cannot be reached.
     */
    private int buttonCount;
    private int gapY;
    /**
     * Meaning depends on screen: title uses 0..buttonCount-1; the play submenu uses -1..3, where
     * -1 and 3 select the top and bottom ad; help and info use 1 and 2; credits cycles 1..3, with
     * 2 the privacy policy.
     */
    private int selectedIndex;
    private String[] infoLines;
    private int topAdHeight;
    private int bottomAdHeight;
    // screen to show once the full-screen ad is done: 1 help, 2 info, 3 credits, 4 scores, 5 sound
    private int pendingState;
    private Image selectedButton;
    private Image unselectedButton;
    private Image[] labelImages;
    private Image onImage;
    private Image offImage;
    private Image soundSelectImage;
    public String[] playerNames;
    public String[] playerScoreTexts;
    public long[] playerScores;
    private Command backCommand;
    /**
     * Sound screen cursor, cycling 0..3: 1 is on, 2 is off, 0 and 3 select the top and bottom ad.
     */
    private int subSelection;
    /**
     * Y of the last press; pointerDragged compares each drag position against it to choose up or
     * down.
     */
    private int pointerY;
    private int dragCount;
    /**
     * Set to 1 the first time Play is chosen in the play submenu.
     */
    private byte soundEnabled;
    // temporaries used while swapping high score entries
    private long spareScore;
    private String spareName;

    /**
     * Full-screen mode is set before the width and height are read, and all image scaling and
     * layout below is based on those two values.
     */
    public MenuCanvas(RushOnRail midlet) {
        this.pointerY = 0;
        this.dragCount = 0;
        this.soundEnabled = 0;
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.playerNames = new String[5];
        this.playerScoreTexts = new String[5];
        this.playerScores = new long[5];
        this.selectedIndex = 0;
        this.buttonCount = 5;
        this.midlet = midlet;

        if (RushOnRail.isNokiaAsha501()) {
            this.buttonCount = 4;
        } else {
            this.buttonCount = 5;
        }
        // The canvas is passed both as the drawing target and as the AdListener.
        adHelper = AdHelper.getInstance(midlet, screenWidth, screenHeight, this, this, RushOnRail.isRFWP);

        gameInfo = new GameInfo();
        menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // If any image fails to load, the rest of this block is skipped, including ad heights and
        // gameInfo sizing; the stack trace is printed and construction goes on.
        try {
            nameImage = Image.createImage("/res/splash/name.png");
            // The title name image is scaled to half the screen width and half its height.
            nameImage = ImageScaler.scaleImage(nameImage, screenWidth / 2, screenHeight / 2);
            backImage = Image.createImage("/res/menu/back.png");
            backImage = ImageScaler.scaleImage(backImage, screenWidth * 20 / 100, screenHeight * 12 / 100);
            privacyPolicyImageSelected = Image.createImage("/res/menu/privacyPolicy1.png");
            privacyPolicyImage = Image.createImage("/res/menu/privacyPolicy.png");
            onImage = Image.createImage("/res/menu/on.png");
            onImage = ImageScaler.scaleImage(onImage, screenWidth * 60 / 100, screenHeight * 13 / 100);
            offImage = Image.createImage("/res/menu/off.png");
            offImage = ImageScaler.scaleImage(offImage, screenWidth * 60 / 100, screenHeight * 13 / 100);
            this.soundSelectImage = Image.createImage("/res/menu/sund-slect.png");
            this.soundSelectImage = ImageScaler.scaleImage(this.soundSelectImage, screenHeight * 13 / 100, screenHeight * 13 / 100);
            // Landscape screens get a shorter, wider-by-height privacy image (40% by 13%),
            // portrait ones a wider, flatter one (65% by 8%).
            if (this.screenWidth > this.screenHeight) {
                this.privacyPolicyImageSelected = ImageScaler.scaleImage(this.privacyPolicyImageSelected, this.screenWidth * 40 / 100, this.screenHeight * 13 / 100);
                this.privacyPolicyImage = ImageScaler.scaleImage(this.privacyPolicyImage, this.screenWidth * 40 / 100, this.screenHeight * 13 / 100);
            } else {
                this.privacyPolicyImageSelected = ImageScaler.scaleImage(this.privacyPolicyImageSelected, this.screenWidth * 65 / 100, this.screenHeight * 8 / 100);
                this.privacyPolicyImage = ImageScaler.scaleImage(this.privacyPolicyImage, this.screenWidth * 65 / 100, this.screenHeight * 8 / 100);
            }
            // Play submenu labels come from files 11 to 13, each scaled to 60% of the width by 13%
            // of the height.
            labelImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                labelImages[i] = Image.createImage("/res/menu/" + (i + 11) + ".png");
                labelImages[i] = ImageScaler.scaleImage(labelImages[i], screenWidth * 60 / 100, screenHeight * 13 / 100);
            }
            // Asha 501 gets a BACK soft command instead of the drawn back image; commandAction
            // turns it into key -7.
            if (RushOnRail.isNokiaAsha501()) {
                backCommand = new Command("BACK", Command.BACK, 1);
                addCommand(backCommand);
                setCommandListener(this);
            }

            // Carousel item images come from files 1 to buttonCount, so Asha 501 loads one fewer.
            menuImages = new Image[buttonCount];
            for (int i = 0; i < buttonCount; i++) {
                menuImages[i] = Image.createImage("/res/menu/" + (i + 1) + ".png");
                menuImages[i] = ImageScaler.scaleImage(menuImages[i], screenWidth * 60 / 100, screenHeight * 13 / 100);
            }

            // The selected frame is 80% wide, wider than the 60% item images drawn centred on it.
            selectedButton = Image.createImage("/res/menu/slct.png");
            selectedButton = ImageScaler.scaleImage(selectedButton, screenWidth * 80 / 100, screenHeight * 13 / 100);
            unselectedButton = Image.createImage("/res/menu/unslect.png");
            unselectedButton = ImageScaler.scaleImage(unselectedButton, screenWidth * 60 / 100, screenHeight * 13 / 100);
            topAdHeight = adHelper.getTopAdHeight();
            bottomAdHeight = adHelper.getBottomAdHeight();
            // For example, a 320-pixel screen with 50-pixel top and bottom ads leaves 220, and
            // gameInfo gets a height of 210.
            int heightBetweenAds = screenHeight - (topAdHeight + bottomAdHeight);
            gameInfo.setSize(ImageScaler.percentOf(screenWidth, 96), heightBetweenAds - 10);
            gameInfo.setPosition(ImageScaler.percentOf(screenWidth, 2), screenHeight / 2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wraps the help text to the screen width less 20 pixels, using the menu font.
        ImageScaler.wrapText(TextStrings.helpText, menuFont, screenWidth - 20);
        infoLines = ImageScaler.wrapText(TextStrings.infoText, menuFont, screenWidth - 20);
        // gapY is 2% of the height; a 320-pixel screen gives 640 / 100 = 6.
        gapY = (screenHeight << 1) / 100;
        if (this.screenWidth <= this.screenHeight) {
            this.menuY = this.screenHeight - adHelper.getTopAdHeight() + this.menuImages[0].getHeight();
        }
        this.centerX = this.screenWidth / 2;
        // Puts the button centre one image height above the bottom ad: height 320, bottom ad 50
        // and image height 41 give 320 - 50 - 41 = 229.
        this.menuY = this.screenHeight - adHelper.getBottomAdHeight() - this.menuImages[0].getHeight();
        // Placeholder names and score texts shown until stored scores are loaded.
        this.playerNames[0] = "***";
        this.playerNames[1] = "***";
        this.playerNames[2] = "***";
        this.playerNames[3] = "***";
        this.playerNames[4] = "***";
        this.playerScoreTexts[0] = "***";
        this.playerScoreTexts[1] = "***";
        this.playerScoreTexts[2] = "***";
        this.playerScoreTexts[3] = "***";
        this.playerScoreTexts[4] = "***";
    }

    /**
     * On every repaint this registers itself with the ad helper and sets fulladSkipAction to 1,
     * which commandAction requires, then fills the background and draws the current state. The ad
     * state shows the full-screen ad. The other states paint banner ads over their content, and
     * all but the title add the back image last (except on Asha 501) so it stays on top.
     */
    protected final void paint(Graphics g) {
        adHelper.setCanvas(this);
        adHelper.setActive(true);
        RushOnRail.midlet.fulladSkipAction = 1;
        ImageScaler.fillGradient(g, 8421376, 8388608, 0, 0,
                this.screenWidth, this.screenHeight, 1);
        // Recomputed here so the button follows any change in the bottom ad height.
        this.menuY = this.screenHeight - adHelper.getBottomAdHeight() - this.menuImages[0].getHeight();
        // selectedIndex is shared with screens that use other ranges, such as -1 in the play
        // submenu, so it is clamped to 0..4 before indexing menuImages.
        int selIdx = this.selectedIndex;
        if (this.selectedIndex < 0) {
            selIdx = 0;
        } else if (this.selectedIndex > 4) {
            selIdx = 4;
        }
        if (this.screen == this.stateTitle) {
            g.drawImage(this.nameImage, this.screenWidth / 2, this.topAdHeight + 5 + this.nameImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The frame and the item image share one centre, so the item is drawn inside the
            // frame.
            g.drawImage(this.selectedButton, this.centerX, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.menuImages[selIdx], this.centerX, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            return;
        }
        if (this.screen == this.statePlay) {
            // Three rows are spaced one label height plus gapY apart from a first centre half a
            // label above mid-screen; with height 320, label 41 and gap 6 the centres are 140, 187
            // and 234.
            int y = this.screenHeight / 2 - this.labelImages[0].getHeight() / 2;
            ImageScaler.fillGradient(g, 8421376, 8388608, 0, 0,
                    this.screenWidth, this.screenHeight, 1);
            for (int i = 0; i < 3; i++) {
                // touchControls is set by a touch on the splash screen. While it is set, the
                // highlight is not drawn.
                if (!touchControls && this.selectedIndex == i) {
                    g.drawImage(this.unselectedButton, this.centerX, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.drawImage(this.labelImages[i], this.centerX, y, Graphics.HCENTER | Graphics.VCENTER);
                y = y + this.labelImages[i].getHeight() + this.gapY;
            }
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            // The back image sits in the lower right corner; pointerPressed tests the same
            // rectangle.
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateScores) {
            g.setColor(3936001);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Bubble sort into descending score order, swapping names along with scores; four
            // passes over four adjacent pairs always order the five entries, and it runs on every
            // paint of this screen.
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    if (this.playerScores[j] < this.playerScores[j + 1]) {
                        this.spareScore = this.playerScores[j];
                        this.spareName = this.playerNames[j];
                        this.playerScores[j] = this.playerScores[j + 1];
                        this.playerScores[j + 1] = this.spareScore;
                        this.playerNames[j] = this.playerNames[j + 1];
                        this.playerNames[j + 1] = this.spareName;
                    }
                }
            }
            // The header row sits at 70, or at 30 on screens 220 pixels high or less; each entry
            // is drawn 30 below the running rowY, which steps by 25 or by font height plus 1.
            int rowY = 70;
            if (this.screenHeight <= 220) {
                rowY = 30;
            }
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            g.setColor(16777215);
            g.drawString("Name", 20, rowY, Graphics.LEFT | Graphics.TOP);
            g.drawString("Score", this.screenWidth - 20, rowY, Graphics.RIGHT | Graphics.TOP);
            for (int i = 0; i < 5; ++i) {
                String shownName = "";
                // Names of 15 characters or more are cut to 12 and get "...", so a 16-character
                // name shows as 15 characters.
                if (this.playerNames[i].length() >= 15) {
                    shownName = this.playerNames[i].substring(0, 12).concat("...");
                } else {
                    shownName = this.playerNames[i];
                }
                if (this.playerScoreTexts[i].length() >= 15) {
                    this.playerNames[i].substring(0, 12).concat("...");
                }
                g.drawString(shownName, 20, rowY + 30, Graphics.LEFT | Graphics.TOP);
                // The score shown is the sorted numeric value with a leading space, right-aligned
                // 20 pixels from the edge.
                g.drawString(new StringBuffer().append(" ").append(this.playerScores[i]).toString(), this.screenWidth - 20, rowY + 30, Graphics.RIGHT | Graphics.TOP);
                if (this.screenHeight > 220) {
                    rowY += 25;
                } else {
                    rowY += this.menuFont.getHeight() + 1;
                }
            }
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateSound) {
            // onY is the centre of the "on" image. "off" sits one image height plus gapY lower.
            final int onY = this.screenHeight / 2 - this.gapY - this.onImage.getHeight() / 2;
            g.setColor(3936001);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // subSelection 1 and 2 mark on and off. 0 and 3 point at the top and bottom ad, so no
            // marker is drawn for them. The marker ends a third of the image width left of centre.
            if (this.subSelection == 1) {
                g.drawImage(this.soundSelectImage, this.screenWidth / 2 - this.onImage.getWidth() / 3, onY, Graphics.RIGHT | Graphics.VCENTER);
            } else if (this.subSelection == 2) {
                g.drawImage(this.soundSelectImage, this.screenWidth / 2 - this.onImage.getWidth() / 3, onY + this.gapY + this.onImage.getHeight(), Graphics.RIGHT | Graphics.VCENTER);
            }
            g.drawImage(this.onImage, this.screenWidth / 2, onY, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.offImage, this.screenWidth / 2, onY + this.gapY + this.onImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateHelp) {
            g.setColor(3936001);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16777215);
            // Help and info share one GameInfo; keyPressed sets its text and position before
            // switching, so this branch only paints it.
            gameInfo.paint(g);
            // Resets the clip to the whole screen so the ads and back image are not cut by any
            // clip gameInfo.paint left.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateInfo) {
            g.setColor(3936001);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16777215);
            gameInfo.paint(g);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateCredits) {
            g.setColor(3936001);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(16777215);
            // Text starts two font heights above the middle, rows are font height plus 5 apart,
            // and the privacy policy image is the fifth row. pointerPressed recomputes this
            // position, so both must change together.
            final int textY = this.screenHeight / 2 - (this.menuFont.getHeight() << 1);
            g.drawString(GameInfo.gameName, this.screenWidth / 2, textY, Graphics.HCENTER | Graphics.TOP);
            g.drawString(GameInfo.gameVersion, this.screenWidth / 2, textY + this.menuFont.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Developed By", this.screenWidth / 2, textY + 2 * (this.menuFont.getHeight() + 5), Graphics.HCENTER | Graphics.TOP);
            g.drawString(GameInfo.developerName, this.screenWidth / 2, textY + 3 * (this.menuFont.getHeight() + 5), Graphics.HCENTER | Graphics.TOP);
            // selectedIndex 2 is the privacy policy row, drawn with its highlighted image.
            if (this.selectedIndex == 2) {
                g.drawImage(this.privacyPolicyImageSelected, this.screenWidth / 2, textY + 4 * (this.menuFont.getHeight() + 5) + this.privacyPolicyImageSelected.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // The selected image's height is used for both images, so the row centre stays put
                // whether highlighted or not.
                g.drawImage(this.privacyPolicyImage, this.screenWidth / 2, textY + 4 * (this.menuFont.getHeight() + 5) + this.privacyPolicyImageSelected.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawString("Back", this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            adHelper.setFullScreen(false);
            adHelper.paint(g, 0, 0);
            if (RushOnRail.isNokiaAsha501()) {
                return;
            }
            g.drawImage(this.backImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (this.screen == this.stateAd) {
            // If no full-screen ad is painted, applyPendingState moves straight on to the screen
            // chosen before the ad.
            adHelper.setFullScreen(true);
            boolean adPainted = adHelper.paintFullScreenAd(g);
            if (!adPainted) {
                this.applyPendingState();
            }
        }
    }

    /**
     * Records the press for drag tracking, then turns taps into the key codes keyPressed handles,
     * so touch follows the same transitions as keys.
     */
    protected final void pointerPressed(int x, int y) {
        this.pointerY = y;
        this.dragCount = 0;
        if (this.screen == 3) {
            // Recomputes the row centre paint uses on credits: with height 320 and a 13-pixel
            // font, textY is 160 - 26 = 134, plus 4 * 18 = 72, plus half the image height.
            int privacyY = this.screenHeight / 2 - (this.menuFont.getHeight() << 1) + (4 * (this.menuFont.getHeight() + 5) + this.privacyPolicyImageSelected.getHeight() / 2);
            if (x > this.screenWidth / 2 - this.privacyPolicyImageSelected.getWidth() / 2 && x < this.screenWidth / 2 + this.privacyPolicyImageSelected.getWidth() / 2 && y > privacyY - this.privacyPolicyImageSelected.getHeight() / 2 && y < privacyY + this.privacyPolicyImageSelected.getHeight() / 2) {
                RushOnRail.midlet.iOpenUrl(TextStrings.privacyPolicyUrl);
            }
        }
        if (this.screen == this.stateTitle) {
            final int buttonY = this.menuY;
            // A tap within the button's width selects the item when it is also within its height;
            // either way it returns early, so the side test below only sees taps outside the
            // button's width.
            if (x > this.centerX - this.menuImages[0].getWidth() / 2 && x < this.centerX + this.menuImages[0].getWidth() / 2) {
                if (y > buttonY - this.menuImages[0].getHeight() / 2 && y < buttonY + this.menuImages[0].getHeight() / 2) {
                    adHelper.selectAd(false, false);
                    this.keyPressed(-5);
                }
                return;
            }
            // A tap level with the button but beside it steps the carousel: left half sends -3
            // (previous), right half -4 (next).
            if (y > buttonY - this.menuImages[0].getHeight() / 2 && y < buttonY + this.menuImages[0].getHeight() / 2) {
                if (x > 0 && x < this.screenWidth / 2) {
                    this.keyPressed(-3);
                } else if (x > this.screenWidth / 2 && x < this.screenWidth) {
                    this.keyPressed(-4);
                }
            }
        } else if (this.screen == this.statePlay) {
            int buttonY = this.screenHeight / 2 - this.labelImages[0].getHeight() / 2;
            // Rows are spaced as in paint, using the first label's size for all three.
            for (int i = 0; i < 3; ++i) {
                // Every row is tested against the first label's size; a hit selects that row and
                // then confirms it with -5.
                if (x > this.centerX - this.labelImages[0].getWidth() / 2 && x < this.centerX + this.labelImages[0].getWidth() / 2 && y > buttonY - this.labelImages[0].getHeight() / 2 && y < buttonY + this.labelImages[0].getHeight() / 2) {
                    this.selectedIndex = i;
                    this.keyPressed(-5);
                }
                buttonY = buttonY + this.labelImages[0].getHeight() + this.gapY;
            }
        } else if (this.screen == this.stateSound && x > this.screenWidth / 2 - this.onImage.getWidth() / 2 && x < this.screenWidth / 2 + this.onImage.getWidth() / 2) {
            // The on image spans from height/2 - gapY - onHeight to height/2 - gapY, and the off
            // image from height/2 to height/2 + onHeight, matching where paint draws them.
            if (y > this.screenHeight / 2 - this.gapY - this.onImage.getHeight() && y < this.screenHeight / 2 - this.gapY) {
                this.subSelection = 1;
                this.keyPressed(-5);
            } else if (y > this.screenHeight / 2 && y < this.screenHeight / 2 + this.onImage.getHeight()) {
                this.subSelection = 2;
                this.keyPressed(-5);
            }
        }
        // A tap inside the back image's rectangle in the bottom right acts as key -7 and returns,
        // since keyPressed already repaints.
        if (!RushOnRail.isNokiaAsha501() && y > this.screenHeight - this.backImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backImage.getWidth() && x < this.screenWidth) {
            this.keyPressed(-7);
            adHelper.selectAd(false, false);
            return;
        }
        this.repaint();
        // Any other tap is also passed to the ad helper, after the repaint.
        adHelper.pointerPressed(x, y);
    }

    /**
     * Every fourth drag event since the press sends -1 if the finger is above the press point,
     * else -2; pointerY is not updated while dragging, so a press at 200 dragged through 190, 180,
     * 170 and 160 sends -1 on the fourth event.
     */
    protected final void pointerDragged(int x, int y) {
        ++this.dragCount;
        if (this.dragCount % 4 == 0) {
            if (this.pointerY > y) {
                this.keyPressed(-1);
            } else {
                this.keyPressed(-2);
            }
        }
    }

    /**
     * Handles the key for the current screen first, then -7 (back) for every screen, and always
     * repaints and forwards the key to the ad helper.
     */
    protected final void keyPressed(int keyCode) {
        if (this.screen == this.stateScores) {
            // On the scores screen, up and down only move the ad selection.
            if (keyCode == -1) {
                adHelper.selectAd(true, false);
            } else if (keyCode == -2) {
                adHelper.selectAd(false, true);
            }
        } else if (this.screen == this.stateSound) {
            if (keyCode == -1) {
                // Up from 0 wraps to 3 and down from 3 wraps to 0, keeping subSelection in 0..3.
                if (this.subSelection <= 0) {
                    this.subSelection = 3;
                } else {
                    --this.subSelection;
                }
            } else if (keyCode == -2) {
                if (this.subSelection > 2) {
                    this.subSelection = 0;
                } else {
                    ++this.subSelection;
                }
            } else if (keyCode == -5) {
                // Confirming on or off both return to the play submenu.
                if (this.subSelection == 1) {
                    this.screen = this.statePlay;
                } else if (this.subSelection == 2) {
                    this.screen = this.statePlay;
                }
            }
            // The ad selection follows the cursor after every key on this screen.
            if (this.subSelection == 0) {
                adHelper.selectAd(true, false);
            } else if (this.subSelection == 3) {
                adHelper.selectAd(false, true);
            } else {
                adHelper.selectAd(false, false);
            }
        } else if (this.screen == this.statePlay) {
            // Up from -1 wraps to 2 and down from 3 wraps to -1, so the cursor passes through both
            // ads: 0, -1, 2, 1, 0 going up.
            if (keyCode == -1) {
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 2;
                } else {
                    this.selectedIndex--;
                }
            } else if (keyCode == -2) {
                if (this.selectedIndex > 2) {
                    this.selectedIndex = -1;
                } else {
                    this.selectedIndex++;
                }
            }
            if (this.selectedIndex == -1) {
                adHelper.selectAd(true, false);
            } else if (this.selectedIndex == 3) {
                adHelper.selectAd(false, true);
            } else {
                adHelper.selectAd(false, false);
            }
            if (keyCode == -5) {
                // Play marks sound enabled and starts the game through the midlet; Scores starts
                // loading the scores in the background before the ad, and Sound goes through the
                // ad as well.
                if (this.selectedIndex == 0) {
                    if (this.soundEnabled == 0) {
                        this.soundEnabled = 1;
                    }
                    this.midlet.callGameCanvas();
                } else if (this.selectedIndex == 1) {
                    this.startLoadingScores();
                    this.pendingState = 4;
                    this.screen = this.stateAd;
                } else if (this.selectedIndex == 2) {
                    this.pendingState = 5;
                    this.screen = this.stateAd;
                }
            }
        } else if (this.screen == this.stateTitle) {
            if (keyCode == -3) {
                // Left from the first item wraps to the last and right from the last wraps to the
                // first; with 5 items, 0 goes to 4 and 4 goes to 0.
                if (this.selectedIndex <= 0) {
                    this.selectedIndex = this.buttonCount - 1;
                } else {
                    this.selectedIndex--;
                }
            } else if (keyCode == -4) {
                if (this.selectedIndex >= this.buttonCount - 1) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex++;
                }
            }
            // Up and down select the top or bottom ad; any key but -1, -2 and -5, including -3 and
            // -4, clears the ad selection.
            if (keyCode == -1) {
                adHelper.selectAd(true, false);
            } else if (keyCode == -2) {
                adHelper.selectAd(false, true);
            } else if (keyCode == -5) {
                if (this.selectedIndex == 0) {
                    // The play submenu opens with its first row selected.
                    this.screen = this.statePlay;
                    this.selectedIndex = 0;
                } else if (this.selectedIndex == 1) {
                    this.pendingState = 1;
                    this.screen = this.stateAd;
                    // Help and info load their text into the shared GameInfo before the ad,
                    // centred half a top ad height above mid-screen.
                    gameInfo.setText(TextStrings.helpText);
                    gameInfo.setPosition(ImageScaler.percentOf(screenWidth, 2), screenHeight / 2 - adHelper.getTopAdHeight() / 2);
                } else if (this.selectedIndex == 2) {
                    this.pendingState = 2;
                    this.screen = this.stateAd;
                    gameInfo.setText(TextStrings.infoText);
                    gameInfo.setPosition(ImageScaler.percentOf(screenWidth, 2), screenHeight / 2 - adHelper.getTopAdHeight() / 2);
                } else if (this.selectedIndex == 3) {
                    this.pendingState = 3;
                    this.screen = this.stateAd;
                } else if (this.selectedIndex == 4) {
                    this.midlet.midpStop();
                }
            } else {
                adHelper.selectAd(false, false);
            }
        } else if (this.screen == this.stateHelp || this.screen == this.stateInfo) {
            // Scrolling up selects the top ad and scrolling down the bottom ad, through
            // selectedIndex 1 and 2.
            if (keyCode == -1) {
                gameInfo.scrollUp();
                this.selectedIndex = 1;
                if (this.selectedIndex == 1) {
                    adHelper.selectAd(true, false);
                } else {
                    adHelper.selectAd(false, false);
                }
            } else if (keyCode == -2) {
                gameInfo.scrollDown();
                this.selectedIndex = 2;
                if (this.selectedIndex == 2) {
                    adHelper.selectAd(false, true);
                } else {
                    adHelper.selectAd(false, false);
                }
            } else if (keyCode == -5) {
                if (this.selectedIndex != 1) {
                    if (this.selectedIndex == 2) {
                    }
                }
            }
        } else if (this.screen == this.stateCredits) {
            // Credits cycles 1, 2, 3 with wrapping; 1 and 3 select the top and bottom ad and 2 the
            // privacy policy, which -5 opens. Arriving from the title leaves selectedIndex at 3,
            // the credits item.
            if (keyCode == -1) {
                if (this.selectedIndex <= 1) {
                    this.selectedIndex = 3;
                } else {
                    this.selectedIndex--;
                }
                if (this.selectedIndex == 1) {
                    adHelper.selectAd(true, false);
                } else if (this.selectedIndex == 3) {
                    adHelper.selectAd(false, true);
                } else {
                    adHelper.selectAd(false, false);
                }
            } else if (keyCode == -2) {
                if (this.selectedIndex >= 3) {
                    this.selectedIndex = 1;
                } else {
                    this.selectedIndex++;
                }
                if (this.selectedIndex == 1) {
                    adHelper.selectAd(true, false);
                } else if (this.selectedIndex == 3) {
                    adHelper.selectAd(false, true);
                } else {
                    adHelper.selectAd(false, false);
                }
            } else if (keyCode == -5) {
                if (this.selectedIndex != 1) {
                    if (this.selectedIndex == 2) {
                        RushOnRail.midlet.iOpenUrl(TextStrings.privacyPolicyUrl);
                    }
                }
            }
        }
        // Back returns from scores or sound to the play submenu and from every other screen to the
        // title; back to the title on Asha 501 stops the midlet.
        if (keyCode == -7) {
            if (this.screen == this.stateScores || this.screen == this.stateSound) {
                this.screen = this.statePlay;
            } else {
                this.screen = this.stateTitle;
            }
            if (this.screen == this.stateTitle && RushOnRail.isNokiaAsha501()) {
                this.midlet.midpStop();
            }
            this.selectedIndex = 0;
            this.midlet.callMainCanvas();
        }
        this.repaint();
        adHelper.keyPressed(keyCode);
    }

    /**
     * Hands this canvas to a new LoadingTask and starts it; called when Scores is chosen, before
     * the ad is shown.
     */
    public final void startLoadingScores() {
        final LoadingTask loadingTask = new LoadingTask(this);
        loadingTask.start();
    }

    // Called when the full-screen ad is over; shows the screen chosen before it.
    public final void applyPendingState() {
        // When fulladSkipAction is 2 the current screen is left unchanged; paint sets it back to 1
        // on every repaint.
        if (RushOnRail.midlet.fulladSkipAction == 2) {
            return;
        }
        if (this.pendingState == 1) {
            this.screen = this.stateHelp;
        } else if (this.pendingState == 2) {
            this.screen = this.stateInfo;
        } else if (this.pendingState == 3) {
            this.screen = this.stateCredits;
        } else if (this.pendingState == 4) {
            this.screen = this.stateScores;
        } else if (this.pendingState == 5) {
            this.screen = this.stateSound;
        }
        // -1 matches no branch above, so a second call without a new choice leaves screen
        // unchanged.
        this.pendingState = -1;
        this.repaint();
    }

    /** Reloads the stored scores into the score arrays. */
    public final void updateScores() {
        new ScoreDatabase(this).loadScores();
        this.repaint();
    }

    public final void refresh() {
        this.repaint();
    }

    public final void commandAction(Command cmd, Displayable d) {
        // BACK only acts while fulladSkipAction is 1, the value paint sets, and is handled as key
        // -7.
        if (cmd == this.backCommand && RushOnRail.midlet.fulladSkipAction == 1) {
            this.keyPressed(-7);
        }
    }
}
