/** Takes the game from its start to its screens with the keys, as a player would. */
final class Game {
    private Game() {
    }

    /** Starts Moto and goes through the title, the notice and the loading to the main menu. */
    static GameScreen toMainMenu() throws Exception {
        Phone.start("Moto", new String[0]);
        return throughTitle();
    }

    /** From the title of the game on screen, the language as it stands, to the main menu. */
    static GameScreen throughTitle() throws Exception {
        GameScreen screen = (GameScreen) Phone.display().getCurrent();
        // State 24 is the title; waiting for it first keeps the select press from landing on a
        // screen that is not yet up.
        waitForState(24);
        // Select takes the language as it stands to state 1, and a second select leads on to 5,
        // the main menu.
        Phone.press(-5);
        waitForState(1);
        Phone.press(-5);
        waitForState(5);
        return screen;
    }

    /**
     * A GameScreen of its own, set up as the game sets one up and with the images loaded, for
     * calling its rules directly: the game's own loop is stopped first.
     */
    static GameScreen standalone() throws Exception {
        Phone.start("Moto", new String[0]);
        // With running false the game's own loop is stopped. The pause gives it time to see the
        // flag, so only the test's calls change this screen from here on.
        Moto.running = false;
        Thread.sleep(200);
        GameScreen screen = new GameScreen();
        screen.showNotify();
        // Image ids 2 to 85, both ends included.
        for (int id = 2; id <= 85; id++) {
            GameStorage.loadImageById(screen, id);
        }
        return screen;
    }

    /** Calls a method of the screen by name, private ones too. */
    static Object call(Object screen, String name, Class[] types, Object[] args) throws Exception {
        // A Class stands for a static method: it is looked up on that class and invoked with no
        // instance.
        java.lang.reflect.Method m = (screen instanceof Class ? (Class) screen : screen.getClass()).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(screen instanceof Class ? null : screen, args);
    }

    static Object call(Object screen, String name) throws Exception {
        return call(screen, name, new Class[0], new Object[0]);
    }

    /** From the main menu, Quick race and then Start race. */
    static GameScreen toQuickRace() throws Exception {
        GameScreen screen = toMainMenu();
        choose(0);
        waitForState(6);
        choose(0);
        waitForState(3);
        return screen;
    }

    /** Rides a race of one lap over the line and waits for the bike to stop at the results. */
    static void rideToFinish(final GameScreen screen) throws Exception {
        // The array is read once, and its element is read fresh at each poll.
        final int[] laps = (int[]) Phone.get(screen, "lapsDone");
        ride(screen, new Phone.Condition() {
            public boolean holds() throws Exception {
                // Two crossings make a race of one lap: the first starts the timing and the second
                // ends the race.
                return laps[0] == 2;
            }
        }, 90000);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // The results stand once speed[0] is back to 0.
                return ((int[]) Phone.get(screen, "speed"))[0] == 0;
            }
        }, 10000);
    }

    /** Career from the main menu with no career saved: the rider's name typed, then Continue. */
    static void newCareer(int[] nameKeys) throws Exception {
        choose(1);
        waitForState(10);
        Phone.press(-5);
        waitForState(11);
        for (int i = 0; i < nameKeys.length; i++) {
            Phone.press(nameKeys[i]);
        }
        Phone.press(-5);
        waitForState(10);
        Phone.press(-7);
        waitForState(17);
    }

    /**
     * Moves the player up to the line object in slot line at the speed given, a frame at a time,
     * until the frame that takes it over the line.
     */
    static void crossLine(GameScreen screen, int line, long clock, int speed) throws Exception {
        int[] position = (int[]) Phone.get(screen, "carPosition");
        // Puts the player 22 * 16 = 352 units behind the line object.
        position[0] = position[line] - 22 * 16;
        ((int[]) Phone.get(screen, "carLapState"))[line] = 22;
        Phone.set(screen, "clock", new Long(clock));
        ((int[]) Phone.get(screen, "speed"))[0] = speed;
        int[] laps = (int[]) Phone.get(screen, "lapsDone");
        int before = laps[0];
        // Has no time limit: if no crossing is ever counted, this never returns.
        while (laps[0] == before) {
            call(screen, "updateCars");
        }
    }

    static int state() throws Exception {
        return Phone.getInt(GameScreen.class, "screenState");
    }

    static void waitForState(final int state) throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return state() == state;
            }
        }, 10000);
        // A new screen takes the key that led to it as used until a frame sees no key down.
        Thread.sleep(150);
    }

    /** Presses select count times with down between, so the menu row count is chosen. */
    static void choose(int row) throws Exception {
        // A row of 0 presses select alone.
        for (int i = 0; i < row; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    /**
     * Rides until the condition holds: throttle open, steering back towards the middle of the
     * road whenever the bike drifts off it.
     */
    static void ride(GameScreen screen, Phone.Condition until, long millis) throws Exception {
        // The throttle (-1) is held for the whole ride.
        Phone.display().keyPressed(-1);
        int held = 0;
        long end = System.currentTimeMillis() + millis;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                // The throttle is let go before failing, so no key is left down for whatever runs
                // next.
                Phone.display().keyReleased(-1);
                throw new AssertionError("timed out riding");
            }
            int x = ((int[]) Phone.get(screen, "carAngle"))[0];
            // Beyond 60 either side, -3 is held when carAngle is over 60 and -4 when it is under
            // -60; between the two, no key is held.
            int want = x > 60 ? -3 : x < -60 ? -4 : 0;
            // Keys change only when the wanted key changes, so every press gets exactly one
            // release.
            if (want != held) {
                if (held != 0) {
                    Phone.display().keyReleased(held);
                }
                if (want != 0) {
                    Phone.display().keyPressed(want);
                }
                held = want;
            }
            Thread.sleep(40);
        }
        if (held != 0) {
            Phone.display().keyReleased(held);
        }
        Phone.display().keyReleased(-1);
    }
}
