import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The track of the current level: the road picture, its outline, which the train must not touch,
 * and the start line. All are in track coordinates, with the road drawn at the origin.
 */
public class Track {
	public Image roadImage;
	public Image outlineImage;
	public Sprite outlineSprite;
	public Sprite startSprite;

	public Track(int width, int height, RailGameCanvas canvas) {
		try {
			roadImage = Image.createImage("/res/game/Rode1.png");
			outlineImage = Image.createImage("/res/game/map_outline1.png");
			startSprite = new Sprite(Image.createImage("/res/game/start.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		outlineSprite = new Sprite(outlineImage);
		startSprite.setRefPixelPosition(87, 32);
	}

	/** Keeps the outline over the road, which paint draws at the origin. */
	public void update(RailGameCanvas canvas) {
		outlineSprite.setPosition(0, 0);
	}
}
