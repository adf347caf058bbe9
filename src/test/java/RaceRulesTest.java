/*
 * Checks race rules by setting GameScreen fields and calling its private methods directly on one
 * screen from Game.standalone, whose loop is stopped, so no frame runs between a test's steps. The
 * screen is shared by all tests, so each one sets the fields it relies on first, mostly through
 * startFrom. startFrom sets a one-lap quick race and calls startRace. Positions, lap counts and
 * car states come back as the screen's own arrays, so writing into them changes the race in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a race rests on, called on a GameScreen of the test's own. */
public class RaceRulesTest {
    private static GameScreen screen;

    @BeforeClass
    public static void setUp() throws Exception {
        screen = Game.standalone();
    }

    private static void quickRace() throws Exception {
        startFrom(8);
    }

    /**
     * animStep carries the grid place into startRace; after paint or computeRank it holds the
     * place reached. brakeLock is set after startRace, so whatever startRace leaves there is 0
     * before the rules run.
     */
    private static void startFrom(int place) throws Exception {
        Phone.set(screen, "level", new Integer(0));
        Phone.set(screen, "gameMode", new Integer(0));
        Phone.set(screen, "lapTarget", new Integer(1));
        Phone.set(screen, "animStep", new Integer(place));
        Game.call(screen, "startRace");
        Phone.set(screen, "brakeLock", new Integer(0));
    }

    /**
     * Slots 0 to 7 hold the eight cars, so track objects are searched from slot 8 up. The first
     * slot with that state wins.
     */
    private static int slotOf(int carState) throws Exception {
        int[] states = (int[]) Phone.get(screen, "carState");
        for (int i = 8; i < states.length; i++) {
            if (states[i] == carState) {
                return i;
            }
        }
        throw new AssertionError("no object " + carState);
    }

    @Test
    public void theFirstCrossingStartsTimingAndTheLastEndsTheRace() throws Exception {
        quickRace();
        int line = slotOf(24);
        // With lapStart 1000 and clock 5000, the first crossing counts a lap but leaves
        // elapsedTicks and bonusTimer at 0.
        Phone.set(screen, "lapStart", new Long(1000L));
        Game.crossLine(screen, line, 5000L, 16);
        int[] laps = (int[]) Phone.get(screen, "lapsDone");
        assertEquals(1, laps[0]);
        assertEquals(0L, ((Long) Phone.get(screen, "elapsedTicks")).longValue());
        assertEquals(0L, ((Long) Phone.get(screen, "bonusTimer")).longValue());

        // The line comes round again in another slot. At full speed the last crossing takes one
        // frame, and the line, left behind, frees its slot.
        int[] state = (int[]) Phone.get(screen, "carState");
        // The first free slot, state -1, at or after the line's.
        int again = line;
        while (state[again] != -1) {
            again++;
        }
        state[line] = -1;
        state[again] = 24;
        int[] position = (int[]) Phone.get(screen, "carPosition");
        position[again] = position[line] + 20000;
        // elapsedTicks 44000 is clock 45000 minus lapStart 1000. bonusTimer 50000 is 5000 after
        // the crossing.
        Game.crossLine(screen, again, 45000L, 400);
        assertEquals(2, laps[0]);
        assertEquals(-1, state[again]);
        // The lap runs from the lights to the second crossing, and the finish deadline is set.
        assertEquals(44000L, ((Long) Phone.get(screen, "elapsedTicks")).longValue());
        assertEquals(50000L, ((Long) Phone.get(screen, "bonusTimer")).longValue());
    }

    @Test
    public void theEightCarsStandOnTheEightGridPlaces() throws Exception {
        // Places 8 and then 3; the next step, -2, ends the loop.
        for (int place = 8; place > 0; place -= 5) {
            startFrom(place);
            int[] position = (int[]) Phone.get(screen, "carPosition");
            boolean[] taken = new boolean[9];
            for (int i = 0; i < 8; i++) {
                // Each place is 320 units: position 0 is place 8, 320 is place 7, and so on. taken
                // rejects two cars on one place.
                int grid = 8 - position[i] / 320;
                assertTrue(grid >= 1 && grid <= 8 && !taken[grid]);
                taken[grid] = true;
            }
            assertEquals(place, 8 - position[0] / 320);
        }
    }

