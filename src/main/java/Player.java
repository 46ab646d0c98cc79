import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The train: the engine at the camera point and three wagons following along the path it came,
 * with a small sensor on the engine that collides with the track outline.
 */
public class Player {
	// Path points kept for the wagons, and how many points apart the wagons run.
	private static final int PATH_LENGTH = 16;
	private static final int WAGON_GAP = 3;

	public Image[] baseImages = new Image[4];
	public Image[] rotatedImages = new Image[4];
	public Sprite engineSprite;
	public Sprite wagonSprite1;
	public Sprite wagonSprite2;
	public Sprite wagonSprite3;
	public Sprite sensorSprite;
	private RailGameCanvas canvas;
	private int[] pathX = new int[PATH_LENGTH];
	private int[] pathY = new int[PATH_LENGTH];
	private int pathHead;

	public Player(RailGameCanvas canvas) {
		this.canvas = canvas;
		try {
			baseImages[0] = Image.createImage("/res/game/train.png");
			baseImages[1] = Image.createImage("/res/game/wagon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		baseImages[2] = baseImages[1];
		baseImages[3] = baseImages[1];
		for (int i = 0; i < 4; i++) {
			rotatedImages[i] = Obstacle.rotateImage(baseImages[i], 180.0f);
		}
		engineSprite = centredSprite(rotatedImages[0]);
		wagonSprite1 = centredSprite(rotatedImages[1]);
		wagonSprite2 = centredSprite(rotatedImages[2]);
		wagonSprite3 = centredSprite(rotatedImages[3]);
		int[] sensorPixels = new int[16];
		for (int i = 0; i < 16; i++) {
			sensorPixels[i] = 0xFF000000;
		}
		sensorSprite = centredSprite(Image.createRGBImage(sensorPixels, 4, 4, true));
	}

	private static Sprite centredSprite(Image image) {
		Sprite sprite = new Sprite(image);
		sprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
		return sprite;
	}

	public void paint(Graphics g) {
		int x = canvas.cameraX;
		int y = canvas.cameraY;
		// A jump, when a level is loaded, starts the path afresh at the new place.
		if (Math.abs(x - pathX[pathHead]) + Math.abs(y - pathY[pathHead]) > 20) {
			for (int i = 0; i < PATH_LENGTH; i++) {
				pathX[i] = x;
				pathY[i] = y;
			}
		} else if (x != pathX[pathHead] || y != pathY[pathHead]) {
			pathHead = (pathHead + 1) % PATH_LENGTH;
			pathX[pathHead] = x;
			pathY[pathHead] = y;
		}
		engineSprite.setRefPixelPosition(x, y);
		sensorSprite.setRefPixelPosition(x, y);
		placeWagon(wagonSprite1, 1);
		placeWagon(wagonSprite2, 2);
		placeWagon(wagonSprite3, 3);
		wagonSprite3.paint(g);
		wagonSprite2.paint(g);
		wagonSprite1.paint(g);
		engineSprite.paint(g);
	}

	private void placeWagon(Sprite wagon, int place) {
		int point = (pathHead - place * WAGON_GAP + PATH_LENGTH) % PATH_LENGTH;
		wagon.setRefPixelPosition(pathX[point], pathY[point]);
	}
}
