import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen race canvas that draws the race HUD, the slide-in pause menu, the confirmation
 * dialogs and the end-of-race result screens. Every label field below is an index into labels, not
 * text.
 */
public final class GameScreen extends FullCanvas {

    private static int labelLaunch = 3;
    private static int labelStart = 5;
    private static int labelSubmit = 10;
    private static int blankMenuIndex = 23;
    private static int labelNameList = 41;
    private static int labelExtra = 49;
    private static int labelHeadQualify = 84;
    private static int labelHeadFinish = 85;
    private static int labelTitle = 90;
    private static int labelLapHeader = 91;
    private static int labelPlayerPrefix = 92;
    private static int labelHeadPending = 93;
    private static int labelBestHeader = 94;
    private static int labelTotalLabel = 95;
    private static int labelSpeedA = 110;
    private static int labelSpeedB = 112;
    private static int labelOptionsMenu = 114;
    private static int labelPauseHeader = 117;
    private static int labelYes = 118;
    private static int labelNo = 119;
    /**
     * labelLevelBase + level and labelNameList + i read consecutive entries, so labels must reach
     * at least labelLevelBase + 8 and labelNameList + 4.
     */
    private static int labelLevelBase = 136;
    private static int labelHeadFinal = 220;

    String[] labels;
    private long clock;
    private long pausedTime;
    private long pauseStart;
    private int frameTick;
    private int keyLatch;
    private int slideOffset;
    private int menuCursor;
    private int lapCounter;
    private int choiceIndex;
    private long lapStart;
    private long elapsedTicks;
    private long recordTime;
    private long bestLap;
    private long bestTime;
    byte bonusLevel;
    private int[] dirMap;
    private int animStep;
    private int nextStateB;
    private int prevRank;
    int gameMode;
    int level;
    private int playerSlot;
    private int difficulty;
    int lapTarget;
    private long bonusTimer;
    private int bonusCount;
    private int bonusTimer2;
    int penaltyLeft;
    int penaltyTotal;
    int currentPosition;
    int highlightRow;
    int confirmChoice;
    private int flag;
    int[] scores;
    private int[] rankOrder;
    private int delayCounter;
    private int[] points;
    private int[] laneX;
    char[] nameBuffer;
    private int[] eventScript;
    Image skyImage;
    Image bottomImage;
    private int[] carLapState;
    private int[] speed;
    private int[] carPosition;
    private int[] finishedFlags;
    private int[] entryIndex;
    private int[] entryValue;
    private int[] entryOffset;
    private int[] entryDelay;
    private int[] bonusAmount;
    private int[] trackX;
    private int[] trackY;
    private int pathLength;
    private int penaltyFlag;
    private int[] hideFlags;
    private int[] carOrder;
    private int[] carProgress;
    private int brakeLock;
    private int lives;
    int inputConsumed;
    private int boostCounter;
    private int eventCounter;
    private int carBaseX;
    private int eventFlagsA;
    private int eventFlagsB;
    Image wheelImage;
    Image[] steerImages;
    Image[] faceImages;
    private static int keyBits = 0;
    int lastKey;
    int canvasWidth;
    int canvasHeight;
    private static int frameCounter = 0;
    short[] sinTable;
    short[] cosTable;

