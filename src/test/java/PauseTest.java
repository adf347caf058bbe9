import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu in a quick race: resume, restart through its dialog, and quit through its dialog. */
public class PauseTest {
    private static int paused(GameScreen screen) throws Exception {
        // frameTick is 1 while the race is paused and 0 while it runs.
        return Phone.getInt(screen, "frameTick");
    }

    @Test
    public void resumeRestartAndQuit() throws Exception {
        final GameScreen screen = Game.toQuickRace();
        Game.ride(screen, new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Phone.get(screen, "carPosition"))[0] > 8000;
            }
        }, 20000);

        Phone.press(-7);
        assertEquals(1, paused(screen));
        // The clock at the moment of the pause. The race is then paused for one second, so a gain
        // under 800 shows that second was not counted.
        long pausedAt = ((Long) Phone.get(screen, "clock")).longValue();
        Thread.sleep(1000);
        Phone.press(-5);
        assertEquals(0, paused(screen));
        // The time paused is left out of the race clock.
        assertTrue(((Long) Phone.get(screen, "clock")).longValue() - pausedAt < 800);

        // A call hides the screen: the race pauses and the game goes on.
        screen.hideNotify();
        assertEquals(1, paused(screen));
        assertTrue(Moto.running);
        Thread.sleep(500);
        Phone.press(-5);
        assertEquals(0, paused(screen));

        // Restart race, then NO keeps the race; YES restarts it from the grid.
        Phone.press(-7);
        Thread.sleep(500);
        Game.choose(1);
        // lapCounter reads 2 with the dialog up and 0 after NO, and the bike keeps its place past
        // 8000.
        assertEquals(2, Phone.getInt(screen, "lapCounter"));
        Phone.press(-5);
        assertEquals(0, Phone.getInt(screen, "lapCounter"));
        assertTrue(((int[]) Phone.get(screen, "carPosition"))[0] > 8000);
        Phone.press(-5);
        // Up, then select: YES.
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // A restart puts the player back at 0, unpaused, and still in race state 3.
                return ((int[]) Phone.get(screen, "carPosition"))[0] == 0 && paused(screen) == 0;
            }
        }, 2000);
        assertEquals(3, Game.state());

        // Quit race, YES: back to the quick race menu.
        Phone.press(-7);
        Thread.sleep(500);
        Game.choose(2);
        assertEquals(1, Phone.getInt(screen, "lapCounter"));
        Phone.press(-1);
        Phone.press(-5);
        Game.waitForState(6);
    }
}
