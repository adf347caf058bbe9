import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A career saved on leaving it comes back with Continue Career ? as it was left. */
public class CareerSaveTest {
    @Test
    public void aSavedCareerContinuesAtTheSameRound() throws Exception {
        GameScreen screen = Game.toMainMenu();
        Game.newCareer(new int[] { 55 });
        int[] standings = (int[]) Phone.get(screen, "standings");
        int[] stats = (int[]) Phone.get(screen, "bikeStats");
        standings[0] = 41;
        stats[2] = 9;
        Phone.set(screen, "round", new Integer(4));
        // round and lastRound are set apart so both are checked after the reload.
        Phone.set(screen, "lastRound", new Integer(3));
        // Done, Save Career ? YES, GAME SAVED, the main menu.
        Game.choose(3);
        Game.waitForState(9);
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(99, Phone.getInt(screen, "message"));
        Phone.press(-5);
        Game.waitForState(5);

        // What is in memory is lost, as when the game is started again.
        standings[0] = 0;
        stats[2] = 0;
        Phone.set(screen, "round", new Integer(1));
        Phone.set(screen, "nameBuffer", "XXXXXXXXXXXX".toCharArray());
        Game.choose(1);
        Game.waitForState(9);
        assertEquals(221, Phone.getInt(screen, "question"));
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(100, Phone.getInt(screen, "message"));
        Phone.press(-5);
        Game.waitForState(17);
        // The name comes back as newCareer typed it, not as the X's written into memory.
        assertEquals("P           ", String.valueOf((char[]) Phone.get(screen, "nameBuffer")));
        assertEquals(4, Phone.getInt(screen, "round"));
        assertEquals(3, Phone.getInt(screen, "level"));
        assertEquals(41, ((int[]) Phone.get(screen, "standings"))[0]);
        assertEquals(9, ((int[]) Phone.get(screen, "bikeStats"))[2]);
    }
}
