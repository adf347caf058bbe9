import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * Start runs the game; when the game ends, the exit screen comes back, where Start plays again and
 * Exit ends the MIDlet. Its own JVM, since the MIDlet ends.
 */
public class LauncherExitTest {
    /**
     * Waits for a menu with that many rows (the launcher's has 5 once community has come, the exit
     * screen 2), or for the game to run when rows is 0.
     */
    private static void waitFor(int rows) throws Exception {
        Field items = MenuCanvas.class.getDeclaredField("menuItems");
        items.setAccessible(true);
        Phone.waitFor(() -> {
            Displayable d = Phone.display().getCurrent();
            // A rows value of 0 means the game: a GameScreen is current and its loop is running.
            return (rows == 0) ? d instanceof GameScreen && Moto.running : d instanceof MenuCanvas && ((Object[]) items.get(d)).length == rows;
        }, 10000);
    }

    /** Selects Start, the first row, and ends the game with EXIT in its main menu. */
    private static void playUntilTheGameEnds() throws Exception {
        Phone.press(-5);
        waitFor(0);
        Game.throughTitle();
        // In the main menu this key is EXIT, which ends the game and brings back the exit screen.
        Phone.press(-7);
    }

    @Test
    public void startPlaysAndTheExitScreenPlaysAgainOrEnds() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the JAD line.
        HttpServer server = LauncherServer.start(0);
        MIDlet wrapper = Phone.start("WRAPPER", new String[] { "Launcher-Server-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/" });
        waitFor(5);
        playUntilTheGameEnds();
        waitFor(2);
        playUntilTheGameEnds();
        waitFor(2);
        // Down to Exit, the second row, then select.
        Phone.press(-2);
        Phone.press(-5);
        // The MIDlet has ended once the bridge no longer reports the wrapper as current.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != wrapper, 10000);
        server.stop(0);
    }
}