    /**
     * Draws one frame and also moves the game along. It reads the soft keys, changes state,
     * advances the minimap cars and counts bonuses into the score. It must therefore run exactly
     * once per tick.
     */
    private void drawOverlay(Graphics g) {
            int i;
            int tempRank;

            // The result phase starts only after a finish deadline has been set and the player's
            // car has fully stopped. Until then the race view below keeps running.
            if (bonusTimer > 0L && speed[0] == 0) {
                if (gameMode == 1 && confirmChoice == 0) {
                    setState(17);
                    animStep = nextStateB;
                } else if (gameMode == 3) {
                    addHighScore(String.valueOf(nameBuffer), (int) elapsedTicks);
                    setState(20);
                } else {
                    g.drawImage(skyImage, 0, 0, 0);
                    g.drawImage(bottomImage, 0, canvasHeight - bottomImage.getHeight(), 0);
                    g.setFont(Font
                            .getFont(64, 1, 8));
                    if (gameMode == 2) {
                        g.setColor(0);
                        g.fillRect(0, 48, 240, 120);
                        drawShadowedString(g, labels[labelSubmit], 10, 2, 16777215);
                        drawString(g, labels[labelLevelBase + level], 10, 25, 1572357);
                        drawString(
                                g,
                                (new StringBuffer(String.valueOf(String
                                        .valueOf(labels[labelPlayerPrefix]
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
                            // Insert before the first strictly lower score. An equal score stays
                            // behind older entries, and a score no higher than all eight is
                            // dropped. Shifting from slot 7 downward pushes the lowest entry out
                            // of the table.
                            for (int slot = 0; slot < 8; slot++) {
                                if (GameData.highScoreValues[base + slot] < score) {
                                    for (int shift = 7; shift >= slot + 1; shift--) {
                                        GameData.highScoreValues[base + shift] = GameData.highScoreValues[base + shift - 1];
                                        GameData.highScoreNames[base + shift] = GameData.highScoreNames[base + shift - 1];
                                    }
                                    GameData.highScoreValues[base + slot] = score;
                                    GameData.highScoreNames[base + slot] = playerName;
                                    break;
                                }
                            }
                            setState(4);
                        }
                        return;
                    }
                    if (bonusCount > 0) {
                        if (level == 8) {
                            drawShadowedString(g, labels[labelHeadFinal], 10, 2, 16777215);
                        } else {
                            drawShadowedString(g, labels[labelHeadPending], 10, 2, 16777215);
                        }
                    } else if (gameMode == 1 && confirmChoice == 1) {
                        drawShadowedString(g, labels[labelHeadFinish], 10, 2, 16777215);
                    } else {
                        drawShadowedString(g, labels[labelHeadQualify], 10, 2, 16777215);
                    }
                    drawString(g, labels[labelLevelBase + level], 10, 25, 1572357);
                    if (gameMode == 1 && confirmChoice == 2) {
                        drawString(
                                g,
                                (new StringBuffer(String
                                        .valueOf(String.valueOf(labels[labelPlayerPrefix]
                                                .substring(0, 4).toUpperCase()))))
                                        .append(".").toString(), canvasWidth - 40, 296, 16777215);
                    } else {
                        drawString(g, labels[labelLaunch], canvasWidth
                                - labels[labelLaunch].length() * 7, 296, 16777215);
                    }

                    g.setFont(Font.getFont(64, 0, 8));
                    for (i = 0, tempRank = 1; tempRank < 9; tempRank++) {
                        drawString(g, (new StringBuffer("")).append(String.valueOf(tempRank)).toString(), 6,
                                92 + (tempRank << 4),
                                16777215);
                        g.setColor(0);
                        g.fillRect(20, 93 + (tempRank << 4), 150, 14);
                        g.fillRect(172, 93 + (tempRank << 4), 58, 16);
                        if (bonusCount > 0) {
                            if (rankOrder[tempRank - 1] == 0) {
                                drawString(g, String.valueOf(nameBuffer), 23, 92 + (tempRank << 4), 16777215);
                                highlightRow = tempRank;
                            } else {
                                drawString(g, GameData.driverNames[rankOrder[tempRank - 1]], 23, 92 + (tempRank << 4),
                                        16777215);
                            }
                            drawString(g,
                                    (new StringBuffer("")).append(String.valueOf(scores[rankOrder[tempRank - 1]]))
                                            .toString(),
                                    177, 92 + (tempRank << 4), 16776960);
                        } else if (tempRank == animStep) {
                            if ((clock & 255L) < 128L) {
                                if (gameMode == 0) {
                                    drawString(g, GameData.driverNames[playerSlot], 23, 92 + (tempRank << 4), 16777215);
                                } else {
                                    drawString(g, String.valueOf(nameBuffer), 23, 92 + (tempRank << 4), 16777215);
                                }
                                if (gameMode == 1 && confirmChoice == 2) {
                                    drawString(
                                            g,
                                            (new StringBuffer("")).append(String.valueOf(GameData.positionPoints[animStep - 1])).toString(),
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
                            // once, which is playerSlot in mode 0 and index 0 in mode 1, so the
                            // computer drivers fill the other seven rows in index order.
                            if (playerSlot == i && gameMode == 0 || gameMode == 1 && i == 0) {
                                i++;
                            }
                            drawString(g, GameData.driverNames[i], 23, 92 + (tempRank << 4), 16777215);
                            if (gameMode == 1 && confirmChoice == 2) {
                                drawString(g,
                                        (new StringBuffer("")).append(String.valueOf(GameData.positionPoints[tempRank - 1])).toString(),
                                        177, 92 + (tempRank << 4),
                                        16776960);
                            } else {
                                drawString(
                                        g,
                                        (new StringBuffer("")).append(
                                                String.valueOf(formatTime(laneX[tempRank - 1]))).toString(), 177,
                                        92 + (tempRank << 4), 16776960);
                            }
                            i++;
                        }
                    }

                    if (lastKey == -7 && inputConsumed == 0) {
                        inputConsumed = 1;
                        if (gameMode == 0) {
                            setState(5);
                        } else if (gameMode == 1 && confirmChoice == 2) {
                            // In mode 1 the first press switches the table to the overall
                            // standings in rankOrder. The second press moves on to the next track.
                            if (bonusCount == 0) {
                                bonusCount = 1;
                            } else {
                                penaltyTotal = 0;
                                // animStep is the finishing rank. Rank 1 gives 3, rank 2 gives 2,
                                // rank 3 gives 1, and rank 4 or worse gives 0, which goes straight
                                // to state 17.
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
                                level++;
                                currentPosition++;
                                // dirMap must hold at least four entries, because frameCounter & 3
                                // ranges from 0 to 3.
                                difficulty = dirMap[frameCounter & 3];
                                flag = 0;
                                confirmChoice = 0;
                                nextStateB = 8;
                                animStep = 8;
                                // Tracks run from level 0 to level 8, matching the nine position
                                // pairs in trackOffsets. Passing the last track ends the series
                                // and resets all state.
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
            // The pause key is edge-triggered. keyLatch stays set until no key is held, so holding
            // the key toggles the pause only once.
            if (lastKey == -7 && keyLatch == 0) {
                frameTick = 1 - frameTick;
                keyLatch = 1;
                if (frameTick == 1) {
                    init();
                } else {
                    // The time spent paused is added to pausedTime, so that race timing can
                    // exclude it.
                    pausedTime += clock
                            - pauseStart;
                }
            }
            if (lastKey == 0) {
                keyLatch = 0;
            }
            if (frameTick == 1) {
                g.drawImage(skyImage, 180 - slideOffset, 0, 0);
                g.drawImage(bottomImage, 180 - slideOffset, canvasHeight
                        - bottomImage.getHeight(), 0);
                g.setFont(Font.getFont(64, 1, 8));
                drawString(g, labels[labelTitle], 190 - slideOffset, 19, 1572357);
                drawString(g, labels[labelStart], 188 - slideOffset, 296, 16777215);
                // Slides in 20 px per frame from 0 to exactly 180 and slides out 60 px per frame.
                // Both step sizes divide 180, so the offset lands exactly on 180 and on 0.
                if (slideOffset < 180) {
                    slideOffset += 20;
                } else {
                    g.setColor(0);
                    g.fillRect(0, 60, 240, 70);
                    // This is the highest menuCursor index. Two-item menus allow 0 to 1, and the
                    // three-item options menu sets 2.
                    byte maxCursor = 1;
                    // A non-zero lapCounter means a yes/no dialog is open. Value 1 uses labelYes
                    // and value 2 uses labelNo. choiceIndex 0 confirms and any other value closes
                    // the dialog.
                    if (lapCounter > 0) {
                        drawCenteredString(g, labels[labelPauseHeader], 64, 16777215);
                        if (lapCounter == 1) {
                            if ((lastKey == -5 || lastKey == -6)
                                    && inputConsumed == 0) {
                                if (choiceIndex == 0) {
                                    if (gameMode == 0) {
                                        setState(6);
                                    } else if (confirmChoice == 1) {
                                        // Quitting in this mode ends the race at once. The
                                        // deadline is armed and the ranks are computed, so the
                                        // next frames show the result screen.
                                        bonusTimer = clock + 5000L;
                                        frameTick = 0;
                                        computeRank();
                                        layoutLanes();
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
                            drawCenteredString(g, labels[labelYes], 78, 16777215);
                        } else {
                            if ((lastKey == -5 || lastKey == -6)
                                    && inputConsumed == 0) {
                                inputConsumed = 1;
                                if (choiceIndex == 0) {
                                    if (gameMode == 0) {
                                        animStep = 8;
                                    } else {
                                        animStep = nextStateB;
                                    }
                                    drawCursor(g);
                                    return;
                                } else {
                                    lapCounter = 0;
                                    inputConsumed = 1;
                                }
                            }
                            drawCenteredString(g, labels[labelNo], 78, 16777215);
                        }
                        choiceIndex = drawMenu(g, choiceIndex, blankMenuIndex, 2, 74, 90, 16);
                    } else if (gameMode == 1 && confirmChoice == 0) {
                        menuCursor = drawMenu(g, menuCursor, labelSpeedB, 2, 8, 72, 16);
                    } else if (gameMode == 1 && confirmChoice == 1) {
                        menuCursor = drawMenu(g, menuCursor, labelSpeedA, 2, 8, 72, 16);
                    } else if (gameMode == 1 && confirmChoice == 2 || gameMode == 0 || gameMode >= 2) {
                        menuCursor = drawMenu(g, menuCursor, labelOptionsMenu, 3, 8, 64, 16);
                        maxCursor = 2;
                    }
                    // inputConsumed turns a held key into a single action. It is cleared only on a
                    // frame where no key is down.
                    if (inputConsumed == 0) {
                        // Bit 4 moves the cursor forward and bit 8 moves it back, and both are
                        // clamped to the menu range.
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
                        if (lastKey == -5 || lastKey == -6) {
                            if (menuCursor == 0) {
                                pausedTime += clock - pauseStart;
                                frameTick = 0;
                            }
                            // In the two-item menus, item 1 opens dialog 1. In the three-item
                            // menu, item 1 opens dialog 2 and item 2 opens dialog 1. Item 0 always
                            // resumes play.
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
                // j is added to every rival's position before comparing. It is left at 0 while the
                // player is under 1000 and flag is 0.
                int j = 65036;
                if (carPosition[0] < 1000 && flag == 0) {
                    j = 0;
                }
                int k = 0;
                if (brakeLock == 0) {
                    prevRank = animStep;
                    if (bonusTimer == 0L) {
                        // The rank is 1 plus the number of the seven rivals at or ahead of the
                        // player, so a tie counts against the player.
                        i = 1;
                        for (k = 1; k < 8; k++) {
                            if (carPosition[k] + j >= carPosition[0]) {
                                i++;
                            }
                        }

                        // While lives is above zero, the shown rank is frozen and lives counts
                        // down instead.
                        if (lives == 0) {
                            animStep = i;
                        } else {
                            lives--;
                        }
                        if (delayCounter == 0) {
                            // A lower animStep means the player gained places. The spawn waits
                            // until delayCounter has run down.
                            if (animStep < prevRank) {
                                spawnSlot(2, 25);
                            }
                        } else {
                            delayCounter--;
                        }
                    }
                    g.drawImage(wheelImage, 100, 249, 0);
                    g.setFont(Font.getFont(64, 0, 8));
                    drawString(g, (new StringBuffer("")).append(String.valueOf(speed[0] >> 1)).toString(), 110, 273, 16757760);
                    // i is reused here as the needle angle index, 150 + speed / 2. Past 359 it
                    // wraps and is capped at 30. For example, speed 400 gives 350, and speed 500
                    // gives 400, then 40, capped to 30. The sin and cos tables need at least 360
                    // entries.
                    if ((i = 150 + (speed[0] >> 1)) >= 360) {
                        i -= 360;
                        if (i > 30) {
                            i = 30;
                        }
                    }
                    g.setColor(16728128);
                    g.drawLine(119, 269, 119 + cosTable[i] / 16, 269 + sinTable[i] / 16);
                    if (gameMode != 1 || confirmChoice != 0) {
                        if (gameMode == 1 && confirmChoice == 1 || gameMode == 2) {
                            g.setColor(0);
                            g.fillRect(2, 2, 90, 28);
                            drawString(g, labels[labelLapHeader], 3, 3, 16777215);
                            if (gameMode == 2) {
                                // bestTime is a deadline on clock. Once clock passes it, the bonus
                                // round ends, and the popups, bonus totals and track points are
                                // cleared before the result screen.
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
                                drawIcon(g, 30);
                                g.setColor(0);
                                g.fillRect(104, 2, 70, 32);
                                drawString(g, labels[labelBestHeader], 108, 4, 16777215);
                                drawString(g,
                                        (new StringBuffer("")).append(String.valueOf(points[level])).toString(), 108,
                                        20, 16776960);
                                if (bonusTimer == 0L) {
                                    Graphics popupGraphics = g;
                                    k = 0;
                                    if (bonusLevel == 2) {
                                        k = -20;
                                    }
                                    // floating bonus entries slide up, stack, then count into the total
                                    for (int l = 0; l < 6; l++) {
                                        int stackOffset = 0;
                                        // Each active popup rests 12 px below every other active
                                        // popup that sits higher. The popups stack in the order
                                        // they arrive and rise 2 px per frame until they reach
                                        // their slot.
                                        if (finishedFlags[l] > 0) {
                                            for (int other = 0; other < 6; other++) {
                                                if (l != other
                                                        && finishedFlags[other] > 0
                                                        && entryOffset[other] < entryOffset[l]) {
                                                    stackOffset += 12;
                                                }
                                            }

                                            // 131586 is 0x020202, so each pixel of offset takes 2
                                            // from every RGB channel. The colour fades from grey
                                            // to white as the popup rises. This holds while the
                                            // offset stays at or below 127.
                                            drawString(popupGraphics, (new StringBuffer(
                                                    String.valueOf(String
                                                            .valueOf(labels[labelNameList
                                                                    + entryIndex[l]])))).append(
                                                    String.valueOf(entryValue[l])).toString(), k + 70,
                                                    50 + entryOffset[l], 16777215 - entryOffset[l] * 131586);
                                            if (entryOffset[l] > stackOffset) {
                                                entryOffset[l] -= 2;
                                            }
                                            if (entryOffset[l] == 0) {
                                                // When the delay reaches 0, the whole value is added
                                                // to the per-category total at once. The value is
                                                // then moved into points 5 per frame, starting in
                                                // the same frame.
                                                if (entryDelay[l] > 0) {
                                                    entryDelay[l]--;
                                                    if (entryDelay[l] == 0) {
                                                        bonusAmount[entryIndex[l]] += entryValue[l];
                                                    }
                                                }
                                                if (entryDelay[l] == 0) {
                                                    entryValue[l] -= 5;
                                                    points[level] += 5;
                                                    // The popup closes only when its value reaches
                                                    // exactly 0, so entryValue must be a multiple of 5.
                                                    if (entryValue[l] == 0) {
                                                        finishedFlags[l] = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // In timed mode 1, bestLap is the deadline. Passing it arms the
                                // result phase and fixes the ranks.
                                if (clock > bestLap) {
                                    bestLap = clock;
                                    if (bonusTimer == 0L) {
                                        bonusTimer = clock + 5000L;
                                        computeRank();
                                        layoutLanes();
                                    }
                                }
                                drawString(g, 
                                		(new StringBuffer("")).append(String.valueOf(formatTime(bestLap - clock))).toString(), 
                                		3, 16, 16776960);
                            }
                        } else if (gameMode != 3) {
                            drawIcon(g, 0);
                        }
                    }
                    if (gameMode != 2) {
                        g.setColor(36, 57, 73);
                        g.fillRect(158, 242, 86, 30);
                        g.fillRect(158, 280, 86, 28);
                        if (bonusLevel == 1) {
                            drawString(g, "TOUR ACTUEL", 160, 243, 16777215);
                            drawString(g, "MEILL. TOUR", 160, 281, 16777215);
                        } else {
                            drawString(g, "CURRENT LAP", 160, 239, 16777215);
                            drawString(g, "BEST LAP", 175, 277, 16777215);
                        }
                        g.setColor(48, 80, 120);
                        g.drawLine(158, 255, 240, 255);
                        g.drawLine(158, 293, 240, 293);
                        if (brakeLock == 0) {
                            drawString(g, (new StringBuffer("")).append(String.valueOf(formatTime(clock - lapStart))).toString(), 184, 257, 16776960);
                        } else {
                            drawString(g, (new StringBuffer("")).append(String.valueOf(formatTime(0L))).toString(), 184, 257, 16776960);
                        }
                        if (elapsedTicks > 0L) {
                            // The best-lap time blinks, on for 256 of every 512 clock units, while
                            // recordTime is still ahead of clock.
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
                    // Start lights count down brakeLock. Above 10, k = 6 raises red from 0x600000
                    // to 0xC00000 and dims green from 0xB000 to 0x5000. In the last ten frames the
                    // green light is bright. Ranking and the lap timer wait until the countdown
                    // ends.
                    g.setColor(16777215);
                    g.fillRect(60, 60, 56, 56);
                    g.setColor(6316128);
                    g.fillRect(62, 62, 52, 52);
                    g.setColor(0);
                    g.fillRect(76, 64, 26, 48);
                    k = 0;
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
                    brakeLock--;
                    // The current-lap timer starts from the frame the lights finish.
                    if (brakeLock == 0) {
                        lapStart = clock;
                    }
                }
                // Each track has an x, y pair for its minimap. A track with index level uses
                // entries level*2 and level*2+1, so there are nine tracks. The y value gets 80
                // more when drawn.
                int trackOffsets[] = {
                        4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4,
                        160, 4, 152
                };
                g.drawImage(faceImages[level], trackOffsets[level << 1],
                        trackOffsets[(level << 1) + 1] + 80, 0);
                int carColors[] = {
                        16711680, 65280, 255, 16763904, 33023, 16711935, 8421504,
                        14721120
                };
                // Cars are drawn from 7 down to 0 so the player's car (car 0) ends up on top. The
                // player's dot blinks between 5x5 and 3x3.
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
                    // Moving the cars happens here, during drawing. Every 1500 units of
                    // accumulated speed moves a car one path point, and the index wraps at
                    // pathLength.
                    carProgress[car] += speed[car];
                    if (carProgress[car] >= 1500) {
                        carProgress[car] -= 1500;
                        carOrder[car]++;
                        if (carOrder[car] == pathLength) {
                            carOrder[car] = 0;
                            // When the player finishes a loop of the path, the event script
                            // restarts at entry 0. The first spawn table is replayed in groups of
                            // three values.
                            if (car == 0) {
                                eventFlagsA = 0;
                                eventCounter = 0;
                                eventFlagsB = 0;
                                for (int entry = 0; entry < GameData.eventSpawnTables[eventScript[eventCounter]].length; entry += 3) {
                                    // + binds tighter than <<, so the x passed is (carBaseX +
                                    // table value) << 4.
                                    spawnCar(
                                            GameData.eventSpawnTables[eventScript[eventCounter]][entry],
                                            carBaseX + GameData.eventSpawnTables[eventScript[eventCounter]][entry + 1] << 4,
                                            GameData.eventSpawnTables[eventScript[eventCounter]][entry + 2]);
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
                    // Maps boostCounter onto frames 0 to 5 of a 12 px wide strip. Negative values
                    // give frames 0 to 2, with frame 0 at -100 or less. Positive values give
                    // frames 3 to 5, with frame 5 at 100 or more.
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
                    g.drawImage(steerImages[0], 82 - k * 12, 70, 0);
                    // Restore the full clip here. Otherwise everything drawn after this, including
                    // the next frame, would be limited to the 12x16 window.
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            }
        }

    /**
     * Opens the pause menu. It records pauseStart so that resuming adds the paused span to
     * pausedTime, and it restarts the slide-in from 0 with the cursor on the first item.
     */
    private void init() {
        frameTick = 1;
        pauseStart = clock;
        for (int i = 0; i < 4; i++) {
            hideFlags[i] = 0;
        }

        slideOffset = 0;
        menuCursor = 0;
        pushState(0);
    }

    /**
     * Draws the "LAP n OF m" box at height y, followed by the current rank. The lap shows as 1
     * before the first crossing and is capped at lapTarget after the finish. The bonus round
     * always shows 1 lap.
     */
    private void drawIcon(Graphics g, int y) {
        g.setFont(Font.getFont(64, 0, 8));
        g.setColor(36, 57, 73);
        g.fillRect(2, y + 4, 66, 14);
        g.setColor(16777215);
        g.fillRect(27, y + 4, 12, 14);
        g.setColor(0, 0, 0);
        g.fillRect(66, y + 4, 16, 14);
        drawString(g, "LAP", 4, y + 2, 16777215);
        if (carLapState[0] >= 1 && gameMode != 2) {
            if (carLapState[0] > lapTarget) {
                drawString(g, (new StringBuffer("")).append(String.valueOf(lapTarget)).toString(), 26, y + 2, 0);
            } else {
                drawString(g, 
                		(new StringBuffer("")).append(String.valueOf(carLapState[0])).toString(), 
                		26, y + 2, 0);
            }
        } else {
            drawString(g, "1", 31, y + 2, 0);
        }
        drawString(g, "OF", 40, y + 2, 16777215);
        if (gameMode == 2) {
            drawString(g, "1", 56, y + 2, 16777215);
        } else {
            drawString(g, (new StringBuffer("")).append(String.valueOf(lapTarget)).toString(), 56, y + 2, 16777215);
        }
        drawString(g, (new StringBuffer("")).append(String.valueOf(animStep)).toString(), 72, y + 2, 16777215);
    }

    /**
     * Sets the rank by comparing the player's time with the track's record list. The rank is 1
     * plus the number of the first seven records that the time is slower than, using the block of
     * eight records at level*8. A time of 0 means no finish and gives last place, 8, with flag
     * cleared.
     */
    private void computeRank() {
        animStep = 1;
        if (elapsedTicks == 0L) {
            animStep = 8;
            flag = 0;
            nextStateB = 8;
        } else {
            for (int i = 0; i < 7; i++) {
                if (elapsedTicks > GameData.trackRecordTimes[i + (level << 3)]) {
                    animStep++;
                }
            }

            flag = 1;
            nextStateB = animStep;
        }
    }

    /**
     * The divided value is handled as hundredths of a second. For example, 83450 ticks gives 8345,
     * which splits into 1 minute, 23 seconds and 45 hundredths, shown as "1:23:45". Minutes are
     * not zero-padded.
     */
    private static String formatTime(long ticks) {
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
        // Above 60000 hundredths (ten minutes) the hundredths field is dropped, giving the form
        // "m:ss".
        return totalSeconds > 60000L ? (new StringBuffer("")).append(minutes).append(secondsStr)
                .toString() : 
        	(new StringBuffer("")).append(minutes).append(secondsStr).append(hundredthsStr).toString();
    }

}
