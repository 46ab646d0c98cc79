import java.util.TimerTask;

/**
 * The game's clock: every tick repaints the canvas while its run is not paused, and its paint
 * moves the game on by one frame.
 */
public class LoadingTask extends TimerTask {
	private RailGameCanvas canvas;

	public LoadingTask(RailGameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (canvas.running) {
			canvas.repaint();
		}
	}
}
