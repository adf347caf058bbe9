import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score tables, the language record and the menu cursor, on a GameScreen of the test's own. */
public class TablesTest {
    private static GameScreen screen;

    @BeforeClass
    public static void setUp() throws Exception {
        screen = Game.standalone();
    }

    private static void addTime(int time) throws Exception {
        Game.call(screen, "addHighScore", new Class[] { String.class, int.class }, new Object[] { "NEW RIDER   ", new Integer(time) });
    }

    @Test
    public void aLapTimeGoesInOrderAndIsStored() throws Exception {
        Phone.set(screen, "level", new Integer(2));
        int[] times = GameData.lapRecordTimes;
        int third = times[16 + 2];
        int seventh = times[16 + 6];
        addTime(third);
        // Equal to the third time, it goes after it; the eighth falls out.
        assertEquals(third, times[16 + 3]);
        assertEquals("NEW RIDER   ", GameData.lapRecordNames[16 + 3]);
        assertEquals(seventh, times[16 + 7]);
        addTime(0);
        addTime(999999);
        assertEquals("NEW RIDER   ", GameData.lapRecordNames[16 + 3]);
        assertEquals(third, times[16 + 2]);

        // The table comes back from the record store at the next start.
        times[16 + 3] = 1;
        GameData.lapRecordNames[16 + 3] = "x";
        new GameStorage().syncHighScores(0);
        assertEquals(third, times[16 + 3]);
        assertEquals("NEW RIDER   ", GameData.lapRecordNames[16 + 3]);
        // A save closes the record store again: an open one could not be deleted.
        new GameStorage().syncHighScores(1);
        RecordStore.deleteRecordStore("hstable");
    }

    @Test
    public void aStuntScoreGoesInOrderFromTheResults() throws Exception {
        Phone.set(screen, "level", new Integer(4));
        Phone.set(screen, "gameMode", new Integer(2));
        Phone.set(GameScreen.class, "screenState", new Integer(3));
        Phone.set(screen, "bonusTimer", new Long(1L));
        ((int[]) Phone.get(screen, "speed"))[0] = 0;
        int second = GameData.stuntScores[32 + 1];
        ((int[]) Phone.get(screen, "points"))[4] = second;
        Phone.set(screen, "lastKey", new Integer(-7));
        Phone.set(screen, "inputConsumed", new Integer(0));
        screen.paint(Image.createImage(240, 320).getGraphics());
        // Highest first; an equal score goes after the older one.
        assertEquals(second, GameData.stuntScores[32 + 2]);
        assertEquals(second, GameData.stuntScores[32 + 1]);
        assertEquals(4, Game.state());
    }

    @Test
    public void theLanguageRecordKeepsTheChoice() throws Exception {
        GameStorage storage = new GameStorage();
        screen.languageIndex = 3;
        storage.syncLanguage(screen, 1);
        screen.languageIndex = 0;
        storage.syncLanguage(screen, 0);
        assertEquals(3, screen.languageIndex);
    }

    @Test
    public void theMenuCursorStaysInsideTheMenu() throws Exception {
        Class[] types = { javax.microedition.lcdui.Graphics.class, int.class, int.class, int.class, int.class, int.class, int.class };
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        Phone.set(GameScreen.class, "keyBits", new Integer(4));
        Phone.set(screen, "inputConsumed", new Integer(0));
        assertEquals(new Integer(0), Game.call(screen, "drawMenu", types, new Object[] { g, new Integer(0), new Integer(53), new Integer(3),
                new Integer(10), new Integer(90), new Integer(22) }));
        Phone.set(GameScreen.class, "keyBits", new Integer(8));
        Phone.set(screen, "inputConsumed", new Integer(0));
        assertEquals(new Integer(2), Game.call(screen, "drawMenu", types, new Object[] { g, new Integer(2), new Integer(53), new Integer(3),
                new Integer(10), new Integer(90), new Integer(22) }));
        // One step per press: a held key does not move it again.
        Phone.set(screen, "inputConsumed", new Integer(0));
        Object once = Game.call(screen, "drawMenu", types, new Object[] { g, new Integer(0), new Integer(53), new Integer(3), new Integer(10),
                new Integer(90), new Integer(22) });
        assertEquals(new Integer(1), Game.call(screen, "drawMenu", types, new Object[] { g, once, new Integer(53), new Integer(3),
                new Integer(10), new Integer(90), new Integer(22) }));
        Phone.set(GameScreen.class, "keyBits", new Integer(0));
    }
}
