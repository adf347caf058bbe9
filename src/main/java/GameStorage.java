/*
 * Saves and restores game state in MIDP record stores, draws the scrolling credits screen, renders
 * text from filled rectangles, and loads PNG resources into GameScreen fields by numeric id. Each
 * sync method opens its store, reads or writes record 1, and closes it again within the same call,
 * so no handle is held between calls. In every sync method, mode 1 forces a write of the current
 * in-memory values. Any other mode reads the stored record back when one exists, and an empty
 * store is always seeded by writing. Integers pass through packInts and unpackInts as four
 * little-endian bytes, and each read path walks its buffer in exactly the order its write path
 * filled it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Persists language, high-score and page-table state in RMS record stores, each kept as a single
 * record with id 1, and holds the credits, block-text and image-loading helpers.
 */
public final class GameStorage {
    /**
     * Only bytes 0 to 82 are used by the layout in syncPageTable. After a read, this field refers
     * to the array returned by the store rather than the original 500-byte one.
     */
    private byte[] pageTableBuffer = new byte[500];
    /**
     * The data occupies the first 2304 bytes; the whole array is stored, and after a read the
     * field holds the record array returned by the store.
     */
    private byte[] hsTableBuffer = new byte[2500]; // hstable: two 72-entry name tables (12 chars each) and two 72-entry int tables
    /**
     * Shared by hasPageTable, syncHighScores and syncPageTable, and reassigned on each open; it is
     * only a live handle between the open and the close inside one of those calls.
     */
    private RecordStore recordStore = null;
    /**
     * Used only by syncLanguage.
     */
    private RecordStore langRecordStore = null;

