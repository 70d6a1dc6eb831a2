/*
 * Runs the game as a MIDlet. The first startApp builds the single GameWorld, shows it, initializes
 * it and starts its thread. pauseApp pauses the game, and destroyApp raises the stop flags, stops
 * the music and cleans up.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public static Display display;
	public static Main instance = null;
	public static GameWorld game;
	public static Object lock = new Object();
	
    public void startApp() {
    	// Later startApp calls, such as a resume after pauseApp, skip this setup.
    	if (instance == null) {
	    	instance = this;
	    	display = Display.getDisplay(this);
	    	game = new GameWorld();
	    	display.setCurrent(game);
	    	game.initialize();
	    	game.repaint();
	    	game.startThread();
    	}
    }

    public void pauseApp() {
    	GameWorld.pauseGame();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
    	GameWorld.exiting = true;
    	GameWorld.stopRequested = true;
    	SoundCanvas.stopMusic();
		GameWorld.cleanup();
		instance = null;
        notifyDestroyed();
    }
}
