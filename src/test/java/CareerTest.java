import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A rider made on CREATE RIDER rides a round: qualifying, the race, the standings and the credits. */
public class CareerTest {
    @Test
    public void aNewRiderRidesTheFirstRound() throws Exception {
        final GameScreen screen = Game.toMainMenu();
        Game.newCareer(new int[] { 53, 53, 53, 50, 50, 50, 54, 54, 54 });
        assertEquals("LCO         ", String.valueOf((char[]) Phone.get(screen, "nameBuffer")));

        // Qualifying, given up at once: the grid place is the last.
        Game.choose(1);
        Game.waitForState(3);
        Thread.sleep(2500);
        Phone.press(-7);
        Thread.sleep(600);
        Game.choose(1);
        Phone.press(-1);
        Phone.press(-5);
        Game.ride(screen, new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Phone.get(screen, "speed"))[0] == 0 && Phone.getInt(screen, "bonusTimer") > 0;
            }
        }, 10000);
        Phone.press(-7);
        Game.waitForState(17);
        assertEquals(8, Phone.getInt(screen, "nextStateB"));

        Game.choose(2);
        Game.waitForState(3);
        Game.rideToFinish(screen);
        int place = Phone.getInt(screen, "animStep");
        int[] standings = (int[]) Phone.get(screen, "standings");
        // place is 1-based, so its points are at place - 1.
        assertEquals(GameData.placePoints[place - 1], standings[0]);
        // The race results, then the standings, then the credits for a place on the podium.
        Phone.press(-7);
        Phone.press(-7);
        // Places 1 to 3 go to the credits screen, state 15. Others go straight to 9.
        Game.waitForState(place < 4 ? 15 : 9);
        assertEquals(2, Phone.getInt(screen, "round"));
        assertEquals(1, Phone.getInt(screen, "level"));
        if (place < 4) {
            int[] stats = (int[]) Phone.get(screen, "bikeStats");
            int before = stats[0];
            // Each press raises stat 0 by one: 3 credits for first, 2 for second, 1 for third.
            for (int i = 0; i < 4 - place; i++) {
                Phone.press(-4);
            }
            assertEquals(before + 4 - place, stats[0]);
            Phone.press(-5);
            // On to GP STATUS, which first offers to save the round.
            Game.waitForState(9);
        }
        // The same save question ends the round whichever way it was reached.
        assertTrue(Phone.getInt(screen, "question") == 222);
    }
}
