/*
 * Runs a race game on a full-screen canvas: the race itself, its HUD and pause menu, the result
 * and standings screens, and every menu page. Each frame, runFrame rebuilds clock without the
 * paused time and, while a race runs unpaused, calls ride, updateCars and advanceScript in that
 * order. During the Loading page it loads four images instead, then repaints and sleeps 40 ms.
 * paint switches on the static screenState: a race draws buildHorizon, drawRoadside, drawItems and
 * drawOverlay in that order, state 24 is the language picker, and every other state goes to
 * drawMenus. keyPressed and keyReleased keep lastKey and the keyBits direction mask, and the
 * inputConsumed latch makes each press act only once.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen race canvas that draws the race HUD, the slide-in pause menu, the confirmation
 * dialogs and the end-of-race result screens. Every label field below is an index into labels, not
 * text.
 *
 * Car data are parallel arrays indexed by slot. Slot 0 is the player and carState -1 marks a free
 * slot.
 */
public final class GameScreen extends FullCanvas {
    String footerText = "v1.0";
    /**
     * Label for the right soft key on pages where that key leads back; drawPage right-aligns
     * labels[rightKey] at the bottom of the page.
     */
    public static int softKeyRightIndex = 2;
    private static int labelExit = 3;
    public static int labelMore = 4;
    private static int labelStart = 5;
    private static int labelStuntResults = 10;
    private static int textHeaderIndex = 11;
    private static int labelHighScores = 12;
    private static int labelYesNo = 23;
    private static int textPromptIndex = 25;
    private static int textMenuBaseIndex = 27;
    private static int textMenuItemIndex = 34;
    private static int labelNameList = 41;
    private static int textOptionIndex = 46;
    private static int labelOneLap = 49;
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
    private static int labelRound = 77;
    private static int bestLabelIndex = 78;
    public static int labelCredits = 79;
    private static int titleLabelIndex = 80;
    private static int labelPosition = 81;
    private static int labelPoints = 82;
    private static int modeLabelIndex = 83;
    private static int labelRaceResults = 84;
    private static int labelGridPositions = 85;
    private static int labelLocked = 86;
    private static int labelCompleted = 87;
    private static int labelRaceSchedule = 89;
    private static int labelTitle = 90;
    private static int labelTimeRemaining = 91;
    private static int labelContinue = 92;
    private static int labelHeadPending = 93;
    private static int labelBestHeader = 94;
    private static int labelTotalLabel = 95;
    private static int labelBestTimes = 96;
    private static int labelQuit = 97;
    private static int labelOptions = 98;
    private static int carNameBaseIndex = 101;
    private static int labelQualifyPauseMenu = 110;
    private static int labelPracticePauseMenu = 112;
    private static int labelRacePauseMenu = 114;
    private static int labelPauseHeader = 117;
    private static int labelWantToQuit = 118;
    private static int labelWantToRestart = 119;
    private static int textResultIndex = 120;
    private static int labelDone = 123;
    private static int labelBikeStatBase = 128;
    private static int textDetailIndex = 132;
    /**
     * labelLevelBase + level and labelNameList + i read consecutive entries, so labels must reach
     * at least labelLevelBase + 8 and labelNameList + 4.
     * The banner text for a level is read at labels[136 + level].
     */
    private static int labelLevelBase = 136;
    private static int labelCountryBase = 145;
    private static int sponsorLabelIndex = 154;
    private static int labelWeatherBase = 163;
    private static int textAttrBaseIndex = 166;
    private static int labelDifficultyBase = 172;
    private static int textCompleteIndex = 240;
    private static int textBriefingIndex = 180;
    private static int textHintIndex = 196;
    private static int labelHeadFinal = 220;
    private static int textMessageIndex = 221;
    private static int textExtraIndex = 222;
    private static int labelToneNotice = 223;
    /**
     * Text for every label index, 400 entries filled by loadLanguage; entries past the end of a
     * language's table hold empty strings.
     */
    String[] labels;
    /**
     * Value of clock when the pause menu opened; resuming adds clock minus this to pausedTime.
     */
    private long pauseStart;
    private long clock;
    /**
     * Milliseconds spent paused in this race. runFrame subtracts it from the system time, so
     * clock, lap times and deadlines stand still while paused. startRace resets it to 0.
     */
    private long pausedTime;
    /**
     * 1 while the pause menu is open and 0 while racing. While it is 1, runFrame skips the race
     * logic and paint skips the road, leaving the last frame under the menu.
     */
    private int frameTick = 0;
    /**
     * Set when the right soft key toggles the pause and cleared only once no key is held, so
     * holding the key toggles the pause only once.
     */
    int keyLatch = 0;
    /**
     * How far the pause panel has slid in, from 0 to 180. It grows by 20 a frame while paused and
     * shrinks by 60 a frame after resuming, and the panel is drawn at x 180 minus this.
     */
    private int slideOffset = 0;
    /**
     * Cursor of whichever menu is on screen. setState puts it back to 0, so each screen opens on
     * its first item.
     */
    private int menuCursor = 0;
    private int lapCounter = 0;
    /**
     * Yes/no cursor, where 0 is the first item of labelYesNo. startRace sets it to 1, so a dialog
     * opens on the second item.
     */
    private int choiceIndex = 1;
    /**
     * Clock at the start of the current lap. The HUD shows clock minus this as the current lap,
     * and each finish crossing after the first resets it.
     */
    private long lapStart;
    /**
     * Shortest lap in clock milliseconds, 0 until one lap is done. It is the player's time in
     * results, in computeRank and in the best-time tables.
     */
    private long elapsedTicks;
    /**
     * Clock until which the best-lap readout blinks; it is set to four seconds after each
     * completed lap.
     */
    private long recordTime;
    /**
     * Qualifying deadline, clock plus two minutes at the start. Once clock passes it, it follows
     * clock so that the countdown reads zero.
     */
    private long bestLap;
    /**
     * Stunt-run deadline, clock plus ninety seconds at the start. It is handled like bestLap.
     */
    private long bestTime;
    byte languageIndex = 0;
    /**
     * Maps frameCounter & 3 to a weather value, so weather 0 comes up twice as often as 1 or 2.
     */
    private int[] dirMap = { 0, 0, 1, 2 };
    private int dirIndex;
    /**
     * Screen row of the top road row before hill offsets; the road and the items are drawn from
     * this row down.
     */
    private int horizonY = 132;
    /**
     * Row offset added to depth rows when items read horizonOffset; buildHorizon sets it to 0
     * during a hill.
     */
    private int maxGripA = 400;
    /**
     * Angle from 0 to 359 that steps back with speed on each frame of a hill and seeds the sine
     * rows of buildHorizon.
     */
    private int gameViewX;
    private int alpha;
    /**
     * Hill window position: 280 when a hill starts, lowered with speed, and the hill ends once it
     * falls below -270.
     */
    private int viewOffset;
    /**
     * Divisor of the hill height, and also the hill switch: above 0 a hill is running and 0 ends
     * it. Larger values give lower hills.
     */
    private int viewScale;
    /**
     * The player's 1-based place, 1 to 8, shown on the HUD. Before a race it is the grid place
     * that startRace gives the player.
     */
    private int animStep = 8;
    /**
     * Grid place earned in qualifying, or 8 when there is none; a career race starts from it.
     */
    private int nextStateB = 8;
    /**
     * The place on the previous frame, compared with the new place to reward an overtake.
     */
    private int prevRank = 8;
    /**
     * First slot that spawnObject may fill. Slots 0 to 7 are the player and the rivals.
     */
    private int extraSlotBase = 8;
    /**
     * 0 quick race, 1 career, 2 stunt run, 3 time trial, as set by the mode pages and by CREATE
     * RIDER.
     */
    int gameMode;
    /**
     * Track index from 0 to 8. It indexes LAPS, the per-track tables and the label banks.
     */
    int level;
    private int pauseCounter = 0;
    private int jumpHeight = 0;
    private int skidDistance = 0;
    private int heldKeys = 0;
    private int introTicks = 0;
    /**
     * Laps per race, 1 to 4, chosen on the options page. A race ends on crossing number lapTarget
     * + 1.
     */
    int lapTarget;
    /**
     * Clock plus five seconds when a race ends, 0 while it runs. While it is nonzero, ride brakes
     * hard and the place stops updating. Once the bike stops, drawOverlay shows the result.
     */
    private long bonusTimer;
    private int steerInput = 0;
    private int throttleInput = 0;
    private int brakeInput = 0;
    /**
     * 0 normally. From 1 to 29 it counts the frames of a crash, during which ride does nothing and
     * the thrown-rider sprites are drawn.
     */
    private int crashTimer;
    private int boostTimer = 0;
    private int finishTimer = 0;
    private int transition = 0;
    private int gameOverFlag = 0;
    int energy = 18;
    int energyMax = 18;
    /**
     * Four bike stat levels, each 0 to 10 on the credits page. ride uses entry 0 for steering, 1
     * for braking, 2 for top speed and 3 for acceleration.
     */
    int[] bikeStats = new int[4];
    /**
     * Stat levels when the credits page opened; a stat cannot be lowered below them.
     */
    int[] baseBikeStats = new int[4];
    /**
     * Career round, 1 to 9; the track of a round is round - 1.
     */
    int round = 1;
    /**
     * In a career race result, 0 shows the race's places and 1 shows the championship table.
     */
    int bonusCount = 0;
    int hitCount = 0;
    int raceResult = 0;
    private int carSelection = 0;
    /**
     * Each car's index into the minimap path trackX and trackY, stepped on every 1500 units of
     * distance.
     */
    private int[] carOrder;
    /**
     * Slot numbers sorted by championship points, highest first, for the standings table.
     */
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
    /**
     * The rider's first name. The name screen edits it, and it is shown and saved with each score.
     */
    char[] nameBuffer = new char[12];
    char[] nameBuffer2 = new char[12];
    /**
     * Which name the name screen edits: 0 for nameBuffer, 1 for nameBuffer2.
     */
    int nameIndex = 0;
    /**
     * Position within the letters of the digit key pressed last on the name screen.
     */
    int nameCharIndex = 0;
    private int blinkTimer = 0;
    private int blinkState = 0;
    private int roadWidth = 41;
    private int laneCount = 6;
    private int laneSpacing = 6;
    private int[] lapTimes = new int[9];
    /**
     * Each car's distance not yet turned into a minimap step; every 1500 moves carOrder on by one.
     */
    private int[] carProgress = new int[8];
    private int[] carSpeed = new int[8];
    private int[] carLane = new int[8];
    private int[] carOffsetX;
    private int[] carOffsetY;
    private int carCount;
    private long raceClock = 0L;
    Image[] designImages = new Image[6];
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
    /**
     * Type of each slot: -1 free, 0 the player, 1 a rival, and higher values the roadside objects,
     * the finish line and decorations that drawItems draws.
     */
    private int[] carState;
    /**
     * For the player, the sideways place on the road, kept within ±440 by ride. For a rival, the
     * screen x worked out each frame.
     */
    private int[] carAngle;
    /**
     * Each rival's carAngle on the previous frame, so a collision can tell its first frame of
     * overlap.
     */
    private int[] carPrevScreenX;
    /**
     * Slot numbers in draw order, farthest first, rebuilt at the end of every updateCars.
     */
    private int[] carDirection;
    private int[] carGear;
    /**
     * Finish-line crossings. Only entry 0 is counted, and the first crossing only starts the lap
     * timer.
     */
    private int[] lapsDone;
    /**
     * Speed of each slot, added to carPosition every frame. Entry 0 is the player's and is kept at
     * 0 or above.
     */
    private int[] speed;
    private int[] startEdge;
    /**
     * Distance along the course, where LAPS[level] is one lap. Objects use the same scale as the
     * cars.
     */
    private int[] carPosition;
    /**
     * Sort key for the draw order, copied from carPosition on each frame.
     */
    private int[] carFlag;
    /**
     * Distance ahead of the player in units of 16. drawItems turns it into a depth row, and a
     * negative value frees an object.
     */
    private int[] carLapState;
    /**
     * Sideways place of a rival or object in road units, where ±100 is a grid lane. Wall types 19
     * and 20 use it as a colour index instead.
     */
    private int[] itemScale;
    /**
     * Distance run by each slot's wheel, used for the spoke phase of the player's bike.
     */
    private int[] wheelAngle;
    /**
     * Six bonus popups share these arrays. finishedFlags above 0 marks a live popup, entryIndex
     * holds its id, entryValue its points, entryOffset its height below y 50 and entryDelay the
     * frames before it counts.
     */
    private int[] finishedFlags;
    private int[] entryIndex;
    private int[] entryValue;
    private int[] entryOffset;
    private int[] entryDelay;
    /**
     * Points counted for each popup id in a stunt run, listed on the stunt result.
     */
    private int[] bonusAmount;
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
    private int hillOffset;
    private int roadPhase;
    private int stripePhase;
    private int stripeShift;
    /**
     * Per-row x tables for twelve road lines, with rows 0 to 109 filled in initTables. Rows 0 and
     * 3 place the side images, 1 and 2 the poles, and 6 and 7 copy rows 0 and 3 so drawItems can
     * measure the road's width.
     */
    private int[][] depthTable;
    /**
     * Sideways shear of each screen row, rebuilt every frame from the bend and the player's
     * position.
     */
    private int[] laneShift = new int[470];
    private int[] shadeTable = new int[120];
    private int[] gearRatios = new int[9];
    int gear = 0;
    /**
     * Per-row flags set by items 10, 11 and 23: bit 1 draws a left pole and bit 2 a right pole.
     */
    private int[] edgeFlags = new int[110];
    /**
     * Bend offset of each row, written by buildHorizon from tiltAngle and roadTaper.
     */
    private int[] curveOffset2;
    /**
     * Vertical hill offset of each row, written by buildHorizon; it is 0 everywhere on flat road.
     */
    private int[] horizonOffset;
    /**
     * Horizontal shift of the whole road picture, added to every x.
     */
    private int curX;
    private int[][] palette = new int[8][13];
    private int paletteIndex = 0;
    private int paletteTimer = 0;
    /**
     * Maps a distance index to a road row: 0 below 233, the track layout from 233 on, and 110 at
     * 470.
     */
    private int[] depthLookup;
    /**
     * Length of the distance cycle, 233 plus the layout length. The 16 stripe timers wrap at 16
     * times this.
     */
    private int eventWait;
    private int nitroCount = 0;
    private int nitroFlash = 0;
    /**
     * Positions of four lane-mark blocks times 16; screenRoadObj holds their sideways places.
     */
    private int[] screenBlockPos;
    private int[] screenRoadObj;
    /**
     * Frames left of the start lights, 50 at the start. While it is above 0 the cars are held, and
     * at 0 the race is live.
     */
    private int brakeLock;
    private int countdown = 5;
    /**
     * 1 once a key has acted. runFrame clears it only when no key is held, so a held key acts only
     * once.
     */
    int inputConsumed = 0;
    /**
     * Sixteen road stripe positions times 16, advancing with the player's speed. Only timer 0
     * steps the spawn script.
     */
    private int[] eventTimers;
    private int timerIndex;
    /**
     * Vertical offset each row was drawn at on this frame, read by drawItems to seat objects on
     * the road.
     */
    private int[] rowX = new int[120];
    private int[] scrollPos = { 0, -80, 0 };
    /**
     * Depth row the current bend has spread to, from 0 at its start up to 110.
     */
    private int roadTaper;
    /**
     * Distance run since the current bend began, times 16.
     */
    private int eventTimer2;
    /**
     * Distance indexes bounding the rows where bend scenery replaces the side images; 0 turns the
     * scenery off.
     */
    private int startPos;
    private int endPos;
    /**
     * Base distance over 16 for new objects; during a race it is 300 ahead of the player.
     */
    private int spawnBase;
    /**
     * Index into the specialRoad pairs for the path point under the player; eventPtr2 looks one
     * point ahead.
     */
    private int eventPtr1;
    private int eventPtr2;
    /**
     * Strength of the current bend, with its sign giving the direction. It bends the road rows and
     * pushes the player sideways.
     */
    private int tiltAngle;
    /**
     * 1 while a bend spreads down the rows, 0 once it ends.
     */
    private int eventMode = 0;
    private int eventTimer = 0;
    /**
     * Per-quarter x and y shifts used to draw a rival in four pieces.
     */
    private int[] sectorPenaltyA;
    private int[] sectorPenaltyB;
    private int flagCount = 0;
    private int flagFrame = 0;
    private int flagTick = 0;
    private long fpsStart = 0L;
    private int fpsCount;
    Image[] bendImages = new Image[10];
    Image[] roadImages = new Image[2];
    Image[] bonusImages = new Image[8];
    private GameStorage storage = new GameStorage();
    private DirectGraphics directGraphics;
    private Random rng;
    Image backdropImage;
    Image[] headerImages = new Image[9];
    Image shadowImage;
    Image wheelImage;
    Image logoImage;
    Image[] explosionImages = new Image[6];
    Image[] trackImages = new Image[9];
    /**
     * Screen shown: 0 quit, 1 tone notice, 2 instructions, 3 race, 4 stunt scores, 5 main menu, 6
     * quick race, 7 loading, 9 question, 10 create rider, 11 name entry, 15 credits, 17 GP status,
     * 18 stunt, 19 time trials, 20 best times, 21 options, 22 about, 23 schedule, 24 language.
     */
    private static int screenState = 0;
    private int particleCount = 0;
    private int[] fxTimers;
    private int particleIndex = 0;
    private int particleTimer = 0;
    private int particleColor = 0;
    private int[] colorR;
    private int[] colorL;
    private static int soundIndex = 0;
    int rowCounter = 0;
    int canvasWidth;
    int canvasHeight;
    private int distanceTravelled = 0;
    /**
     * Frames since start. It drives blinking, picks the weather and varies the result times.
     */
    private static int frameCounter = 0;
    private int tickCount = 0;
    /**
     * Full-circle tables of 360 entries built in showNotify. Callers scale products back down with
     * >> 8 or / 256.
     */
    short[] sinTable;
    short[] cosTable;
    /**
     * Set once showNotify has done its one-time setup.
     */
    private boolean ready = false;
    Image[] playerImages;
    Image[] opponentImages = new Image[12];
    /**
     * Six slots, of which only the first three get tones; playTone skips empty slots.
     */
    private Sound[] sounds;
    private MidiPlayer player;
    private MidiPlayer musicPlayer;
    private Image bgLang;
    private Image bannerImage;
    private Image arrowImage;
    /**
     * Driver name index, 0 to 8, of the rider in a quick race.
     */
    int riderIndex;
    /**
     * Weather, 0 to 2. 0 draws the lane marks in one colour and the other values in another.
     */
    private int weather;
    private int bonusTimer2;
    /**
     * Bike credits earned after a career race and still left to spend.
     */
    int penaltyLeft;
    int penaltyTotal;
    /**
     * Standings row of the player, recorded as the table is drawn.
     */
    int highlightRow;
    /**
     * Career session: 0 practice, 1 qualifying, 2 race.
     */
    int confirmChoice;
    /**
     * 1 once qualifying has given a grid place; GP STATUS then marks qualifying as done.
     */
    private int flag;
    /**
     * Championship points of each slot, with slot 0 the player.
     */
    int[] standings;
    /**
     * Frames after the start during which passing a rival earns no popup.
     */
    private int delayCounter;
    /**
     * Stunt score of each track.
     */
    private int[] points;
    /**
     * Result times by place, filled by spreadResultTimes.
     */
    private int[] laneData;
    /**
     * The track's spawn script: one index into GameData.spawnPatterns per step, with 0 for none.
     */
    private int[] eventTable;
    Image bottomImage;
    /**
     * Minimap points of the path, one per 1500 of distance.
     */
    private int[] trackX;
    private int[] trackY;
    private int pathLength;
    /**
     * 1 asks the credits page to take the current stats as the floor before spending begins.
     */
    private int penaltyFlag;
    private int[] hideFlags;
    /**
     * While above 0, the place shown on the HUD is held and this counts down instead.
     */
    private int lives;
    /**
     * While nonzero, one of six arrow frames is shown, chosen by its value.
     */
    private int boostCounter;
    /**
     * Step of the spawn script, advanced each time stripe timer 0 wraps.
     */
    private int eventScriptTimer;
    Image[] arrowImages;
    /**
     * Held direction keys: 1 left, 2 right, 4 up, 8 down.
     */
    private static int keyBits = 0;
    /**
     * Code of the last key pressed, 0 after any release.
     */
    int lastKey;
    private int shellBounce;
    private int eventSim;
    private int fishTimer;
    private int fishCount;
    /**
     * The track's special road points as pairs: a path point, then a value that starts a bend,
     * starts a hill, sets a curve target or sets the scenery side.
     */
    private int[] specialRoad;
    Image[] sceneryImages;
    Image[] roofImages;
    /**
     * Current curve of the road edges. drawRoadside eases it toward eventZoom, and curveStored
     * holds the previous frame's value.
     */
    private int eventCurve;
    private int curveStored;
    private int eventZoom;
    private int leftSceneryA;
    private int savedTrackIdx;
    private int leftSceneryB;
    private int rightSceneryB;
    /**
     * Highest screen row the road reaches, and in horizonRow the road row that reaches it.
     */
    private int horizonTop;
    private int horizonRow;
    /**
     * Its sign picks the side on which bend scenery appears.
     */
    private int sceneSide;
    /**
     * Sideways nudge added to the player each frame and eased back toward 0 by 1 a frame;
     * collisions set it to ±4.
     */
    private int steerDirection;
    /**
     * Offset added to 88 to give the player's screen x for rival collisions.
     */
    private int raceCountTick;
    private int roadPosition;
    /**
     * Frame counters of the bike animations, each 0 while its animation is not running.
     */
    private int idleFrame;
    private int gestureFrame;
    private int smokeTimer;
    private int shakePose;
    private int shakeFrame;
    private int tiltPose;
    private int tiltFrame;
    private int celebrateFrame;
    /**
     * Player speed on the last frame; speed rising below 80 throws dust.
     */
    private int lastSpeed;
    private int crashOffset;
    /**
     * Lean from -16 to 16 in steps of 2. steerLag follows it by 1 a frame and shifts the sprite
     * and the shadow.
     */
    private int steering;
    private int steerLag;
    int languageVariant;
    int playerColor;
    int playerNumber;
    int bikeIndex;
    int controlMode;
    /**
     * 1 plays music and tones, 0 silences them.
     */
    int soundMode = 1;
    /**
     * Round for which the save question was last settled. GP STATUS asks again whenever this lags
     * behind round - 1.
     */
    int lastRound;
    /**
     * 0 to 3. At 0, bends slow the rivals twice as much.
     */
    int difficulty;
    /**
     * Scroll of the instructions page, 0 or below.
     */
    int scrollOffset;
    int aboutPage;
    int pulse;
    Image sunImage;
    Image flagsImage;
    Image weatherIconsImage;
    Image rainImage;
    Image ridersImage;
    Image menuBikeImage;
    Display display;
    /**
     * Last image id loaded; loading runs through ids 2 to 85.
     */
    private int imageId = 1;
    /** The yes or no question on screen 9, the screen after it, and the answer shown. */
    private int question;
    private int questionNext;
    private int message;
    /** The digit key that typed the letter under the name cursor, 0 for none. */
    private int lastDigit;
    /** Lap length of each track, in carPosition units. */
    private static int[] LAPS = new int[] {
        345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500
    };