    /**
     * Writes languageIndex and languageVariant into bytes 0 and 1 of a 4-byte record when mode is
     * 1 or the store is empty, and otherwise copies those two bytes back into the screen. Bytes 2
     * and 3 are always written as zero. A variant outside -128..127 does not survive the byte
     * cast; for example, 200 reads back as -56.
     */
    public final void syncLanguage(GameScreen screen, int mode) {
        // Four bytes are stored, but only the first two carry values.
        byte[] buffer = new byte[4];
        try {
            langRecordStore = RecordStore.openRecordStore("lang", true);
            // An empty store is seeded from the current screen values, so the first run saves the
            // defaults instead of trying to read a record that does not exist.
            if (langRecordStore.getNumRecords() == 0 || mode == 1) {
                buffer[0] = screen.languageIndex;
                buffer[1] = (byte) screen.languageVariant;

                // The first record added to a new RMS store gets id 1, which is why the other
                // branches can address it as record 1.
                if (langRecordStore.getNumRecords() == 0) {
                    langRecordStore.addRecord(buffer, 0, 4);
                } else {
                    langRecordStore.setRecord(1, buffer, 0, 4);
                }
            } else {
                // getRecord returns a new array sized to the stored record, so the record must be
                // at least two bytes long for the reads below.
                buffer = langRecordStore.getRecord(1);
                screen.languageIndex = buffer[0];
                screen.languageVariant = buffer[1];
            }
            // An exception from any earlier step skips this close and lands in the catch, so the
            // caller cannot tell a failed sync from a successful one.
            langRecordStore.closeRecordStore();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns true only when the "ptable" store holds at least one record, and false when it is
     * empty or any exception occurs. Because the store is opened with create set to true, calling
     * this also creates an empty store if none exists.
     */
    public final boolean hasPageTable() {
        try {
            recordStore = RecordStore.openRecordStore("ptable", true);
            if (recordStore.getNumRecords() != 0) {
                recordStore.closeRecordStore();
                return true;
            }
            recordStore.closeRecordStore();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Layout: 72 lap-record names of 12 bytes each, then 72 stunt names of 12 bytes each, then 72
     * lap times and 72 stunt scores as 4-byte integers. Mode 1, or an empty store, writes the
     * GameData arrays. Otherwise the stored record is copied back into them. On an empty store the
     * names are first reset to defaults, while the time and score arrays are written as they
     * currently stand.
     */
    public final void syncHighScores(int mode) {
        int index = 0;
        // One 12-char scratch array is reused for every name; each name is read as exactly 12
        // characters, including any padding bytes.
        char[] chars = new char[12];

        try {
            recordStore = RecordStore.openRecordStore("hstable", true);
            // Read order must mirror the write order below: lap names, stunt names, lap times, then
            // stunt scores, at offsets 0, 864, 1728 and 2016.
            if (recordStore.getNumRecords() != 0 && mode != 1) {
                // The returned record must be at least 2304 bytes long, or the loops below throw
                // and the catch leaves the tables partly filled.
                hsTableBuffer = recordStore.getRecord(1);
                for (int i = 0; i < 72; i++) {
                    for (int j = 0; j < 12; j++) {
                        // The byte-to-char cast sign-extends, so only characters 0 to 127 come
                        // back unchanged from the (byte) cast used when writing.
                        chars[j] = (char) hsTableBuffer[index];
                        index++;
                    }

                    // String.valueOf(char[]) copies the characters, so reusing the scratch array
                    // for the next name does not alter this one.
                    GameData.lapRecordNames[i] = String.valueOf(chars);
                }

                for (int i = 0; i < 72; i++) {
                    for (int j = 0; j < 12; j++) {
                        chars[j] = (char) hsTableBuffer[index];
                        index++;
                    }

                    GameData.stuntScoreNames[i] = String.valueOf(chars);
                }

                // index arrives at 1728 and leaves at 2016, after 72 ints of 4 bytes each.
                index = unpackInts(hsTableBuffer, index, 0, GameData.lapRecordTimes, 72);
                index = unpackInts(hsTableBuffer, index, 0, GameData.stuntScores, 72);
                recordStore.closeRecordStore();
            } else {
                // Defaults replace the names only when nothing is stored yet. Under mode 1 with an
                // existing record, the names currently in memory are what get written.
                if (recordStore.getNumRecords() == 0) {
                    for (int i = 0; i < 72; i++) {
                        // i & 7 cycles through the first eight default names; for example, entry 9
                        // takes default 1 and entry 16 takes default 0.
                        GameData.lapRecordNames[i] = GameData.defaultRecordNames[i & 7];
                        GameData.stuntScoreNames[i] = GameData.defaultRecordNames[i & 7];
                    }
                }
                for (int i = 0; i < 72; i++) {
                    // Each name must have at least 12 characters. A shorter one throws on
                    // chars1[j], the catch swallows the error, and nothing is saved.
                    char[] chars1 = GameData.lapRecordNames[i].toCharArray();
                    for (int j = 0; j < 12; j++) {
                        // The cast keeps only the low 8 bits of each char.
                        hsTableBuffer[index] = (byte) chars1[j];
                        index++;
                    }
                }

                for (int i = 0; i < 72; i++) {
                    char[] chars1 = GameData.stuntScoreNames[i].toCharArray();
                    for (int j = 0; j < 12; j++) {
                        hsTableBuffer[index] = (byte) chars1[j];
                        index++;
                    }
                }

                // index is 1728 here, so the lap times fill 1728 to 2015 and the stunt scores fill
                // 2016 to 2303.
                index = packInts(hsTableBuffer, index, 0, GameData.lapRecordTimes, 72);
                // index ends at 2304, the last used byte plus one.
                index = packInts(hsTableBuffer, index, 0, GameData.stuntScores, 72);

                if (recordStore.getNumRecords() == 0) {
                    // The full 2500-byte buffer is stored, so the bytes after 2304 go into the
                    // record as well, left as they were in the buffer.
                    recordStore.addRecord(hsTableBuffer, 0, 2500);
                } else {
                    recordStore.setRecord(1, hsTableBuffer, 0, 2500);
                }
                recordStore.closeRecordStore();
            }

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Layout: bytes 0-11 and 12-23 hold the two names, 36-37 the colour and player number, and
     * 38-69 eight standings ints. Bytes 70-75 hold difficulty, round, bike, rider, game mode and
     * lap target; 76-79 the four bike stats; and 80-82 the control mode, sound mode and round
     * again. Mode 1, or an empty store, writes this layout; otherwise it is read back. Each value
     * is one signed byte, so fields must stay within -128..127 to round-trip.
     */
    public final void syncPageTable(GameScreen screen, int mode) {
        int index = 0;
        try {
            recordStore = RecordStore.openRecordStore("ptable", true);
            if (recordStore.getNumRecords() != 0 && mode != 1) {
                pageTableBuffer = recordStore.getRecord(1);
                // Both names are written in the same pass: the first at byte i and the second at
                // byte i + 12. The loop leaves index at 12.
                for (int i = 0; i < 12; i++) {
                    screen.nameBuffer[i] = (char) pageTableBuffer[index];
                    screen.nameBuffer2[i] = (char) pageTableBuffer[index + 12];
                    index++;
                }
                // With index at 12, these read bytes 36 and 37.
                screen.playerColor = pageTableBuffer[index + 24];
                screen.playerNumber = pageTableBuffer[index + 25];
                // Standings are read from bytes 38 to 69; the returned index is 44, which places
                // the next fields at bytes 70 to 75.
                index = unpackInts(pageTableBuffer, index, 26, screen.standings, 8);
                screen.difficulty = pageTableBuffer[index + 26];
                screen.round = pageTableBuffer[index + 27];
                screen.bikeIndex = pageTableBuffer[index + 28];
                screen.riderIndex = pageTableBuffer[index + 29];
                screen.gameMode = pageTableBuffer[index + 30];
                screen.lapTarget = pageTableBuffer[index + 31];

                for (int i = 0; i < 4; i++) {
                    // bikeStats and baseBikeStats are both restored from bytes 76 to 79, so after
                    // a load the two start out equal. index ends at 48.
                    screen.bikeStats[i] = pageTableBuffer[index + 32];
                    screen.baseBikeStats[i] = pageTableBuffer[index + 32];
                    index++;
                }

                // With index at 48, bytes 80 and 81 follow the stats.
                screen.controlMode = pageTableBuffer[index + 32];
                screen.soundMode = pageTableBuffer[index + 33];
                // round is read a second time, from byte 82, and this value replaces the one from
                // byte 71. lastRound is set one lower: a stored round of 3 gives lastRound 2.
                screen.round = pageTableBuffer[index + 34];
                screen.lastRound = screen.round - 1;
            } else {
                // The write offsets mirror the read branch exactly, so changing a field's position
                // means changing it in both branches.
                for (int i = 0; i < 12; i++) {
                    pageTableBuffer[index] = (byte) screen.nameBuffer[i];
                    pageTableBuffer[index + 12] = (byte) screen.nameBuffer2[i];
                    index++;
                }
                // Sign matters on the way back: a playerColor of 200 is stored as byte -56 and
                // reads back as -56.
                pageTableBuffer[index + 24] = (byte) screen.playerColor;
                pageTableBuffer[index + 25] = (byte) screen.playerNumber;
                // Standings go to bytes 38 to 69 as little-endian ints; the returned index is 44.
                index = packInts(pageTableBuffer, index, 26, screen.standings, 8);
                pageTableBuffer[index + 26] = (byte) screen.difficulty;
                pageTableBuffer[index + 27] = (byte) screen.round;
                pageTableBuffer[index + 28] = (byte) screen.bikeIndex;
                pageTableBuffer[index + 29] = (byte) screen.riderIndex;
                pageTableBuffer[index + 30] = (byte) screen.gameMode;
                pageTableBuffer[index + 31] = (byte) screen.lapTarget;
                for (int i = 0; i < 4; i++) {
                    // Only bikeStats is saved. On load, baseBikeStats is filled from these same
                    // bytes.
                    pageTableBuffer[index + 32] = (byte) screen.bikeStats[i];
                    index++;
                }

                pageTableBuffer[index + 32] = (byte) screen.controlMode;
                pageTableBuffer[index + 33] = (byte) screen.soundMode;
                pageTableBuffer[index + 34] = (byte) screen.round;
                // All 500 bytes are written. Bytes past 82 are zero in a fresh buffer, or hold
                // whatever the last read record contained.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(pageTableBuffer, 0, 500);
                } else {
                    recordStore.setRecord(1, pageTableBuffer, 0, 500);
                }
            }
            // This close serves both branches, but it is skipped when an exception is thrown
            // first.
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes count ints little-endian, starting at buf[offset + pos], and advances offset by 4 per
     * value. pos is added to every write but not to the returned offset, so callers keep
     * addressing later fields relative to index. Example: 0x01020304 becomes the bytes 04 03 02
     * 01, and with offset 12, pos 26 and count 8 the call fills bytes 38 to 69 and returns 44.
     */
    private static int packInts(byte[] buf, int offset, int pos, int[] values, int count) {
        for (int i = 0; i < count; i++) {
            buf[offset + pos] = (byte) values[i];
            buf[offset + pos + 1] = (byte) (values[i] >> 8);
            buf[offset + pos + 2] = (byte) (values[i] >> 16);
            // After the byte cast, >>> and >> give the same top byte.
            buf[offset + pos + 3] = (byte) (values[i] >>> 24);
            offset += 4;
        }
        return offset;
    }

    /**
     * Reverses packInts: it reads four bytes per value, lowest first, and returns offset plus 4
     * times count, again excluding pos. Each byte is widened to 0..255 before shifting so that
     * sign extension cannot spill into the higher bits.
     */
    private static int unpackInts(byte[] buf, int offset, int pos, int[] values, int count) {
        for (int i = 0; i < count; i++) {
            values[i] = buf[offset + pos];
            // A stored byte of -1 becomes 255 here, not -1.
            if (values[i] < 0) values[i] = 256 + values[i];
            int tmp;
            if ((tmp = buf[offset + pos + 1]) < 0) tmp += 256;
            values[i] += tmp << 8;
            if ((tmp = buf[offset + pos + 2]) < 0) tmp += 256;
            values[i] += tmp << 16;
            if ((tmp = buf[offset + pos + 3]) < 0) tmp += 256;
            // The top byte shifted by 24 supplies bit 31, so negative values survive. For example,
            // FF FF FF FF sums to 0x00FFFFFF + 0xFF000000 = -1.
            values[i] += tmp << 24;
            offset += 4;
        }
        return offset;
    }

    /**
     * Draws one frame of the credits and scrolls them by one pixel per call. Page 0 scrolls from 0
     * down to -382 and page 1 from -514 down to -700, then each holds. Key code -6 toggles the
     * page, and -7 moves to state 21. Each key is acted on only while keyLatch is 0, and this
     * method sets it to 1 but never clears it.
     */
    public static void drawCredits(GameScreen screen, Graphics g) {
        // Draw order matters: the background goes first, then the scrolling text, then the sky and
        // bottom images over it, so text that scrolls under the top or bottom band is hidden.
        screen.drawBackground(g, 1, 0);

        // Scrolling text lines
        for (int i = 0; i < GameData.creditLines.length; i++) {
            screen.drawCenteredString(g, GameData.creditLines[i], 40 + i * 12 + screen.scrollOffset, 0x00FFFFFF);
        }

        screen.drawCenteredString(g, screen.footerText, 55 + screen.scrollOffset, 0x00FFFFFF);
        // The logo scrolls with the text; at offset -514 it appears at y 66.
        g.drawImage(screen.logoImage, 56, 580 + screen.scrollOffset, 0);

        g.drawImage(screen.skyImage, 0, 0, 0);
        g.drawImage(screen.bottomImage, 0, screen.canvasHeight - screen.bottomImage.getHeight(), 0);
        // pulse moves the title right and darkens it equally in all three channels; pulse 2 gives
        // x 8 and colour 0x17FE05 - 0x040404 = 0x13FA01.
        GameScreen.drawString(g, screen.labels[GameScreen.labelCredits], 16 + screen.pulse - 10, 25, 0x0017FE05 - screen.pulse * 0x00020202);
        Font f = g.getFont();
        // Right-aligned: the x position is the canvas width minus the label width minus a 4-pixel
        // margin.
        GameScreen.drawString(g, screen.labels[GameScreen.softKeyRightIndex], screen.canvasWidth - f.stringWidth(screen.labels[GameScreen.softKeyRightIndex]) - 4, 296, 0x00FFFFFF);
        // Because the offset drops by exactly 1 from 0 or from -514, it always lands on -382 or
        // -700 and stops there.
        if (screen.scrollOffset != -382 && screen.scrollOffset != -700)
            screen.scrollOffset--;
        GameScreen.drawString(g, screen.labels[GameScreen.labelMore], 2, 296, 0x00FFFFFF);
        // Left soft key switches between the two pages
        if (screen.keyLatch == 0 && screen.lastKey == -6) {
            screen.keyLatch = 1;
            // 1 - aboutPage flips between 0 and 1. Each page then restarts from its own top
            // offset.
            screen.aboutPage = 1 - screen.aboutPage;
            if (screen.aboutPage == 0)
                screen.scrollOffset = 0;
            else
                screen.scrollOffset = -514;
        }
        // Setting the latch before setState stops the same key press from also triggering the page
        // toggle on a later frame.
        if (screen.keyLatch == 0 && screen.lastKey == -7) {
            screen.keyLatch = 1;
            screen.setState(21);
        }
    }

    /**
     * Each character fills a 5-unit-wide cell. Mask bits 0 to 4 are full-height bars in columns 0
     * to 4, bits 5 to 9 are full-width bars in rows 0 to 4, and higher bits add partial bars or
     * single-unit blocks. For example, 'N' is index 13 with mask 0x10011: bars in columns 0 and 4
     * plus a three-block diagonal.
     */
    public static void drawBlockText(Graphics g, String t, int d, int xp, int yp, int yo, int col) {// text drawn from filled blocks; positions kept in 1/256 pixel units
        // One unit is (d + 4) * 50 / 256 pixels. With d = 4 that is 400 / 256, so a unit stroke is
        // 1 pixel wide, and a full bar is q3 = 1840 / 256, or 7 pixels tall.
        int ql = (d + 4) * 50, q2 = (d + 4) * 50, q3 = (d + 4) * 230;
        // The advance between characters is 5.6 units, slightly wider than the 5-unit cell, which
        // leaves a gap.
        int ws = (d + 4) * 280;
        g.setColor(col);
        // Uppercasing the accented letter would give an index past the end of blet, so this name
        // is rewritten to plain letters first.
        if(t=="R\u00edo")
            t="Rio";
        t = t.toUpperCase();
        // In Java, + binds tighter than <<, so the text is centred on the sum xp + yp. Example:
        // "GO" with d = 4 starts at ((xp + yp) << 8) - 2240 + 800 in 1/256 pixel units. yo is the
        // top edge.
        int e = (xp + yp << 8) - (t.length() * ws >> 1) + ql + ql, xo = e, yo2 = yo << 8;
        // segment masks indexed by character code - 'A'
        int[] blet = {0xB1, 0x2B1, 0x221, 0x231, 0x2A1, 0xA1, 0x6A1, 0x91, 0xC, 0x210, 0x8001, 0x201, 0x35,
                0x10011, 0x231, 0x8A1, 0x331, 0x2089, 0x16A0, 0x24, 0x211, 0x211, 0x215, 0x91, 0x90, 0x602A0, 0x80};

        for (int bi = 0; bi < t.length(); bi++) {
            int mask;
            // A '.' draws a single 2 by 2 unit block at column 1, rows 3 and 4.
            if (t.charAt(bi) == '.') {
                mask = 0x80000;
            } else {
                // Characters below 'A', such as spaces and digits, draw nothing but still use up a
                // cell, because each x position is computed from bi.
                if (t.charAt(bi) - 65 < 0)
                    continue;
                // Only 'A' to 'Z' and the next code, index 26, have entries in blet. For example,
                // 'I' is index 8, and its mask 0xC sets bits 2 and 3, drawing two adjacent full
                // bars in columns 2 and 3.
                mask = blet[t.charAt(bi) - 65];
            }
            int e2 = xo + bi * ws, yo22 = yo2;
            // vertical strokes, column by column
            if ((mask & 1) == 1)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, q3 >> 8);
            if ((mask & 0x20000) == 0x20000)
                g.fillRect(e2 >> 8, (yo22 + q2 + q2) >> 8, ql >> 8, (q2 + q2 + q2) >> 8);
            if ((mask & 0x1000) == 0x1000)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, (q2 + q2 + q2 - (q2 >> 2)) >> 8);
            // Every column step is one unit. ql and q2 are equal, so each stroke exactly fills its
            // column.
            e2 += q2;
            if ((mask & 2) == 2)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, q3 >> 8);
            if ((mask & 0x80000) == 0x80000)
                g.fillRect(e2 >> 8, (yo22 + q2 + q2 + q2) >> 8, (ql + ql) >> 8, (q2 + q2) >> 8);
            e2 += q2;
            if ((mask & 4) == 4)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, q3 >> 8);
            e2 += q2;
            if ((mask & 8) == 8)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, q3 >> 8);
            if ((mask & 0x2000) == 0x2000)
                g.fillRect(e2 >> 8, (yo22 + q2 + q2) >> 8, (ql + ql) >> 8, (q2 + q2 + q2 - (q2 >> 2)) >> 8);
            e2 += q2;
            if ((mask & 0x10) == 0x10)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, q3 >> 8);
            if ((mask & 0x400) == 0x400)
                g.fillRect(e2 >> 8, (yo22 + q2 + q2) >> 8, ql >> 8, (q2 + q2 + q2) >> 8);
            if ((mask & 0x40000) == 0x40000)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, (q2 + q2 + q2 - (q2 >> 2)) >> 8);
            if ((mask & 0x800) == 0x800)
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, (q2 + q2 + q2 - (q2 >> 2)) >> 8);
            // Bit 0x8000 draws two short bars in column 4, one at the top and one from row 3 down;
            // 'K', index 10 with mask 0x8001, pairs it with the column 0 bar.
            if ((mask & 0x8000) == 0x8000) {
                g.fillRect(e2 >> 8, yo22 >> 8, ql >> 8, (q2 + q2 - (q2 >> 2)) >> 8);
                g.fillRect(e2 >> 8, (yo22 + q2 + q2 + q2) >> 8, ql >> 8, (q2 + q2 - (q2 >> 2)) >> 8);
            }

            // horizontal strokes, row by row
            e2 = xo + bi * ws;
            // Horizontal strokes restart from the left edge of the cell, and then yo22 steps down
            // one unit per row.
            if ((mask & 0x20) == 0x20)
                g.fillRect(e2 >> 8, yo22 >> 8, ql * 5 >> 8, q2 >> 8);
            if ((mask & 0x2000) == 0x2000)
                g.fillRect(e2 >> 8, yo22 >> 8, (ql << 2) >> 8, q2 >> 8);
            yo22 += q2;
            if ((mask & 0x40) == 0x40)
                g.fillRect(e2 >> 8, yo22 >> 8, ql * 5 >> 8, q2 >> 8);
            // Bit 0x10000 is one block per row: column 1 on row 1, column 2 on row 2 and column 3
            // on row 3, forming a diagonal.
            if ((mask & 0x10000) == 0x10000)
                g.fillRect((e2 + ql) >> 8, yo22 >> 8, ql >> 8, q2 >> 8);
            yo22 += q2;
            if ((mask & 0x80) == 0x80)
                g.fillRect(e2 >> 8, yo22 >> 8, ql * 5 >> 8, q2 >> 8);
            if ((mask & 0x10000) == 0x10000)
                g.fillRect((e2 + ql + ql) >> 8, yo22 >> 8, ql >> 8, q2 >> 8);
            if ((mask & 0x8000) == 0x8000)
                g.fillRect(e2 >> 8, yo22 >> 8, (ql << 2) >> 8, q2 >> 8);
            yo22 += q2;
            if ((mask & 0x100) == 0x100)
                g.fillRect(e2 >> 8, yo22 >> 8, ql * 5 >> 8, q2 >> 8);
            if ((mask & 0x10000) == 0x10000)
                g.fillRect((e2 + ql + ql + ql) >> 8, yo22 >> 8, ql >> 8, q2 >> 8);
            yo22 += q2;
            if ((mask & 0x200) == 0x200)
                g.fillRect(e2 >> 8, yo22 >> 8, ql * 5 >> 8, q2 >> 8);
        }

    }

    /**
     * Maps ids 2 to 85 to PNG resources and stores each loaded image in a GameScreen field or
     * array slot. Id 52 and any unlisted id match no case and change nothing. Any exception,
     * whether from a missing resource or an array too small for its slot, is swallowed, and the
     * target keeps its previous value.
     */
    public static void loadImageById(GameScreen screen, int id) {
        // The leading slash makes every name an absolute resource path.
        final String pathPrefix = "/";
        try {
            switch (id) {
                case 2: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("title.png");
                    Image.createImage(imgPath);
                    return;
                }
                case 3: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("back11.png");
                    screen.headerImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 4: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("donh.png");
                    screen.headerImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 5: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("jerezh.png");
                    screen.headerImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 6: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lemansh.png");
                    screen.headerImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 7: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("mugelloh.png");
                    screen.headerImages[4] = Image.createImage(imgPath);
                    return;
                }
                case 8: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("donh.png");
                    screen.headerImages[5] = Image.createImage(imgPath);
                    return;
                }
                case 9: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("assenh.png");
                    screen.headerImages[6] = Image.createImage(imgPath);
                    return;
                }
                case 10: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("rioh.png");
                    screen.headerImages[7] = Image.createImage(imgPath);
                    return;
                }
                case 11: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("sepangh.png");
                    screen.headerImages[8] = Image.createImage(imgPath);
                    return;
                }
                case 12: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("sun.png");
                    screen.sunImage = Image.createImage(imgPath);
                    return;
                }
                case 13: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("stop.png");
                    // Cases 13 to 27 fill playerImages slots 17 to 31. Slots 0 to 16 come from case
                    // 28, so the array needs at least 32 entries.
                    screen.playerImages[17] = Image.createImage(imgPath);
                    return;
                }
                case 14: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("bikedown.png");
                    screen.playerImages[18] = Image.createImage(imgPath);
                    return;
                }
                case 15: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("mandown.png");
                    screen.playerImages[19] = Image.createImage(imgPath);
                    return;
                }
                case 16: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wheely1.png");
                    screen.playerImages[20] = Image.createImage(imgPath);
                    return;
                }
                case 17: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wheely2.png");
                    screen.playerImages[21] = Image.createImage(imgPath);
                    return;
                }
                case 18: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wheely3.png");
                    screen.playerImages[22] = Image.createImage(imgPath);
                    return;
                }
                case 19: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("endo1.png");
                    screen.playerImages[23] = Image.createImage(imgPath);
                    return;
                }
                case 20: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("endo2.png");
                    screen.playerImages[24] = Image.createImage(imgPath);
                    return;
                }
                case 21: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("looka.png");
                    screen.playerImages[25] = Image.createImage(imgPath);
                    return;
                }
                case 22: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lookb.png");
                    screen.playerImages[26] = Image.createImage(imgPath);
                    return;
                }
                case 23: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wina.png");
                    screen.playerImages[27] = Image.createImage(imgPath);
                    return;
                }
                case 24: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("winb.png");
                    screen.playerImages[28] = Image.createImage(imgPath);
                    return;
                }
                case 25: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wbot.png");
                    screen.playerImages[29] = Image.createImage(imgPath);
                    return;
                }
                case 26: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("shakea.png");
                    screen.playerImages[30] = Image.createImage(imgPath);
                    return;
                }
                case 27: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("shakeb.png");
                    screen.playerImages[31] = Image.createImage(imgPath);
                    return;
                }
                case 28: {
                    // Loads nbike0.png to nbike16.png into slots 0 to 16. If one of them fails,
                    // the loop stops there and the remaining slots stay as they were.
                    for (int i = 0; i < 17; i++) {
                        String imgPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(pathPrefix)))
                                .append("nbike").append(i).append(".png")));
                        screen.playerImages[i] = Image.createImage(imgPath);
                    }
                    return;
                }
                case 29: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("onb0.png");
                    screen.opponentImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 30: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("onb1.png");
                    screen.opponentImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 31: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("onb2.png");
                    screen.opponentImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 32: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("onb3.png");
                    screen.opponentImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 33: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tnb0.png");
                    screen.opponentImages[4] = Image.createImage(imgPath);
                    return;
                }
                case 34: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tnb1.png");
                    screen.opponentImages[5] = Image.createImage(imgPath);
                    return;
                }
                case 35: {
                    // This id fills two slots, 6 and 7, so no separate id loads tnb3.png. If
                    // tnb2.png fails to load, tnb3.png is not attempted.
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tnb2.png");
                    screen.opponentImages[6] = Image.createImage(imgPath);
                    String imgPath2 = String.valueOf(String.valueOf(pathPrefix)).concat("tnb3.png");
                    screen.opponentImages[7] = Image.createImage(imgPath2);
                    return;
                }
                case 36: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("snb0.png");
                    screen.opponentImages[8] = Image.createImage(imgPath);
                    return;
                }
                case 37: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("snb1.png");
                    screen.opponentImages[9] = Image.createImage(imgPath);
                    return;
                }
                case 38: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("snb2.png");
                    screen.opponentImages[10] = Image.createImage(imgPath);
                    return;
                }
                case 39: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("snb3.png");
                    screen.opponentImages[11] = Image.createImage(imgPath);
                    return;
                }
                case 40: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("suzuka.png");
                    screen.trackImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 41: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("sachsen.png");
                    screen.trackImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 42: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("jerez.png");
                    screen.trackImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 43: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lemans.png");
                    screen.trackImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 44: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("mugello.png");
                    screen.trackImages[4] = Image.createImage(imgPath);
                    return;
                }
                case 45: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("doning.png");
                    screen.trackImages[5] = Image.createImage(imgPath);
                    return;
                }
                case 46: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("assen.png");
                    screen.trackImages[6] = Image.createImage(imgPath);
                    return;
                }
                case 47: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("rio.png");
                    screen.trackImages[7] = Image.createImage(imgPath);
                    return;
                }
                case 48: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("sepang.png");
                    screen.trackImages[8] = Image.createImage(imgPath);
                    return;
                }
                case 49: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("ctop.png");
                    screen.skyImage = Image.createImage(imgPath);
                    return;
                }
                case 50: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("cbot.png");
                    screen.bottomImage = Image.createImage(imgPath);
                    return;
                }
                case 51: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("logo.png");
                    screen.logoImage = Image.createImage(imgPath);
                    return;
                }
                case 53: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("riders.png");
                    screen.ridersImage = Image.createImage(imgPath);
                    return;
                }
                case 54: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("febike.png");
                    screen.menuBikeImage = Image.createImage(imgPath);
                    return;
                }
                case 55: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("flags.png");
                    screen.flagsImage = Image.createImage(imgPath);
                    return;
                }
                case 56: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wicons.png");
                    screen.weatherIconsImage = Image.createImage(imgPath);
                    return;
                }
                case 57: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("rain.png");
                    screen.rainImage = Image.createImage(imgPath);
                    return;
                }
                case 58: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des0.png");
                    screen.designImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 59: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des1.png");
                    screen.designImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 60: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des2.png");
                    screen.designImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 61: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des3.png");
                    screen.designImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 62: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des4.png");
                    screen.designImages[4] = Image.createImage(imgPath);
                    return;
                }
                case 63: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("des5.png");
                    screen.designImages[5] = Image.createImage(imgPath);
                    return;
                }
                case 64: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tun.png");
                    screen.sceneryImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 65: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tun2.png");
                    screen.sceneryImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 66: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("wat.png");
                    screen.sceneryImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 67: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend1.png");
                    screen.bendImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 68: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend2.png");
                    screen.bendImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 69: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend3.png");
                    screen.bendImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 70: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend4.png");
                    screen.bendImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 71: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend5.png");
                    screen.bendImages[4] = Image.createImage(imgPath);
                    return;
                }
                case 72: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend6.png");
                    screen.bendImages[5] = Image.createImage(imgPath);
                    return;
                }
                case 73: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend7.png");
                    screen.bendImages[6] = Image.createImage(imgPath);
                    return;
                }
                case 74: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend8.png");
                    screen.bendImages[7] = Image.createImage(imgPath);
                    return;
                }
                case 75: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend9.png");
                    screen.bendImages[8] = Image.createImage(imgPath);
                    return;
                }
                case 76: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lbend10.png");
                    screen.bendImages[9] = Image.createImage(imgPath);
                    return;
                }
                case 77: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lroof0.png");
                    screen.roofImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 78: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lroof1.png");
                    screen.roofImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 79: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lroof2.png");
                    screen.roofImages[2] = Image.createImage(imgPath);
                    return;
                }
                case 80: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("lroof3.png");
                    screen.roofImages[3] = Image.createImage(imgPath);
                    return;
                }
                case 81: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("road1.png");
                    screen.roadImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 82: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("road2.png");
                    screen.roadImages[1] = Image.createImage(imgPath);
                    return;
                }
                case 83: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("dial1.png");
                    screen.wheelImage = Image.createImage(imgPath);
                    return;
                }
                case 84: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("arr0.png");
                    screen.arrowImages[0] = Image.createImage(imgPath);
                    return;
                }
                case 85: {
                    String imgPath = String.valueOf(String.valueOf(pathPrefix)).concat("tree.png");
                    screen.treeImage = Image.createImage(imgPath);
                    return;
                }
            }
        } catch (Exception ex) {
            // The error is discarded, so a caller cannot tell a failed load from one that
            // succeeded.
            ex.toString();
        }
    }

}
