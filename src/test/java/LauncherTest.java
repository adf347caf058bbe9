/*
 * Drives the launcher MIDlet, started once for the whole class, by reading MenuCanvas fields
 * through reflection and pressing keys. It checks login, help and community links, then calls
 * record writing, the length-limited stream and the save thread directly. All tests share one
 * running MIDlet and one server, so choose first brings the display back to the menu from whatever
 * screen the last test left. That may mean waiting past a "Please wait" title, dismissing an
 * Alert, or firing Back on a form. Link openings never reach the phone: the proxy set up in
 * startLauncher collects them in requested.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.sun.net.httpserver.HttpServer;

/**
 * The launcher's jobs through GameDisplay as WRAPPER creates it, against the stand-in server on a
 * free port, then the rules of its parts.
 */
public class LauncherTest {
    /**
     * Port 0 lets the system pick a free port; base is then built from the port actually bound.
     */
    private static HttpServer server;
    private static String base;
    /**
     * A Vector, so the proxy's additions and the tests' reads go through synchronized methods.
     */
    private static final Vector<String> requested = new Vector<>();

    @BeforeClass
    public static void startLauncher() throws Exception {
        server = LauncherServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The Launcher-Server-URL JAD property points the launcher at this class's server.
        Phone.start("WRAPPER", new String[] { "Launcher-Server-URL: " + base });
        // The menu is final once the community row has come with the links.
        Phone.waitFor(() -> current() instanceof MenuCanvas && ((Object[]) field(current(), "menuItems")).length == 5, 10000);
        // Records the addresses handed to the phone instead of showing them.
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Every MicroEmulator call except platformRequest is forwarded to the emulator that was in
        // place. Returning false tells the MIDlet, as MIDP defines it, that it need not exit for
        // the request to be handled.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(LauncherTest.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requested.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(emulator, args);
                }));
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The field is looked up on MenuCanvas, so menu must be a MenuCanvas or f.get throws
     * IllegalArgumentException.
     */
    private static Object field(Object menu, String name) throws Exception {
        Field f = MenuCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(menu);
    }

    /** Goes back to the menu, moves to the row with the tooltip and selects it. */
    private static Displayable choose(String tooltip) throws Exception {
        // A screen titled "Please wait" is still loading; anything read from it would change under
        // the test.
        Phone.waitFor(() -> !"Please wait".equals(current().getTitle()), 10000);
        // An Alert is closed with DISMISS_COMMAND, the command an Alert uses when it has none of
        // its own.
        if (current() instanceof Alert) {
            Phone.display().commandAction(Alert.DISMISS_COMMAND, current());
            Phone.waitFor(() -> !(current() instanceof Alert), 5000);
        }
        if (!(current() instanceof MenuCanvas)) {
            fire("Back");
            Phone.waitFor(() -> current() instanceof MenuCanvas, 5000);
        }
        Displayable menu = current();
        TextCommand[] rows = (TextCommand[]) field(menu, "menuItems");
        // The search runs from the last row upward. A tooltip found in no row drives row below
        // zero and ends in ArrayIndexOutOfBoundsException.
        int row = rows.length - 1;
        while (!rows[row].getTooltip().equals(tooltip)) {
            row--;
        }
        // One key at a time, re-reading selectedIndex after each press. From row 0 to row 3 that
        // is three presses of -2; a higher current row uses -1.
        while ((Integer) field(menu, "selectedIndex") != row) {
            Phone.press((Integer) field(menu, "selectedIndex") < row ? -2 : -1);
        }
        Phone.press(-5);
        // Returning only after the screen has changed lets the caller read the chosen row's
        // screen; the menu itself is returned for its rows.
        Phone.waitFor(() -> current() != menu, 5000);
        return menu;
    }

    private static Displayable current() {
        return Phone.display().getCurrent();
    }

    /** Chooses the current screen's command with that label, as its soft key would. */
    private static void fire(String label) throws Exception {
        // getCommands is reached by reflection, private or not. The first command whose label
        // matches is fired.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(current())) {
            if (((Command) c).getLabel().equals(label)) {
                Phone.display().commandAction((Command) c, current());
                return;
            }
        }
        fail("no " + label + " on " + current());
    }

    private static void logIn(String name) throws Exception {
        choose("cmd:login");
        ((TextField) ((Form) current()).get(0)).setString(name);
        fire("OK");
    }

    @Test
    public void loginGreetsTheUserByName() throws Exception {
        // A non-ASCII name checks that the name comes back from the store unchanged.
        logIn("Zoë B");
        // Both must hold: the data stored and the menu back, so the next test starts from the
        // menu.
        Phone.waitFor(() -> RecordWriter.readUserData() != null && current() instanceof MenuCanvas, 10000);
        assertEquals("Zoë B", RecordWriter.readUserData()[0]);
    }

    @Test
    public void emptyNameIsRefusedAndNothingIsStored() throws Exception {
        String[] before = RecordWriter.readUserData();
        logIn("");
        Phone.waitFor(() -> current() instanceof Alert, 10000);
        assertEquals("403 Forbidden", ((Alert) current()).getString());
        // assertSame compares references, so it holds when both reads return null or the very same
        // object.
        assertSame(before, RecordWriter.readUserData());
    }

    @Test
    public void helpDescribesEachMenuRow() throws Exception {
        TextCommand[] rows = (TextCommand[]) field(choose("cmd:help"), "menuItems");
        Form help = (Form) current();
        // One StringItem per menu row, in the menu's order.
        assertEquals(rows.length, help.size());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i].getDescription(), ((StringItem) help.get(i)).getText());
        }
    }

    @Test
    public void communityLinksOpenOnThePhone() throws Exception {
        choose("cmd:community");
        Form links = (Form) current();
        assertEquals("Forum", links.get(1).getLabel());
        // -2 moves focus from the first item down to Forum, so Open acts on that link.
        Phone.press(-2);
        fire("Open");
        assertEquals(base + "forum?game=YOUR_GAME_ID", requested.lastElement());
    }

    @Test
    public void eachValueGoesToItsOwnRecordNumber() throws Exception {
        RecordStore store = RecordStore.openRecordStore("numbers", true);
        // Writing record 3 into an empty store leaves three records; writing record 1 with null
        // gives an empty record, which getRecord returns as null; writing 3 again replaces "three"
        // with "3", so the count stays 3.
        RecordWriter.write(store, 3, "three");
        RecordWriter.write(store, 1, (byte[]) null);
        RecordWriter.write(store, 3, "3");
        assertEquals(3, store.getNumRecords());
        assertNull(store.getRecord(1));
        assertArrayEquals("3".getBytes("UTF-8"), store.getRecord(3));
        GameDisplay.closeStore(store);
        // closeStore must take null without throwing.
        GameDisplay.closeStore(null);
    }

    @Test
    public void limitedStreamEndsAtItsLimit() throws Exception {
        // A limit of 4 over 10 bytes: the first read gets 3, the second only the 1 left, then -1
        // though 6 bytes remain underneath.
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 4);
        assertEquals(3, in.read(new byte[3], 0, 3));
        assertEquals(1, in.read(new byte[3], 0, 3));
        assertEquals(-1, in.read());
    }

    @Test(expected = RecordStoreNotFoundException.class)
    public void flagZeroSavesNothing() throws Exception {
        // Flag "0", the fifth argument, means no record store is written. Opening without create
        // then throws RecordStoreNotFoundException, which the expected clause requires. join makes
        // sure the thread has finished first.
        RecordSaveThread save = new RecordSaveThread("flag0", "url", "a", "b", "0", "c", "d", new byte[1]);
        save.start();
        save.join();
        assertNull(save.getError());
        RecordStore.openRecordStore("flag0", false);
    }
}
