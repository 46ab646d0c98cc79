import com.dortavex.RushOnRail.ImageScaler;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A hurdle on the track at a fixed place. The static helpers are the game's image tools.
 */
public class Obstacle {
	public Sprite sprite;
	public int x;
	public int y;

	public Obstacle(Sprite sprite, int x, int y) {
		this.sprite = sprite;
		this.x = x;
		this.y = y;
	}

	public static Image resizeImage(Image source, int width, int height) {
		return ImageScaler.scaleImage(source, width, height);
	}

	public static int percentOf(int value, int percent) {
		return ImageScaler.percentOf(value, percent);
	}

	/**
	 * The image turned clockwise on screen about its centre, in an image of the same size; what
	 * falls outside the source is transparent.
	 */
	public static Image rotateImage(Image source, float degrees) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] sourcePixels = new int[width * height];
		source.getRGB(sourcePixels, 0, width, 0, 0, width, height);
		int[] pixels = new int[width * height];
		double cos = Math.cos(Math.toRadians(degrees));
		double sin = Math.sin(Math.toRadians(degrees));
		double centreX = (width - 1) / 2.0;
		double centreY = (height - 1) / 2.0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each pixel is taken from the source point that the turn brings to it.
				double dx = x - centreX;
				double dy = y - centreY;
				int sourceX = (int) Math.floor(centreX + dx * cos + dy * sin + 0.5);
				int sourceY = (int) Math.floor(centreY - dx * sin + dy * cos + 0.5);
				if (sourceX >= 0 && sourceX < width && sourceY >= 0 && sourceY < height) {
					pixels[y * width + x] = sourcePixels[sourceY * width + sourceX];
				}
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