    /**
     * Allocates the slot arrays for 30 slots: 0 is the player, 1 to 7 are rivals and 8 up are
     * objects. It also loads the first music track and two title images, and an exception here is
     * swallowed.
     */
    public GameScreen() {
        labels = new String[400];
        lapTarget = 1;
        carOrder = new int[8];
        carCount = 30;
        carState = new int[carCount];
        carAngle = new int[carCount];
        carPrevScreenX = new int[carCount];
        carDirection = new int[carCount];
        carGear = new int[carCount];
        lapsDone = new int[carCount];
        speed = new int[carCount];
        startEdge = new int[carCount];
        carPosition = new int[carCount];
        carFlag = new int[carCount];
        carLapState = new int[carCount];
        itemScale = new int[carCount];
        wheelAngle = new int[carCount];
        finishedFlags = new int[6];
        entryIndex = new int[6];
        entryValue = new int[6];
        entryOffset = new int[6];
        entryDelay = new int[6];
        bonusAmount = new int[6];
        depthTable = new int[12][470];
        curveOffset2 = new int[720];
        horizonOffset = new int[720];
        curX = -80;
        depthLookup = new int[1000];
        screenBlockPos = new int[4];
        screenRoadObj = new int[4];
        brakeLock = 50;
        eventTimers = new int[32];
        sectorPenaltyA = new int[4];
        sectorPenaltyB = new int[4];
        rng = new Random();
        fxTimers = new int[carCount * 3];
        colorR = new int[] { 32768, 24576 };
        colorL = new int[] { 255, 14737632 };
        sinTable = new short[360];
        cosTable = new short[360];
        playerImages = new Image[32];
        hideFlags = new int[4];
        laneData = new int[9];
        points = new int[9];
        standings = new int[8];
        arrowImages = new Image[1];
        sceneryImages = new Image[3];
        roofImages = new Image[4];
        short[] durations = { 600, 450, 300, 480 };
        new GameData();
        player = new MidiPlayer();
        // Loaded here; showNotify later stops this player and loops /b.mid on musicPlayer instead.
        player.loadMidi("/a.mid");
        try {
            bgLang = Image.createImage("/title.png");
            arrowImage = Image.createImage("/flag.png");
        } catch (Exception e) {
            e.toString();
        }
    }

    protected final void showNotify() {
        // Only the first showing builds the tables, tones, music and language; ready keeps later
        // showings from repeating that work.
        if (ready == false) {
            try {
                screenState = 24;
                nameBuffer = "      PLAYER      ".toCharArray();
                nameBuffer2 = "      PLAYER      ".toCharArray();
                // Every coordinate in this class assumes this fixed 240 by 315 canvas.
                this.canvasWidth = 240;
                this.canvasHeight = 315;
                GameScreen self = this;
                // Expand the quarter-wave tables into full 360-degree sine and cosine tables
                int k;
                // The quarter tables need 91 entries, since 90 - k reaches 90. For k = 0 the code
                // writes sin[0] = q[0], sin[90] = q[90], sin[180] = -q[0] and sin[270] = -q[90].
                for (k = 0; k < 90; k++) {
                    self.sinTable[k] = GameData.sinTable[k];
                    self.sinTable[k + 90] = GameData.sinTable[90 - k];
                    self.sinTable[k + 180] = (short) (-GameData.sinTable[k]);
                    self.sinTable[k + 270] = (short) (-GameData.sinTable[90 - k]);
                    self.cosTable[k] = GameData.cosTable[k];
                    self.cosTable[k + 270] = GameData.cosTable[90 - k];
                    self.cosTable[k + 180] = (short) (-GameData.cosTable[k]);
                    self.cosTable[k + 90] = (short) (-GameData.cosTable[90 - k]);
                }
                initTables();
                // Six slots are made but only three are filled; playTone checks for empty slots.
                self.sounds = new Sound[6];
                self.musicPlayer = new MidiPlayer();
                try {
                    self.sounds[0] = new Sound(GameData.toneFirst, Sound.FORMAT_TONE);
                    self.sounds[0].init(GameData.toneFirst, Sound.FORMAT_TONE);
                    self.sounds[0].setGain(64);
                    self.sounds[1] = new Sound(GameData.toneSecond, Sound.FORMAT_TONE);
                    self.sounds[1].init(GameData.toneSecond, Sound.FORMAT_TONE);
                    self.sounds[1].setGain(64);
                    self.sounds[2] = new Sound(GameData.toneThird, Sound.FORMAT_TONE);
                    self.sounds[2].init(GameData.toneThird, Sound.FORMAT_TONE);
                    self.sounds[2].setGain(64);
                    self.musicPlayer.loadMidi("/b.mid");
                } catch (Exception ex) {
                    ex.toString();
                }
                // Stops the player loaded in the constructor, then starts musicPlayer with loop
                // count -1.
                self.player.stopPlayback();
                self.musicPlayer.setLoopCount(-1);
                self.musicPlayer.startPlayback();
                // The language is read with mode 0 here. paint calls the same method with 1 once
                // the player picks a language, then reloads labels.
                this.storage.syncLanguage(this, 0);
                loadLanguage();
                this.storage.syncHighScores(0);
                screenState = 24;
                ready = true;
            } catch (Exception e) {
                e.toString();
            }
        } else {
            // A later showing only sets transition, which keyPressed clears outside the race and
            // the language page.
            this.transition = 1;
        }
        Moto.running = true;
    }

    protected final void hideNotify() {
        // An interruption during a live race opens the pause menu, so the race clock stops.
        // Anywhere else, the held keys are dropped, because their releases may be lost.
        if ((screenState == 3)) {
            if ((this.frameTick == 0)) {
                this.openPauseMenu();
            }
        } else {
            this.pushState(2);
        }
        // Only screen 0, the quit state, clears the running flag when the canvas is hidden.
        if ((screenState == 0)) {
            Moto.running = false;
        }
    }

    public final void cleanup() {
        Moto.running = false;
        // Drops the image references before asking for garbage collection; the canvas cannot draw
        // a race after this.
        clearImages(this.playerImages);
        clearImages(this.bendImages);
        clearImages(this.roadImages);
        clearImages(this.designImages);
        clearImages(this.bonusImages);
        clearImages(this.panelImages);
        this.headerImages = null;
        this.shadowImage = null;
        this.wheelImage = null;
        this.backdropImage = null;
        System.gc();
    }

    private static void clearImages(Image[] array) {
        int k = 0;
        while ((k < array.length)) {
            array[k] = null;
            k++;
        }
    }

    private void resetState() {
        // Starts a season from nothing: first track, round 1, no points and no bike upgrades.
        // Names, mode and options are kept.
        level = 0;
        round = 1;
        energy = 18;
        energyMax = 18;
        int k = 0;
        while ((k < 8)) {
            standings[k] = 0;
            k++;
        }
        k = 0;
        while ((k < 4)) {
            bikeStats[k] = 0;
            baseBikeStats[k] = 0;
            k++;
        }
        bonusCount = 0;
        hitCount = 0;
    }

