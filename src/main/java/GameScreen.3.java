import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Car data are parallel arrays indexed by slot. Slot 0 is the player and carState -1 marks a free
 * slot.
 */
public final class GameScreen extends FullCanvas {
    private long currentTime;
    private long gameTimeA;
    private long gameTimeB;
    private long gameTimeC;
    private int viewY;
    private int vY;
    private int gameViewX;
    private int alpha;
    private int viewOffset;
    private int viewScale;
    private int raceScore;
    private int rankCT;
    int gameMode;
    int level;
    private int shellBounce;
    private int eventSim;
    private int eventVibrate;
    int lapCounter;
    private long gameTimeD;
    private int lapTime;
    private int selectCursor;
    int gameState;
    int[] score;
    private int[] newLap;
    private int fishTimer;
    private int fishCount;
    private int[] points;
    private int[] laneData;
    private int[] eventTable;
    private int[] specialRoad;
    private int carCount;
    Image[] imgE;
    Image[] imgB;
    private int[] carState;
    private int[] carScreenX;
    private int[] carPrevScreenX;
    private int[] carDirection;
    private int[] carGear;
    private int[] lapsDone;
    private int[] speed;
    private int[] startEdge;
    private int[] carPosition;
    private int[] carFlag;
    private int[] carLapState;
    private int[] carDepth;
    private int[] gameTimeE;
    private int eventCurve;
    private int curveStored;
    private int eventZoom;
    private int leftSceneryA;
    private int savedTrackIdx;
    private int leftSceneryB;
    private int rightSceneryB;
    private int[][] depthTable;
    private int[] curveOffset;
    private int[] ppp;
    private int[] curveOffset2;
    private int[] horizonOffset;
    private int viewXZoom;
    private int[] depthLookup;
    private int eventWait;
    private int horizonTop;
    private int horizonRow;
    private int[] screenBlockPos;
    private int[] screenRoadObj;
    private int[] carOrder;
    private int flameTimer;
    private int[] eventTimers;
    private int cameraY;
    private int[] rowStartY;
    private int roadTaper;
    private int eventTimer2;
    private int startPos;
    private int sceneSide;
    private int endPos;
    private int raceMinDist;
    private int eventScriptTimer;
    private int spawnBase;
    private int eventPtr1;
    private int eventPtr2;
    private int tiltAngle;
    private int eventMode;
    Image[] imgCar;
    Image[] imgC;
    private Random rand;
    private int[] fxTimers;
    private int raceCountTick;
    private int[] colorR;
    private int[] colorL;
    private static int rank = 0;
    private int roadPosition;
    short[] sinTable;
    short[] cosTable;

