import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator with no window (240x320 device, records in
 * memory) and presses its keys. One MIDlet per JVM: surefire forks a JVM per test class.
 */
final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet class with the JAD properties given as "Name: value" lines. */
    static MIDlet start(String midletClass, String[] jadLines) throws Exception {
        File jad = File.createTempFile("moto", ".jad");
        // The temp JAD is removed when the JVM exits.
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        // A minimal JAD: name, vendor, version and one MIDlet entry naming the class, with the
        // extra lines after it.
        w.write("MIDlet-Name: Moto\nMIDlet-Vendor: Moto\nMIDlet-Version: 1.0\nMIDlet-1: Moto,," + midletClass + "\n");
        for (int i = 0; i < jadLines.length; i++) {
            w.write(jadLines[i] + "\n");
        }
        w.close();
        // Records in memory let each forked JVM start with none. The system class loader lets
        // tests reach the game's classes and statics directly.
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", midletClass, "--propertiesjad", jad.getPath() });
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null;
            }
        }, 10000);
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, a few frames apart, as a thumb would. */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        // 120 ms each way, so frames see the key down and then up.
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Reads a field of the object (or of its class when obj is a Class), private ones too. */
    static Object get(Object obj, String name) throws Exception {
        java.lang.reflect.Field f = field(obj, name);
        // A Class reads a static field, with null as the receiver.
        return f.get(obj instanceof Class ? null : obj);
    }

    static int getInt(Object obj, String name) throws Exception {
        return ((Number) get(obj, name)).intValue();
    }

    static void set(Object obj, String name, Object value) throws Exception {
        field(obj, name).set(obj instanceof Class ? null : obj, value);
    }

    private static java.lang.reflect.Field field(Object obj, String name) throws Exception {
        java.lang.reflect.Field f = (obj instanceof Class ? (Class) obj : obj.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds passes at once.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
