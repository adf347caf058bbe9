/*
 * Runs the game on its own thread. startApp shows a new GameScreen and loops on runFrame until the
 * static running flag is cleared. It then hands off to WRAPPER.verifyAndExit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Moto extends MIDlet implements Runnable {

  private GameScreen gameScreen;

  private Thread thread;

  public static boolean running = false;

  protected void startApp() {
    // A resume while the loop is still alive only shows the screen again, so no second GameScreen
    // or thread is created.
    if (thread != null && thread.isAlive()) {
      // Resumed while the loop still runs: the same game comes back, with no second loop.
      Display.getDisplay(this).setCurrent(gameScreen);
      return;
    }
    gameScreen = new GameScreen();
    // The screen gets the Display before the thread starts, so runFrame can use it from the first
    // frame.
    gameScreen.display = Display.getDisplay(this);
    Display.getDisplay(this).setCurrent(gameScreen);
    thread = new Thread(this);

    // Set before start so the loop's first check passes.
    running = true;
    thread.start();

  }

  public void run() {
    while (running) {
      gameScreen.runFrame();
    }
    // Runs only after running turns false, on the game thread.
    WRAPPER.verifyAndExit(this);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean param) {
    if (gameScreen != null) {
      gameScreen.cleanup();
    }
  }
}
