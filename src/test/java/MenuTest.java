import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** From the title through every menu and back, with the keys. */
public class MenuTest {
    @Test
    public void languageThenEveryMenuAndExit() throws Exception {
        Phone.start("Moto", new String[0]);
        GameScreen screen = (GameScreen) Phone.display().getCurrent();
        Game.waitForState(24);
        // French is the second flag; the choice is stored and every label follows it.
        Phone.press(-4);
        Phone.press(-5);
        Game.waitForState(1);
        // labels[2] is the back label.
        assertEquals("RETOUR", ((String[]) Phone.get(screen, "labels"))[2]);
        RecordStore lang = RecordStore.openRecordStore("lang", false);
        // The first byte of record 1 is the chosen flag's index: 1, the second flag.
        assertEquals(1, lang.getRecord(1)[0]);
        lang.closeRecordStore();
        // At the next start showNotify reads the record back and fills labels from it.
        GameScreen restarted = new GameScreen();
        // Reads the stored choice into a new screen before loadLanguage fills its labels from it.
        new GameStorage().syncLanguage(restarted, 0);
        Game.call(restarted, "loadLanguage");
        assertEquals("RETOUR", ((String[]) Phone.get(restarted, "labels"))[2]);

        Phone.press(-5);
        Game.waitForState(5);
        // Each pair is a main menu row and the state it opens; -7 then returns to 5, the main
        // menu.
        int[][] paths = { { 0, 6 }, { 2, 18 }, { 3, 19 }, { 4, 21 }, { 5, 2 } };
        for (int i = 0; i < paths.length; i++) {
            Game.choose(paths[i][0]);
            Game.waitForState(paths[i][1]);
            Phone.press(-7);
            Game.waitForState(5);
        }
        // The tables: stunt HIGH SCORES and the time trials' Best Times.
        Game.choose(2);
        Game.waitForState(18);
        Game.choose(3);
        Game.waitForState(4);
        Phone.press(-7);
        Game.waitForState(18);
        Phone.press(-7);
        Game.waitForState(5);
        Game.choose(3);
        Game.waitForState(19);
        Game.choose(3);
        Game.waitForState(20);
        Phone.press(-7);
        Game.waitForState(19);
        Phone.press(-7);
        Game.waitForState(5);

        // Options: laps, sound, and the credits with their two pages.
        Game.choose(4);
        Game.waitForState(21);
        Phone.press(-5);
        // Select on the first options row sets the laps to 2.
        assertEquals(2, Phone.getInt(screen, "lapTarget"));
        Game.choose(1);
        // Select on the second row sets soundMode to 0.
        assertEquals(0, Phone.getInt(screen, "soundMode"));
        Game.choose(1);
        Game.waitForState(22);
        Phone.press(-6);
        // The left soft key turns to the second page, which scrolls from -514.
        assertEquals(1, Phone.getInt(screen, "aboutPage"));
        assertTrue(Phone.getInt(screen, "scrollOffset") <= -514);
        Phone.press(-7);
        Game.waitForState(21);
        Phone.press(-7);
        Game.waitForState(5);

        // -7 on the main menu is EXIT: the loop stops and running turns false within the wait.
        Phone.press(-7);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !Moto.running;
            }
        }, 2000);
        assertFalse(Moto.running);
    }
}
