import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Puts a GameDisplay launcher screen around the game. The first startApp shows the launcher's
 * start screen instead of the game. restartApp later clears exiting and starts the real game
 * through Moto.startApp. When the game loop ends, verifyAndExit shows the launcher's exit screen,
 * and exitApp finally destroys the MIDlet.
 */
public class WRAPPER extends Moto {
  private boolean started;
  /**
   * While true, later startApp calls do nothing, so a resume during launcher screens does not
   * start the game.
   */
  private static boolean exiting;

  private Displayable previousDisplayable;

  public static void verifyAndExit(MIDlet midlet) {
    // Only a WRAPPER instance goes through the exit screen. Any other MIDlet is destroyed at once.
    if (midlet instanceof WRAPPER) {
      exiting = true;
      GameDisplay launcher = new GameDisplay(midlet);
      launcher.setGameId("YOUR_GAME_ID");
      launcher.setWrapper((WRAPPER) midlet);
      launcher.onExit();
    }
    else {
      midlet.notifyDestroyed();
    }
  }

  public final void exitApp() {
    exiting = false;
    notifyDestroyed();
  }

  public void startApp() {
    if (started) {
      if (!exiting) {
        if (previousDisplayable != null) {
          Display.getDisplay(this).setCurrent(previousDisplayable);
        }
        try {
          super.startApp();
        }
        catch (Exception ex) {
        }
      }
    }
    else {
      exiting = true;
      started = true;
      // Saves whatever was showing before the launcher took over, so it can be restored when the
      // game starts.
      previousDisplayable = Display.getDisplay(this).getCurrent();
      GameDisplay launcher = new GameDisplay(this);
      launcher.setGameId("YOUR_GAME_ID");
      launcher.setWrapper(this);
      launcher.onStart();
    }
  }

  public final void restartApp() {
    exiting = false;
    try {
      startApp();
    }
    catch (Exception ex) {
      // Failures of startApp are rethrown unchecked, because this method declares no exceptions.
      throw new Error(ex.getMessage());
    }
  }
}