    @Test
    public void aRivalCountsAheadOnlyWhenItLeadsByMoreThanTheMargin() throws Exception {
        quickRace();
        int[] position = (int[]) Phone.get(screen, "carPosition");
        // Rivals 3 to 7 sit far behind at 1000. Rival 1 is 600 ahead and rival 2 is 400 ahead of
        // the player at 5000, so paint must count exactly one rival ahead.
        for (int i = 1; i < 8; i++) {
            position[i] = 1000;
        }
        position[0] = 5000;
        position[1] = 5600;
        position[2] = 5400;
        screen.paint(Image.createImage(240, 320).getGraphics());
        // Only the rival 600 ahead is ahead; 400 ahead is within the margin.
        assertEquals(2, Phone.getInt(screen, "animStep"));
    }

    /**
     * keyBits is static and lastKey per screen; each call runs one frame of the riding rule.
     */
    private static void ride(int keys, int key) throws Exception {
        Phone.set(GameScreen.class, "keyBits", new Integer(keys));
        Phone.set(screen, "lastKey", new Integer(key));
        Game.call(screen, "ride");
    }

    @Test
    public void theBikeRidesOnItsKeysAndLiftsAWheelieOnlyUpright() throws Exception {
        quickRace();
        int[] speed = (int[]) Phone.get(screen, "speed");
        int[] x = (int[]) Phone.get(screen, "carAngle");
        int start = x[0];
        for (int i = 0; i < 20; i++) {
            // Bits 4 and 1 together for 20 frames: speed passes 100 and carAngle falls below where
            // it started.
            ride(4 | 1, -1);
        }
        int fast = speed[0];
        assertTrue(fast > 100);
        assertTrue(x[0] < start);
        assertEquals(0, Phone.getInt(screen, "shakeFrame"));
        // Key code 42 is KEY_STAR in MIDP.
        ride(4, 42);
        // Leaning, the bike takes no wheelie; upright again it does.
        assertEquals(0, Phone.getInt(screen, "shakeFrame"));
        for (int i = 0; i < 10; i++) {
            // Ten frames of bit 4 alone bring the bike upright before the second try.
            ride(4, 0);
        }
        ride(4, 42);
        assertEquals(1, Phone.getInt(screen, "shakeFrame"));
        int before = speed[0];
        ride(8, 0);
        assertTrue(speed[0] < before);
        // keyBits is static, so it is cleared to keep later tests from starting with keys down.
        Phone.set(GameScreen.class, "keyBits", new Integer(0));
    }

    @Test
    public void timesShowMinutesSecondsAndHundredths() throws Exception {
        Class[] types = { long.class };
        // Times are in thousandths: 83450 is 1 minute, 23 seconds and 45 hundredths; 5070 is 5
        // seconds and 7 hundredths, zero-padded.
        assertEquals("1:23:45", Game.call(GameScreen.class, "formatTime", types, new Object[] { new Long(83450L) }));
        assertEquals("0:05:07", Game.call(GameScreen.class, "formatTime", types, new Object[] { new Long(5070L) }));
        // Beyond ten minutes the hundredths are left off.
        assertEquals("10:12", Game.call(GameScreen.class, "formatTime", types, new Object[] { new Long(612340L) }));
    }

    @Test
    public void qualifyingPlacesTheBestLapAmongTheTrackRecords() throws Exception {
        Phone.set(screen, "level", new Integer(1));
        // One tick slower than the track record at index 8 + 2 for level 1 places the lap fourth.
        Phone.set(screen, "elapsedTicks", new Long(GameData.lapRecordTimes[8 + 2] + 1));
        Game.call(screen, "computeRank");
        assertEquals(4, Phone.getInt(screen, "animStep"));
        Phone.set(screen, "elapsedTicks", new Long(0L));
        Game.call(screen, "computeRank");
        // No lap at all starts last.
        assertEquals(8, Phone.getInt(screen, "animStep"));
    }
}
