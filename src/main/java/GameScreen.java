import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
    String footerText = "v1.0";
    public static int softKeyRightIndex = 2;
    private static int labelLaunch = 3;
    public static int textCreditIndex = 4;
    private static int labelStart = 5;
    private static int labelSubmit = 10;
    private static int textHeaderIndex = 11;
    private static int textStartIndex = 12;
    private static int blankMenuIndex = 23;
    private static int textPromptIndex = 25;
    private static int textMenuBaseIndex = 27;
    private static int textMenuItemIndex = 34;
    private static int labelNameList = 41;
    private static int textOptionIndex = 46;
    private static int length = 49;
    private static int textEditIndex = 53;
    private static int textSaveIndex = 59;
    private static int textNameIndex = 63;
    private static int textWarnIndex = 67;
    private static int textInputIndex = 68;
    private static int textInputIndex2 = 69;
    private static int textSetupIndex = 70;
    private static int textPathIndex = 71;
    private static int textLevelIndex = 72;
    private static int textFirstIndex = 73;
    private static int textSecondIndex = 74;
    private static int textThirdIndex = 75;
    private static int textUnitIndex = 76;
    private static int lapLabelIndex = 77;
    private static int bestLabelIndex = 78;
    public static int labelCancelIndex = 79;
    private static int titleLabelIndex = 80;
    private static int speedLabelIndex = 81;
    private static int gearLabelIndex = 82;
    private static int modeLabelIndex = 83;
    private static int labelHeadQualify = 84;
    private static int labelHeadFinish = 85;
    private static int lostLabelIndex = 86;
    private static int wonLabelIndex = 87;
    private static int textRecordIndex = 89;
    private static int labelTitle = 90;
    private static int labelLapHeader = 91;
    private static int labelPlayerPrefix = 92;
    private static int labelHeadPending = 93;
    private static int labelBestHeader = 94;
    private static int labelTotalLabel = 95;
    private static int textLoadIndex = 96;
    private static int textDeleteIndex = 97;
    private static int textQuitIndex = 98;
    private static int carNameBaseIndex = 101;
    private static int labelSpeedA = 110;
    private static int labelSpeedB = 112;
    private static int labelOptionsMenu = 114;
    private static int labelPauseHeader = 117;
    private static int labelYes = 118;
    private static int labelNo = 119;
    private static int textResultIndex = 120;
    private static int resumeLabelIndex = 123;
    private static int textScoreIndex = 128;
    private static int textDetailIndex = 132;
    private static int labelLevelBase = 136;
    private static int textClassBaseIndex = 145;
    private static int sponsorLabelIndex = 154;
    private static int textStatBaseIndex = 163;
    private static int textAttrBaseIndex = 166;
    private static int pitLabelIndex = 172;
    private static int textCompleteIndex = 240;
    private static int textBriefingIndex = 180;
    private static int textHintIndex = 196;
    private static int labelHeadFinal = 220;
    private static int textMessageIndex = 221;
    private static int textExtraIndex = 222;
    private static int textFooterIndex = 223;
    String[] labels = new String[400];
    private long pauseStart;
    private long clock;
    private long pausedTime;
    private int frameTick = 0;
    private int keyLatch = 0;
    private int slideOffset = 0;
    private int menuCursor = 0;
    private int lapCounter = 0;
    private int choiceIndex = 1;
    private long lapStartTime;
    private long lapElapsed;
    private long bestLapTime;
    private long raceStartTime;
    private long raceElapsed;
    byte modeFlag = 0;
    private int[] dirMap = { 0, 0, 1, 2 };
    private int dirIndex;
    private int horizonY = 132;
    private int maxGripA = 400;
    private int heading = 150;
    private int screenOffset = 500;
    private int distance = 500;
    private int animPhase = 0;
    private int animStep = 8;
    private int nextStateB = 8;
    private int prevRank = 8;
    private int extraSlotBase = 8;
    int score = 0;
    int speed = 0;
    private int pauseCounter = 0;
    private int jumpHeight = 0;
    private int skidDistance = 0;
    private int heldKeys = 0;
    private int introTicks = 0;
    int lastKey = 1;
    private long lastKeyTime = 0L;
    private int steerInput = 0;
    private int throttleInput = 0;
    private int brakeInput = 0;
    private int crashTimer = 0;
    private int boostTimer = 0;
    private int finishTimer = 0;
    private int transition = 0;
    private int gameOverFlag = 0;
    int energy = 18;
    int energyMax = 18;
    int[] opponentX = new int[4];
    int[] opponentY = new int[4];
    int currentLap = 1;
    int bonusCount = 0;
    int hitCount = 0;
    int raceResult = 0;
    private int carSelection = 0;
    int[] carOrder = new int[8];
    private int[] rankOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
    private int playerRank;
    private int nameCursor = 0;
    private int nameLength = 0;
    private int menuScroll = 0;
    private int menuTop = 0;
    private int menuCount = 0;
    private int menuTick = 0;
    private int[] highScores = new int[9];
    private int[] highTimes = new int[9];
    char[] nameBuffer = new char[12];
    char[] nameBuffer2 = new char[12];
    int nameIndex = 0;
    int nameCharIndex = 0;
    private int blinkTimer = 0;
    private int blinkState = 0;
    private int roadWidth = 41;
    private int laneCount = 6;
    private int laneSpacing = 6;
    private int[] lapTimes = new int[9];
    private int[] carProgress = new int[8];
    private int[] carSpeed = new int[8];
    private int[] carLane = new int[8];
    private int[] carDepth = new int[8];
    private int[] carOffsetX;
    private int[] carOffsetY;
    private int maxObjects = 30;
    private long raceClock = 0L;
    private Image[] carImages = new Image[6];
    Image[] panelImages = new Image[12];
    Image[] panelImagesAlt = new Image[12];
    Image hudImage;
    Image dashImage;
    Image needleImage;
    Image skyImage;
    Image mountainImage;
    Image treeImage;
    Image signImage;
    private int[] polyX = { 0, 50, 50, 0 };
    private int[] polyY = { 80, 80, 130, 130 };
    private int[] stripeX = new int[]{ 50, 140, 10, 80 };
    private int[] stripeY = new int[]{ 50, 120, 70, 80 };
    private int[] stripeSpeed = new int[]{ 5, 2, 3, 4 };
    private int[] stripeWidth = new int[]{ 50, 80, 30, 60 };
    private int[] stripeCount = new int[]{ 30, 50, 10, 40 };
    private int[] stripeColor = new int[]{ 3158064, 4210752, 4737096, 5263440 };
    private int[] objX = new int[maxObjects];
    private int[] objY = new int[maxObjects];
    private int[] objZ = new int[maxObjects];
    private int[] objType = new int[maxObjects];
    private int[] objFrame = new int[maxObjects];
    private int[] objSpeed = new int[maxObjects];
    private int[] objLane = new int[maxObjects];
    private int[] objState = new int[maxObjects];
    private int[] objTimer = new int[maxObjects];
    private int[] objScreenX = new int[maxObjects];
    private int[] objScreenY = new int[maxObjects];
    private int[] objScale = new int[maxObjects];
    private int[] objFlags = new int[maxObjects];
    private int[] sparkX = new int[6];
    private int[] sparkY = new int[6];
    private int[] sparkDX = new int[6];
    private int[] sparkDY = new int[6];
    private int[] sparkLife = new int[6];
    private int[] sparkColor = new int[6];
    private int sparkCount = 0;
    private int sparkStep = 1;
    int cameraX = 0;
    int cameraY = 0;
    int cameraStep = 1;
    private int[] trackCurve = new int[1024];
    private int[] trackHill = new int[1024];
    private int trackPos = 0;
    private int trackLength = 310;
    private int trackPos2 = 0;
    private int trackLength2 = 310;
    private int curveOffset = 0;
    private int hillOffset;
    private int roadPhase;
    private int stripePhase;
    private int stripeShift;
    private int[][] depthTable = new int[12][470];
    private int[] laneShift = new int[470];
    private int[] shadeTable = new int[120];
    private int[] gearRatios = new int[9];
    int gear = 0;
    private int[] edgeFlags = new int[110];
    private int[] roadShift = new int[720];
    private int[] horizonOffset = new int[720];
    private int skyOffset = -80;
    private int[][] palette = new int[8][13];
    private int paletteIndex = 0;
    private int paletteTimer = 0;
    private int[] depthLookup = new int[1000];
    private int nitroTimer = 0;
    private int nitroCount = 0;
    private int nitroFlash = 0;
    private int[] boostX = new int[4];
    private int[] boostY = new int[4];
    private int[] rankX = new int[8];
    private int[] rankY = new int[8];
    private int startDelay = 50;
    private int countdown = 5;
    int inputConsumed = 0;
    private int[] timers = new int[32];
    private int timerIndex;
    private int[] rowX = new int[120];
    private int[] scrollPos = { 0, -80, 0 };
    private int bottomRow = 0;
    private int eventClock = 0;
    private int eventStartRow = 0;
    private int eventEndRow = 0;
    private int carBaseX = 0;
    private int eventFlagsA = 0;
    private int eventFlagsB = 0;
    private int fadeLevel = 0;
    private int eventMode = 0;
    private int eventTimer = 0;
    private int[] flagX = new int[4];
    private int[] flagY = new int[4];
    private int flagCount = 0;
    private int flagFrame = 0;
    private int flagTick = 0;
    private long fpsStart = 0L;
    private int fpsCount;
    Image[] carSprites = new Image[10];
    Image[] roadImages = new Image[2];
    Image[] bonusImages = new Image[8];
    private MenuController menuController = new MenuController();
    private DirectGraphics directGraphics;
    private Random random = new Random();
    Image backdropImage;
    Image[] tileImages = new Image[9];
    Image shadowImage;
    Image wheelImage;
    Image logoImage;
    Image[] explosionImages = new Image[6];
    Image[] digitImages = new Image[9];
    private static int screenState = 0;
    private int particleCount = 0;
    private int[] particles = new int[maxObjects * 3];
    private int particleIndex = 0;
    private int particleTimer = 0;
    private int particleColor = 0;
    private int[] engineColors = { 32768, 24576 };
    private int[] lightColors = { 255, 14737632 };
    private static int soundIndex = 0;
    int rowCounter = 0;
    int canvasWidth;
    int canvasHeight;
    private int distanceTravelled = 0;
    private static int frameCounter = 0;
    private int tickCount = 0;
    short[] ccSin = new short[360];
    short[] ccCos = new short[360];
    private boolean ready = false;
    Image[] carImages2 = new Image[32];
    Image[] smokeImages = new Image[12];
    private Sound[] sounds;
    private MidiPlayer player;
    private MidiPlayer musicPlayer;
    private Image bgLang;
    private Image bannerImage;
    private Image arrowImage;

    public GameScreen() {
        short[] durations = { 600, 450, 300, 480 };
        new GameData();
        player = new MidiPlayer();
        player.loadMidi("/a.mid");
        try {
            // If the first load throws, the second is skipped; either image can be left null.
            bgLang = Image.createImage("/title.png");
            arrowImage = Image.createImage("/flag.png");
        } catch (Exception e) {
            e.toString();
        }
    }

    protected final void showNotify() {
        // The heavy setup runs only until it succeeds once. ready is set last, so an exception
        // part way through leaves it false and the whole block is retried on the next show.
        if (ready == false) {
            try {
                screenState = 24;
                nameBuffer = "      PLAYER      ".toCharArray();
                nameBuffer2 = "      PLAYER      ".toCharArray();
                // The canvas size is fixed here rather than queried from the device.
                this.canvasWidth = 240;
                this.canvasHeight = 315;
                GameScreen self = this;
                // Expand the quarter-wave tables into full 360-degree sine and cosine tables
                int k;
                // GameData.sinTable and cosTable need 91 entries (0..90), because k = 0 reads
                // index 90. The result covers angles 0..359 only, so callers must reduce angles
                // into that range.
                for (k = 0; k < 90; k++) {
                    self.ccSin[k] = GameData.sinTable[k];
                    self.ccSin[k + 90] = GameData.sinTable[90 - k];
                    self.ccSin[k + 180] = (short) (-GameData.sinTable[k]);
                    self.ccSin[k + 270] = (short) (-GameData.sinTable[90 - k]);
                    self.ccCos[k] = GameData.cosTable[k];
                    self.ccCos[k + 270] = GameData.cosTable[90 - k];
                    self.ccCos[k + 180] = (short) (-GameData.cosTable[k]);
                    self.ccCos[k + 90] = (short) (-GameData.cosTable[90 - k]);
                }
                initTables();
                // Six slots, but only the first three are filled; the rest stay null.
                self.sounds = new Sound[6];
                self.musicPlayer = new MidiPlayer();
                // A failure here leaves later sounds null and the music unloaded, but the code
                // still goes on to start playback.
                try {
                    self.sounds[0] = new Sound(GameData.toneFirst, 1);
                    self.sounds[0].init(GameData.toneFirst, 1);
                    // Nokia Sound gain runs 0..255.
                    self.sounds[0].setGain(64);
                    self.sounds[1] = new Sound(GameData.toneSecond, 1);
                    self.sounds[1].init(GameData.toneSecond, 1);
                    self.sounds[1].setGain(64);
                    self.sounds[2] = new Sound(GameData.toneThird, 1);
                    self.sounds[2].init(GameData.toneThird, 1);
                    self.sounds[2].setGain(64);
                    self.musicPlayer.loadMidi("/b.mid");
                } catch (Exception ex) {
                    ex.toString();
                }
                // The title player is stopped before the looping music starts so the two do not
                // play together.
                self.player.stopPlayback();
                self.musicPlayer.setLoopCount(-1);
                self.musicPlayer.startPlayback();
                this.menuController.syncLanguage(this, 0);
                this.menuController.syncHighScores(0);
                screenState = 24;
                ready = true;
            } catch (Exception e) {
                e.toString();
            }
        } else {
            // On later shows, initialisation is skipped and only a transition is flagged.
            this.transition = 1;
        }
        // Set on every show, including when initialisation failed.
        Moto.running = true;
    }

    protected final void hideNotify() {
        if ((screenState == 3)) {
            if ((this.frameTick == 0)) {
                this.init();
            }
        } else {
            this.pushState(2);
        }
        // Checked after the branch above, so it sees whatever state pushState left.
        if ((screenState == 0)) {
            Moto.running = false;
        }
    }

    public final void releaseAssets() {
        // Cleared before the images are dropped so the running loop stops first.
        Moto.running = false;
        loadImages(this.carImages2);
        loadImages(this.carSprites);
        loadImages(this.roadImages);
        loadImages(this.carImages);
        loadImages(this.bonusImages);
        loadImages(this.panelImages);
        // Dropped as a whole array, unlike the arrays above, which keep their length with null
        // entries.
        this.tileImages = null;
        this.shadowImage = null;
        this.wheelImage = null;
        this.backdropImage = null;
        System.gc();
    }

    /**
     * Sets every slot of the array to null; the array itself must not be null.
     */
    private static void loadImages(Image[] array) {
        int k = 0;
        while ((k < array.length)) {
            array[k] = null;
            k++;
        }
    }

    /**
     * Resets per-race values only. score is not touched.
     */
    private void resetState() {
        speed = 0;
        currentLap = 1;
        energy = 18;
        energyMax = 18;
        int k = 0;
        while ((k < 8)) {
            carOrder[k] = 0;
            k++;
        }
        k = 0;
        while ((k < 4)) {
            opponentX[k] = 0;
            opponentY[k] = 0;
            k++;
        }
        bonusCount = 0;
        hitCount = 0;
    }

    // Builds a 13-step colour gradient: 6 steps from the first colour to the second, then on towards the third
    private void drawFrame(int z0, int r0, int g0, int z1, int r1, int g1, int z2, int r2, int g2) {
        int curR, curG, curZ, dR, dG, dZ, endR, endG, endZ;
        // Channels are kept in 8.8 fixed point so the fractional part of each step carries over
        // between entries instead of being lost at every step.
        curZ = z0 << 8;
        curR = r0 << 8;
        curG = g0 << 8;
        int i;
        endZ = z2 << 8;
        endR = r2 << 8;
        endG = g2 << 8;
        dZ = (z1 << 8) - curZ;
        dR = (r1 << 8) - curR;
        dG = (g1 << 8) - curG;
        // Integer division can leave the run short. For example, 0 to 100 gives 25600 / 6 = 4266,
        // and six steps reach 25596 >> 8 = 99, not 100.
        dZ = dZ / 6;
        dR = dR / 6;
        dG = dG / 6;
        i = 0;
        while ((i < 13)) {
            this.palette[0][i] = (curZ >> 8 << 16) + (curR >> 8 << 8) + (curG >> 8);
            curZ += dZ;
            curR += dR;
            curG += dG;
            // After entry 5 the running value has taken six steps and sits near the second colour.
            // The step is recomputed from there, so entries 6..12 end near the third colour.
            if (i == 5) {
                dZ = endZ - curZ;
                dR = endR - curR;
                dG = endG - curG;
                dZ = dZ / 6;
                dR = dR / 6;
                dG = dG / 6;
            }
            i++;
        }
    }

    private void initTables() {
        int[] speedSteps = new int[8];
        speedSteps[1] = 25;
        speedSteps[2] = 50;
        speedSteps[3] = 75;
        speedSteps[4] = 100;
        speedSteps[5] = 150;
        speedSteps[6] = 200;
        speedSteps[7] = 272;
        int sumA = 0;
        int sumB = 0;
        int sumC = 0;
        int sumD = 0;
        int row = 0;
        // Only the first 110 columns of rows 0..9 are filled here; rows 10 and 11 and columns 110+
        // stay zero. For example, at row 10 sumA is 3100, so row 0 holds 166 - 31 = 135 and row 3
        // holds 184 + 31 = 215.
        while ((row < 110)) {
            this.depthTable[0][row] = 166 - (sumA / 100);
            this.depthTable[3][row] = 184 + (sumA / 100);
            this.depthTable[1][row] = 158 - (sumB / 100);
            this.depthTable[2][row] = 182 + (sumB / 100);
            this.depthTable[4][row] = 170 - (sumC / 100);
            this.depthTable[5][row] = 174 - (sumD / 100);
            this.depthTable[6][row] = 166 - (sumA / 100);
            this.depthTable[7][row] = 184 + (sumA / 100);
            // Rows 8 and 9 divide by 70 instead of 100, so they spread apart faster than rows 6
            // and 7.
            this.depthTable[8][row] = 158 - (sumA / 70);
            this.depthTable[9][row] = 192 + (sumA / 70);
            this.laneShift[row] = 0;
            sumA += 310;
            sumB += 330;
            sumC += 80;
            sumD += 75;
            row++;
        }
        row = 0;
        while ((row < 1000)) {
            this.depthLookup[row] = 0;
            row++;
        }
        // The layout is copied from index 233, so GameData.trackLayout may hold at most 767
        // entries or this overruns depthLookup.
        int pos = 233;
        int idx = 0;
        while ((idx < GameData.trackLayout.length)) {
            this.depthLookup[pos] = GameData.trackLayout[idx];
            pos++;
            idx++;
        }
        // Written after the copy, so it overrides any layout value that landed at 470.
        this.depthLookup[470] = 110;
        // pos is now one past the last copied entry, i.e. 233 + trackLayout.length.
        this.nitroTimer = pos;
        idx = 0;
        // Fills 16 evenly spaced marks scaled by 16; entries 16..31 are left untouched. For
        // example, nitroTimer = 400 gives a spacing of 25, so timers[1] = 400 and timers[15] =
        // 6000.
        while ((idx < 16)) {
            this.timers[idx] = (idx * (this.nitroTimer / 16)) << 4;
            idx++;
        }
        int step = 1000;
        row = 0;
        while ((row < 110)) {
            // Yields 10 + 60 * row, i.e. 10, 70, 130 and up to 6550 at row 109; rows 110..119 stay
            // zero.
            this.shadeTable[row] = step / 100;
            step += 6000;
            row++;
        }
        row = 0;
        while ((row < 110)) {
            this.edgeFlags[row] = 0;
            row++;
        }
        row = 0;
        while ((row < this.roadShift.length)) {
            this.roadShift[row] = 0;
            this.horizonOffset[row] = 0;
            row++;
        }
    }

    public final void tick() {
        System.currentTimeMillis();
        // repaint only queues a paint; the sleep below gives it time to run and caps the loop at
        // about 25 frames per second, fewer when painting is slow.
        this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
        frameCounter = frameCounter + 1;
        System.currentTimeMillis();
        try {
            Thread.sleep(40);
        } catch (Exception e) {
            e.toString();
        }
        long now = System.currentTimeMillis();
        // fpsCount counts frames since the current one-second window began and is reset to 0 when
        // a new window starts. Because fpsStart begins at 0, the first tick always starts a
        // window.
        if ((now - this.fpsStart) >= 1000) {
            this.fpsStart = System.currentTimeMillis();
            this.fpsCount = 0;
        } else {
            this.fpsCount = (this.fpsCount + 1);
        }
    }
}
