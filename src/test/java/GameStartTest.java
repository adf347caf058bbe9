import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game starts through its own MIDlet, runs frames and paints its first screen. */
public class GameStartTest {
    @Test
    public void motoStartsOnTheTitleAndRunsFrames() throws Exception {
        MIDlet moto = Phone.start("Moto", new String[0]);
        final GameScreen screen = (GameScreen) Phone.display().getCurrent();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // 24 is the title state.
                return Phone.getInt(GameScreen.class, "screenState") == 24;
            }
        }, 5000);
        final int frames = Phone.getInt(GameScreen.class, "frameCounter");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // More than ten frames past the count taken above shows the loop is running.
                return Phone.getInt(GameScreen.class, "frameCounter") > frames + 10;
            }
        }, 5000);
        assertTrue(Moto.running);
        // Paused and resumed, the same game goes on, with no second loop.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // gameScreen still holds the first screen, so startApp built no new one.
        assertSame(screen, Phone.get(moto, "gameScreen"));

        Image frame = Image.createImage(240, 320);
        screen.paint(frame.getGraphics());
        // Samples one pixel of a 240x320 image, the device's size, inside the title; alpha is
        // masked off below.
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 120, 150, 1, 1);
        // title.png fills the screen.
        assertEquals(0x141E3C, pixel[0] & 0xFFFFFF);
    }
}
