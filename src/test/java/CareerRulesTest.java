/*
 * Tests the career rules on one GameScreen shared by all tests: fields are set and read by name
 * through Phone, methods are called through Game, and a single paint into an off-screen image runs
 * one frame of the screen's logic. Since the screen and its static fields carry over from test to
 * test, each test sets every field its step depends on before painting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Points, credits, the bike's stats and the saved career, on a GameScreen of the test's own. */
public class CareerRulesTest {
    private static GameScreen screen;
    private static Graphics g;

    @BeforeClass
    public static void setUp() throws Exception {
        // Created once for the class, so values left by one test are seen by the next.
        screen = Game.standalone();
        g = Image.createImage(240, 320).getGraphics();
    }

    /**
     * Boxes the value as an Integer for the reflective setter.
     */
    private static void set(String name, int value) throws Exception {
        Phone.set(screen, name, new Integer(value));
    }

    @Test
    public void theRaceGivesPointsByPlace() throws Exception {
        set("level", 0);
        set("gameMode", 1);
        set("confirmChoice", 2);
        set("lapTarget", 1);
        set("animStep", 3);
        Game.call(screen, "startRace");
        set("brakeLock", 0);
        // Zeroed so that the assertion counts only the points of this crossing.
        int[] standings = (int[]) Phone.get(screen, "standings");
        for (int i = 0; i < 8; i++) {
            standings[i] = 0;
        }
        ((int[]) Phone.get(screen, "lapsDone"))[0] = 1;
        int line = 8;
        ((int[]) Phone.get(screen, "carState"))[line] = 24;
        set("animStep", 3);
        // Slot 8 is given carState 24, the first object of spawnPatterns row 0, the start and
        // finish line, with lapsDone at 1 equal to lapTarget.
        Game.crossLine(screen, line, 40000L, 16);
        // Third gets 16; the rivals take the other places' points in slot order.
        assertArrayEquals(new int[] { 16, 25, 20, 13, 11, 10, 9, 8 }, standings);
        // The rival in slot 1 took 25, placePoints[0], so it ranks first.
        assertEquals(1, ((int[]) Phone.get(screen, "rankOrder"))[0]);
    }

    /**
     * Puts the screen on state 3 with bonusTimer set, the bike stopped and key -7 pending, then
     * paints one frame so that the key leaves the standings with animStep as the place.
     */
    private static void leaveStandings(int place) throws Exception {
        set("gameMode", 1);
        set("confirmChoice", 2);
        set("level", 2);
        set("round", 3);
        set("bonusCount", 1);
        set("animStep", place);
        Phone.set(GameScreen.class, "screenState", new Integer(3));
        Phone.set(screen, "bonusTimer", new Long(1L));
        ((int[]) Phone.get(screen, "speed"))[0] = 0;
        set("lastKey", -7);
        set("inputConsumed", 0);
        screen.paint(g);
    }

    @Test
    public void aPodiumGivesCreditsByPlace() throws Exception {
        leaveStandings(2);
        // Second place gives 2 credits and state 15; level goes from 2 to 3 and round from 3 to 4.
        assertEquals(2, Phone.getInt(screen, "penaltyTotal"));
        assertEquals(15, Game.state());
        assertEquals(3, Phone.getInt(screen, "level"));
        assertEquals(4, Phone.getInt(screen, "round"));
        // Fourth place gives no credits, so the credits screen is skipped for state 17.
        leaveStandings(4);
        assertEquals(0, Phone.getInt(screen, "penaltyTotal"));
        assertEquals(17, Game.state());
    }

    /**
     * Clears the key after the frame, so the next paint sees no key held.
     */
    private static void key(int bits, int key) throws Exception {
        Phone.set(GameScreen.class, "keyBits", new Integer(bits));
        set("lastKey", key);
        set("inputConsumed", 0);
        screen.paint(g);
        Phone.set(GameScreen.class, "keyBits", new Integer(0));
        set("lastKey", 0);
    }

    @Test
    public void creditsRaiseAStatUpToTenAndComeBackDownToWhereItWas() throws Exception {
        int[] stats = (int[]) Phone.get(screen, "bikeStats");
        stats[0] = 9;
        stats[1] = 4;
        set("penaltyLeft", 2);
        set("penaltyFlag", 1);
        Phone.set(GameScreen.class, "screenState", new Integer(15));
        set("menuCursor", 0);
        // The first press takes stat 0 from 9 to 10 and spends one credit; the second, at 10,
        // neither raises it nor spends.
        key(2, 54);
        key(2, 54);
        assertEquals(10, stats[0]);
        assertEquals(1, Phone.getInt(screen, "penaltyLeft"));
        set("menuCursor", 1);
        // Stat 1 is already at its starting value of 4, so lowering it does nothing.
        key(1, 52);
        assertEquals(4, stats[1]);
        // Not on with a credit left to spend.
        key(0, -5);
        assertEquals(15, Game.state());
        // Spends the last credit, taking stat 1 to 5, after which -5 leaves.
        key(2, 54);
        key(0, -5);
        assertEquals(17, Game.state());
        assertEquals(5, stats[1]);
        // With every stat at ten, the credits left are dropped.
        for (int i = 0; i < 4; i++) {
            stats[i] = 10;
        }
        set("penaltyLeft", 2);
        Phone.set(GameScreen.class, "screenState", new Integer(15));
        key(0, -5);
        assertEquals(17, Game.state());
    }

    @Test
    public void theCareerRecordHoldsEveryField() throws Exception {
        screen.nameBuffer = "ANNA RIDER  ".toCharArray();
        screen.nameBuffer2 = "BLUE TEAM   ".toCharArray();
        // Each field gets its own value, 1 to 10, so that two swapped fields would fail.
        String[] fields = { "playerColor", "playerNumber", "difficulty", "round", "bikeIndex", "riderIndex", "gameMode", "lapTarget",
                "controlMode", "soundMode" };
        for (int i = 0; i < fields.length; i++) {
            set(fields[i], i + 1);
        }
        // -1 and 70000 fall outside both byte and short, so the round trip shows each standing
        // keeps its full value.
        int[] standings = { 5, -1, 300, 0, 70000, 2, 3, 4 };
        System.arraycopy(standings, 0, screen.standings, 0, 8);
        screen.bikeStats[3] = 7;
        // Mode 1 writes the career and mode 0 reads it into a fresh screen.
        new GameStorage().syncPageTable(screen, 1);

        GameScreen loaded = new GameScreen();
        new GameStorage().syncPageTable(loaded, 0);
        assertEquals("ANNA RIDER  ", String.valueOf(loaded.nameBuffer, 0, 12));
        assertEquals("BLUE TEAM   ", String.valueOf(loaded.nameBuffer2, 0, 12));
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], i + 1, Phone.getInt(loaded, fields[i]));
        }
        assertArrayEquals(standings, loaded.standings);
        assertArrayEquals(screen.bikeStats, loaded.bikeStats);
        assertArrayEquals(screen.bikeStats, loaded.baseBikeStats);
        // round was stored as 4 (index 3 plus 1), and the loaded lastRound is one less.
        assertEquals(3, loaded.lastRound);
    }
}