    // Builds a 13-step colour gradient: 6 steps from the first colour to the second, then on towards the third
    private void buildGradient(int z0, int r0, int g0, int z1, int r1, int g1, int z2, int r2, int g2) {
        int curR, curG, curZ, dR, dG, dZ, endR, endG, endZ;
        // Channels are kept in 8.8 fixed point, so the sixth-size steps keep their fractions. For
        // example, 0 to 60 steps by 2560, which writes 0, 10, 20, 30, 40 and 50.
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
        dZ = dZ / 6;
        dR = dR / 6;
        dG = dG / 6;
        i = 0;
        while ((i < 13)) {
            this.palette[0][i] = (curZ >> 8 << 16) + (curR >> 8 << 8) + (curG >> 8);
            curZ += dZ;
            curR += dR;
            curG += dG;
            // After the sixth colour is written, the step is recomputed from where the fade
            // reached toward the third colour, so entries 6 to 12 make the second leg. Only
            // palette[0] is written.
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
        // Builds the x of each road line on rows 0 to 109. Rows 0 and 3 spread from 166 and 184 by
        // 3.1 a row, so at row 10 sumA is 3100, giving 135 and 215.
        while ((row < 110)) {
            this.depthTable[0][row] = 166 - (sumA / 100);
            this.depthTable[3][row] = 184 + (sumA / 100);
            this.depthTable[1][row] = 158 - (sumB / 100);
            this.depthTable[2][row] = 182 + (sumB / 100);
            this.depthTable[4][row] = 170 - (sumC / 100);
            this.depthTable[5][row] = 174 - (sumD / 100);
            this.depthTable[6][row] = 166 - (sumA / 100);
            this.depthTable[7][row] = 184 + (sumA / 100);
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
        // depthLookup maps a distance index to a road row. Indexes below 233 stay 0, the track
        // layout is copied in from 233, and index 470 is forced to 110 as the nearest row.
        int pos = 233;
        int idx = 0;
        while ((idx < GameData.trackLayout.length)) {
            this.depthLookup[pos] = GameData.trackLayout[idx];
            pos++;
            idx++;
        }
        this.depthLookup[470] = 110;
        // eventWait, the distance cycle, ends where the layout ends.
        this.eventWait = pos;
        idx = 0;
        // Spreads the 16 stripe timers evenly over the cycle, times 16. With eventWait 470 the
        // spacing is 29, so timer 3 starts at 87 << 4 = 1392.
        while ((idx < 16)) {
            this.eventTimers[idx] = (idx * (this.eventWait / 16)) << 4;
            idx++;
        }
        int step = 1000;
        row = 0;
        // Shades grow by 60 a row from 10: 10, 70, 130 and so on.
        while ((row < 110)) {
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
        while ((row < this.curveOffset2.length)) {
            this.curveOffset2[row] = 0;
            this.horizonOffset[row] = 0;
            row++;
        }
    }

    public final void runFrame() {
        // The clock leaves out the time spent paused.
        clock = System.currentTimeMillis() - pausedTime;
        // inputConsumed is cleared only when no key is held, so a press acts once however many
        // frames it is held.
        if (lastKey == 0) {
            inputConsumed = 0;
        }
        // ride sets this frame's speed and lean first, so updateCars moves every slot with it.
        // advanceScript then works from the updated positions.
        if (screenState == 3 && frameTick == 0) {
            ride();
            updateCars();
            advanceScript();
        }
        // Loading: four images a frame, under the Loading page.
        for (int i = 0; i < 4 && screenState == 7; i++) {
            // imageId starts at 1, so ids 2 to 85 load over 21 frames. setState(5) changes
            // screenState, which also ends this loop.
            GameStorage.loadImageById(this, ++imageId);
            if (imageId == 85) {
                setState(5);
            }
        }
        // Asks for the whole canvas to be painted; paint reads the state that was just updated.
        this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
        frameCounter = frameCounter + 1;
        System.currentTimeMillis();
        try {
            // A 40 ms sleep per frame holds the game to under 25 frames a second.
            Thread.sleep(40);
        } catch (Exception e) {
            e.toString();
        }
        long now = System.currentTimeMillis();
        // fpsCount counts the frames in the current one-second window, and fpsStart opens a new
        // window each second.
        if ((now - this.fpsStart) >= 1000) {
            this.fpsStart = System.currentTimeMillis();
            this.fpsCount = 0;
        } else {
            this.fpsCount = (this.fpsCount + 1);
        }
    }

    private void drawOverlay(Graphics g) {
            int i;
            int tempRank;

            // Once the race has ended and the bike has rolled to a stop, the result screen
            // replaces the HUD; until then the HUD below runs.
            if (bonusTimer > 0L && speed[0] == 0) {
                // Practice goes straight back to GP STATUS, keeping the qualifying grid place. A
                // time trial saves its lap and shows the best times.
                if (gameMode == 1 && confirmChoice == 0) {
                    setState(17);
                    animStep = nextStateB;
                } else if (gameMode == 3) {
                    addHighScore(String.valueOf(nameBuffer), (int) elapsedTicks);
                    setState(20);
                } else {
                    g.drawImage(skyImage, 0, 0, 0);
                    g.drawImage(bottomImage, 0, canvasHeight - bottomImage.getHeight(), 0);
                    // 64, 1 and 8 are Font.FACE_PROPORTIONAL, STYLE_BOLD and SIZE_SMALL.
                    g.setFont(Font
                            .getFont(64, 1, 8));
                    // The stunt result lists the five popup totals and the track's score. The
                    // right soft key files the score and moves on.
                    if (gameMode == 2) {
                        g.setColor(0);
                        g.fillRect(0, 48, 240, 120);
                        drawShadowedString(g, labels[labelStuntResults], 10, 2, 16777215);
                        drawString(g, labels[labelLevelBase + level], 10, 25, 1572357);
                        // The right soft label is the first four letters of labelContinue in
                        // capitals plus a dot, so that label needs at least four characters.
                        drawString(
                                g,
                                (new StringBuffer(String.valueOf(String
                                        .valueOf(labels[labelContinue]
                                                .substring(0, 4).toUpperCase()))))
                                        .append(".").toString(), canvasWidth - 40, 296, 16777215);
                        for (i = 0; i < 5; i++) {
                            drawString(g, labels[labelNameList + i], 6, 54 + i * 14, 16777215);
                            drawString(g,
                                    (new StringBuffer("")).append(String.valueOf(bonusAmount[i])).toString(), 136,
                                    54 + i * 14,
                                    16777215);
                        }

                        drawString(g, labels[labelTotalLabel], 26, 144, 16777215);
                        drawString(g,
                                (new StringBuffer("")).append(String.valueOf(points[level])).toString(), 116, 144,
                                16777215);
                        if (lastKey == -7 && inputConsumed == 0) {
                            String playerName = String.valueOf(nameBuffer);
                            int score = points[level];
                            // each track owns eight high score slots, sorted from best to worst
                            int base = level << 3;
                            // Scans from the best slot. For example, with 900, 800 and 700, a
                            // score of 850 goes into slot 1: 800 and the entries below shift down
                            // one and the last drops off. Equal scores go below the older entry.
                            for (int slot = 0; slot < 8; slot++) {
                                if (GameData.stuntScores[base + slot] < score) {
                                    for (int shift = 7; shift >= slot + 1; shift--) {
                                        GameData.stuntScores[base + shift] = GameData.stuntScores[base + shift - 1];
                                        GameData.stuntScoreNames[base + shift] = GameData.stuntScoreNames[base + shift - 1];
                                    }
                                    GameData.stuntScores[base + slot] = score;
                                    GameData.stuntScoreNames[base + slot] = playerName;
                                    storage.syncHighScores(1);
                                    break;
                                }
                            }
                            setState(4);
                        }
                        return;
                    }
                    // A career race result heads with the final or the next round once bonusCount
                    // is set; otherwise the heading names a qualifying or race result.
                    if (bonusCount > 0) {
                        if (level == 8) {
                            drawShadowedString(g, labels[labelHeadFinal], 10, 2, 16777215);
                        } else {
                            drawShadowedString(g, labels[labelHeadPending], 10, 2, 16777215);
                        }
                    } else if (gameMode == 1 && confirmChoice == 1) {
                        drawShadowedString(g, labels[labelGridPositions], 10, 2, 16777215);
                    } else {
                        drawShadowedString(g, labels[labelRaceResults], 10, 2, 16777215);
                    }
                    drawString(g, labels[labelLevelBase + level], 10, 25, 1572357);
                    // In a career race, the right key continues to standings and credits;
                    // everywhere else it reads as exit.
                    if (gameMode == 1 && confirmChoice == 2) {
                        drawString(
                                g,
                                (new StringBuffer(String
                                        .valueOf(String.valueOf(labels[labelContinue]
                                                .substring(0, 4).toUpperCase()))))
                                        .append(".").toString(), canvasWidth - 40, 296, 16777215);
                    } else {
                        drawString(g, labels[labelExit], canvasWidth
                                - labels[labelExit].length() * 7, 296, 16777215);
                    }

                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Draws eight rows by place. tempRank is the row, and i walks the computer
                    // drivers for the rows that are not the player's.
                    for (i = 0, tempRank = 1; tempRank < 9; tempRank++) {
                        drawString(g, (new StringBuffer("")).append(String.valueOf(tempRank)).toString(), 6,
                                92 + (tempRank << 4),
                                16777215);
                        g.setColor(0);
                        g.fillRect(20, 93 + (tempRank << 4), 150, 14);
                        g.fillRect(172, 93 + (tempRank << 4), 58, 16);
                        // In the standings view, rows follow rankOrder, and the player's row shows
                        // nameBuffer and records highlightRow.
                        if (bonusCount > 0) {
                            if (rankOrder[tempRank - 1] == 0) {
                                drawString(g, String.valueOf(nameBuffer), 23, 92 + (tempRank << 4), 16777215);
                                highlightRow = tempRank;
                            } else {
                                drawString(g, GameData.driverNames[rankOrder[tempRank - 1]], 23, 92 + (tempRank << 4),
                                        16777215);
                            }
                            drawString(g,
                                    (new StringBuffer("")).append(String.valueOf(standings[rankOrder[tempRank - 1]]))
                                            .toString(),
                                    177, 92 + (tempRank << 4), 16776960);
                        } else if (tempRank == animStep) {
                            if ((clock & 255L) < 128L) {
                                if (gameMode == 0) {
                                    drawString(g, GameData.driverNames[riderIndex], 23, 92 + (tempRank << 4), 16777215);
                                } else {
                                    drawString(g, String.valueOf(nameBuffer), 23, 92 + (tempRank << 4), 16777215);
                                }
                                // A career race shows the points won for the place, and other
                                // modes show a time: the player's best lap, or laneData for the
                                // other rows.
                                if (gameMode == 1 && confirmChoice == 2) {
                                    drawString(
                                            g,
                                            (new StringBuffer("")).append(String.valueOf(GameData.placePoints[animStep - 1])).toString(),
                                            177, 92 + (tempRank << 4),
                                            16776960);
                                } else {
                                    drawString(g,
                                            (new StringBuffer("")).append(String.valueOf(formatTime(elapsedTicks))).toString(),
                                            177, 92 + (tempRank << 4),
                                            16776960);
                                }
                            }
                        } else {
                            // && binds tighter than ||. The player's own driver index is skipped
                            // once, which is riderIndex in mode 0 and index 0 in mode 1, so the
                            // computer drivers fill the other seven rows in index order.
                            if (riderIndex == i && gameMode == 0 || gameMode == 1 && i == 0) {
                                i++;
                            }
                            drawString(g, GameData.driverNames[i], 23, 92 + (tempRank << 4), 16777215);
                            if (gameMode == 1 && confirmChoice == 2) {
                                drawString(g,
                                        (new StringBuffer("")).append(String.valueOf(GameData.placePoints[tempRank - 1])).toString(),
                                        177, 92 + (tempRank << 4),
                                        16776960);
                            } else {
                                drawString(
                                        g,
                                        (new StringBuffer("")).append(
                                                String.valueOf(formatTime(laneData[tempRank - 1]))).toString(), 177,
                                        92 + (tempRank << 4), 16776960);
                            }
                            i++;
                        }
                    }

                    // The right soft key leaves the result. A quick race returns to the main menu,
                    // and qualifying returns to GP STATUS.
                    if (lastKey == -7 && inputConsumed == 0) {
                        inputConsumed = 1;
                        if (gameMode == 0) {
                            setState(5);
                        } else if (gameMode == 1 && confirmChoice == 2) {
                            // In a career race, the first press switches to the standings table
                            // and the second closes the round.
                            if (bonusCount == 0) {
                                bonusCount = 1;
                            } else {
                                penaltyTotal = 0;
                                // Places 1 to 3 earn 4 - place credits, so a win gives 3 and third
                                // gives 1. With credits the game goes to the credits page,
                                // otherwise to GP STATUS.
                                if (animStep < 4) {
                                    penaltyTotal = 4 - animStep;
                                }
                                penaltyLeft = penaltyTotal;
                                bonusTimer2 = 0;
                                if (penaltyTotal > 0) {
                                    penaltyFlag = 1;
                                    setState(15);
                                } else {
                                    setState(17);
                                }
                                // Advances to the next track and round and rolls new weather. It
                                // also clears the qualifying grid place, so the next round starts
                                // from practice.
                                level++;
                                round++;
                                weather = dirMap[frameCounter & 3];
                                flag = 0;
                                confirmChoice = 0;
                                nextStateB = 8;
                                animStep = 8;
                                // After the ninth round the season is over. The standings are
                                // reset, and the main menu replaces the state just set.
                                if (level > 8) {
                                    resetState();
                                    setState(5);
                                }
                            }
                        } else if (gameMode == 1 && confirmChoice == 1) {
                            setState(17);
                        }
                    }
                }
                return;
            }
            // The right soft key toggles the pause. Resuming adds the pause's length to
            // pausedTime, so the race clock leaves it out.
            if (lastKey == -7 && keyLatch == 0) {
                frameTick = 1 - frameTick;
                keyLatch = 1;
                if (frameTick == 1) {
                    openPauseMenu();
                } else {
                    pausedTime += clock
                            - pauseStart;
                }
            }
            if (lastKey == 0) {
                keyLatch = 0;
            }
            // While paused, the panel slides in from the right 20 pixels a frame. The menu is
            // drawn only once it is fully in, after nine frames.
            if (frameTick == 1) {
                g.drawImage(skyImage, 180 - slideOffset, 0, 0);
                g.drawImage(bottomImage, 180 - slideOffset, canvasHeight
                        - bottomImage.getHeight(), 0);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                drawString(g, labels[labelTitle], 190 - slideOffset, 19, 1572357);
                drawString(g, labels[labelStart], 188 - slideOffset, 296, 16777215);
                if (slideOffset < 180) {
                    slideOffset += 20;
                } else {
                    g.setColor(0);
                    g.fillRect(0, 60, 240, 70);
                    // Highest cursor value of the menu: 1 for the two-item practice and qualifying
                    // menus, 2 for the three-item race menu.
                    byte maxCursor = 1;
                    // A non-zero lapCounter means a yes/no dialog is open. Value 1 uses
                    // labelWantToQuit and value 2 uses labelWantToRestart. choiceIndex 0 confirms and
                    // any other value closes the dialog.
                    if (lapCounter > 0) {
                        drawCenteredString(g, labels[labelPauseHeader], 64, 16777215);
                        if (lapCounter == 1) {
                            // Select or the left soft key answers the quit dialog.
                            if ((lastKey == -5 || lastKey == -6)
                                    && inputConsumed == 0) {
                                // Quitting leaves as follows: a quick race returns to its page;
                                // qualifying ends now with the best lap so far as its result; a
                                // time trial files its lap; a stunt run returns to the stunt page;
                                // practice and race return to GP STATUS.
                                if (choiceIndex == 0) {
                                    if (gameMode == 0) {
                                        setState(6);
                                    } else if (confirmChoice == 1) {
                                        bonusTimer = clock + 5000L;
                                        frameTick = 0;
                                        computeRank();
                                        spreadResultTimes();
                                    } else if (gameMode == 3) {
                                        addHighScore(String.valueOf(nameBuffer), (int) elapsedTicks);
                                        setState(20);
                                    } else if (gameMode == 2) {
                                        setState(18);
                                    } else {
                                        animStep = nextStateB;
                                        setState(17);
                                    }
                                } else {
                                    lapCounter = 0;
                                    inputConsumed = 1;
                                }
                            }
                            drawCenteredString(g, labels[labelWantToQuit], 78, 16777215);
                        } else {
                            if ((lastKey == -5 || lastKey == -6)
                                    && inputConsumed == 0) {
                                inputConsumed = 1;
                                // Restarting keeps the mode and track. A quick race starts from
                                // place 8 again, and a career session starts from its qualifying
                                // grid place.
                                if (choiceIndex == 0) {
                                    if (gameMode == 0) {
                                        animStep = 8;
                                    } else {
                                        animStep = nextStateB;
                                    }
                                    // The return stops the rest of this overlay, which belongs to
                                    // the old race, from drawing on the restarted one.
                                    restartRace(g);
                                    return;
                                } else {
                                    lapCounter = 0;
                                    inputConsumed = 1;
                                }
                            }
                            drawCenteredString(g, labels[labelWantToRestart], 78, 16777215);
                        }
                        choiceIndex = drawMenu(g, choiceIndex, labelYesNo, 2, 74, 90, 16);
                    } else if (gameMode == 1 && confirmChoice == 0) {
                        // In practice and qualifying the menu has two items: resume and quit. In a
                        // race or any other mode it has three: resume, restart and quit.
                        menuCursor = drawMenu(g, menuCursor, labelPracticePauseMenu, 2, 8, 72, 16);
                    } else if (gameMode == 1 && confirmChoice == 1) {
                        menuCursor = drawMenu(g, menuCursor, labelQualifyPauseMenu, 2, 8, 72, 16);
                    } else if (gameMode == 1 && confirmChoice == 2 || gameMode == 0 || gameMode >= 2) {
                        menuCursor = drawMenu(g, menuCursor, labelRacePauseMenu, 3, 8, 64, 16);
                        maxCursor = 2;
                    }
                    if (inputConsumed == 0) {
                        if ((keyBits & 4) == 4) {
                            if (menuCursor < maxCursor) {
                                menuCursor++;
                            }
                            inputConsumed = 1;
                        }
                        if ((keyBits & 8) == 8) {
                            if (menuCursor > 0) {
                                menuCursor--;
                            }
                            inputConsumed = 1;
                        }
                        // Select acts on the cursor. Item 0 resumes and adds the pause to
                        // pausedTime, and the other items open the quit or restart dialog that the
                        // code below picks.
                        if (lastKey == -5 || lastKey == -6) {
                            if (menuCursor == 0) {
                                pausedTime += clock - pauseStart;
                                frameTick = 0;
                            }
                            if (menuCursor == 1 && gameMode == 1 && confirmChoice < 2) {
                                lapCounter = 1;
                            }
                            if (menuCursor == 2 && (gameMode == 1
                                    && confirmChoice == 2
                                    || gameMode == 0 || gameMode >= 2)) {
                                lapCounter = 1;
                            }
                            if (menuCursor == 1 && (gameMode == 1
                                    && confirmChoice == 2
                                    || gameMode == 0 || gameMode >= 2)) {
                                lapCounter = 2;
                            }
                            inputConsumed = 1;
                        }
                    }
                    if (lastKey == 0) {
                        inputConsumed = 0;
                    }
                }
            } else if (slideOffset > 0) {
                g.drawImage(skyImage, 180 - slideOffset, 0, 0);
                g.drawImage(bottomImage, 180 - slideOffset, canvasHeight
                        - bottomImage.getHeight(), 0);
                slideOffset -= 60;
            } else {
                // j is 0 only at the very start, while the player is under 1000 and flag is 0, so
                // grid places count exactly. After that a rival counts as ahead only when it leads
                // by 500 or more.
                int j = -500;
                if (carPosition[0] < 1000 && flag == 0) {
                    j = 0;
                }
                int k = 0;
                // brakeLock 0 means the lights have gone green and the normal HUD is drawn.
                // Otherwise the start lights are drawn.
                if (brakeLock == 0) {
                    prevRank = animStep;
                    // The place is recounted only until the race ends. It is 1 plus the rivals
                    // counted as ahead, so two rivals ahead give place 3.
                    if (bonusTimer == 0L) {
                        i = 1;
                        for (k = 1; k < 8; k++) {
                            if (carPosition[k] + j >= carPosition[0]) {
                                i++;
                            }
                        }

                        if (lives == 0) {
                            animStep = i;
                        } else {
                            lives--;
                        }
                        // Once the opening 50 frames are past, gaining a place adds a 25-point
                        // popup with id 2.
                        if (delayCounter == 0) {
                            if (animStep < prevRank) {
                                addBonusPopup(2, 25);
                            }
                        } else {
                            delayCounter--;
                        }
                    }
                    // The speedometer prints half the speed, and the needle turns from 150 degrees
                    // by half the speed.
                    g.drawImage(wheelImage, 100, 249, 0);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    drawString(g, (new StringBuffer("")).append(String.valueOf(speed[0] >> 1)).toString(), 110, 273, 16757760);
                    // Past a full turn the angle wraps and is capped at 30. Speed 300 gives 300
                    // degrees, and speed 500 gives 400, which wraps to 40 and is capped at 30.
                    if ((i = 150 + (speed[0] >> 1)) >= 360) {
                        i -= 360;
                        if (i > 30) {
                            i = 30;
                        }
                    }
                    g.setColor(16728128);
                    g.drawLine(119, 269, 119 + cosTable[i] / 16, 269 + sinTable[i] / 16);
                    // Practice shows no top-left box. Qualifying and stunt runs show the time
                    // left, and other modes except the time trial show the lap box.
                    if (gameMode != 1 || confirmChoice != 0) {
                        if (gameMode == 1 && confirmChoice == 1 || gameMode == 2) {
                            g.setColor(0);
                            g.fillRect(2, 2, 90, 28);
                            drawString(g, labels[labelTimeRemaining], 3, 3, 16777215);
                            if (gameMode == 2) {
                                // When the clock passes the stunt deadline, bestTime follows it so
                                // the countdown reads zero, and the first such frame starts the
                                // result timer.
                                if (clock > bestTime) {
                                    bestTime = clock;
                                    if (bonusTimer == 0L) {
                                        bonusTimer = clock + 5000L;
                                        k = 0;
                                        while (k < 6) {
                                            bonusAmount[k] = 0;
                                            finishedFlags[k] = 0;
                                            k++;
                                        }
                                        points[level] = 0;
                                    }
                                }
                                drawString(g, 
                                		(new StringBuffer("")).append(String.valueOf(formatTime(bestTime - clock))).toString(), 
                                		3, 16, 16776960);
                                // The lap box sits 30 pixels lower here, under the time remaining.
                                drawLapBox(g, 30);
                                g.setColor(0);
                                g.fillRect(104, 2, 70, 32);
                                drawString(g, labels[labelBestHeader], 108, 4, 16777215);
                                drawString(g,
                                        (new StringBuffer("")).append(String.valueOf(points[level])).toString(), 108,
                                        20, 16776960);
                                if (bonusTimer == 0L) {
                                    k = 0;
                                    // languageIndex 2, the third table in loadLanguage, draws the
                                    // popups 20 pixels further left.
                                    if (languageIndex == 2) {
                                        k = -20;
                                    }
                                    // floating bonus entries slide up, stack, then count into the total
                                    for (int l = 0; l < 6; l++) {
                                        int stackOffset = 0;
                                        // Each live popup slides up 2 a frame until it sits 12
                                        // pixels under every live popup that is higher, so live
                                        // popups stack in arrival order.
                                        if (finishedFlags[l] > 0) {
                                            for (int other = 0; other < 6; other++) {
                                                if (l != other
                                                        && finishedFlags[other] > 0
                                                        && entryOffset[other] < entryOffset[l]) {
                                                    stackOffset += 12;
                                                }
                                            }

                                            drawString(g, (new StringBuffer(
                                                    String.valueOf(String
                                                            .valueOf(labels[labelNameList
                                                                    + entryIndex[l]])))).append(
                                                    String.valueOf(entryValue[l])).toString(), k + 70,
                                                    50 + entryOffset[l], 16777215 - entryOffset[l] * 131586);
                                            if (entryOffset[l] > stackOffset) {
                                                entryOffset[l] -= 2;
                                            }
                                            // Only the popup that reaches offset 0 counts. Its
                                            // delay runs down, the whole value goes into
                                            // bonusAmount at once, and then the value drains into
                                            // the score 5 a frame. The amounts given here are 25
                                            // or 5, so the value reaches exactly 0.
                                            if (entryOffset[l] == 0) {
                                                if (entryDelay[l] > 0) {
                                                    entryDelay[l]--;
                                                    if (entryDelay[l] == 0) {
                                                        bonusAmount[entryIndex[l]] += entryValue[l];
                                                    }
                                                }
                                                if (entryDelay[l] == 0) {
                                                    entryValue[l] -= 5;
                                                    points[level] += 5;
                                                    if (entryValue[l] == 0) {
                                                        finishedFlags[l] = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // When the qualifying deadline passes, the session ends as if a
                                // lap had finished: the place comes from the best lap, and the
                                // other places' times are spread around it.
                                if (clock > bestLap) {
                                    bestLap = clock;
                                    if (bonusTimer == 0L) {
                                        bonusTimer = clock + 5000L;
                                        computeRank();
                                        spreadResultTimes();
                                    }
                                }
                                drawString(g, 
                                		(new StringBuffer("")).append(String.valueOf(formatTime(bestLap - clock))).toString(), 
                                		3, 16, 16776960);
                            }
                        } else if (gameMode != 3) {
                            drawLapBox(g, 0);
                        }
                    }
                    if (gameMode != 2) {
                        g.setColor(36, 57, 73);
                        g.fillRect(158, 242, 86, 30);
                        g.fillRect(158, 280, 86, 28);
                        // The lap panel's headings are fixed strings: French for languageIndex 1,
                        // English otherwise.
                        if (languageIndex == 1) {
                            drawString(g, "TOUR ACTUEL", 160, 243, 16777215);
                            drawString(g, "MEILL. TOUR", 160, 281, 16777215);
                        } else {
                            drawString(g, "CURRENT LAP", 160, 239, 16777215);
                            drawString(g, "BEST LAP", 175, 277, 16777215);
                        }
                        g.setColor(48, 80, 120);
                        g.drawLine(158, 255, 240, 255);
                        g.drawLine(158, 293, 240, 293);
                        // The current lap reads zero until the lights go green, because lapStart
                        // is set only then.
                        if (brakeLock == 0) {
                            drawString(g, (new StringBuffer("")).append(String.valueOf(formatTime(clock - lapStart))).toString(), 184, 257, 16776960);
                        } else {
                            drawString(g, (new StringBuffer("")).append(String.valueOf(formatTime(0L))).toString(), 184, 257, 16776960);
                        }
                        // A new best lap blinks, shown while clock & 511 is under 256, until
                        // recordTime passes.
                        if (elapsedTicks > 0L) {
                            if (recordTime <= clock || (clock & 511L) < 256L) {
                                drawString(
                                        g,
                                        (new StringBuffer("")).append(
                                                String.valueOf(formatTime(elapsedTicks))).toString(), 186,
                                        292, 16776960);
                            }
                        } else {
                            drawString(g, "--:--:--", 184, 292, 16776960);
                        }
                    }
                } else {
                    g.setColor(16777215);
                    g.fillRect(60, 60, 56, 56);
                    g.setColor(6316128);
                    g.fillRect(62, 62, 52, 52);
                    g.setColor(0);
                    g.fillRect(76, 64, 26, 48);
                    k = 0;
                    // k is 6 while more than 10 frames remain. This draws the top lamp brighter
                    // and the bottom lamp darker; for the last 10 frames it is the other way
                    // round.
                    if (brakeLock > 10) {
                        k = 6;
                    }
                    g.setColor(6291456 + k * 0x100000);
                    g.fillArc(82, 66, 14, 14, 0, 360);
                    g.setColor(10420224 + k * 0x100000);
                    g.fillArc(85, 68, 8, 8, 0, 360);
                    g.setColor(6299648);
                    g.fillArc(82, 82, 14, 14, 0, 360);
                    g.setColor(8404992);
                    g.fillArc(85, 84, 8, 8, 0, 360);
                    g.setColor(45056 - (k << 12));
                    g.fillArc(82, 98, 14, 14, 0, 360);
                    g.setColor(61440 - (k << 12));
                    g.fillArc(85, 100, 8, 8, 0, 360);
                    // The green marks the start of lap timing, and tone 1 plays.
                    brakeLock--;
                    if (brakeLock == 0) {
                        lapStart = clock;
                        playTone(1);
                    }
                }
                // Minimap position of each track's map as x, y pairs. The map and its dots are
                // drawn 80 pixels lower.
                int trackOffsets[] = {
                        4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4,
                        160, 4, 152
                };
                g.drawImage(trackImages[level], trackOffsets[level << 1],
                        trackOffsets[(level << 1) + 1] + 80, 0);
                int carColors[] = {
                        16711680, 65280, 255, 16763904, 33023, 16711935, 8421504,
                        14721120
                };
                // Dots are drawn from slot 7 down to 0, so the player's dot lies on top. It
                // alternates between 5 and 3 pixels every 128 ms.
                for (int car = 7; car >= 0; car--) {
                    g.setColor(0);
                    g.fillRect(trackOffsets[level << 1] + trackX[carOrder[car]] - 2, trackOffsets[(level << 1) + 1] + trackY[carOrder[car]]
                            - 2 + 80, 5, 5);
                    g.setColor(carColors[car]);
                    if ((clock & 255L) < 128L && car == 0) {
                        g.fillRect(trackOffsets[level << 1] + trackX[carOrder[car]] - 2, trackOffsets[(level << 1) + 1] + trackY[carOrder[car]]
                                - 2 + 80, 5, 5);
                    } else {
                        g.fillRect(trackOffsets[level << 1] + trackX[carOrder[car]] - 1, trackOffsets[(level << 1) + 1] + trackY[carOrder[car]]
                                - 1 + 80, 3, 3);
                    }
                    // Each car moves one minimap point per 1500 of distance; at speed 300 that is
                    // one point every five frames.
                    carProgress[car] += speed[car];
                    if (carProgress[car] >= 1500) {
                        carProgress[car] -= 1500;
                        carOrder[car]++;
                        // When the player's path wraps to its first point, the track script starts
                        // over from its first step, and that step's objects are spawned.
                        if (carOrder[car] == pathLength) {
                            carOrder[car] = 0;
                            if (car == 0) {
                                eventPtr1 = 0;
                                eventScriptTimer = 0;
                                eventPtr2 = 0;
                                for (int entry = 0; entry < GameData.spawnPatterns[eventTable[eventScriptTimer]].length; entry += 3) {
                                    // + binds tighter than <<, so the x passed is (spawnBase +
                                    // table value) << 4.
                                    spawnObject(
                                            GameData.spawnPatterns[eventTable[eventScriptTimer]][entry],
                                            spawnBase + GameData.spawnPatterns[eventTable[eventScriptTimer]][entry + 1] << 4,
                                            GameData.spawnPatterns[eventTable[eventScriptTimer]][entry + 2]);
                                }

                            }
                        }
                    }
                }

                if (boostCounter != 0) {
                    g.setColor(0);
                    g.fillRect(79, 67, 18, 22);
                    g.setColor(16777215);
                    g.fillRect(80, 68, 16, 20);
                    // Picks one of six 12-pixel arrow frames from the counter. For example, -80
                    // gives frame 1 and 70 gives frame 4.
                    if (boostCounter <= -100) {
                        k = 0;
                    } else if (boostCounter <= -60) {
                        k = 1;
                    } else if (boostCounter < 0) {
                        k = 2;
                    } else if (boostCounter >= 100) {
                        k = 5;
                    } else if (boostCounter >= 60) {
                        k = 4;
                    } else if (boostCounter > 0) {
                        k = 3;
                    }
                    g.setClip(82, 70, 12, 16);
                    g.drawImage(arrowImages[0], 82 - k * 12, 70, 0);
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            }
        }

    private void openPauseMenu() {
        // Records pauseStart so the pause can be taken out of clock, resets the slide and the
        // cursor, and drops the held keys.
        frameTick = 1;
        pauseStart = clock;
        for (int i = 0; i < 4; i++) {
            hideFlags[i] = 0;
        }

        slideOffset = 0;
        menuCursor = 0;
        pushState(0);
    }

    private void drawLapBox(Graphics g, int y) {
        // Shows LAP n OF m and the place. n is lapsDone, since the first crossing already counts
        // as starting lap 1; it shows 1 before any crossing and is capped at lapTarget after the
        // finish.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(36, 57, 73);
        g.fillRect(2, y + 4, 66, 14);
        g.setColor(16777215);
        g.fillRect(27, y + 4, 12, 14);
        g.setColor(0, 0, 0);
        g.fillRect(66, y + 4, 16, 14);
        drawString(g, "LAP", 4, y + 2, 16777215);
        if (lapsDone[0] >= 1 && gameMode != 2) {
            if (lapsDone[0] > lapTarget) {
                drawString(g, (new StringBuffer("")).append(String.valueOf(lapTarget)).toString(), 26, y + 2, 0);
            } else {
                drawString(g, 
                		(new StringBuffer("")).append(String.valueOf(lapsDone[0])).toString(), 
                		26, y + 2, 0);
            }
        } else {
            drawString(g, "1", 31, y + 2, 0);
        }
        drawString(g, "OF", 40, y + 2, 16777215);
        // A stunt run is always shown as one lap.
        if (gameMode == 2) {
            drawString(g, "1", 56, y + 2, 16777215);
        } else {
            drawString(g, (new StringBuffer("")).append(String.valueOf(lapTarget)).toString(), 56, y + 2, 16777215);
        }
        drawString(g, (new StringBuffer("")).append(String.valueOf(animStep)).toString(), 72, y + 2, 16777215);
    }

    private void computeRank() {
        // Without a lap the place is 8 and no grid place is earned. With one, the place is 1 plus
        // the number of the track's first seven record times that are faster.
        animStep = 1;
        if (elapsedTicks == 0L) {
            animStep = 8;
            flag = 0;
            nextStateB = 8;
        } else {
            // For example, a best lap of 62000 against records 60000, 61000, 63000 and slower
            // gives place 3.
            for (int i = 0; i < 7; i++) {
                if (elapsedTicks > GameData.lapRecordTimes[i + (level << 3)]) {
                    animStep++;
                }
            }

            flag = 1;
            nextStateB = animStep;
        }
    }

    private static String formatTime(long ticks) {
        // ticks are milliseconds, so totalSeconds is really hundredths. For 83456 ms: 8345
        // hundredths, 1 minute, 23 seconds and 45 hundredths, giving 1:23:45.
        long totalSeconds = ticks / 10L;
        long minutes = totalSeconds / 6000L;
        long seconds = (totalSeconds / 100L) - (minutes * 60L);
        long hundredths = totalSeconds - (seconds * 100L) - (minutes * 6000L);
        String secondsStr;
        if (seconds >= 10L) {
            secondsStr = ":" + String.valueOf(seconds);
        } else {
            secondsStr = ":0" + String.valueOf(seconds);
        }
        String hundredthsStr;
        if (hundredths >= 10L) {
            hundredthsStr = ":" + String.valueOf(hundredths);
        } else {
            hundredthsStr = ":0" + String.valueOf(hundredths);
        }
        // From 60000 hundredths, which is ten minutes, the hundredths are left off.
        return totalSeconds > 60000L ? (new StringBuffer("")).append(minutes).append(secondsStr)
                .toString() : 
        	(new StringBuffer("")).append(minutes).append(secondsStr).append(hundredthsStr).toString();
    }

    // Builds the per-row hill offsets and the base curve table for the road.
    private void buildHorizon() {
        int vs = viewScale;
        int pv = -999;
        int kv = -1;
        // While a hill runs, each frame steps the hill angle and window back by a speed step of
        // speed / 64, which is at least 1 while moving.
        if (viewScale > 0) {
            for (int i = 0; i < 110; i++) {
                horizonOffset[i] = 0;
            }
            int speedDelta = (speed[0] >> 6);
            if (speedDelta == 0 && speed[0] > 0) speedDelta = 1;
            maxGripA = 0;
            gameViewX -= speedDelta;
            if (gameViewX < 0) gameViewX += 360;
            viewOffset -= speedDelta;
            if (viewOffset < -270) {
                viewScale = 0;
            }
            alpha = viewOffset;
            int idx2 = gameViewX;
            // Walks the distance indexes 230 to 469. Where depthLookup moves to a new row, it
            // writes that row and the next two from the sine of an angle that grows with distance.
            int bi = 230;
            while (bi < 470) {
                int dl = depthLookup[bi];
                if (dl != pv) {
                    int tIdx = (idx2) - 90;
                    if (tIdx < 0) tIdx += 360;
                    if (tIdx >= 360) tIdx -= 360;
                    if (tIdx >= 360) tIdx -= 360;
                    int bi2 = depthLookup[bi] + maxGripA;
                    if (bi2 >= 510) bi2 -= 510;
                    if (bi2 < 110) {
                        // Only distance inside the 0 to 330 window gets a height, so the hill
                        // rises in and runs out. The height is the sine scaled by 100 / viewScale,
                        // lowered by a constant 25600 / viewScale.
                        if (alpha <= 330 && alpha >= 0) {
                            horizonOffset[bi2] = (-sinTable[tIdx]) * 100 / vs - 25600 / vs;
                            horizonOffset[bi2 + 1] = (-sinTable[tIdx]) * 100 / vs - 25600 / vs;
                            horizonOffset[bi2 + 2] = (-sinTable[tIdx]) * 100 / vs - 25600 / vs;
                            if (bi2 == 3) {
                                kv = idx2;
                            }
                        } else {
                            horizonOffset[bi2] = 0;
                            horizonOffset[bi2 + 1] = 0;
                            horizonOffset[bi2 + 2] = 0;
                        }
                    }
                    pv = depthLookup[bi];
                }
                bi++;
                idx2++;
                alpha++;
            }
            // Rows 0 to 2 sit above the first row reached, so they take angles 5, 10 and 15
            // degrees before the one recorded at row 3.
            if (kv != -1) {
                for (int i = 2; i >= 0; i--) {
                    kv -= 5;
                    int angleIdx = (kv) - 90;
                    if (angleIdx < 0) angleIdx += 360;
                    if (angleIdx >= 360) angleIdx -= 360;
                    if (angleIdx >= 360) angleIdx -= 360;
                    horizonOffset[i] = (-sinTable[angleIdx]) * 100 / vs - 25600 / vs;
                }
            }
        }
        // On flat road the top stays at 132, the default horizonY. During a hill it is the highest
        // screen row any road row reaches.
        horizonTop = 132;
        horizonRow = 0;
        if (viewScale > 0) {
            horizonTop = 1000;
            for (int i = 0; i < 110; i++) {
                if ((horizonY + horizonOffset[i]) + i < horizonTop) {
                    horizonTop = (horizonY + horizonOffset[i]) + i;
                    horizonRow = i;
                }
            }
        }
        // Lays the bend over rows 0 to roadTaper as a quarter curve. Each angle writes two rows,
        // placed by the cosine and offset by the sine less tiltAngle.
        for (int i = 0; i < 90; i++) {
            int sx = (sinTable[i] * tiltAngle) / 256;
            int sy = (cosTable[i] * roadTaper) / 256;
            int py = roadTaper - sy;
            curveOffset2[py] = sx - tiltAngle;
            curveOffset2[py + 1] = sx - tiltAngle;
        }
    }

    // Steps the track script: scenery events and the spawning of roadside objects.
    private void advanceScript() {
        int spd = speed[0];
        // New objects appear 300 ahead of the player, in units of 16 of carPosition.
        spawnBase = (carPosition[0] >> 4) + 300;

        // One point ahead, a value under 200 sets the side for the bend scenery, negated.
        if (eventPtr2 < specialRoad.length && specialRoad[eventPtr2] == carOrder[0] + 1) {
            if (specialRoad[eventPtr2 + 1] < 200) {
                sceneSide = -specialRoad[eventPtr2 + 1];
            }
            eventPtr2 += 2;
        }

        // At the point under the player, every other pair, counted by the second bit of the index,
        // buzzes the vibrator for 75 ms.
        if (eventPtr1 < specialRoad.length && specialRoad[eventPtr1] == carOrder[0]) {
            if ((eventPtr1 >> 1 & 1) == 0) {
                if (eventSim == 0) {
                    vibrate(1, 75);
                }
                eventSim = 0;
            }
            if (specialRoad[eventPtr1 + 1] != 0) {
                // A value of 0x10000 or more sets the edge curve target from its low 12 bits.
                // Being 200 or more, it also starts a hill.
                if (specialRoad[eventPtr1 + 1] >= 0x10000) {
                    eventZoom = specialRoad[eventPtr1 + 1] & 0xFFF;
                }
                // A value of 200 or more starts a hill with that divisor. A nonzero value under
                // 200 starts a bend of that strength, and 0 ends the bend.
                if (specialRoad[eventPtr1 + 1] >= 200) {
                    viewOffset = 280;
                    gameViewX  = 290;
                    viewScale  = specialRoad[eventPtr1 + 1];
                } else {
                    eventMode   = 1;
                    tiltAngle   = specialRoad[eventPtr1 + 1];
                    roadTaper   = 0;
                    eventTimer2 = 0;
                    startPos    = 100;
                    endPos      = 270;
                }
            } else {
                eventMode = 0;
            }
            eventPtr1 += 2;
            // Past the last pair the scenery window is reopened at its start values.
            if (eventPtr1 >= specialRoad.length) {
                startPos = 100;
                endPos   = 270;
            }
        }

        eventTimer2 += spd;

        // All 16 stripe timers move with the player. Each wraps after a full cycle of eventWait <<
        // 4.
        for (int i = 0; i < 16; i++) {
            eventTimers[i] += spd;

            if ((eventTimers[i] >> 4) >= eventWait) {
                eventTimers[i] -= eventWait << 4;

                // Each wrap of timer 0 takes one script step. A nonzero entry spawns its pattern
                // as triples of type, distance offset and sideways place.
                if (i == 0) {
                    eventScriptTimer++;
                    if (eventScriptTimer < eventTable.length && eventTable[eventScriptTimer] != 0) {
                        for (int j = 0; j < GameData.spawnPatterns[eventTable[eventScriptTimer]].length; j += 3) {
                            spawnObject(
                                GameData.spawnPatterns[eventTable[eventScriptTimer]][j],
                                spawnBase + GameData.spawnPatterns[eventTable[eventScriptTimer]][j + 1] << 4,
                                GameData.spawnPatterns[eventTable[eventScriptTimer]][j + 2]
                            );
                        }
                    }
                }
            }
        }
    }


    // Moves cars and objects, handles collisions and the finish line, then sorts the draw order.
    private void updateCars() {
        int[] yTable1 = new int[] { -11, -8, -6, -4 };
        int[] yTable2 = new int[] { -15, -10, -6, -6 };
        int[] halfFrac = new int[] { -66, -46, -36, -26 };
        int i = 0;

        // Each slot acts by its type; free slots are skipped.
        for (int car = 0; car < carCount; car++) {
            i = car;
            if (carState[i] != -1) {

                switch (carState[i]) {

                    case 0:
                        carPosition[i] += speed[i];
                        // steerDirection 0 gives 7. The knockback values ±4 give 8 or 6.
                        carGear[0] = (steerDirection + 28) / 4;
                        carLapState[i] = 20;
                        startEdge[0] += speed[0];

                        break;

                    case 1: {
                        // A rival's distance ahead is folded by laps. For example, with LAPS
                        // 345000, a player at 350000 and a rival at 4000 is 346000 behind, so the
                        // rival is treated as (2000 - 1000) >> 4 = 62 ahead.
                        carLapState[i] = (carPosition[i] - carPosition[0]) >> 4;

                        if (carPosition[0] - carPosition[i] >= LAPS[level]) {
                            carLapState[i] = (2000 - (carPosition[0] - carPosition[i] - LAPS[level])) >> 4;
                        }
                        if (carPosition[i] - carPosition[0] >= LAPS[level]) {
                            carLapState[i] = ((carPosition[i] - carPosition[0]) - LAPS[level]) >> 4;
                        }
                        if (carPosition[i] - carPosition[0] >= LAPS[level] * 2) {
                            carLapState[i] = ((carPosition[i] - carPosition[0]) - LAPS[level] * 2) >> 4;
                        }

                        int curCarY;

                        // The distance is clamped to 0 to 300, so the row index 469 - y runs from
                        // 469, level with the player, to 169.
                        if ((curCarY = carLapState[i]) < 0) {
                            curCarY = 0;
                        } else if (curCarY > 300) {
                            curCarY = 300;
                        }

                        int t = depthLookup[469 - curCarY];
                        // This is the car's screen x from its lateral itemScale at depth row t. For
                        // example, t 50 and itemScale 100 give 175 + 50 + 3 = 228.
                        int sky = 175 + t * itemScale[i] / 100 + (itemScale[i] >> 5);

                        carAngle[i] = sky + laneShift[t] + curX;

                        // During a bend, rivals 50 or more ahead drift outward 10 a frame, up to
                        // ±250.
                        if (carLapState[i] >= 50) {
                            if (roadTaper > 0) {
                                if (tiltAngle < 0) {
                                    if (itemScale[i] < 250) {
                                        itemScale[i] += 10;
                                    }
                                } else if (tiltAngle > 0) {
                                    if (itemScale[i] > -250) {
                                        itemScale[i] -= 10;
                                    }
                                }
                            }
                        }

                        if (carLapState[i] > 0 && carLapState[i] < 50) {
                            if (
                                brakeLock == 0 &&
                                carAngle[i] - (88 + raceCountTick) < 26 &&
                                carAngle[i] - (88 + raceCountTick) > -26
                            ) {
                                // A car under 20 units away is shoved 60 sideways. Farther in, a
                                // faster player is slowed to 16 below the car's speed (never below
                                // 0), with a 1-in-16 chance of setting shellBounce.
                                if (carLapState[i] < 20) {
                                    if (itemScale[i] < 0) {
                                        itemScale[i] += 60;
                                    } else {
                                        itemScale[i] -= 60;
                                    }
                                } else if (speed[0] > speed[i]) {
                                    speed[0] = speed[i] > 16 ? speed[i] - 16 : 0;
                                    fishTimer = 0;
                                    fishCount = 0;
                                    if ((rng.nextInt() & 0xF) == 0 && shellBounce == 0) {
                                        shellBounce = 1;
                                    }
                                }

                                // Knockback happens only on the first frame of overlap, when the
                                // previous x was still outside the ±26 band. The player is pushed
                                // away from the car by its last sideways move plus 40. steerDirection
                                // set to ±4 makes case 0 give carGear 8 or 6 on the next frame
                                // instead of 7.
                                if (
                                    carPrevScreenX[i] - (88 + raceCountTick) >= 26 ||
                                    carPrevScreenX[i] - (88 + raceCountTick) <= -26
                                ) {
                                    if (carLapState[i] >= 20) {
                                        fishTimer = 0;
                                        fishCount = 0;

                                        int that = carPrevScreenX[0] - carAngle[0];
                                        if (that < 0) {
                                            that = -that;
                                        }

                                        if (carAngle[i] - (88 + raceCountTick) >= 0) {
                                            carAngle[0] -= that + 40;
                                            steerDirection = -4;
                                        } else {
                                            carAngle[0] += that + 40;
                                            steerDirection = 4;
                                        }
                                    }
                                }
                            }
                        }

                        carPosition[i] += speed[i];

                        int speedSum = 0;

                        // The speed step falls as speed nears 450: 15 from a standstill, 1 at 420.
                        if ((speedSum = (450 - speed[i]) / 30) == 0) {
                            speedSum = 1;
                        }

                        // The bend strength, doubled at difficulty 0, slows the rivals. A rival
                        // more than 200 ahead takes 200 more, and the total slowdown is capped at
                        // 250.
                        int spAr = tiltAngle;
                        if (difficulty == 0) {
                            spAr = tiltAngle << 1;
                        }
                        if (spAr < 0) {
                            spAr = -spAr;
                        }
                        if (carLapState[i] > 200) {
                            spAr += 200;
                        }
                        if (spAr > 250) {
                            spAr = 250;
                        }

                        // Target speed is 350 less the slowdown, plus 15 for each place the slot
                        // sits before slot 8. On a straight, slot 1 aims for 455 and slot 7 for
                        // 365.
                        int iF = 350 - spAr + (8 - i) * 15;

                        // While brakeLock is nonzero, car speeds are held.
                        if (brakeLock == 0) {
                            if (speed[i] < iF) {
                                speed[i] += speedSum;
                            } else if (speed[i] > iF) {
                                speed[i] -= speedSum;
                            }
                        }
                        // Saved for next frame's first-overlap test.
                        carPrevScreenX[i] = carAngle[i];
                    }
                    break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 36: {
                        int yyy = carLapState[i];
                        carLapState[i] = (carPosition[i] - carPosition[0]) >> 4;

                        // Type 24 is the finish line object.
                        if (carState[i] == 24) {
                            if (carLapState[i] < 20 && yyy >= 20) {
                                lapsDone[0]++;

                                // The first crossing only starts timing. Later crossings keep the
                                // shortest lap in elapsedTicks, where 0 means none yet.
                                if (lapsDone[0] > 1) {
                                    if (clock - lapStart < elapsedTicks || elapsedTicks == 0L) {
                                        elapsedTicks = clock - lapStart;
                                    }
                                    lapStart = clock;
                                    recordTime = clock + 4000L;
                                }

                                // Qualifying crossings only record laps; that session ends on its
                                // clock.
                                if (gameMode == 1 && confirmChoice == 1) {
                                } else {
                                    // The race ends after lapTarget + 1 crossings, or after 2 in
                                    // mode 2.
                                    if (
                                        (lapsDone[0] == lapTarget + 1) ||
                                        (lapsDone[0] == 2 && gameMode == 2)
                                    ) {
                                        spreadResultTimes();
                                        bonusTimer = clock + 5000L;

                                        // Practice and time trials only start the result timer. A
                                        // stunt run adds 100 times the place points to popup total
                                        // 0 and to the score.
                                        if ((gameMode == 1 && confirmChoice == 0) || gameMode == 3) {
                                        } else {
                                            if (gameMode != 2) {
                                                bonusCount     = 0;
                                                // animStep is the player's 1-based place. The other
                                                // slots take the remaining placePoints in order,
                                                // skipping the player's entry. For example, place 3
                                                // gives slots 1..7 the entries 0, 1, 3, 4, 5, 6, 7.
                                                // placePoints needs 8 entries.
                                                standings[0]   += GameData.placePoints[animStep - 1];
                                                int lll     = 0;
                                                int iii     = 1;

                                                for (; iii < 8; iii++) {
                                                    if (lll == animStep - 1) lll++;
                                                    standings[iii] += GameData.placePoints[lll++];
                                                }

                                                for (int ii = 0; ii < 8; ii++) {
                                                    rankOrder[ii] = ii;
                                                }

                                                for (int pass = 0; pass < 8; pass++) {
                                                    for (int ii = 0; ii < 7; ii++) {
                                                        // This orders rankOrder by standings, highest first. The
                                                        // strict < keeps tied slots in index order.
                                                        if (standings[rankOrder[ii]] < standings[rankOrder[ii + 1]]) {
                                                            int aaa    = rankOrder[ii];
                                                            rankOrder[ii]     = rankOrder[ii + 1];
                                                            rankOrder[ii + 1] = aaa;
                                                        }
                                                    }
                                                }
                                            } else {
                                                bonusAmount[0] = GameData.placePoints[animStep - 1] * 100;
                                                points[level] += bonusAmount[0];
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // An object that falls behind the player frees its slot for spawnObject.
                        if (carLapState[i] < 0) {
                            carState[i] = -1;
                            fxTimers[i * 3] = 0;
                        }
                    }
                    break;

                    case 7:
                    case 8:
                    case 12:
                    case 30:
                    case 31:
                    case 35:
                        carLapState[i] = ((carPosition[i] - carPosition[0]) >> 4);
                        if (carLapState[i] < 0) {
                            carState[i] = -1;
                        }

                        break;
                }
            }
        }

        // Sorts the draw order by distance, farthest first, so nearer items paint over farther
        // ones.
        for (i = 0; i < carCount; i++) {
            carFlag[i]     = carPosition[i];
            carDirection[i] = i;
        }

        // The player sorts as if speed + 100 further ahead, so objects just in front of the bike
        // are drawn after it, over it.
        carFlag[0] += speed[0] + 100;

        int th;
        for (i = 0; i < carCount; i++) {
            for (int ii = 0; ii < carCount - 1; ii++) {
                if (carFlag[carDirection[ii]] <= carFlag[carDirection[ii + 1]]) {
                    th = carDirection[ii];
                    carDirection[ii]     = carDirection[ii + 1];
                    carDirection[ii + 1] = th;
                }
            }
        }
    }

    // Spreads the result times of the nine positions around the lap time.
    private void spreadResultTimes() {
        // The gap between places is 238, 476, 714 or 952, picked by frameCounter. With gap 476, a
        // 60000 lap and place 3, places 1 and 2 get 59048 and 59524.
        int p = 238 * ((frameCounter & 3) + 1);
        long xPos = elapsedTicks;
        // Without a lap, the spread centres on the track's reference time.
        if (xPos == 0) {
            xPos = GameData.referenceLapTimes[0];
        }
        for (int ii = 0; ii < 9; ii++) {
            int diff = ii - (animStep - 1);
            laneData[ii] = (int) xPos + diff * p;
        }
    }

    // Inserts a time into the level's sorted table of eight best times.
    private void addHighScore(String initials, int time) {
        int rank  = 0;
        int row   = level << 3;

        // A time of 0 means no lap was set, and nothing is filed.
        if (time == 0) return;

        int i;
        for (i = 0; i < 8; i++) {
            // The first slower record is replaced and the rest shift down. A time equal to a
            // record goes below it, and only an insert is saved.
            if (GameData.lapRecordTimes[row + i] > time) {
                int j;
                for (j = 7; j >= i + 1; j--) {
                    GameData.lapRecordTimes[row + j] = GameData.lapRecordTimes[row + j - 1];
                    GameData.lapRecordNames[row + j] = GameData.lapRecordNames[row + j - 1];
                }
                GameData.lapRecordTimes[row + i] = time;
                GameData.lapRecordNames[row + i] = initials;
                storage.syncHighScores(1);
                break;
            }
        }
    }

    // Draws the roadside rows, poles and lane lines from the horizon down, then advances the road state.
    private void drawRoadside(Graphics g) {
        int color2 = colorL[0];
        int[] punk = new int[210];
        int[] punk1 = new int[210];

        cameraY = horizonOffset[0];
        int ss    = 0;
        int kk    = 0;
        int kkk   = 0;
        int jj    = 0;

        // Marks the row of each stripe timer with alternating colours, even timers with colorL[0]
        // and odd with colorL[1]. The rows between two marks keep the colour of the mark above.
        for (int i = 0; i < 16; i++) {
            punk[depthLookup[eventTimers[i] >> 4]]  = colorL[i & 1];
            punk1[depthLookup[eventTimers[i] >> 4]] = colorR[i & 1];
            int ddd = 0;
        }

        int i;
        // Rows run from the horizon down until the screen's bottom at 320.
        for (i = 0; i < 110 && horizonY + i + cameraY < 320; i++) {
            // The road picture is drawn once, at the row that reaches horizonTop. It alternates
            // two frames while moving.
            if (horizonY + i + horizonOffset[i] == horizonTop) {
                if (jj == 0) {
                    if (speed[0] > 0) {
                        g.drawImage(roadImages[frameCounter & 1], 0, horizonTop, 0);
                    } else {
                        g.drawImage(roadImages[0], 0, horizonTop, 0);
                    }
                    roadPosition += speed[0];
                }
                jj++;
            }

            if (punk[i] != 0) {
                color2 = punk[i];
            }

            // Records where this row was drawn, for drawItems.
            rowX[i] = cameraY;
            int ddd    = 0;
            int d2     = 0;
            int combol = 0;
            int combor = 0;
            int dc     = 0;

            // The edge slopes over the vertical gap to the next row, in 8.8 fixed point, so the
            // fill passes below can step the edges a share of the way each pixel.
            if (cameraY - horizonOffset[i] != 0) {
                d2    = (((depthTable[0][i] + laneShift[i]) - (depthTable[0][i + 1] + laneShift[i + 1])) << 8) / (cameraY - horizonOffset[i]);
                dc    = (((depthTable[3][i] + laneShift[i]) - (depthTable[3][i + 1] + laneShift[i + 1])) << 8) / (cameraY - horizonOffset[i]);
            }

            int sideBase = GameData.sideImageOffsets[level];
            int fish = GameData.poleImageOffsets[level];

            // When the curve changed last frame, rows 0 and 3 are rebuilt around 175 from the
            // current curve.
            if (eventCurve != curveStored) {
                depthTable[0][i] = 175 + i * -eventCurve / 100 + (-eventCurve >> 5);
                depthTable[3][i] = 175 + i * eventCurve / 100 + (eventCurve >> 5);
            }

            // Rows above the topmost road row are hidden behind the hill and get no side images.
            if (i > 0 && i >= horizonRow) {
                // Draws the row, then steps cameraY one pixel toward this row's hill offset and
                // draws again. A jump of 3 pixels between rows gives four copies, closing the gap.
                while (ddd == 0) {
                    int PIT_LEFT  = depthTable[0][i] + laneShift[i] + curX + (combol >> 8);
                    int PIT_RIGHT = depthTable[3][i] + laneShift[i] + curX + (combor >> 8);

                    // colorL[0] is 255, so this branch draws the even-timer bands and the other
                    // branch the odd bands, with the other images.
                    if (color2 == 255) {
                        if (PIT_RIGHT < 240) {
                            if ((edgeFlags[i] & 2) == 2) {
                                int poleX = depthTable[2][i] + laneShift[i] + curX + (combol >> 8);
                                g.drawImage(roofImages[fish + 0], poleX, 91 - ((104 - horizonY + i) + cameraY), 0);
                            }

                            // Scenery from sceneryImages replaces the side image only between the depth
                            // rows of startPos and endPos, on the side given by the sign of
                            // sceneSide.
                            if (startPos > 0 && sceneSide > 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(sceneryImages[savedTrackIdx], PIT_RIGHT + 160, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(sceneryImages[savedTrackIdx], PIT_RIGHT, horizonY + i + cameraY, 0);
                            } else {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(bendImages[sideBase + 0], PIT_RIGHT + 160, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(bendImages[sideBase + 0], PIT_RIGHT, horizonY + i + cameraY, 0);
                            }
                        }
                        if (PIT_LEFT >= 0) {
                            if ((edgeFlags[i] & 1) == 1) {
                                int poleX = depthTable[1][i] + laneShift[i] + curX + (combol >> 8);
                                g.drawImage(roofImages[fish + 0], poleX - 240, 90 - ((104 - horizonY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide < 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(sceneryImages[leftSceneryA], PIT_LEFT - 340, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(sceneryImages[leftSceneryA], PIT_LEFT - 240, horizonY + i + cameraY, 0);
                            } else {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(bendImages[2], PIT_LEFT - 340, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(bendImages[2], PIT_LEFT - 240, horizonY + i + cameraY, 0);
                            }
                        }
                    } else {
                        if (PIT_LEFT >= 0) {
                            if ((edgeFlags[i] & 1) == 1) {
                                int poleX = depthTable[1][i] + laneShift[i] + curX + (combol >> 8);
                                g.drawImage(roofImages[fish + 1], poleX - 240, 91 - ((104 - horizonY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide < 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(sceneryImages[leftSceneryB], PIT_LEFT - 340, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(sceneryImages[leftSceneryB], PIT_LEFT - 240, horizonY + i + cameraY, 0);
                            } else {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(bendImages[3], PIT_LEFT - 340, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(bendImages[3], PIT_LEFT - 240, horizonY + i + cameraY, 0);
                            }
                        }
                        if (PIT_RIGHT < 240) {
                            if ((edgeFlags[i] & 2) == 2) {
                                int poleX = depthTable[2][i] + laneShift[i] + curX + (combol >> 8);
                                g.drawImage(roofImages[fish + 1], poleX, 91 - ((104 - horizonY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide > 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(sceneryImages[rightSceneryB], PIT_RIGHT + 160, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(sceneryImages[rightSceneryB], PIT_RIGHT, horizonY + i + cameraY, 0);
                            } else {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(bendImages[sideBase + 1], PIT_RIGHT + 160, horizonY + i + cameraY, 0);
                                }
                                g.drawImage(bendImages[sideBase + 1], PIT_RIGHT, horizonY + i + cameraY, 0);
                            }
                        }
                    }

                    if (cameraY - horizonOffset[i] == 0) {
                        ddd = 1;
                    } else {
                        if (cameraY < horizonOffset[i]) {
                            cameraY++;
                        } else if (cameraY > horizonOffset[i]) {
                            cameraY--;
                        }
                        combol += d2;
                        combor += dc;
                    }
                    // The pole flags for this row were set by drawItems on the previous frame.
                    // They are cleared once used, so the poles appear only while the item sets
                    // them.
                    edgeFlags[i] = 0;
                }
            }

            // The next row starts from this row's hill offset.
            cameraY = horizonOffset[i];

            if (weather == 0) {
                g.setColor(0x000000);
            } else {
                g.setColor(0x606070);
            }

            // Lane blocks reach row i + yyy, with i up to 109 and yyy up to 28. laneShift and
            // horizonOffset must therefore hold at least 138 entries.
            for (int j = 0; j < 4; j++) {
                // A lane block starts on the row its distance maps to. It is a quarter of the row
                // number plus 1 rows tall, with (i >> 3) + 1 lines two pixels apart; row 40 gives
                // 11 rows and six lines.
                if (i > 1 && i == depthLookup[screenBlockPos[j] >> 4]) {
                    int yyy  = (i >> 2) + 1;
                    if (yyy > 106) {
                        yyy = 106;
                    }
                    int xxx  = 175 + i * screenRoadObj[j] / 100;
                    int xxx2 = 175 + (i + yyy) * screenRoadObj[j] / 100;
                    int iii  = 0;

                    while (iii < (i >> 3) + 1) {
                        g.drawLine(
                            xxx + laneShift[i] + curX + (combol >> 8) + iii - (iii >> 1),
                            horizonY + i + cameraY,
                            xxx2 + laneShift[i + yyy] + curX + (combol >> 8) + iii - (iii >> 1),
                            horizonY + i + yyy + horizonOffset[i + yyy]
                        );
                        iii += 2;
                    }
                }
            }
        }

        // Rows below the screen bottom still have their pole flags cleared.
        for (; i < 110; i++) {
            edgeFlags[i] = 0;
        }

        // Blocks move with the player. On reaching distance 460, a block goes back to 280 with a
        // random sideways place from -256 to 255.
        for (int iii = 0; iii < 4; iii++) {
            screenBlockPos[iii] += speed[0];
            if (screenBlockPos[iii] >> 4 >= 460) {
                screenBlockPos[iii] = 4480;
                screenRoadObj[iii]  = -256 + (rng.nextInt() & 0x1FF);
            }
        }

        jj = 0;
        for (i = 0; i < 110; i++) {
            // This adds a linear shear by the player's x. For example, carAngle[0] 100 shifts
            // row 50 by -50.
            laneShift[i] = curveOffset2[i] + jj / 100;
            jj -= carAngle[0];
        }

        // Speed / 16, at least 1 while moving, sets how fast the scenery window moves.
        jj              = speed[0] >> 4;
        if (speed[0] > 0 && jj == 0) jj = 1;

        // startPos advances while bending and is held at 470. Afterwards endPos advances. When
        // both finish they become 0, which turns the sceneryImages scenery off.
        if (tiltAngle != 0) {
            if (startPos < 460) {
                startPos += jj;
            } else {
                startPos = 470;
            }
        } else if (endPos < 460) {
            endPos += jj;
        } else {
            startPos = 0;
            endPos   = 0;
        }

        // While a bend spreads, roadTaper takes the row for the distance run since the bend began,
        // until it reaches 90; from distance 440 it is set to the full 110.
        if (eventMode == 1 && roadTaper < 90) {
            roadTaper = depthLookup[eventTimer2 >> 4];
            if ((eventTimer2 >> 4) >= 440) {
                roadTaper = 110;
            }
        } else if (eventMode == 0) {
            if (tiltAngle > 0) {
                tiltAngle -= speed[0] >> 4;
                if (tiltAngle < 0) {
                    tiltAngle = 0;
                }
            } else if (tiltAngle < 0) {
                tiltAngle += speed[0] >> 4;
                if (tiltAngle > 0) {
                    tiltAngle = 0;
                }
            }
        }

        // The edge curve eases toward its target by speed / 16 a frame, at least 1 while moving,
        // without going past the target.
        curveStored = eventCurve;
        if (eventCurve != eventZoom) {
            int tilt = speed[0] >> 4;
            if (tilt == 0 && speed[0] > 0) tilt = 1;

            if (eventCurve > eventZoom) {
                eventCurve -= tilt;
                if (eventCurve < eventZoom) {
                    eventCurve = eventZoom;
                }
            }
            if (eventCurve < eventZoom) {
                eventCurve += tilt;
                if (eventCurve > eventZoom) {
                    eventCurve = eventZoom;
                }
            }
        }
    }

    // Puts an object into the first free slot from extraSlotBase on.
    private void spawnObject(int type, int pos, int lateral) {
        int i;
        // Slots below extraSlotBase are never filled here. With no free slot, nothing is spawned.
        for (i = extraSlotBase; i < carCount; i++) {
            if (carState[i] == -1) {
                carState[i]    = type;
                carPosition[i] = pos;
                itemScale[i]    = lateral;
                break;
            }
        }
    }

	/**
	 * Draws every active item in carDirection sequence, so later entries paint over earlier ones.
	 * Cases that clip must restore the full-canvas clip before leaving, because the next item
	 * assumes it. polyX and polyY are shared scratch arrays of at least 4 entries that each case
	 * overwrites.
	 */
	private void drawItems(Graphics g, int x) {

		for (int i = 0; i < carCount; ++i) {
			int itemIndex = carDirection[i];
			if (carState[itemIndex] == -1)
				continue;
			// Only items from 20 to 299 ahead are drawn. Their row is depthLookup[469 - distance],
			// so 100 ahead reads index 369.
			int px = carLapState[itemIndex];
			int depth = -1;
			if (itemIndex < 5) {
				if (px >= 20 && px < 300) {
					depth = depthLookup[269 - (px - 200)];
				}
			} else if (px >= 20 && px < 300) {
				depth = depthLookup[269 - (px - 200)];
			}
			if (depth == -1)
				continue;
			// The row's vertical draw offset from this frame's drawRoadside.
			int rowY = rowX[depth];

			switch (carState[itemIndex]) {
			case 0: // player's car
			{
				// The bike rides a little higher at speed: 320 lifts it by 10.
				int baseY = horizonY + 4 - (speed[0] >> 5);
				// steerLag chases the lean one step a frame. The shadow is drawn at steering minus
				// steerLag, so it leads the bike while the lean changes.
				if (steerLag > steering) {
					steerLag--;
				} else if (steerLag < steering) {
					steerLag++;
				}
				g.setColor(0x202020);
				g.fillArc(75 - steerLag + steering, baseY + 17 + horizonOffset[80] + 40, 36, 16, 0, 360);
				int[] poseFrames = { 14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 20, 21, 22,
						23, 24 };
				int[] poseX = { 46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82, 84, 86, 88, 88, 88, 88, 0, 0, 0, 78, 78,
						78, 78, 78, 80, 80, 78, 78, 78, 80, 80 };
				int[] shakePoses = { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1 };
				int[] tiltPoses = { 1, 1, 1, 1, 2, 2, 2, 2, 1, 1 };
				int[] idlePoses = { 25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 25 };
				int[] celebratePoses = { 27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 27, 27 };
				int[] gesturePoses = { 25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31, 30, 30, 26, 26, 25, 25 };
				// Maps the lean -16 to 16 onto poses 0 to 16, with the upright lean 0 on pose 8.
				// poseFrames holds 0 there, which selects the upright cases below.
				int pose = steering + 16 >> 1;
				// While a time-attack result is shown and the finish place is below 4, the player
				// plays an 18-frame celebration. The return leaves drawItems entirely, so items
				// after the player in carDirection are not drawn on those frames.
				if (bonusTimer > 0L && celebrateFrame < celebratePoses.length && animStep < 4) {
					g.drawImage(playerImages[celebratePoses[celebrateFrame]], poseX[celebratePoses[celebrateFrame]]
							- steerLag, baseY + 72 + horizonOffset[80] + jumpHeight
							- playerImages[celebratePoses[celebrateFrame]].getHeight() - 33, 0);
					g.drawImage(playerImages[29], poseX[celebratePoses[celebrateFrame]] - steerLag, baseY + 72
							+ horizonOffset[80] + jumpHeight - playerImages[29].getHeight(), 0);
					celebrateFrame++;
					return;
				}
				// A crash advances once per drawn frame and tone 2 plays on its first. The rider
				// and bike fly apart by crashOffset, which keeps its last value once the bike has
				// stopped.
				if (crashTimer > 0) {
					if (crashTimer == 1) {
						playTone(2);
					}
					shakeFrame = 0;
					tiltFrame = 0;
					if (speed[0] > 0) {
						crashOffset = crashTimer;
					}
					// The rider is thrown toward the road's middle, away from the side the bike is
					// on.
					if (carAngle[0] > 0) {
						g.drawImage(playerImages[18], 50 - crashOffset, baseY + 72 + horizonOffset[80] + jumpHeight
								- playerImages[18].getHeight(), 0);
						g.drawImage(playerImages[19], 100 - (crashOffset >> 1), baseY - crashOffset + 52
								+ horizonOffset[80] + jumpHeight - playerImages[19].getHeight(), 0);
					} else {
						g.drawImage(playerImages[18], 50 + crashOffset, baseY + 72 + horizonOffset[80] + jumpHeight
								- playerImages[18].getHeight(), 0);
						g.drawImage(playerImages[19], 100 + (crashOffset >> 1), baseY - crashOffset + 52
								+ horizonOffset[80] + jumpHeight - playerImages[19].getHeight(), 0);
					}
					// The bike loses 10 of speed each crash frame, not going below 0.
					if (speed[0] > 0) {
						speed[0] -= 10;
					}
					if (speed[0] < 0) {
						speed[0] = 0;
					}
					crashTimer++;
					// After 30 frames the crash ends with the bike stopped and brought within ±200
					// of the road's middle.
					if (crashTimer == 30) {
						crashTimer = 0;
						speed[0] = 0;
						if (carAngle[0] < -200) {
							carAngle[0] = -200;
						}
						if (carAngle[0] > 200) {
							carAngle[0] = 200;
						}
					}
					break;
				}
				// Upright poses: stopped, the wheelie and endo tricks started in ride, then the
				// random idle or gesture animations when not leaning.
				if (poseFrames[pose] == 0) {
					if (speed[0] == 0) {
						g.drawImage(playerImages[17], 80 - steerLag, baseY + 72 + horizonOffset[80] + jumpHeight
								- playerImages[17].getHeight(), 0);
					} else if (shakeFrame > 0) {
						shakePose = shakePoses[shakeFrame];
						g.drawImage(playerImages[19 + shakePose], poseX[19 + shakePose] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[19 + shakePose].getHeight(), 0);
						shakeFrame++;
						if (shakeFrame >= shakePoses.length) {
							shakeFrame = 0;
						}
					} else if (tiltFrame > 0) {
						tiltPose = tiltPoses[tiltFrame];
						g.drawImage(playerImages[22 + tiltPose], poseX[22 + tiltPose] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[22 + tiltPose].getHeight(), 0);
						tiltFrame++;
						if (tiltFrame >= tiltPoses.length) {
							tiltFrame = 0;
						}
					} else if (steering == 0 && gestureFrame > 0) {
						g.drawImage(playerImages[gesturePoses[gestureFrame]], poseX[gesturePoses[gestureFrame]]
								- steerLag, baseY + 72 + horizonOffset[80] + jumpHeight
								- playerImages[gesturePoses[gestureFrame]].getHeight() - 33, 0);
						g.drawImage(playerImages[29], poseX[gesturePoses[gestureFrame]] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[29].getHeight(), 0);
						gestureFrame++;
						gestureFrame &= 0xf;
					} else if (steering == 0 && idleFrame > 0) {
						g.drawImage(playerImages[idlePoses[idleFrame]], poseX[idlePoses[idleFrame]] - steerLag,
								baseY + 72 + horizonOffset[80] + jumpHeight
										- playerImages[idlePoses[idleFrame]].getHeight() - 33, 0);
						g.drawImage(playerImages[29], poseX[idlePoses[idleFrame]] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[29].getHeight(), 0);
						// & 0xf sends frame 16 back to 0, so an animation started at 1 runs 15
						// frames.
						idleFrame++;
						idleFrame &= 0xf;
					} else {
						g.drawImage(playerImages[poseFrames[pose]], poseX[pose] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[poseFrames[pose]].getHeight(), 0);
					}
				} else {
					g.drawImage(playerImages[poseFrames[pose]], poseX[pose] - steerLag, baseY + 72
							+ horizonOffset[80] + jumpHeight - playerImages[poseFrames[pose]].getHeight(), 0);
				}
				// Each frame with both animations idle has a 1 in 64 chance of starting the idle
				// animation.
				if (idleFrame == 0 && gestureFrame == 0 && (rng.nextInt() & 0x3f) == 0) {
					idleFrame = 1;
				}
				// dust or sparks behind the car
				if (jumpHeight > 0 && speed[0] > 10 || speed[0] < 80 && jumpHeight == 0 && speed[0] > lastSpeed
						|| smokeTimer > 0 && speed[0] > 10) {
					if (jumpHeight > 0) {
						g.setColor(0xc08000);
					} else {
						g.setColor(0xa0a0a0);
					}
					// Eight random specks within 16 pixels behind the back wheel.
					for (int k = 0; k < 8; k++) {
						int dx = rng.nextInt() & 0xf;
						int dy = rng.nextInt() & 0xf;
						g.fillRect(dx + poseX[pose] - steerLag + 7, dy + baseY + 112 + horizonOffset[80] + jumpHeight
								- playerImages[poseFrames[pose]].getHeight(), 1, 2);
					}
				}
				lastSpeed = speed[0];
				playerImages[poseFrames[pose]].getHeight();
				// Spoke phase 0 to 7 from the wheel's distance over 64. It shifts the spoke line
				// and lightens it.
				int wheelPhase = wheelAngle[0] >> 6 & 7;
				g.setColor(0x404040 + wheelPhase * 0x101010);
				int absSteering = steering;
				if (absSteering < 0) {
					absSteering = -absSteering;
				}
				// The lean turned into an angle from 270, wrapped to 0 to 359, sets which way the
				// spoke leans.
				int angle = steering + 270;
				if (angle >= 360) {
					angle -= 360;
				}
				if (angle < 0) {
					angle += 360;
				}
				g.drawLine(93 + (steering >> 1) - steerLag + (sinTable[angle] >> 6) * wheelPhase, horizonY + 14
						+ horizonOffset[80] + 42 - wheelPhase + (absSteering >> 1), 93 + (steering >> 1) - steerLag
						- (steering >> 2) + (sinTable[angle] >> 6) * wheelPhase, horizonY + 14 + horizonOffset[80]
						+ 42 - wheelPhase + (absSteering >> 1) + 2);
				wheelAngle[0] += speed[0];
			}
				break;
			case 9:
			case 13: {
				int BaseBlinkPattern[] = { 0xc00000, 0x00c000, 0x0000c0, 0x00c0c0, 0xc0c000, 0xc000c0, 0xc0c0c0,
						0xc08000 };
				// Screen x of the board's right edge, worked out like a rival's from depth and
				// sideways place.
				int num = 175 + depth * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 5);
				int width = num + laneShift[depth] + curX;
				// The clip starts two depths plus 16 left of the edge, nudged off 0. The full clip
				// is restored after the draw.
				int x0 = width - depth - 16 - depth;
				if (x0 == 0)
					x0++;
				g.clipRect(x0, horizonY + depth + rowY - depth - depth, width - x0, 320);
				if (carState[itemIndex] == 9)
				{
					g.drawImage(designImages[0], width-designImages[0].getWidth(), horizonY + depth + rowY-designImages[0].getHeight(), 0);
				}
				else
				{
					g.drawImage(designImages[1], width-designImages[0].getWidth(), horizonY + depth + rowY-designImages[0].getHeight(), 0);
				}
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
				break;
			case 24:
			case 4: // banner over the road
			{
				String jimaku_kankaku1[] = { "Northwind", "Harborlight", "Bright Arcade", "NW" };
				int sign_color[][] = { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 },
						{ 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 } };
				int[] BasePointsA = { 0xffffff, 0x6080a0, 0xffffff, 0xffffff, 0x6080a0, 0xffffff };
				int[] BasePointsB = { 0x000000, 0xa0c0e0, 0x000000, 0x0000ff, 0xa0c0e0, 0x0000ff };
				int[] BasePointsC = { 0xf8f8f8, 0x6080a0, 0xf8f8f8, 0xffff00, 0x6080a0, 0xffff00 };
				// The low two bits of the slot pick the sign text; on track 0, text 2 is shown as
				// text 1.
				int sign_type = itemIndex & 3;
				if (sign_type == 2 && level == 0)
					sign_type = 1;
				// Posts stand 7 pixels per row of depth either side of 175. At depth 10, the left
				// post is at 61 and the right at 288, before shifts.
				int left_x1 = 175 + depth * -700 / 100 - 44;
				int right_x1 = 175 + depth * 700 / 100 + 43;
				g.setColor(0x404040);
				g.fillRect(left_x1 + curX + laneShift[depth], horizonY + depth + rowY - (depth << 1) - 10,
						2 + (depth >> 3), (depth << 1) + 10);
				g.fillRect(right_x1 + curX + laneShift[depth], horizonY + depth + rowY - (depth << 1) - 10,
						2 + (depth >> 3), (depth << 1) + 10);
				g.setColor(0x808080);
				g.fillRect(left_x1 + curX + laneShift[depth] + 2, horizonY + depth + rowY - (depth << 1) - 10,
						depth >> 3, (depth << 1) + 10);
				g.fillRect(right_x1 + curX + laneShift[depth] + 2, horizonY + depth + rowY - (depth << 1) - 10,
						depth >> 3, (depth << 1) + 10);

				// The finish gantry shows the track's name in block text, with theme-coloured ends
				// a seventh of its width each.
				if (carState[itemIndex] == 24) {
					g.setColor(0xa0a0a0);
					g.fillRect(left_x1 + curX + laneShift[depth] - 8, horizonY + depth + rowY - (depth << 1) - 10
							- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 16, depth + 8);
					g.setColor(0xd0d0d0);
					g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY - (depth << 1) - 8
							- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 12, depth + 4);
					g.setColor(GameData.themeColors[level]);
					int w1 = (right_x1 - left_x1 + 2 + (depth >> 4) + 12) / 7;
					g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY - (depth << 1) - 8
							- (depth >> 1) - (depth >> 1) - 4, w1, depth + 4);
					g.fillRect(right_x1 + curX + laneShift[depth] - 6 - w1 + 16, horizonY + depth + rowY
							- (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, w1, depth + 4);
					g.setColor(0xe0e0e0);
					g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY, right_x1 - left_x1 + 2
							+ (depth >> 4) + 12, (depth >> 3) + 1);
					GameStorage.drawBlockText(g, labels[labelLevelBase + level], depth, right_x1 - left_x1 + 2
							+ (depth >> 4) + 12 >> 1, left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY
							- (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4, 0);
					break;
				}
				g.setColor(BasePointsA[sign_color[level][itemIndex & 3]]);
				g.fillRect(left_x1 + curX + laneShift[depth] - 8, horizonY + depth + rowY - (depth << 1) - 10
						- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 16, depth + 8);
				g.setColor(BasePointsB[sign_color[level][itemIndex & 3]]);
				g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY - (depth << 1) - 8
						- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 12, depth + 4);
				GameStorage.drawBlockText(g, jimaku_kankaku1[sign_color[level][sign_type]], depth, right_x1
						- left_x1 + 2 + (depth >> 4) + 12 >> 1, left_x1 + curX + laneShift[depth] - 6, horizonY
						+ depth + rowY - (depth << 1) - 8 - (depth >> 1) - (depth >> 1) - 4,
						BasePointsC[sign_color[level][itemIndex & 3]]);
				g.setColor(0x000000);
				g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY, right_x1 - left_x1 + 2
						+ (depth >> 4) + 12, (depth >> 3) + 1);
			}
				break;
			case 7:
			case 8:
			case 12:
			case 30:
			case 31: {
				int j = 0;
				// The barrier runs from its own distance to 100 nearer the player, held at 10
				// ahead so its row stays valid.
				int far = carLapState[itemIndex] - 100;
				if (far < 10) {
					far = 10;
				}
				int bY = depthLookup[469 - far];
				// Items nearer than horizonRow are neither drawn nor passed to collideRoadside.
				if (depth >= horizonRow) {
					int scale = itemScale[itemIndex];
					// X and Y are the near and far ends' x, from depth and sideways place.
					int X = 175 + depth * scale / 100 + (scale >> 4);
					int Y = 175 + bY * scale / 100 + (scale >> 4);
					polyX[0] = X + laneShift[depth] + curX;
					polyX[1] = X + laneShift[depth] + curX;
					polyX[2] = Y + laneShift[bY] + curX;
					polyX[3] = Y + laneShift[bY] + curX;
					polyY[0] = horizonY + depth + horizonOffset[maxGripA + depth];
					polyY[3] = horizonY + bY + horizonOffset[maxGripA + bY];
					polyY[1] = polyY[0] - (depth >> 1) - 2;
					polyY[2] = polyY[3] - (bY >> 1) - 2;
					// The quad is filled only when some part of it is on screen.
					if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 240 || polyX[2] < 240)) {
						// brighter when nearer
						int shade = depth * 0x010101;
						if (shade > 0x3f3f3f) {
							shade = 0x3f3f3f;
						}
						if (carState[itemIndex] == 31) {
							directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, shade - 8355712);
						} else if (carState[itemIndex] == 7) {
							directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, GameData.barrierColors[level] + shade);
						} else if (carState[itemIndex] != 8 && carState[itemIndex] != 30) {
							directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, GameData.themeColors[level] + shade);
						} else {
							directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, GameData.fenceColors[level] + shade);
						}
						g.setColor(0xffffff);
						g.drawLine(polyX[0], polyY[1], polyX[2], polyY[2]);
						g.drawLine(polyX[0], polyY[0], polyX[0], polyY[1]);
					}
					// Types 30 and 31 add three rail lines above the barrier, each lifted half
					// again. Depth 20 gives lifts of 24, 36 and 54.
					if (carState[itemIndex] == 30 || carState[itemIndex] == 31) {
						int nearLift = depth + 4;
						int farLift = bY + 4;
						for (int k = 0; k < 3; k++) {
							g.setColor(0xffffff - k * 0x202020);
							g.drawLine(polyX[0], polyY[1] - nearLift, polyX[2], polyY[2] - farLift);
							nearLift += nearLift >> 1;
							farLift += farLift >> 1;
						}
					}
					// The player bumps the barrier on the side of its sideways sign, past its
					// place less 10, and is pushed back by 30.
					collideRoadside(depth, bY, itemScale[itemIndex], itemScale[itemIndex], 30);
				}
			}
				break;
			case 19:
			case 20: {
				int[] wallColors = { -6251392, -16192, -16727872, -8355712, -8339328, -16776961 };
				int side = 1;
				if (carState[itemIndex] == 20) {
					side = 2;
				}
				int far = carLapState[itemIndex] - 50;
				if (far < 10) {
					far = 10;
				}
				int farDepth = depthLookup[469 - far];
				int nearX = depthTable[side][depth] + laneShift[depth] + curX;
				int nearH = depth * 3;
				int farH = farDepth * 3;
				int wallW = farDepth + 10;
				int nearStep = (nearH + 16) / 8;
				int farStep = (farH + 16) / 8;
				int nearY = horizonY + depth + horizonOffset[maxGripA + depth];
				int farY = horizonY + farDepth + horizonOffset[maxGripA + farDepth];
				polyX[0] = nearX;
				polyX[1] = nearX;
				polyX[2] = depthTable[side][farDepth] + laneShift[farDepth] + curX;
				polyX[3] = polyX[2];
				polyY[0] = nearY;
				polyY[1] = nearY - 16 - nearH;
				polyY[3] = horizonY + farDepth + horizonOffset[maxGripA + farDepth];
				polyY[2] = polyY[3] - farH - 16;
				// itemScale picks one of six wall colours here, so for these types it must be 0 to
				// 5.
				directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, wallColors[itemScale[itemIndex]]);
				g.setColor(237, 237, 218);
				int dir;
				if (carState[itemIndex] == 20) {
					g.fillRect(polyX[2], farY - farH - 16, wallW, farH + 16);
					g.setColor(60, 60, 60);
					g.fillRect(polyX[2], farY - (farH + 16 >> 2), wallW, farH + 16 >> 2);
					dir = wallW;
					// The lines along the wall face are skipped when the wall's far end lies
					// inward of its near end.
					if (polyX[2] < nearX) {
						break;
					}
				} else {
					g.fillRect(polyX[2] - wallW, farY - farH - 16, wallW, farH + 16);
					g.setColor(60, 60, 60);
					g.fillRect(polyX[2] - wallW, farY - (farH + 16 >> 2), wallW, farH + 16 >> 2);
					dir = -wallW;
					if (polyX[2] > nearX) {
						break;
					}
				}
				g.setColor(8421631 - depth * 65792);
				// Lines fan from the far end's edge to the near end, farStep apart down the far
				// end's height.
				for (int y = farY; y > farY - farH - 16; y -= farStep) {
					g.drawLine(polyX[2] + dir, y, polyX[2], y);
					g.drawLine(polyX[2], y, nearX, nearY);
					nearY -= nearStep;
				}
			}
				break;
			case 22: {
				int[] fenceColors = { -16744256, -1, -16744256, -1, -16744256, -6237984, -16744256, -1, -16744256,
						-1, -16744256, -1, -16744256, -522133280, -16744256, -1, -12558256, -4339758 };
				// The fence height is the depth shifted left by a per-track amount, 1 to 3.
				int[] heightShifts = { 1, 1, 1, 1, 3, 1, 3, 1, 2 };
				int far = carLapState[itemIndex] - 50;
				if (far < 10) {
					far = 10;
				}
				int farDepth = depthLookup[469 - far];
				int shift = heightShifts[level];
				int scale = itemScale[itemIndex];
				int X = 175 + depth * scale / 100 + (scale >> 4);
				int Y = 175 + farDepth * scale / 100 + (scale >> 4);
				polyX[0] = X + laneShift[depth] + curX;
				polyX[1] = X + laneShift[depth] + curX;
				polyX[2] = Y + laneShift[farDepth] + curX;
				polyX[3] = Y + laneShift[farDepth] + curX;
				polyY[0] = horizonY + depth + horizonOffset[maxGripA + depth];
				polyY[3] = horizonY + farDepth + horizonOffset[maxGripA + farDepth];
				polyY[1] = polyY[0] - (depth << shift) - 2;
				polyY[2] = polyY[3] - (farDepth << shift) - 2;
				if ((polyX[0] >= 0 || polyX[2] >= 0) && (polyX[0] < 240 || polyX[2] < 240)) {
					directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fenceColors[level << 1]);
					g.setColor(0xffffff);
					// Posts stand every 10 of distance over the fence's 60.
					for (int k = 0; k < 60; k += 10) {
						int p = carLapState[itemIndex] - k;
						if (p < 10) {
							p = 10;
						}
						farDepth = depthLookup[469 - p];
						int postX = 175 + farDepth * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 4);
						polyX[0] = postX + laneShift[farDepth] + curX;
						polyY[0] = horizonY + farDepth + horizonOffset[maxGripA + farDepth];
						polyY[1] = polyY[0] - (farDepth << shift) - 2;
						g.drawLine(polyX[0], polyY[0], polyX[0], polyY[1]);
					}
					// Thin rails at the fence's foot and top, then an end panel on the side the
					// fence's sideways sign points to.
					polyX[0] = X + laneShift[depth] + curX;
					polyY[0] = horizonY + depth + horizonOffset[maxGripA + depth];
					polyY[3] = horizonY + farDepth + horizonOffset[maxGripA + farDepth];
					polyY[1] = polyY[0] - (depth >> 1) - 2;
					polyY[2] = polyY[3] - (farDepth >> 1) - 2;
					directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fenceColors[(level << 1) + 1]);
					polyY[0] = polyY[0] - (depth << shift) - 2;
					polyY[3] = polyY[3] - (farDepth << shift) - 2;
					polyY[1] = polyY[0] - (depth >> 1) - 2;
					polyY[2] = polyY[3] - (farDepth >> 1) - 2;
					directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fenceColors[(level << 1) + 1]);
					g.setColor(0xc0c0c0);
					if (itemScale[itemIndex] < 0) {
						g.fillRect(polyX[3] - farDepth, polyY[2], farDepth, horizonY + farDepth
								+ horizonOffset[maxGripA + farDepth] - polyY[2]);
					} else {
						g.fillRect(polyX[3], polyY[2], farDepth, horizonY + farDepth
								+ horizonOffset[maxGripA + farDepth] - polyY[2]);
					}
				}
				// The fence pushes the player even when it is off screen.
				collideRoadside(depth, farDepth, itemScale[itemIndex], itemScale[itemIndex], 30);
			}
				break;
			case 25: {
				// The gate's quarters spread apart more the narrower the road is at this depth. At
				// row 0 the width is 18, so shiftX is 26; by row 100 the width is 638 and every
				// shift clamps to 0.
				int shiftX = 28 - (depthTable[7][depth] - depthTable[6][depth]) / 9;
				int shiftXTop = 20 - (depthTable[7][depth] - depthTable[6][depth]) / 9;
				int shiftY = 28 - (depthTable[7][depth] - depthTable[6][depth]) / 10;
				if (shiftX < 0) {
					shiftX = 0;
				}
				if (shiftXTop < 0) {
					shiftXTop = 0;
				}
				if (shiftY < 0) {
					shiftY = 0;
				}
				int gateY = horizonY + depth + rowY - (28 - shiftY) - depth;
				int baseX = 175 + depth * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 4);
				int scale = itemScale[itemIndex];
				int gateX = baseX + laneShift[depth] + curX;
				// the gate picture is drawn in four quadrants, spread apart by distance
				g.setClip(gateX, gateY, 31, 39);
				g.drawImage(treeImage, gateX - 31 - shiftX, gateY - 39 - shiftY, 0);
				g.setClip(gateX - 31, gateY, 31, 39);
				g.drawImage(treeImage, gateX - 31 + shiftX, gateY - 39 - shiftY, 0);
				g.setClip(gateX, gateY - 39, 31, 39);
				g.drawImage(treeImage, gateX - 31 - shiftXTop, gateY - 39 + shiftY, 0);
				g.setClip(gateX - 31, gateY - 39, 31, 39);
				g.drawImage(treeImage, gateX - 31 + shiftXTop, gateY - 39 + shiftY, 0);
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
				break;
			case 27: {
				int baseX = 175 + depth * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 4);
				int flagX = baseX + laneShift[depth] + curX;
				g.setColor(0xffffff);
				g.fillRect(flagX, horizonY + depth + rowY - depth - depth - 4, depth >> 2, depth + depth + 4);
				g.drawLine(flagX, horizonY + depth + rowY - depth, flagX - depth, horizonY + depth + rowY - depth
						- depth);
				g.setColor(0xe0e0e0);
				g.fillRect(flagX - depth - depth, horizonY + depth + rowY - depth - depth - 4, depth + depth,
						depth >> 3);
				g.setColor(0xc000c0);
				g.fillRect(flagX - depth - depth - depth, horizonY + depth + rowY - depth - depth - 4, depth,
						depth >> 2);
			}
				break;
			case 29:
				g.setColor(0xe0e0e0);
				// Three crossing lines, at sideways places -200, 0 and 200, each drawn over four
				// distance steps.
				for (int lane = -200; lane < 400; lane += 200) {
					for (int k = 0; k < 4; k++) {
						int p = carLapState[itemIndex] - k;
						if (p < 10) {
							p = 10;
						}
						int lineDepth = depthLookup[469 - p];
						g.fillRect(175 + lineDepth * lane / 100 + (lane >> 5) + curX + laneShift[lineDepth], horizonY
								+ lineDepth + rowY, lineDepth >> 1, 1);
					}
				}
				break;
			case 23:
			case 10:
			case 11: {
				// Sets pole flags on every row from the item's own row to the row 100 nearer: bit
				// 1 for type 10, bit 2 for type 11 and both for type 23.
				int gg1 = carLapState[itemIndex] - 100;
				if (gg1 < 10) {
					gg1 = 10;
				}
				gg1 = depthLookup[469 - gg1];
				if (carState[itemIndex] == 10) {
					for (int o = depth; o < gg1; o++) {
						edgeFlags[o] = 1;
					}
				} else if (carState[itemIndex] == 11) {
					for (int o = depth; o < gg1; o++) {
						edgeFlags[o] = 2;
					}
				} else {
					for (int o = depth; o < gg1; o++) {
						edgeFlags[o] = 3;
					}
				}
			}
				break;
			case 32:
			case 36: {
				int left_x2, right_x2;
				// The opening spans from the item's row to the row 38 nearer.
				int gg = carLapState[itemIndex] - 38;
				if (gg < 10) {
					gg = 10;
				}
				int gg1 = depthLookup[469 - gg];
				left_x2 = 175 + gg1 * -600 / 100 - 38;
				right_x2 = 175 + depth * 600 / 100 + 37;

				g.setColor(0x202020);
				g.fillRect(left_x2 + curX + laneShift[gg1], horizonY + depth + rowY,
						right_x2 - left_x2 + gg1 * 3, depth + 4);

				// Twenty slices two apart. The last slice, at 38, is lighter; in type 36 it
				// reaches the screen edges and is filled across the full width.
				for (int l = 0; l < 40; l += 2) {
					int p = carLapState[itemIndex] - l;
					if (p < 10) {
						p = 10;
					}
					gg1 = depthLookup[469 - p];
					gg = (gg1 << 1) + 4;
					int ii = gg1 + 4;
					left_x2 = 175 + gg1 * -600 / 100 - 38;
					right_x2 = 175 + gg1 * 600 / 100 + 37;

					leftWall: {
						if (l < 38) {
							g.setColor(0x808080);
						} else {
							g.setColor(0x808080 + (0x030303 * l));
							if (carState[itemIndex] == 36) {
								g.fillRect(0, horizonY + gg1 + rowY - gg - gg, left_x2 + curX + laneShift[gg1],
										gg + gg);
								break leftWall;
							}
						}
						g.fillRect(left_x2 + curX + laneShift[gg1] - ii, horizonY + gg1 + rowY - gg - gg, ii,
								gg + gg);
					}

					rightWall: {
						if (l < 38) {
							g.setColor(0x606060);
						} else {
							g.setColor(0x808080 + (0x030303 * l));
							if (carState[itemIndex] == 36) {
								g.fillRect(right_x2 + curX + laneShift[gg1], horizonY + gg1 + rowY - gg - gg, 240,
										gg + gg);
								break rightWall;
							}
						}
						g.fillRect(right_x2 + curX + laneShift[gg1], horizonY + gg1 + rowY - gg - gg, ii, gg + gg);
					}

					if (l < 38) {
						g.setColor(0x404040);
					} else {
						g.setColor(0xe0e0e0);
						if (carState[itemIndex] == 36) {
							g.fillRect(0, horizonY + gg1 + rowY - gg - gg, 240, gg1 + 4);
							continue;
						}
					}
					g.fillRect(left_x2 + curX + laneShift[gg1], horizonY + gg1 + rowY - gg - gg, right_x2
							- left_x2, gg1 + 4);
				}

				GameStorage.drawBlockText(g, "Northwind", gg1, right_x2 - left_x2 + 2 + (gg1 >> 4) + 12 >> 1,
						left_x2 + curX + laneShift[gg1] - 6 - (gg >> 2), horizonY + gg1 + rowY - gg - gg, 0xa0c0e0);
				// Both sides push the player at sideways place ±450.
				collideRoadside(depth, gg1, -450, 450, 30);
				collideRoadside(depth, gg1, 450, 450, 30);
			}
				break;
			case 33:
			case 34:
				if (depth >= horizonRow) {
					int jimaku_kankaku1[] = { 0x400000, 0x800000, 0xC00000, 0x400000, 0x404040, 0x808080, 0xC0C0C0,
							0x404040,

							0x400000, 0x800000, 0xC00000, 0x400000, 0x404040, 0x808080, 0xC0C0C0, 0x404040,

							0x000040, 0x000080, 0x0000C0, 0x000040, 0x404040, 0x808080, 0xC0C0C0, 0x404040,

							0x101010, 0x202020, 0x303030, 0x202020, 0x101010, 0x202020, 0x303030, 0x202020,

							0x400000, 0x800000, 0xC00000, 0x400000, 0x404000, 0x808000, 0xC0C000, 0x404000,

							0x004040, 0x008080, 0x00C0C0, 0x004040, 0x404040, 0x808080, 0xC0C0C0, 0x404040,

							0x400000, 0x800000, 0xC00000, 0x400000, 0x404040, 0x808080, 0xC0C0C0, 0x404040,

							0x004000, 0x008000, 0x00C000, 0x004000, 0x404000, 0x808000, 0xC0C000, 0x404000,

							0x004000, 0x008000, 0x00C000, 0x004000, 0x404040, 0x808080, 0xC0C0C0, 0x404040 };

					int c = 0;
					int jimaku5 = 0;
					// Type 34 takes the second set of four colours in the track's group of eight.
					if (carState[itemIndex] == 34)
						c = 4;

					// Five blocks, 10 apart in distance, are each drawn only when on screen.
					for (int l = 0; l < 50; l += 10) {
						int p = carLapState[itemIndex] - l;
						if (p < 10) {
							p = 10;
						}
						jimaku5 = depthLookup[469 - p];
						int j = 175 + jimaku5 * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 4);
						int jimaku_kankaku2 = (jimaku5 >> 2) + 2;
						int jimaku_kankaku3 = (jimaku5 >> 1) + 2;

						if (j + curX + laneShift[jimaku5] - (jimaku_kankaku3) <= 240
								&& j + curX + laneShift[jimaku5] - (jimaku_kankaku3) - (jimaku_kankaku3 >> 3) >= 0) {
							g.setColor(jimaku_kankaku1[c + (level << 3)]);
							g.fillRect(j + curX + laneShift[jimaku5] - (jimaku_kankaku3), horizonY + jimaku5 + rowY
									- jimaku_kankaku2 - jimaku_kankaku2 - jimaku_kankaku2, jimaku_kankaku3,
									jimaku_kankaku2 + jimaku_kankaku2 + jimaku_kankaku2);
							g.setColor(jimaku_kankaku1[1 + c + (level << 3)]);
							g.fillRect(j + curX + laneShift[jimaku5] - (jimaku_kankaku3) + (jimaku_kankaku3 >> 3),
									horizonY + jimaku5 + rowY - jimaku_kankaku2 - jimaku_kankaku2 - jimaku_kankaku2 + 1,
									jimaku_kankaku3 - (jimaku_kankaku3 >> 2), jimaku_kankaku2 + jimaku_kankaku2
											+ jimaku_kankaku2);
							g.setColor(jimaku_kankaku1[2 + c + (level << 3)]);
							g.fillRect(j + curX + laneShift[jimaku5] - (jimaku_kankaku3) + (jimaku_kankaku3 >> 2),
									horizonY + jimaku5 + rowY - jimaku_kankaku2 - jimaku_kankaku2 - jimaku_kankaku2 + 2,
									jimaku_kankaku3 - (jimaku_kankaku3 >> 1), jimaku_kankaku2 + jimaku_kankaku2
											+ jimaku_kankaku2);
							g.setColor(jimaku_kankaku1[3 + c + (level << 3)]);
							g.drawLine(j + curX + laneShift[jimaku5] - (jimaku_kankaku3), horizonY + jimaku5 + rowY
									- jimaku_kankaku2 - jimaku_kankaku2, j + curX + laneShift[jimaku5], horizonY
									+ jimaku5 + rowY - jimaku_kankaku2 - jimaku_kankaku2);
							g.drawLine(j + curX + laneShift[jimaku5] - (jimaku_kankaku3), horizonY + jimaku5 + rowY
									- jimaku_kankaku2, j + curX + laneShift[jimaku5], horizonY + jimaku5 + rowY
									- jimaku_kankaku2);
						}
					}

					// collideRoadside receives |itemScale| - 50 as its fourth argument.
					int jj = itemScale[itemIndex];
					if (jj < 0)
						jj = -jj;
					jj -= 50;
					collideRoadside(depth, jimaku5, itemScale[itemIndex], jj, 30);

				}
				break;
			case 1: // other cars, drawn in four quadrants spread apart by distance
			{
				int Data4, Data5;
				Data4 = 28;
				Data5 = 60;

				int ii = itemIndex & 3;

				// Drift sprites (indexes 4..7 for left, 8..11 for right) are used only while
				// roadTaper is positive. They have 33x55 frames instead of 28x60, so opponentImages
				// needs 12 entries.
				if (roadTaper > 0) {
					if (tiltAngle < 0) {
						ii += 4;
						Data4 = 33;
						Data5 = 55;
					} else if (tiltAngle > 0) {
						ii += 8;
						Data4 = 33;
						Data5 = 55;
					}
				}

				int jimaku_kankaku10 = 0;
				int jimaku_kankaku1 = Data4 >> 1;
				int jimaku_kankaku2 = jimaku_kankaku1;
				int jimaku_kankaku3 = Data5 >> 1;

				// Road width at this depth, plus 50, over 16, capped at 30. At row 0 it is (18 +
				// 50) / 16 = 4, giving quarter shifts of 6 across and 26 up.
				int Data3 = (depthTable[7][depth] - depthTable[6][depth]);
				Data3 += 50;
				Data3 /= 16;
				if (Data3 > 30)
					Data3 = 30;
				else if (Data3 < 0)
					break;
				// The quarter shifts shrink as the road widens, and reach 0 at 30.
				for (int j = 0; j < 4; j++) {
					sectorPenaltyA[j] = (30 - Data3) >> 2;
					sectorPenaltyB[j] = (30 - Data3);
				}

				// Drift frames use uneven shifts and move the car by an eighth of its depth toward
				// the bend's side.
				if (ii >= 4 && ii < 8)// left
				{
					sectorPenaltyA[0] = (36 - Data3) >> 3;
					sectorPenaltyA[1] = (30 - Data3) >> 1;
					sectorPenaltyB[1] = ((36 - Data3) >> 1) + ((36 - Data3) >> 2);
					sectorPenaltyB[0] = (36 - Data3) >> 1;
					sectorPenaltyA[3] = (30 - Data3) >> 4;
					sectorPenaltyA[2] = (30 - Data3) >> 1;
					jimaku_kankaku10 = depth >> 3;
				} else if (ii >= 8)// right
				{
					sectorPenaltyA[1] = (36 - Data3) >> 3;
					sectorPenaltyA[0] = (30 - Data3) >> 1;
					sectorPenaltyB[0] = ((36 - Data3) >> 1) + ((36 - Data3) >> 2);
					sectorPenaltyB[1] = (36 - Data3) >> 1;
					sectorPenaltyA[2] = (30 - Data3) >> 4;
					sectorPenaltyA[3] = (30 - Data3) >> 1;
					jimaku_kankaku10 = -(depth >> 3);
				}
				int j = 0;
				j = horizonY + depth + rowY - (30 - sectorPenaltyB[3]);

				// The car is drawn in four clipped quarters meeting at (screenX, j), each with its
				// own shift. The full clip is restored afterward.
				int screenX = carAngle[itemIndex] + jimaku_kankaku10;

				g.setClip(screenX, j, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(opponentImages[ii],
						screenX - jimaku_kankaku1 - sectorPenaltyA[3], j - jimaku_kankaku3 - (sectorPenaltyB[3]), 0);

				g.setClip(screenX - jimaku_kankaku2, j, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(opponentImages[ii],
						screenX - jimaku_kankaku1 + sectorPenaltyA[2], j - jimaku_kankaku3 - (sectorPenaltyB[2]), 0);

				g.setClip(screenX, j - jimaku_kankaku3, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(opponentImages[ii],
						screenX - jimaku_kankaku1 - sectorPenaltyA[1], j - jimaku_kankaku3 + (sectorPenaltyB[1]), 0);

				g.setClip(screenX - jimaku_kankaku2, j - jimaku_kankaku3, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(opponentImages[ii],
						screenX - jimaku_kankaku1 + sectorPenaltyA[0], j - jimaku_kankaku3 + (sectorPenaltyB[0]), 0);

				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
				break;
			case 35: {
				// The ramp runs from its row to 100 nearer, with its outer edge 450 further out on
				// its sideways side.
				int gg1 = carLapState[itemIndex] - 100;
				if (gg1 < 10) {
					gg1 = 10;
				}
				gg1 = depthLookup[469 - gg1];
				int j = itemScale[itemIndex];
				int tempx2 = 175 + depth * j / 100 + (j >> 4);
				int tempy2 = 175 + gg1 * j / 100 + (j >> 4);

				if (j < 0) {
					j -= 450;
				} else {
					j += 450;
				}
				int tempx = 175 + depth * j / 100 + (j >> 4);
				int tempy = 175 + gg1 * j / 100 + (j >> 4);

				polyX[0] = tempx2 + laneShift[depth] + curX;
				polyX[1] = tempx + laneShift[depth] + curX;
				polyX[2] = tempy + laneShift[gg1] + curX;
				polyX[3] = tempy2 + laneShift[gg1] + curX;
				polyY[0] = horizonY + depth + horizonOffset[maxGripA + depth];
				polyY[3] = horizonY + gg1 + horizonOffset[maxGripA + gg1];
				polyY[1] = polyY[0] - ((depth + 2) << 1) - 2;
				polyY[2] = polyY[3] - ((gg1 + 2) << 1) - 2;

				// It is skipped when both its ends' inner corners are off the same side of the
				// screen.
				if (polyX[0] < 0 && polyX[3] < 0 || polyX[0] >= 240 && polyX[3] >= 240)
					break;
				directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, (gg1 << 8) - 12558336);
			}
				break;
			default:
				break;
			}
		}
	}

  private void collideRoadside(int nearDepth, int farDepth, int side, int offset, int push)
  {
    // The edge is |offset|. At depth over 60, a player past edge - 10 on the side of side's sign
    // is pushed back by push and nudged back inward.
    int edge;
    if ((edge = offset) < 0)
    {
      edge = -edge;
    }
    // The push applies only once either depth exceeds 60.
    if ((farDepth > 60) || (nearDepth > 60))
    {
      // The nudge is at least 4 inward, and a bump at over 150 of speed starts a crash. For
      // example, with edge 250, a player at carAngle 245 on the positive side is pushed back to
      // 215.
      if ((this.carAngle[0] < -(edge - 10)) && (side < 0))
      {
        this.carAngle[0] += push;
        if (this.steerDirection < 4)
        {
          this.steerDirection = 4;
        }
        if ((this.speed[0] > 150) && (this.crashTimer == 0))
        {
          this.crashTimer = 1;
        }
      }
      if ((this.carAngle[0] > edge - 10) && (side > 0))
      {
        this.carAngle[0] -= push;
        if (this.steerDirection > -4)
        {
          this.steerDirection = -4;
        }
        if ((this.speed[0] > 150) && (this.crashTimer == 0))
        {
          this.crashTimer = 1;
        }
      }
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    // lastKey keeps the code for select and soft keys. Only the four directions, as digit keys or
    // as codes -1 to -4, go into keyBits.
    this.lastKey = keyCode;
    getGameAction(keyCode);
    // Any key outside the race and the language page clears transition.
    if ((GameScreen.screenState != 3) && (GameScreen.screenState != 24) && (this.transition == 1))
    {
      this.transition = 0;
    }
    if ((this.lastKey == KEY_NUM2) || (this.lastKey == -1))
    {
      GameScreen.keyBits |= 4;
    }
    else if ((this.lastKey == KEY_NUM8) || (this.lastKey == -2))
    {
      GameScreen.keyBits |= 8;
    }
    else if ((this.lastKey == KEY_NUM4) || (this.lastKey == -3))
    {
      GameScreen.keyBits |= 1;
    }
    else if ((this.lastKey == KEY_NUM6) || (this.lastKey == -4))
    {
      GameScreen.keyBits |= 2;
    }    
  }
  
  public final void keyReleased(int keyCode)
  {
    // Only the released direction's bit is cleared, so other held directions stay set.
    int n2 = 0;
    if ((keyCode == KEY_NUM2) || (keyCode == -1))
    {
      n2 = 4;
    }
    else if ((keyCode == KEY_NUM8) || (keyCode == -2))
    {
      n2 = 8;
    }
    else if ((keyCode == KEY_NUM4) || (keyCode == -3))
    {
      n2 = 1;
    }
    else if ((keyCode == KEY_NUM6) || (keyCode == -4))
    {
      n2 = 2;
    }
    if (n2 != 0)
    {
      GameScreen.keyBits &= 0xff - n2;
    }
    // Any release clears lastKey, even while another key is still held.
    this.lastKey = 0;
  }
  
  public final void drawCenteredString(Graphics g, String s, int y, int col)
  {
    // On the instructions page, lines within 40 pixels of the top or bottom are skipped, so
    // scrolled text never covers the bars.
    if ((GameScreen.screenState == 2) && ((y < 40) || (y > this.canvasHeight - 40)))
    {
    	return;
    }
    
    Font font = g.getFont();
   

    g.setColor(col);
    g.drawString(s, ((this.canvasWidth - font.stringWidth(s)) / 2), y, 0);
    
    
  }
  public static void drawString(Graphics g, String s, int x, int y, int col)
  {
    g.setColor(col);
    g.drawString(s, x, y, 0);
  }
  
  private static void drawShadowedString(Graphics g, String s, int x, int y, int color)
  {
    // A shadow copy sits one pixel left and down, in colour 0.
    g.setColor(0);
    g.drawString(s, x - 1, y + 1, 0);
    g.setColor(color);
    g.drawString(s, x, y, 0);
  }
  
  // Adds to the live entry for this id, or claims a free slot stacked above the others.
  private void addBonusPopup(int slotId, int amount)
  {
    int top = 60;
    // The search starts at the live entry for this id, if any, so a free slot before it is not
    // claimed for a second entry.
    int start = 5;
    while ((start > 0) && ((this.finishedFlags[start] <= 0) || (this.entryIndex[start] != slotId))) {
      start--;
    }
    // The first slot found that is free, or that is live with this id, is used; with neither,
    // nothing is added.
    for (int l = start; l < 6; l++)
    {
      if ((this.finishedFlags[l] == 0) || ((this.finishedFlags[l] > 0) && (this.entryIndex[l] == slotId)))
      {
        if ((this.finishedFlags[l] > 0) && (this.entryIndex[l] == slotId))
        {
          // A live entry still waiting takes the extra amount. Once it has begun counting, the
          // call does nothing.
          if (this.entryDelay[l] > 0)
          {
           
            int[] array = this.entryValue;
          
            array[l] += amount;
            // Ids above 2, the tricks, also put the count back a frame, so it waits while the
            // trick lasts. A crash during the trick drops the entry without counting it.
            if (slotId > 2)
            {
             
              array = this.entryDelay;
            
              array[l] += 1;
              if (this.crashTimer > 0)
              {
              
                this.finishedFlags[l] = 0;
              }
            }
          }        
          return;
        }
        
        // A new entry waits 50 frames and starts 12 below the lowest live entry, and no higher
        // than 72. With live entries at 72 and 84, it starts at 96.
        this.finishedFlags[l] = 1; 
        this.entryDelay[l] = 50; 
        this.entryIndex[l] = slotId; 
        this.entryValue[l] = amount; 
        
        for (int m = 0; m < 6; m++)
        {
        
          if ((l != m) && (this.finishedFlags[m] > 0) && (this.entryOffset[m] > top)) 
          {
            top = this.entryOffset[m]; 
          }
        }
        
        this.entryOffset[l] = (top + 12); 
        return;
      }
    }
  }
  
  private static int computeAngle(int x1, int y1, int x2, int y2)
  {
    // Angle of the line from (x2, y2) to (x1, y1) in degrees 0 to 359.
    int ratio = 0;
    int mirrored = 0;
    int dySquared = (y1 - y2) * (y1 - y2);
    int dxSquared = (x1 - x2) * (x1 - x2);
    int distSquared = dySquared + dxSquared;
    int root;
    // root is the distance rounded up, counted upward from the longer side. For sides 3 and 4 it
    // starts at 4 and stops at 5.
    if (dySquared > dxSquared) {
      root = Math.abs(y1 - y2);
    } else {
      root = Math.abs(x1 - x2);
    }
    // integer square root of the distance, counted upwards
    while (root * root < distSquared) {
      root++;
    }
    if (root != 0) {
      // The x share of the distance in thousandths indexes GameData.arcCosTable; for 3 of 5 that
      // is 600. It is clamped to the table's last entry.
      ratio = (x1 - x2) * 1000 / root;
    }
    if (ratio < 0)
    {
      ratio = -ratio;
      mirrored = 1;
    }
    if (ratio >= GameData.arcCosTable.length) {
      ratio = GameData.arcCosTable.length - 1;
    }
    int angle = GameData.arcCosTable[ratio];
    // A negative x mirrors the angle about 90 degrees, a negative y mirrors it about 180, and the
    // result is turned half a circle.
    if (mirrored != 0) {
      angle = 180 - angle;
    }
    if (y1 - y2 < 0) {
      angle = 360 - angle;
    }
    angle -= 180;
    if (angle < 0) {
      angle += 360;
    }
    return angle;
  }
  
  

    protected final void paint(Graphics g) {
        // The DirectGraphics wrapper is fetched on each paint for the Graphics passed in.
        directGraphics = DirectUtils.getDirectGraphics(g);
        if (screenState == 3) {
            // Paused, the race stands still: the last frame stays under the pause menu.
            if (frameTick == 0) {
                // Race frames are layered as the hill and bend tables, the sky header above
                // horizonTop, the road and side images, the items far to near, and then the HUD.
                buildHorizon();
                g.drawImage(headerImages[level], 0, horizonTop, Graphics.BOTTOM | Graphics.LEFT);
                drawRoadside(g);
                drawItems(g, 0);
            }
            drawOverlay(g);
        } else if (screenState == 24) {
            // Title and language: left and right pick a flag, select takes it.
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.drawImage(bgLang, 0, 0, 0);
            g.drawImage(arrowImage, 20, 250, 0);
            g.setColor(16776960);
            // The highlight box moves 40 pixels per language flag.
            g.drawRect(19 + languageIndex * 40, 249, 41, 25);
            if (inputConsumed == 0 && (keyBits & 3) != 0) {
                // Right adds 1, and left adds 4, which is -1 in a cycle of five; left from 0 gives
                // 4.
                languageIndex = (byte) ((languageIndex + ((keyBits & 2) == 2 ? 1 : 4)) % 5);
                inputConsumed = 1;
            }
            // Select or a soft key saves the choice and reloads the labels. The tone-key notice
            // comes next.
            if (pressedKey() != 0) {
                storage.syncLanguage(this, 1);
                loadLanguage();
                setState(1);
            }
        } else {
            drawMenus(g);
        }
    }

    /** Fills labels from the language table that languageIndex names. */
    private void loadLanguage() {
        String[][] tables = { EnglishStrings.strings, FrenchStrings.strings, GermanStrings.strings, ItalianStrings.strings,
                SpanishStrings.strings };
        // languageIndex must be 0 to 4. Labels past the end of a table become empty strings, which
        // end the notice and help loops in drawMenus.
        String[] table = tables[languageIndex];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i < table.length ? table[i] : "";
        }
    }

    /**
     * The select key (-5 or the left soft key -6, given as -5) or the right soft key (-7) pressed
     * this frame, once per press; 0 for none.
     */
    private int pressedKey() {
        if (inputConsumed == 0 && (lastKey == -5 || lastKey == -6 || lastKey == -7)) {
            inputConsumed = 1;
            return lastKey == -7 ? -7 : -5;
        }
        return 0;
    }

    /** The menu screens: each draws itself and answers its keys. */
    private void drawMenus(Graphics g) {
        int key;
        switch (screenState) {
        case 1:
            // The tone-key notice runs from 223 to the first blank line; any key goes on.
            drawBackground(g, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = labelToneNotice; labels[i].length() > 0; i++) {
                drawCenteredString(g, labels[i], 100 + (i - labelToneNotice) * 16, 16777215);
            }
            if (lastKey != 0 && inputConsumed == 0) {
                setState(7);
            }
            break;
        case 7:
            drawBackground(g, 0, 0);
            drawCenteredString(g, labels[6], 140, 16777215);
            // The bar grows 200 pixels over 85 images, so image 42 shows 98.
            g.fillRect(20, 170, imageId * 200 / 85, 6);
            break;
        case 5:
            drawPage(g, -1, textEditIndex, 6, labelExit);
            key = pressedKey();
            // The right soft key quits: state 0 and the running flag cleared.
            if (key == -7) {
                setState(0);
                Moto.running = false;
            } else if (key == -5 && menuCursor == 1 && !storage.hasPageTable()) {
                newRider();
            } else if (key == -5) {
                // Career with one saved asks Continue Career ? first.
                int[] next = { 6, 9, 18, 19, 21, 2 };
                question = textMessageIndex;
                message = 0;
                scrollOffset = 0;
                setState(next[menuCursor]);
            }
            break;
        case 6:
        case 18:
        case 19:
            // Quick race, stunt mode and time trials: Start race, Select track, Select rider, then
            // Difficulty or the mode's table.
            int mode = screenState == 6 ? 0 : screenState == 18 ? 2 : 3;
            drawPage(g, screenState == 6 ? textEditIndex : screenState == 18 ? 88 : 56, mode == 0 ? textSaveIndex : textNameIndex, 4,
                    softKeyRightIndex);
            drawString(g, labels[labelLevelBase + level], 130, 112, 16776960);
            drawString(g, GameData.driverNames[riderIndex], 130, 134, 16776960);
            if (mode == 0) {
                drawString(g, labels[labelDifficultyBase + difficulty], 130, 156, 16776960);
            }
            g.drawImage(trackImages[level], 130, 190, 0);
            key = pressedKey();
            if (key == -7) {
                setState(5);
            } else if (key == -5 && menuCursor == 0) {
                gameMode = mode;
                animStep = 8;
                startRace();
            } else if (key == -5 && menuCursor == 1) {
                // Track and rider cycle through nine entries each.
                level = (level + 1) % 9;
            } else if (key == -5 && menuCursor == 2) {
                riderIndex = (riderIndex + 1) % 9;
            } else if (key == -5 && mode == 0) {
                difficulty = (difficulty + 1) % 4;
            } else if (key == -5) {
                setState(mode == 2 ? 4 : 20);
            }
            break;
        case 4:
        case 20:
            // The track's eight best: stunt scores, or lap times. Select shows the next track.
            drawPage(g, screenState == 4 ? labelHighScores : labelBestTimes, 0, 0, softKeyRightIndex);
            drawString(g, labels[labelLevelBase + level], 10, 25, 1572357);
            for (int i = 0; i < 8; i++) {
                int row = (level << 3) + i;
                drawString(g, (i + 1) + " " + (screenState == 4 ? GameData.stuntScoreNames[row] : GameData.lapRecordNames[row]), 20,
                        60 + i * 22, 16777215);
                drawString(g, screenState == 4 ? String.valueOf(GameData.stuntScores[row]) : formatTime(GameData.lapRecordTimes[row]),
                        170, 60 + i * 22, 16776960);
            }
            key = pressedKey();
            if (key == -7) {
                // The right soft key goes back to the mode page the table came from.
                setState(screenState == 4 ? 18 : 19);
            } else if (key == -5) {
                level = (level + 1) % 9;
            }
            break;
        case 21:
            drawPage(g, labelOptions, textOptionIndex, 3, softKeyRightIndex);
            // The label after labelOneLap - 1 names the laps, so one lap reads labelOneLap.
            drawString(g, labels[labelOneLap - 1 + lapTarget], 130, 90, 16776960);
            drawString(g, labels[textPromptIndex + soundMode], 130, 112, 16776960);
            key = pressedKey();
            if (key == -7) {
                setState(5);
            } else if (key == -5 && menuCursor == 0) {
                // Laps cycle 1, 2, 3, 4 and then back to 1.
                lapTarget = lapTarget % 4 + 1;
            } else if (key == -5 && menuCursor == 1) {
                // Sound on also restarts the music, and off stops it.
                soundMode = 1 - soundMode;
                if (soundMode == 1) {
                    musicPlayer.startPlayback();
                } else {
                    musicPlayer.stopPlayback();
                }
            } else if (key == -5) {
                setState(22);
                scrollOffset = 0;
                aboutPage = 0;
            }
            break;
        case 22:
            // pulse and keyLatch are read by GameStorage.drawCredits.
            pulse = frameCounter & 7;
            if (lastKey == 0) {
                keyLatch = 0;
            }
            GameStorage.drawCredits(this, g);
            break;
        case 9:
            // A question, YES or NO: Continue Career ? loads the career, Save Career ? saves it.
            drawPage(g, -1, 0, 0, softKeyRightIndex);
            drawCenteredString(g, labels[message > 0 ? message : question], 64, 16777215);
            key = pressedKey();
            // After an answer, a message label replaces the question until any key, then
            // questionNext follows.
            if (message > 0) {
                if (key != 0) {
                    setState(questionNext);
                }
                break;
            }
            choiceIndex = drawMenu(g, choiceIndex, labelYesNo, 2, 74, 90, 16);
            if (key == 0) {
                break;
            }
            // Either answer settles the offer of a save for this round.
            lastRound = round - 1;
            // YES to Continue Career loads the save and resumes its round from practice, with no
            // grid place, and then shows GP STATUS.
            if (key == -5 && choiceIndex == 0 && question == textMessageIndex) {
                storage.syncPageTable(this, 0);
                // The round is the track, and the round starts from its practice.
                level = round - 1;
                confirmChoice = 0;
                flag = 0;
                nextStateB = 8;
                if (soundMode == 0) {
                    musicPlayer.stopPlayback();
                }
                message = 100;
                questionNext = 17;
            } else if (key == -5 && choiceIndex == 0) {
                storage.syncPageTable(this, 1);
                message = 99;
            } else if (question == textMessageIndex) {
                newRider();
            } else {
                setState(questionNext);
            }
            break;
        case 10:
            // CREATE RIDER: names, bike, country and difficulty; Continue starts the season.
            drawPage(g, textWarnIndex, textInputIndex, 5, labelContinue);
            drawString(g, String.valueOf(nameBuffer), 130, 90, 16776960);
            drawString(g, String.valueOf(nameBuffer2), 130, 112, 16776960);
            drawString(g, labels[textHintIndex + bikeIndex * 3], 130, 134, 16776960);
            drawString(g, labels[labelCountryBase + playerColor], 130, 156, 16776960);
            drawString(g, labels[labelDifficultyBase + difficulty], 130, 178, 16776960);
            drawFlag(g, 110, 158);
            drawString(g, labels[textHintIndex + bikeIndex * 3 + 1] + ", " + labels[textHintIndex + bikeIndex * 3 + 2], 10, 204, 16777215);
            for (int i = 0; i < 4; i++) {
                drawString(g, labels[labelBikeStatBase + i], 10, 222 + i * 16, 16777215);
                g.fillRect(110, 226 + i * 16, GameData.bikeBaseStats[bikeIndex][i] * 10, 8);
            }
            key = pressedKey();
            if (key == -7) {
                // A new season: round 1, no points, the bike as it comes.
                resetState();
                gameMode = 1;
                // With round 1 and lastRound 0, GP STATUS does not ask the save question before
                // the first round.
                lastRound = 0;
                confirmChoice = 0;
                flag = 0;
                nextStateB = 8;
                for (int i = 0; i < 4; i++) {
                    bikeStats[i] = baseBikeStats[i] = GameData.bikeBaseStats[bikeIndex][i];
                }
                // Weather for round 1 is rolled from the frame count.
                weather = dirMap[frameCounter & 3];
                setState(17);
            } else if (key == -5 && menuCursor < 2) {
                nameIndex = menuCursor;
                nameCursor = 0;
                setState(11);
            } else if (key == -5 && menuCursor == 2) {
                // Bikes cycle through eight, countries through nine and difficulty through four.
                bikeIndex = (bikeIndex + 1) % 8;
            } else if (key == -5 && menuCursor == 3) {
                playerColor = (playerColor + 1) % 9;
            } else if (key == -5) {
                difficulty = (difficulty + 1) % 4;
            }
            break;
        case 11:
            // A name typed on the keypad: each digit key steps through its letters, another key
            // or right moves on, left rubs out; select is done.
            char[] name = nameIndex == 0 ? nameBuffer : nameBuffer2;
            drawPage(g, textInputIndex + nameIndex, 0, 0, labelContinue);
            drawString(g, String.valueOf(name), 60, 120, 16776960);
            if ((frameCounter & 4) == 0) {
                g.fillRect(60 + g.getFont().stringWidth(String.valueOf(name, 0, nameCursor)), 136, 6, 2);
            }
            String[] keys = { " 0", ".1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
            if (lastKey >= KEY_NUM0 && lastKey <= KEY_NUM9 && inputConsumed == 0) {
                String letters = keys[lastKey - KEY_NUM0];
                // Pressing the same digit again steps through its letters, so 2 pressed twice
                // gives B. A new digit first moves the cursor on, unless no letter is pending.
                if (lastKey == lastDigit) {
                    nameCharIndex = (nameCharIndex + 1) % letters.length();
                } else {
                    // The cursor stops at 11, the last of 12 characters.
                    if (lastDigit != 0 && nameCursor < 11) {
                        nameCursor++;
                    }
                    nameCharIndex = 0;
                }
                lastDigit = lastKey;
                name[nameCursor] = letters.charAt(nameCharIndex);
                inputConsumed = 1;
            } else if (inputConsumed == 0 && (keyBits & 3) != 0) {
                if ((keyBits & 2) == 2 && nameCursor < 11) {
                    nameCursor++;
                } else if ((keyBits & 1) == 1) {
                    name[nameCursor] = ' ';
                    nameCursor -= nameCursor > 0 ? 1 : 0;
                }
                lastDigit = 0;
                inputConsumed = 1;
            }
            if (pressedKey() != 0) {
                lastDigit = 0;
                setState(10);
            }
            break;
        case 15:
            // Distribute Credits: up and down pick a stat, right spends a credit on it, left
            // takes back one spent here.
            if (penaltyFlag == 1) {
                // Once per visit, the current stats become the floor below which credits cannot be
                // taken back.
                for (int i = 0; i < 4; i++) {
                    baseBikeStats[i] = bikeStats[i];
                }
                penaltyFlag = 0;
            }
            drawPage(g, textFirstIndex, labelBikeStatBase, 4, labelContinue);
            drawString(g, labels[textSecondIndex] + " " + penaltyTotal, 10, 30, 1572357);
            drawString(g, labels[textThirdIndex] + " " + penaltyLeft, 10, 60, 16776960);
            for (int i = 0; i < 4; i++) {
                g.fillRect(130, 94 + i * 22, bikeStats[i] * 10, 8);
            }
            if (inputConsumed == 0 && (keyBits & 3) != 0) {
                // Right spends a credit on the chosen stat up to 10, and left returns one down to
                // the floor.
                if ((keyBits & 2) == 2 && penaltyLeft > 0 && bikeStats[menuCursor] < 10) {
                    bikeStats[menuCursor]++;
                    penaltyLeft--;
                } else if ((keyBits & 1) == 1 && bikeStats[menuCursor] > baseBikeStats[menuCursor]) {
                    bikeStats[menuCursor]--;
                    penaltyLeft++;
                }
                inputConsumed = 1;
            }
            // Credits that no stat can take any more are dropped.
            if (pressedKey() != 0 && (penaltyLeft == 0 || bikeStats[0] + bikeStats[1] + bikeStats[2] + bikeStats[3] == 40)) {
                setState(17);
            }
            break;
        case 17:
            // GP STATUS: the round, the credits spent on the bike, the championship, and the
            // sessions; MORE shows the schedule, Done leaves the career.
            if (lastRound != round - 1) {
                question = textExtraIndex;
                questionNext = 17;
                message = 0;
                setState(9);
                break;
            }
            drawPage(g, textUnitIndex, textResultIndex, 4, labelQuit);
            drawString(g, labels[labelRound] + round + "  " + labels[labelLevelBase + level], 10, 25, 1572357);
            int credits = 0;
            int place = 1;
            for (int i = 0; i < 8; i++) {
                // Credits spent are the stats above the bike's base. The place is 1 plus the
                // riders with more points than the player.
                credits += i < 4 ? bikeStats[i] - GameData.bikeBaseStats[bikeIndex][i] : 0;
                place += standings[i] > standings[0] ? 1 : 0;
            }
            drawString(g, labels[modeLabelIndex] + " " + labels[labelCountryBase + level], 10, 48, 16777215);
            drawString(g, labels[textDetailIndex + 1] + labels[labelWeatherBase + weather], 10, 64, 16777215);
            drawString(g, labels[labelCredits] + ": " + credits, 150, 90, 16777215);
            drawString(g, labels[titleLabelIndex], 150, 120, 16777215);
            drawString(g, labels[labelPosition] + place, 150, 136, 16776960);
            drawString(g, labels[labelPoints] + standings[0], 150, 152, 16776960);
            if (flag == 1) {
                drawString(g, labels[labelDone], 80, 112, 1572357);
            }
            drawString(g, labels[labelMore], 2, 280, 16777215);
            // The left soft key, -6, is checked before pressedKey, which would treat it as select.
            key = lastKey == -6 && inputConsumed == 0 ? -6 : pressedKey();
            if (key == -6) {
                inputConsumed = 1;
                setState(23);
            } else if (key == -7 || key == -5 && menuCursor == 3) {
                question = textExtraIndex;
                questionNext = 5;
                message = 0;
                setState(9);
            } else if (key == -5) {
                confirmChoice = menuCursor;
                // Items 0 to 2 start practice, qualifying or the race. Only the race starts from
                // the qualifying grid place, and the others start from place 8.
                animStep = menuCursor == 2 ? nextStateB : 8;
                startRace();
            }
            break;
        case 23:
            // RACE SCHEDULE: the nine rounds, those ridden COMPLETED and those ahead LOCKED.
            drawPage(g, labelRaceSchedule, 0, 0, softKeyRightIndex);
            for (int i = 0; i < 9; i++) {
                // The current round is highlighted and the rounds before it are marked completed.
                drawString(g, labels[labelLevelBase + i], 10, 50 + i * 24, i == level ? 16776960 : 16777215);
                if (i != level) {
                    drawString(g, labels[i < level ? labelCompleted : labelLocked], 130, 50 + i * 24, 16777215);
                }
            }
            if (pressedKey() != 0) {
                setState(17);
            }
            break;
        case 2:
            // Instructions: the controls, then the help text after the tone-key notice; up and
            // down scroll.
            drawPage(g, textHeaderIndex, 0, 0, softKeyRightIndex);
            int y = 50 + scrollOffset;
            for (int i = 0; i < 7; i++, y += 16) {
                drawCenteredString(g, labels[textMenuBaseIndex + i] + labels[textMenuItemIndex + i], y, 16777215);
            }
            // The help text starts after the blank label that ends the tone-key notice.
            int line = labelToneNotice;
            while (labels[line].length() > 0) {
                line++;
            }
            for (; line < labels.length && labels[line] != null; line++, y += 16) {
                drawCenteredString(g, labels[line], y, 16777215);
            }
            // Down scrolls the text up 4 a frame, and up scrolls back no further than the top.
            if ((keyBits & 8) == 8) {
                scrollOffset -= 4;
            } else if ((keyBits & 4) == 4 && scrollOffset < 0) {
                scrollOffset += 4;
            }
            if (pressedKey() == -7) {
                setState(5);
            }
            break;
        }
    }

    /** A career from scratch: blank names, the first bike, then CREATE RIDER. */
    private void newRider() {
        // Both names are cleared to 12 spaces, the length the name editor allows.
        nameBuffer = "            ".toCharArray();
        nameBuffer2 = "            ".toCharArray();
        bikeIndex = 0;
        playerColor = 0;
        setState(10);
    }

    /** The flag of the player's country (playerColor) from the strip of nine in flags.png. */
    private void drawFlag(Graphics g, int x, int y) {
        g.setClip(x, y, 16, 16);
        // Each flag is 16 pixels wide, so country 3 draws the strip 48 pixels left, clipped to one
        // flag.
        g.drawImage(flagsImage, x - playerColor * 16, y, 0);
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * A menu page: the bars, the title (none when -1), SELECT and the right soft key's label
     * underneath, and count items from firstItem with the cursor.
     */
    private void drawPage(Graphics g, int title, int firstItem, int count, int rightKey) {
        drawBackground(g, 1, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (title >= 0) {
            drawShadowedString(g, labels[title], 10, 2, 16777215);
        }
        drawString(g, labels[labelStart], 2, 296, 16777215);
        // The right key's label is right-aligned 4 pixels from the edge, using the bold font.
        drawString(g, labels[rightKey], canvasWidth - g.getFont().stringWidth(labels[rightKey]) - 4, 296, 16777215);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (count > 0) {
            menuCursor = drawMenu(g, menuCursor, firstItem, count, 10, 90, 22);
        }
    }

    /**
     * Moves to another screen. The key that led here is taken as used, so it does not act again
     * on the new screen.
     */
    final void setState(int state) {
        screenState = state;
        // menuCursor is reset with the state, so each page opens on its first item.
        inputConsumed = 1;
        menuCursor = 0;
    }

    /**
     * Holds the game while it is interrupted or paused: the keys held are let go, since their
     * releases may never arrive. state is the screen underneath: 0 the race's pause menu, 2 a
     * menu. Neither ends the game.
     */
    private void pushState(int state) {
        // Only the held keys are cleared; the state passed in is not used here.
        keyBits = 0;
        lastKey = 0;
    }

    /**
     * Draws count labels from firstLabel down from (x, y), step pixels apart, with the cursor's
     * row highlighted. Up and down move the cursor within the menu, once per key press. Returns
     * the cursor.
     */
    private int drawMenu(Graphics g, int cursor, int firstLabel, int count, int x, int y, int step) {
        // Up moves the cursor back and down moves it forward, each within the menu, once per
        // press.
        if (inputConsumed == 0 && (keyBits & 12) != 0) {
            if ((keyBits & 4) == 4 && cursor > 0) {
                cursor--;
            } else if ((keyBits & 8) == 8 && cursor < count - 1) {
                cursor++;
            }
            inputConsumed = 1;
        }
        for (int i = 0; i < count; i++) {
            drawString(g, labels[firstLabel + i], x, y + i * step, i == cursor ? 16776960 : 16777215);
        }
        return cursor;
    }

    // Restarts the race on the same track and mode, from the grid place in animStep.
    private void restartRace(Graphics g) {
        startRace();
    }

    /**
     * Sets up a race of gameMode on track level, lapTarget laps, the player on grid place animStep
     * behind the start line, and starts the lights.
     */
    private void startRace() {
        setState(3);
        initTables();
        specialRoad = GameData.specialRoads[level];
        eventTable = GameData.eventTables[level];
        // One minimap point per 1500 of distance, so the path comes round once a lap.
        pathLength = LAPS[level] / 1500;
        // Level 0 has 345000 / 1500 = 230 points, spaced 360 / pathLength degrees around an oval
        // centred near (30, 25).
        trackX = new int[pathLength];
        trackY = new int[pathLength];
        for (int i = 0; i < pathLength; i++) {
            trackX[i] = 30 + (26 * cosTable[i * 360 / pathLength] >> 8);
            trackY[i] = 25 + (20 * sinTable[i * 360 / pathLength] >> 8);
        }
        for (int i = 0; i < carCount; i++) {
            carState[i] = -1;
            carLapState[i] = 0;
        }
        // The player takes grid place animStep; the rivals fill the others in slot order.
        for (int i = 0, place = 0; i < 8; i++, place++) {
            // Rivals fill places in slot order, skipping the player's place. With the player
            // third, slots 1 to 7 take places 1, 2, 4, 5, 6, 7 and 8.
            if (i > 0 && place == animStep) {
                place++;
            }
            int grid = i == 0 ? animStep : place;
            // Time trials are ridden alone, as are practice and qualifying.
            if (i == 0 || gameMode != 3 && (gameMode != 1 || confirmChoice == 2)) {
                carState[i] = i == 0 ? 0 : 1;
            }
            // Grid place 1 starts 2240 ahead and place 8 at 0. Odd places ride 100 to the left and
            // even places 100 to the right.
            carPosition[i] = (8 - grid) * 320;
            itemScale[i] = (grid & 1) == 1 ? -100 : 100;
            speed[i] = 0;
            lapsDone[i] = 0;
            carOrder[i] = 0;
            carProgress[i] = 0;
        }
        // The player starts at its grid lane's sideways place.
        carAngle[0] = itemScale[0];
        steering = crashTimer = shakeFrame = tiltFrame = celebrateFrame = 0;
        // Clears the script pointers and any bend or hill left from the last race.
        eventPtr1 = eventPtr2 = eventScriptTimer = viewScale = tiltAngle = roadTaper = eventMode = 0;
        points[level] = 0;
        for (int i = 0; i < 6; i++) {
            finishedFlags[i] = 0;
            bonusAmount[i] = 0;
        }
        frameTick = slideOffset = lapCounter = bonusCount = 0;
        choiceIndex = 1;
        // Clears the finish timer, best lap, blink and paused time, then takes a fresh clock.
        bonusTimer = elapsedTicks = recordTime = pausedTime = 0L;
        clock = System.currentTimeMillis();
        lapStart = clock;
        // Qualifying lasts two minutes, a stunt run ninety seconds.
        bestLap = clock + 120000L;
        bestTime = clock + 90000L;
        // Fifty frames of start lights, and fifty frames without overtaking popups.
        brakeLock = 50;
        delayCounter = 50;
        // The start line stands just ahead of the grid.
        spawnBase = 180;
        // The script's first step spawns at distance 180, including the start line the lap count
        // needs.
        for (int i = 0; i < GameData.spawnPatterns[eventTable[0]].length; i += 3) {
            spawnObject(GameData.spawnPatterns[eventTable[0]][i], spawnBase + GameData.spawnPatterns[eventTable[0]][i + 1] << 4,
                    GameData.spawnPatterns[eventTable[0]][i + 2]);
        }
        // Tone 0 plays as the lights come on.
        playTone(0);
    }

    /**
     * The player's bike for one frame: up accelerates, down brakes, left and right lean and steer,
     * * lifts a wheelie and brake with # an endo. Bends push the bike outwards, and off the road it
     * slows. Held on the grid until the lights go green; after the finish it rolls to a stop.
     */
    private void ride() {
        // The bike is held during the start lights and during a crash.
        if (brakeLock > 0 || crashTimer > 0) {
            return;
        }
        // After the finish, or with down held, the bike brakes 10 plus the brake stat each frame;
        // coasting loses 2.
        if (bonusTimer > 0L || (keyBits & 8) == 8) {
            speed[0] -= 10 + bikeStats[1];
        } else if ((keyBits & 4) == 4) {
            // Up accelerates toward 400 plus ten per top-speed stat level. From a standstill with
            // no upgrades that gives 14 a frame, and at 370 it gives 2.
            speed[0] += (400 + bikeStats[2] * 10 - speed[0]) / 30 + 1 + bikeStats[3];
        } else {
            speed[0] -= 2;
        }
        // Left and right lean 2 a frame up to ±16. With neither held, the lean returns to upright
        // 2 a frame.
        if ((keyBits & 1) == 1 && steering > -16) {
            steering -= 2;
        } else if ((keyBits & 2) == 2 && steering < 16) {
            steering += 2;
        } else if ((keyBits & 3) == 0 && steering != 0) {
            steering += steering > 0 ? -2 : 2;
        }
        // The sideways move is lean times grip times speed over 1024, plus the bend's push and the
        // nudge. Full lean at 400 with no upgrades moves 25 a frame.
        carAngle[0] += (steering * (4 + bikeStats[0]) * speed[0] >> 10) + (tiltAngle * speed[0] >> 12) + steerDirection;
        // The nudge eases back to 0 by 1 a frame.
        steerDirection -= steerDirection > 0 ? 1 : steerDirection < 0 ? -1 : 0;
        smokeTimer = 0;
        // Beyond ±300 the bike is off the road: it smokes and loses 12 a frame above 120.
        if (carAngle[0] > 300 || carAngle[0] < -300) {
            smokeTimer = 1;
            if (speed[0] > 120) {
                speed[0] -= 12;
            }
        }
        // The bike never goes past ±440.
        if (carAngle[0] > 440) {
            carAngle[0] = 440;
        } else if (carAngle[0] < -440) {
            carAngle[0] = -440;
        }
        if (speed[0] < 0) {
            speed[0] = 0;
        }
        // Tricks start only upright above 50: * starts a wheelie, and # with down held starts an
        // endo.
        if (speed[0] > 50 && steering == 0 && shakeFrame == 0 && tiltFrame == 0) {
            if (lastKey == KEY_STAR) {
                shakeFrame = 1;
            } else if (lastKey == KEY_POUND && (keyBits & 8) == 8) {
                tiltFrame = 1;
            }
        }
        // Each trick frame adds 5 points to its popup, id 3 for a wheelie and 4 for an endo.
        if (shakeFrame > 0) {
            addBonusPopup(3, 5);
        } else if (tiltFrame > 0) {
            addBonusPopup(4, 5);
        }
    }

    /** Plays one of the three tones while the sound is on. */
    private void playTone(int tone) {
        if (soundMode == 1 && sounds != null && sounds[tone] != null) {
            sounds[tone].play(1);
        }
    }

    /** Runs the phone's vibrator for ms milliseconds when on is 1. */
    private void vibrate(int on, int ms) {
        if (on == 1 && display != null) {
            display.vibrate(ms);
        }
    }

    /** Clears the screen for a page from y down, with the top and bottom bars when bars is 1. */
    void drawBackground(Graphics g, int bars, int y) {
        g.setColor(0);
        g.fillRect(0, y, canvasWidth, canvasHeight - y);
        if (bars == 1) {
            g.drawImage(skyImage, 0, y, 0);
            g.drawImage(bottomImage, 0, canvasHeight - bottomImage.getHeight(), 0);
        }
    }
}
