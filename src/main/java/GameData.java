/**
 * Fixed game data: trigonometry, the road's perspective, tones, the record tables and the
 * per-track tables. Tracks are indexed by level 0 to 8, and the record tables hold eight entries
 * per track at level * 8.
 */
public final class GameData {
    /** 256 * sin and 256 * cos of 0 to 90 degrees. */
    static short[] sinTable = new short[91];
    /**
     * The tables only have entries for whole degrees 0 to 90, so a negative angle or one above 90
     * has no entry and throws.
     */
    static short[] cosTable = new short[91];
    /**
     * Screen row (0 at the horizon, 109 at the bottom) of each distance in front of the bike,
     * nearest last; GameScreen copies it to depthLookup from 233 on.
     */
    static int[] trackLayout = new int[237];
    /** arccos(r / 1000) in degrees for r = 0 to 1000: 90 at 0, 0 at 1000. */
    static int[] arcCosTable = new int[1001];

    /** Nokia tone sequences: the start lights, the green light, a crash. */
    static byte[] toneFirst = { 2, 74, 58, 64, 4, 0, 6, -87, 98, 48, 0 };
    static byte[] toneSecond = { 2, 74, 58, 64, 4, 0, 6, -87, 99, 12, 0 };
    static byte[] toneThird = { 2, 74, 58, 64, 4, 0, 10, -87, 99, -108, 45, 66, 48, 0 };

    /**
     * Each name is padded with spaces to exactly 12 characters.
     */
    static String[] driverNames = { "Gilbert     ", "Dave T      ", "Cedric      ", "Gunther     ", "Mantis      ",
            "Basil       ", "Thor        ", "Badger      ", "Alfred      " };
    /**
     * This is the same array object as driverNames, not a copy, so writing an element through
     * either name changes both.
     */
    static String[] defaultRecordNames = driverNames;
    /**
     * Best lap times in ms, fastest first: the time trials' Best Times, and the times a qualifying
     * lap is ranked against. Stored by GameStorage as the lap records.
     */
    static int[] lapRecordTimes = {
            36320, 37770, 39220, 40670, 42130, 43580, 45030, 46480,
            47970, 49890, 51810, 53720, 55640, 57560, 59480, 61400,
            43840, 45600, 47350, 49100, 50860, 52610, 54360, 56120,
            40420, 42040, 43650, 45270, 46890, 48510, 50120, 51740,
            47470, 49370, 51270, 53170, 55070, 56970, 58870, 60770,
            38630, 40180, 41720, 43270, 44810, 46360, 47900, 49450,
            38070, 39600, 41120, 42640, 44160, 45690, 47210, 48730,
            54890, 57090, 59290, 61480, 63680, 65870, 68070, 70260,
            48790, 50740, 52690, 54640, 56600, 58550, 60500, 62450 };
    /**
     * 72 slots are 9 tracks times 8 records, laid out like lapRecordTimes. They start null.
     */
    static String[] lapRecordNames = new String[72];
    /** Stunt scores, highest first: the stunt mode's HIGH SCORES. Stored as the race records. */
    static int[] stuntScores = new int[72];
    /**
     * Same size and layout as stuntScores, and null until filled.
     */
    static String[] stuntScoreNames = new String[72];
    /** The lap time that result tables are spread around when no lap was completed. */
    static int[] referenceLapTimes = { 40000 };
    /** Championship points by finishing place. */
    static int[] placePoints = { 25, 20, 16, 13, 11, 10, 9, 8 };

    /** Per bike (the team, bike and engine triples in the text tables): Cornering, Braking, Top Speed, Acceleration. */
    static int[][] bikeBaseStats = { { 5, 4, 5, 4 }, { 4, 4, 4, 5 }, { 4, 5, 5, 3 }, { 3, 4, 4, 4 }, { 5, 4, 5, 4 },
            { 4, 5, 5, 3 }, { 4, 3, 4, 5 }, { 3, 3, 5, 4 } };
    /** Per track: the first of the two right-hand roadside strips in bendImages (the left uses 2 and 3). */
    static int[] sideImageOffsets = { 0, 4, 6, 0, 8, 4, 6, 0, 8 };
    /** Per track: the first of the two pole pictures in roofImages. */
    static int[] poleImageOffsets = { 0, 2, 0, 2, 0, 2, 0, 2, 0 };
    /** Per track, ARGB for DirectGraphics: banners and kerbs, barriers, fences. */
    static int[] themeColors = { 0xFFC00000, 0xFF0000C0, 0xFFC0A000, 0xFF0060C0, 0xFFC00000, 0xFF008000,
            0xFFC06000, 0xFF00A000, 0xFFA000A0 };
    static int[] barrierColors = { 0xFF808080, 0xFF909090, 0xFF707070, 0xFF808080, 0xFF606060, 0xFF909090,
            0xFF808080, 0xFF707070, 0xFF909090 };
    static int[] fenceColors = { 0xFF406080, 0xFF405060, 0xFF604040, 0xFF406040, 0xFF404060, 0xFF604060,
            0xFF406080, 0xFF605040, 0xFF404040 };

