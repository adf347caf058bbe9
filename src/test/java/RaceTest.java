import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A quick race ridden with the keys through the game's own frames, from the lights to the results. */
public class RaceTest {
    @Test
    public void quickRaceIsRiddenToTheResultScreen() throws Exception {
        final GameScreen screen = Game.toQuickRace();
        // Past the line the bike rolls to a stop and the results stand.
        Game.rideToFinish(screen);
        // bonusTimer is set at the last crossing, and the lap took over 20000 ticks.
        assertTrue(Phone.getInt(screen, "bonusTimer") > 0);
        assertTrue(((Long) Phone.get(screen, "elapsedTicks")).longValue() > 20000L);
        int place = Phone.getInt(screen, "animStep");
        assertTrue(place >= 1 && place <= 8);
        // From the results, -7 returns to state 5, the main menu.
        Phone.press(-7);
        Game.waitForState(5);
        assertEquals(5, Game.state());
    }
}