    // Builds the per-row hill offsets and the base curve table for the road.
    private void buildHorizon() {
        int vs = viewScale;
        int pv = -999;
        int kv = -1;
        if (viewScale > 0) {
            for (int i = 0; i < 110; i++) {
                horizonOffset[i] = 0;
            }
            int speedDelta = (speed[0] >> 6);
            if (speedDelta == 0 && speed[0] > 0) speedDelta = 1;
            vY = 0;
            gameViewX -= speedDelta;
            if (gameViewX < 0) gameViewX += 360;
            viewOffset -= speedDelta;
            // Past -270 the hill is switched off from the next frame, and this frame is still
            // computed.
            if (viewOffset < -270) {
                viewScale = 0;
            }
            alpha = viewOffset;
            int idx2 = gameViewX;
            int bi = 230;
            while (bi < 470) {
                int dl = depthLookup[bi];
                // Rows are computed only when the depth row changes, but idx2 and alpha still
                // advance each step.
                if (dl != pv) {
                    // The index wraps into 0..359. For example, idx2 10 gives -80, which becomes
                    // 280.
                    int tIdx = (idx2) - 90;
                    if (tIdx < 0) tIdx += 360;
                    if (tIdx >= 360) tIdx -= 360;
                    if (tIdx >= 360) tIdx -= 360;
                    int bi2 = depthLookup[bi] + vY;
                    if (bi2 >= 510) bi2 -= 510;
                    if (bi2 < 110) {
                        // Only an alpha window of 0..330 raises the hill. Outside it the rows are
                        // flattened.
                        if (alpha <= 330 && alpha >= 0) {
                            // The offset is -sin*100/vs - 25600/vs in integer division. For
                            // example, with vs 256 and sin 0 this gives -100. Three rows are
                            // written because bi2 can be 109, so horizonOffset needs at least 112
                            // entries.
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
            // Rows 0..2 are filled back from the angle at row 3, 5 degrees per row. kv stays -1 if
            // row 3 was never hit.
            if (kv != 0) {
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
        horizonTop = 132;
        horizonRow = 0;
        if (viewScale > 0) {
            // This sentinel exceeds any reachable row sum, so the first row always replaces it.
            int limit = 998 + 2;
            horizonTop = limit;
            for (int i = 0; i < 110; i++) {
                if ((viewY + horizonOffset[i]) + i < horizonTop) {
                    horizonTop = (viewY + horizonOffset[i]) + i;
                    horizonRow = i;
                }
            }
        }
        for (int i = 0; i < 90; i++) {
            int sx = (sinTable[i] * tiltAngle) / 256;
            int sy = (cosTable[i] * roadTaper) / 256;
            int py = roadTaper - sy;
            // Each quarter-circle step fills two adjacent rows. curveOffset2 must hold roadTaper +
            // 2 entries.
            curveOffset2[py] = sx - tiltAngle;
            curveOffset2[py + 1] = sx - tiltAngle;
        }
    }

    // Steps the track script: scenery events and the spawning of roadside objects.
    private void advanceScript() {
        int spd = speed[0];
        spawnBase = (carPosition[0] >> 4) + 300;

        if (eventPtr2 < specialRoad.length && specialRoad[eventPtr2] == carOrder[0] + 1) {
            // Values of 200 or more are hill scales and leave sceneSide unchanged.
            if (specialRoad[eventPtr2 + 1] < 200) {
                sceneSide = -specialRoad[eventPtr2 + 1];
            }
            eventPtr2 += 2;
        }

        if (specialRoad[eventPtr1] == carOrder[0]) {
            // Only even-numbered pairs vibrate, and only when eventSim is 0.
            if ((eventPtr1 >> 1 & 1) == 0) {
                if (eventSim == 0) {
                    vibrate(1, 75);
                }
                eventSim = 0;
            }
            if (specialRoad[eventPtr1 + 1] != 0) {
                // Such a value is also at least 200, so it starts a hill as well, with the whole
                // value as viewScale.
                if (specialRoad[eventPtr1 + 1] >= 0x10000) {
                    eventZoom = specialRoad[eventPtr1 + 1] & 0xFFF;
                }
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
            // After the last pair the scenery window is reset.
            if (eventPtr1 >= specialRoad.length) {
                startPos = 100;
                endPos   = 270;
            }
        }

        eventTimer2 += spd;

        for (int i = 0; i < 16; i++) {
            eventTimers[i] += spd;

            if ((eventTimers[i] >> 4) >= eventWait) {
                // Subtracting keeps the remainder. For example, eventWait 30 wraps at 480, and a
                // timer at 485 becomes 5.
                eventTimers[i] -= eventWait << 4;

                if (i == 0) {
                    eventScriptTimer++;
                    if (eventScriptTimer < eventTable.length && eventTable[eventScriptTimer] != 0) {
                        for (int j = 0; j < GameData.spawnPatterns[eventTable[eventScriptTimer]].length; j += 3) {
                            // The shift applies to the sum because + binds tighter than <<, so the
                            // position is (spawnBase + offset) << 4. For example, a player
                            // position of 1600 gives spawnBase 400, and an offset of 20 then gives
                            // 420 << 4 = 6720.
                            spawnCar(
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

        for (int car = 0; car < carCount; car++) {
            i = car;
            if (carState[i] != -1) {

                switch (carState[i]) {

                    case 0:
                        carPosition[i] += speed[i];
                        // raceMinDist 0 gives 7. The knockback values ±4 give 8 or 6.
                        carGear[0] = (raceMinDist + 28) / 4;
                        carLapState[i] = 20;
                        startEdge[0] += speed[0];

                        break;

                    case 1: {
                        int[] LAPS = new int[] {
                            345000, 455700, 416500, 384000, 451000, 367000, 361700, 521500, 463500
                        };

                        carLapState[i] = (carPosition[i] - carPosition[0]) >> 4;

                        // This wraps a car that is a lap or more away. For example, with a lap of
                        // 345000 and the player 346600 ahead, the value is (2000 - 1600) >> 4 =
                        // 25.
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

                        // The value is clamped to 0..300 so depthLookup is read only at 169..469.
                        if ((curCarY = carLapState[i]) < 0) {
                            curCarY = 0;
                        } else if (curCarY > 300) {
                            curCarY = 300;
                        }

                        int t = depthLookup[469 - curCarY];
                        // This is the car's screen x from its lateral carDepth at depth row t. For
                        // example, t 50 and carDepth 100 give 175 + 50 + 3 = 228.
                        int sky = 175 + t * carDepth[i] / 100 + (carDepth[i] >> 5);

                        carScreenX[i] = sky + curveOffset[t] + viewXZoom;

                        // Cars 50 or more units ahead drift 10 per frame against the bend
                        // direction, within ±250.
                        if (carLapState[i] >= 50) {
                            if (roadTaper > 0) {
                                if (tiltAngle < 0) {
                                    if (carDepth[i] < 250) {
                                        carDepth[i] += 10;
                                    }
                                } else if (tiltAngle > 0) {
                                    if (carDepth[i] > -250) {
                                        carDepth[i] -= 10;
                                    }
                                }
                            }
                        }

                        if (carLapState[i] > 0 && carLapState[i] < 50) {
                            if (
                                flameTimer == 0 &&
                                carScreenX[i] - (88 + raceCountTick) < 26 &&
                                carScreenX[i] - (88 + raceCountTick) > -26
                            ) {
                                // A car under 20 units away is shoved 60 sideways. Farther in, a
                                // faster player is slowed to 16 below the car's speed, with a
                                // 1-in-16 chance of setting shellBounce.
                                if (carLapState[i] < 20) {
                                    if (carDepth[i] < 0) {
                                        carDepth[i] += 60;
                                    } else {
                                        carDepth[i] -= 60;
                                    }
                                } else if (speed[0] > speed[i]) {
                                    speed[0] = speed[i] - 16;
                                    fishTimer = 0;
                                    fishCount = 0;
                                    if ((rand.nextInt() & 0xF) == 0 && shellBounce == 0) {
                                        shellBounce = 1;
                                    }
                                }

                                // Knockback happens only on the first frame of overlap, when the
                                // previous x was still outside the ±26 band. The player is pushed
                                // away from the car by its last sideways move plus 40. raceMinDist
                                // set to ±4 makes case 0 give carGear 8 or 6 on the next frame
                                // instead of 7.
                                if (
                                    carPrevScreenX[i] - (88 + raceCountTick) >= 26 ||
                                    carPrevScreenX[i] - (88 + raceCountTick) <= -26
                                ) {
                                    if (carLapState[i] >= 20) {
                                        fishTimer = 0;
                                        fishCount = 0;

                                        int that = carPrevScreenX[0] - carScreenX[0];
                                        if (that < 0) {
                                            that = -that;
                                        }

                                        if (carScreenX[i] - (88 + raceCountTick) >= 0) {
                                            carScreenX[0] -= that + 40;
                                            raceMinDist = -4;
                                        } else {
                                            carScreenX[0] += that + 40;
                                            raceMinDist = 4;
                                        }
                                    }
                                }
                            }
                        }

                        carPosition[i] += speed[i];

                        int speedSum = 0;

                        // The acceleration step is (450 - speed) / 30, at least 1. For example,
                        // speed 300 gives 5.
                        if ((speedSum = (450 - speed[i]) / 30) == 0) {
                            speedSum = 1;
                        }

                        int spAr = tiltAngle;
                        if (selectCursor == 0) {
                            spAr = tiltAngle << 1;
                        }
                        if (spAr < 0) {
                            spAr = -spAr;
                        }
                        if (carLapState[7] > 200) {
                            spAr += 200;
                        }
                        if (spAr > 250) {
                            spAr = 250;
                        }

                        // The target speed falls with the bend and with the slot index. For
                        // example, slot 1 with spAr 50 gives 350 - 50 + 105 = 405. spAr is capped
                        // at 250.
                        int iF = 350 - spAr + (8 - i) * 15;

                        // While flameTimer is nonzero, car speeds are held.
                        if (flameTimer == 0) {
                            if (speed[i] < iF) {
                                speed[i] += speedSum;
                            } else if (speed[i] > iF) {
                                speed[i] -= speedSum;
                            }
                        }
                        // The previous x is kept so the next frame can detect when overlap begins.
                        carPrevScreenX[i] = carScreenX[i];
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
                        // The old distance in yyy lets a crossing below 20 units be seen exactly
                        // once.
                        carLapState[i] = (carPosition[i] - carPosition[0]) >> 4;

                        // Type 24 is the finish line object.
                        if (carState[i] == 24) {
                            if (carLapState[i] < 20 && yyy >= 20) {
                                lapsDone[0]++;

                                // The first crossing only starts timing. Later crossings keep the
                                // shortest lap in gameTimeB, where 0 means none yet.
                                if (lapsDone[0] > 1) {
                                    if (currentTime - gameTimeA < gameTimeB || gameTimeB == 0L) {
                                        gameTimeB = currentTime - gameTimeA;
                                    }
                                    gameTimeA = currentTime;
                                    gameTimeC = currentTime + 4000L;
                                }

                                if (gameMode == 1 && gameState == 1) {
                                } else {
                                    // The race ends after lapCounter + 1 crossings, or after 2 in
                                    // mode 2.
                                    if (
                                        (lapsDone[0] == lapCounter + 1) ||
                                        (lapsDone[0] == 2 && gameMode == 2)
                                    ) {
                                        layoutLanes();
                                        gameTimeD = currentTime + 5000L;

                                        if ((gameMode == 1 && gameState == 0) || gameMode == 3) {
                                        } else {
                                            if (gameMode != 2) {
                                                lapTime     = 0;
                                                // raceScore is the player's 1-based place. The other
                                                // slots take the remaining placePoints in order,
                                                // skipping the player's entry. For example, place 3
                                                // gives slots 1..7 the entries 0, 1, 3, 4, 5, 6, 7.
                                                // placePoints needs 8 entries.
                                                score[0]   += GameData.placePoints[raceScore - 1];
                                                int lll     = 0;
                                                int iii     = 1;

                                                for (; iii < 8; iii++) {
                                                    if (lll == raceScore - 1) lll++;
                                                    score[iii] += GameData.placePoints[lll++];
                                                }

                                                for (int ii = 0; ii < 8; ii++) {
                                                    newLap[ii] = ii;
                                                }

                                                for (i = 0; i < 8; i++) {
                                                    for (int ii = 0; ii < 7; ii++) {
                                                        // This orders newLap by score, highest first. The
                                                        // strict < keeps tied slots in index order.
                                                        if (score[newLap[ii]] < score[newLap[ii + 1]]) {
                                                            int aaa    = newLap[ii];
                                                            newLap[ii]     = newLap[ii + 1];
                                                            newLap[ii + 1] = aaa;
                                                        }
                                                    }
                                                }
                                            } else {
                                                gameTimeE[0] = GameData.placePoints[raceScore - 1] * 100;
                                                points[level] += gameTimeE[0];
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // An object that falls behind the player frees its slot and clears the
                        // first of its three fx timers.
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

        for (i = 0; i < carCount; i++) {
            carFlag[i]     = carPosition[i];
            carDirection[i] = i;
        }

        // Boosting the player's key ranks it ahead of anything within speed[0] + 100 of it. The
        // sort is descending by position.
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
    private void layoutLanes() {
        // The spacing is 238, 476, 714 or 952. The player's place gets exactly xPos. For example,
        // place 3 with spacing 238 puts place 1 at xPos - 476.
        int p = 238 * ((rank & 3) + 1);
        long xPos = gameTimeB;
        if (xPos == 0) {
            xPos = GameData.referenceLapTimes[0];
        }
        for (int ii = 0; ii < 9; ii++) {
            int diff = ii - (raceScore - 1);
            laneData[ii] = (int) xPos + diff * p;
        }
    }

    // Inserts a time into the level's sorted table of eight best times.
    private void addHighScore(String initials, int time) {
        int rank  = 0;
        int row   = level << 3;

        // A zero time is never entered.
        if (time == 0) return;

        int i;
        for (i = 0; i < 8; i++) {
            // The strict > places a new time after equal ones. A time no better than all eight is
            // dropped, and an insert pushes the eighth entry out.
            if (GameData.bestTimes[row + i] > time) {
                int j;
                for (j = 7; j >= i + 1; j--) {
                    GameData.bestTimes[row + j] = GameData.bestTimes[row + j - 1];
                    GameData.bestNames[row + j] = GameData.bestNames[row + j - 1];
                }
                GameData.bestTimes[row + i] = time;
                GameData.bestNames[row + i] = initials;
                break;
            }
        }
    }

    // Draws the roadside rows, poles and lane lines from the horizon down, then advances the road state.
    private void drawTrees(Graphics g) {
        int color2 = colorL[0];
        int[] punk = new int[210];
        int[] punk1 = new int[210];

        cameraY = horizonOffset[0];
        int ss    = 0;
        int kk    = 0;
        int kkk   = 0;
        int jj    = 0;

        for (int i = 0; i < 16; i++) {
            // Each of the 16 stripe timers marks its depth row with alternating colours. color2
            // then carries the last mark down the rows. depthLookup values must stay below 210.
            punk[depthLookup[eventTimers[i] >> 4]]  = colorL[i & 1];
            punk1[depthLookup[eventTimers[i] >> 4]] = colorR[i & 1];
            int ddd = 0;
        }

        int i;
        for (i = 0; i < 110 && viewY + i + cameraY < 320; i++) {
            // The background image is drawn and roadPosition advanced only at the first row that
            // meets horizonTop.
            if (viewY + i + horizonOffset[i] == horizonTop) {
                if (jj == 0) {
                    if (speed[0] > 0) {
                        g.drawImage(imgC[rank & 1], 0, horizonTop, 0);
                    } else {
                        g.drawImage(imgC[0], 0, horizonTop, 0);
                    }
                    roadPosition += speed[0];
                }
                jj++;
            }

            if (punk[i] != 0) {
                color2 = punk[i];
            }

            rowStartY[i] = cameraY;
            int ddd    = 0;
            int d2     = 0;
            int combol = 0;
            int combor = 0;
            int dc     = 0;

            // d2 and dc are the per-pixel sideways slopes of the left and right edges in 8.8 fixed
            // point. A zero gap leaves them 0 and avoids dividing by zero.
            if (cameraY - horizonOffset[i] != 0) {
                d2    = (((depthTable[0][i] + curveOffset[i]) - (depthTable[0][i + 1] + curveOffset[i + 1])) << 8) / (cameraY - horizonOffset[i]);
                dc    = (((depthTable[3][i] + curveOffset[i]) - (depthTable[3][i + 1] + curveOffset[i + 1])) << 8) / (cameraY - horizonOffset[i]);
            }

            int sideBase = GameData.sideImageOffsets[level];
            int fish = GameData.poleImageOffsets[level];

            if (eventCurve != curveStored) {
                // Arithmetic shift rounds down, so the sides differ by one for negative values.
                // For example, eventCurve 100 at row 50 gives a left edge of 175 - 50 - 4 = 121
                // and a right edge of 175 + 50 + 3 = 228.
                depthTable[0][i] = 175 + i * -eventCurve / 100 + (-eventCurve >> 5);
                depthTable[3][i] = 175 + i * eventCurve / 100 + (eventCurve >> 5);
            }

            if (i > 0 && i >= horizonRow) {
                // Each row is drawn at least once. It is redrawn while cameraY steps one pixel
                // toward horizonOffset[i], so the vertical gap between rows on a hill is filled.
                // combol and combor carry the edge slopes along.
                while (ddd == 0) {
                    int PIT_LEFT  = depthTable[0][i] + curveOffset[i] + viewXZoom + (combol >> 8);
                    int PIT_RIGHT = depthTable[3][i] + curveOffset[i] + viewXZoom + (combor >> 8);

                    if (color2 == 255) {
                        if (PIT_RIGHT < 240) {
                            if ((ppp[i] & 2) == 2) {
                                int poleX = depthTable[2][i] + curveOffset[i] + viewXZoom + (combol >> 8);
                                g.drawImage(imgB[fish + 0], poleX, 91 - ((104 - viewY + i) + cameraY), 0);
                            }

                            // Scenery from imgE replaces the side image only between the depth
                            // rows of startPos and endPos, on the side given by the sign of
                            // sceneSide.
                            if (startPos > 0 && sceneSide > 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                // This test equals PIT_RIGHT < 0. In that case a second copy is
                                // also drawn 160 to the right.
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(imgE[savedTrackIdx], PIT_RIGHT + 160, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgE[savedTrackIdx], PIT_RIGHT, viewY + i + cameraY, 0);
                            } else {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(imgCar[sideBase + 0], PIT_RIGHT + 160, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgCar[sideBase + 0], PIT_RIGHT, viewY + i + cameraY, 0);
                            }
                        }
                        if (PIT_LEFT >= 0) {
                            if ((ppp[i] & 1) == 1) {
                                int poleX = depthTable[1][i] + curveOffset[i] + viewXZoom + (combol >> 8);
                                g.drawImage(imgB[fish + 0], poleX - 240, 90 - ((104 - viewY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide < 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(imgE[leftSceneryA], PIT_LEFT - 340, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgE[leftSceneryA], PIT_LEFT - 240, viewY + i + cameraY, 0);
                            } else {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(imgCar[2], PIT_LEFT - 340, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgCar[2], PIT_LEFT - 240, viewY + i + cameraY, 0);
                            }
                        }
                    } else {
                        if (PIT_LEFT >= 0) {
                            if ((ppp[i] & 1) == 1) {
                                int poleX = depthTable[1][i] + curveOffset[i] + viewXZoom + (combol >> 8);
                                g.drawImage(imgB[fish + 1], poleX - 240, 91 - ((104 - viewY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide < 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(imgE[leftSceneryB], PIT_LEFT - 340, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgE[leftSceneryB], PIT_LEFT - 240, viewY + i + cameraY, 0);
                            } else {
                                if (PIT_LEFT - 240 > 0) {
                                    g.drawImage(imgCar[3], PIT_LEFT - 340, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgCar[3], PIT_LEFT - 240, viewY + i + cameraY, 0);
                            }
                        }
                        if (PIT_RIGHT < 240) {
                            if ((ppp[i] & 2) == 2) {
                                int poleX = depthTable[2][i] + curveOffset[i] + viewXZoom + (combol >> 8);
                                g.drawImage(imgB[fish + 1], poleX, 91 - ((104 - viewY + i) + cameraY), 0);
                            }

                            if (startPos > 0 && sceneSide > 0 && i < depthLookup[startPos] && i > depthLookup[endPos]) {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(imgE[rightSceneryB], PIT_RIGHT + 160, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgE[rightSceneryB], PIT_RIGHT, viewY + i + cameraY, 0);
                            } else {
                                if (PIT_RIGHT + 240 < 240) {
                                    g.drawImage(imgCar[sideBase + 1], PIT_RIGHT + 160, viewY + i + cameraY, 0);
                                }
                                g.drawImage(imgCar[sideBase + 1], PIT_RIGHT, viewY + i + cameraY, 0);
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
                    // Pole flags are cleared once drawn. Rows not reached are cleared after the
                    // loop.
                    ppp[i] = 0;
                }
            }

            cameraY = horizonOffset[i];

            if (eventVibrate == 0) {
                g.setColor(0x000000);
            } else {
                g.setColor(0x606070);
            }

            // Lane blocks reach row i + yyy, with i up to 109 and yyy up to 28. curveOffset and
            // horizonOffset must therefore hold at least 138 entries.
            for (int j = 0; j < 4; j++) {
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
                            xxx + curveOffset[i] + viewXZoom + (combol >> 8) + iii - (iii >> 1),
                            viewY + i + cameraY,
                            xxx2 + curveOffset[i + yyy] + viewXZoom + (combol >> 8) + iii - (iii >> 1),
                            viewY + i + yyy + horizonOffset[i + yyy]
                        );
                        iii += 2;
                    }
                }
            }
        }

        for (; i < 110; i++) {
            ppp[i] = 0;
        }

        for (int iii = 0; iii < 4; iii++) {
            screenBlockPos[iii] += speed[0];
            // A block past row position 460 restarts at 4480 with a random lateral offset of
            // -256..255.
            if (screenBlockPos[iii] >> 4 >= 460) {
                screenBlockPos[iii] = 4480;
                screenRoadObj[iii]  = -256 + (rand.nextInt() & 0x1FF);
            }
        }

        jj = 0;
        for (i = 0; i < 110; i++) {
            // This adds a linear shear by the player's x. For example, carScreenX[0] 100 shifts
            // row 50 by -50.
            curveOffset[i] = curveOffset2[i] + jj / 100;
            jj -= carScreenX[0];
        }

        jj              = speed[0] >> 4;
        if (speed[0] > 0 && jj == 0) jj = 1;

        // startPos advances while bending and is held at 470. Afterwards endPos advances. When
        // both finish they become 0, which turns the imgE scenery off.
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

        if (eventMode == 1 && roadTaper < 90) {
            // roadTaper follows the bend timer's depth until it reaches 90. It is forced to 110
            // once the timer reaches 440.
            roadTaper = depthLookup[eventTimer2 >> 4];
            if ((eventTimer2 >> 4) >= 440) {
                roadTaper = 110;
            }
        } else if (eventMode == 0) {
            // With no bend event, tiltAngle eases toward 0 by speed >> 4 without overshooting.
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

        // The frame's value is recorded so depthTable is rebuilt only on the next frame after
        // eventCurve moves.
        curveStored = eventCurve;
        // eventCurve eases toward eventZoom by speed >> 4, at least 1 while moving, and is clamped
        // at the target.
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

    // Puts an object into the first free slot from rankCT on.
    private void spawnCar(int carID, int pos, int dep) {
        int i;
        // Slots below rankCT are never filled here. With no free slot, nothing is spawned.
        for (i = rankCT; i < carCount; i++) {
            if (carState[i] == -1) {
                carState[i]    = carID;
                carPosition[i] = pos;
                carDepth[i]    = dep;
                break;
            }
        }
    }

}