    /**
     * Roadside objects, each row triples of (carState, distance ahead, lateral place). Row 0 is
     * the start and finish line; a track's event table names the row spawned at each step.
     */
    static int[][] spawnPatterns = {
            { 24, 0, 0, 29, 2, 0 },
            { 7, 0, -360, 7, 60, 360 },
            { 30, 0, -380, 31, 0, 380 },
            { 22, 0, 420 },
            { 25, 0, -470, 25, 40, 480 },
            { 9, 0, -400, 13, 20, 400 },
            { 27, 0, -380, 23, 10, 0 },
            { 32, 0, 0 },
            { 19, 0, 2, 20, 0, 3 },
            { 10, 0, 0, 11, 40, 0 },
            { 33, 0, -380, 34, 0, 380 },
            { 35, 0, -330, 12, 30, 340 },
            { 4, 0, 0, 8, 20, -360 } };
    /** Per track: the spawnPatterns row for each step of the road script, 0 for none after the start. */
    static int[][] eventTables = {
            { 0, 12, 4, 4, 1, 2, 3, 1, 1, 6, 1, 2, 0, 0, 2, 9, 2, 0, 1, 3, 9, 1, 4, 1, 9, 1, 4, 11, 0, 4,
                    3, 11, 5, 3, 6, 1, 3, 2, 1, 6, 1, 0, 12, 8, 8 },
            { 0, 1, 11, 9, 5, 9, 2, 11, 1, 12, 8, 11, 2, 3, 0, 5, 12, 4, 7, 0, 1, 2, 12, 12, 1, 1, 8, 2, 2,
                    10, 1, 2, 1, 11, 8, 11, 4, 1, 1, 8, 1, 5, 3, 1, 1, 6, 11, 4, 9, 4, 4, 1, 2, 5, 8, 4,
                    10, 4, 0, 10 },
            { 0, 0, 1, 4, 9, 4, 2, 5, 4, 9, 9, 1, 1, 5, 10, 11, 1, 4, 0, 1, 12, 4, 1, 8, 4, 4, 4, 4, 3, 1,
                    4, 1, 6, 2, 6, 8, 5, 3, 12, 1, 3, 1, 4, 3, 1, 1, 2, 6, 4, 4, 10, 1, 1, 1, 3 },
            { 0, 3, 1, 8, 1, 1, 11, 2, 4, 3, 12, 10, 1, 5, 1, 6, 1, 4, 1, 11, 2, 10, 1, 5, 1, 9, 12, 9, 6,
                    9, 4, 9, 6, 1, 1, 1, 1, 10, 1, 10, 6, 1, 8, 1, 1, 2, 9, 3, 9, 1, 6 },
            { 0, 12, 6, 1, 1, 1, 1, 2, 3, 4, 6, 1, 5, 0, 12, 2, 4, 8, 4, 2, 5, 5, 4, 1, 4, 8, 4, 7, 1, 4,
                    4, 1, 1, 3, 4, 0, 6, 6, 1, 10, 6, 11, 9, 12, 10, 0, 4, 1, 1, 8, 0, 4, 4, 1, 8, 5, 1, 4,
                    5 },
            { 0, 4, 1, 3, 1, 12, 1, 3, 1, 9, 6, 10, 1, 3, 8, 1, 2, 8, 12, 6, 10, 8, 1, 9, 10, 6, 8, 4, 0,
                    3, 4, 8, 12, 2, 9, 0, 2, 6, 11, 3, 4, 1, 4, 10, 4, 8, 9, 3 },
            { 0, 4, 1, 5, 9, 5, 0, 4, 12, 0, 6, 1, 12, 2, 1, 1, 12, 8, 8, 1, 4, 12, 11, 2, 3, 9, 3, 2, 10,
                    10, 1, 5, 10, 4, 0, 10, 4, 4, 1, 12, 2, 10, 1, 5, 0, 2, 10, 1 },
            { 0, 2, 10, 2, 9, 2, 10, 3, 8, 1, 12, 0, 10, 4, 1, 9, 3, 5, 10, 1, 5, 6, 11, 11, 6, 11, 8, 5,
                    10, 1, 1, 10, 1, 1, 1, 6, 7, 9, 8, 3, 0, 1, 4, 11, 6, 9, 12, 6, 4, 4, 1, 1, 4, 1, 2,
                    10, 0, 5, 1, 2, 4, 11, 9, 11, 1, 8, 5, 5, 10 },
            { 0, 8, 1, 10, 1, 12, 12, 9, 1, 11, 6, 1, 5, 1, 12, 4, 2, 1, 10, 6, 9, 1, 2, 10, 2, 4, 4, 1, 4,
                    1, 11, 11, 9, 2, 4, 4, 12, 1, 4, 11, 4, 1, 0, 4, 1, 9, 2, 1, 1, 4, 1, 3, 4, 8, 1, 1, 9,
                    1, 10, 1, 8 } };
    /**
     * Per track: pairs of (minimap path point, event), in path order. An event below 200 starts a
     * bend of that sharpness, negative to the left, and 0 ends it; 200 and above starts a hill.
     */
    static int[][] specialRoads = {
            { 32, 120, 35, 0, 41, -90, 53, 0, 56, 350, 104, 0, 170, 120, 188, 0, 200, 120, 215, 500 },
            { 23, -90, 35, 0, 116, -120, 152, 0, 191, 350, 197, 0, 242, -60, 248, 0, 254, -60, 269, 400 },
            { 11, 120, 29, 0, 44, 60, 59, 0, 89, 400, 110, 0, 191, 120, 194, 0, 224, 90, 245, 400 },
            { 14, -60, 38, 0, 53, 60, 83, 0, 125, 300, 185, 0, 188, 90, 218, 0, 239, 60, 242, 400 },
            { 35, 90, 41, 0, 56, 120, 62, 0, 86, 400, 107, 0, 146, -120, 155, 0, 209, 120, 230, 400 },
            { 8, -60, 17, 0, 68, 120, 95, 0, 158, 350, 161, 0, 179, 60, 194, 0, 197, -60, 224, 500 },
            { 8, 120, 11, 0, 53, -60, 83, 0, 128, 400, 131, 0, 134, -60, 137, 0, 158, -120, 224, 500 },
            { 26, 120, 35, 0, 47, -60, 113, 0, 146, 350, 155, 0, 170, -90, 233, 0, 296, -60, 326, 500 },
            { 17, 120, 80, 0, 86, -120, 128, 0, 149, 300, 161, 0, 170, 120, 203, 0, 218, 60, 248, 500 } };

    static String[] creditLines = { "", "", "", "Programming", "", "Graphics", "", "Music and Sound", "", "Testing",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "Thanks to", "", "Everyone who played", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "" };

    static {
        // Both tables are filled in the same pass, so cosTable[90 - k] always equals sinTable[k].
        for (int k = 0; k <= 90; k++) {
            // Adding 0.5 before the truncating cast rounds to the nearest value. At 2 degrees this
            // gives 8.93 + 0.5, stored as 9 where truncation alone would give 8. The largest
            // entry, 256, fits a short.
            sinTable[k] = (short) (Math.sin(Math.toRadians(k)) * 256 + 0.5);
            cosTable[90 - k] = sinTable[k];
        }
        // Perspective: the row falls off with 1 / (distance + 81), 0 at distance 236.
        for (int i = 0; i < trackLayout.length; i++) {
            // Worked values: i = 0 gives 11852 / 317 = 37, row 0. i = 136 gives 65 - 37 = 28. i =
            // 236 gives 146 - 37 = 109. Integer division lets far neighbours share a row, as i = 1
            // is also row 0.
            trackLayout[i] = 11852 / (317 - i) - 37;
        }
        // The angle a is carried from one r to the next. A larger r can only need a smaller angle,
        // so one downward sweep from 90 fills all 1001 entries.
        int a = 90;
        for (int r = 0; r <= 1000; r++) {
            // Step down while the cosine is still short of r / 1000. This leaves the largest whole
            // degree whose cosine reaches it: r = 0 stays 90, and r = 501 gives 59, since cos 60
            // is 500. The a > 0 test stops at 0.
            while (a > 0 && Math.cos(Math.toRadians(a)) * 1000 < r) {
                a--;
            }
            arcCosTable[r] = a;
        }
        for (int i = 0; i < 72; i++) {
            // i & 7 is the place within a track's eight entries, so every track starts at 4000,
            // 3500, and so on down to 500.
            stuntScores[i] = 4000 - (i & 7) * 500;
        }
    }
}
