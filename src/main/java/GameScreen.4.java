import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
	/**
	 * The banner text for a level is read at labels[136 + level].
	 */
	private static int labelLevelBase = 136;
	String[] labels;
	private int horizonY;
	private int maxGripA;
	private int finishPlace;
	int level;
	private int idleFrame;
	private int gestureFrame;
	private int smokeTimer;
	private long timeAttackResult;
	private int shakePose;
	private int shakeFrame;
	private int tiltPose;
	private int tiltFrame;
	private int celebrateFrame;
	private int carCount;
	private Image[] signImages;
	private int[] polyX;
	private int[] polyY;
	private int[] carState;
	private int[] carAngle;
	private int[] drawOrder;
	private int[] wheelAngle;
	private int[] speed;
	private int[] gapToPlayer;
	private int[] itemScale;
	private int lastSpeed;
	private int[][] depthTable;
	private int[] laneShift;
	private int[] edgeFlags;
	private int[] horizonOffset;
	private int curX;
	private int crashTimer;
	private int crashOffset;
	private int[] depthLookup;
	private int horizonRow;
	private int[] rowX;
	private int bottomRow;
	private int steering;
	private int[] sectorPenaltyA;
	private int[] sectorPenaltyB;
	private int driftFactor;
	private DirectGraphics directGraphics;
	private Random rng;
	Image gatePic;
	private int steerLag;
	private int jumpHeight;
	int canvasWidth;
	int canvasHeight;
	short[] sinTable;
	Image[] playerImages;
	Image[] wheelImages;

	/**
	 * Draws every active item in drawOrder sequence, so later entries paint over earlier ones.
	 * Cases that clip must restore the full-canvas clip before leaving, because the next item
	 * assumes it. polyX and polyY are shared scratch arrays of at least 4 entries that each case
	 * overwrites.
	 */
	private void drawItems(Graphics g, int x) {

		for (int i = 0; i < carCount; ++i) {
			int itemIndex = drawOrder[i];
			if (carState[itemIndex] == -1)
				continue;
			int px = gapToPlayer[itemIndex];
			// Only items with a gap in [20, 300) get a depth. The index is 469 - gap, so gap 200
			// reads depthLookup[269], and gaps stay within 170..449. An item outside that range,
			// or whose lookup entry is -1, is skipped.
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
			int rowY = rowX[depth];

			switch (carState[itemIndex]) {
			case 0: // player's car
			{
				int baseY = horizonY + 4 - (speed[0] >> 5);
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
				// For example, steering -16 gives pose 0, steering 0 or 1 gives pose 8, and
				// steering 16 gives pose 16. Steering must stay within -16..33 so pose indexes the
				// 25-entry poseFrames.
				int pose = steering + 16 >> 1;
				// While a time-attack result is shown and the finish place is below 4, the player
				// plays an 18-frame celebration. The return leaves drawItems entirely, so items
				// after the player in drawOrder are not drawn on those frames.
				if (timeAttackResult > 0L && celebrateFrame < celebratePoses.length && finishPlace < 4) {
					g.drawImage(playerImages[celebratePoses[celebrateFrame]], poseX[celebratePoses[celebrateFrame]]
							- steerLag, baseY + 72 + horizonOffset[80] + jumpHeight
							- playerImages[celebratePoses[celebrateFrame]].getHeight() - 33, 0);
					g.drawImage(playerImages[29], poseX[idlePoses[idleFrame]] - steerLag, baseY + 72
							+ horizonOffset[80] + jumpHeight - playerImages[29].getHeight(), 0);
					celebrateFrame++;
					return;
				}
				if (crashTimer > 0) {
					shakeFrame = 0;
					tiltFrame = 0;
					if (speed[0] > 0) {
						// crashOffset follows crashTimer only while the car still moves. Once
						// speed reaches 0 the wreck pieces stop spreading and keep their last
						// offset.
						crashOffset = crashTimer;
					}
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
					if (speed[0] > 0) {
						speed[0] -= 10;
					}
					if (speed[0] < 0) {
						speed[0] = 0;
					}
					crashTimer++;
					// The crash runs until crashTimer counts up to 30. A crash started at 1
					// therefore lasts 29 frames, after which speed is forced to 0 and carAngle is
					// clamped to ±200.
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
					// Leaving here skips the dust, the wheel line, the idle trigger and the
					// lastSpeed update for every crash frame.
					break;
				}
				// Entries of poseFrames that hold 0 (pose 8, and 17..19) mean upright. Only then
				// do the stopped, shake, tilt, gesture and idle animations get a chance.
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
						// The mask wraps 16 back to 0, which ends the gesture. Only the first 16
						// gesturePoses entries are ever read.
						gestureFrame &= 0xf;
					} else if (steering == 0 && idleFrame > 0) {
						g.drawImage(playerImages[idlePoses[idleFrame]], poseX[idlePoses[idleFrame]] - steerLag,
								baseY + 72 + horizonOffset[80] + jumpHeight
										- playerImages[idlePoses[idleFrame]].getHeight() - 33, 0);
						g.drawImage(playerImages[29], poseX[idlePoses[idleFrame]] - steerLag, baseY + 72
								+ horizonOffset[80] + jumpHeight - playerImages[29].getHeight(), 0);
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
				// Each frame with no idle or gesture running has a 1-in-64 chance of starting the
				// idle animation.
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
					for (int k = 0; k < 8; k++) {
						int dx = rng.nextInt() & 0xf;
						int dy = rng.nextInt() & 0xf;
						g.fillRect(dx + poseX[pose] - steerLag + 7, dy + baseY + 112 + horizonOffset[80] + jumpHeight
								- playerImages[poseFrames[pose]].getHeight(), 1, 2);
					}
				}
				// This must come after the dust test, which compares against the previous frame's
				// speed.
				lastSpeed = speed[0];
				playerImages[poseFrames[pose]].getHeight();
				// Gives a phase of 0..7 that advances once per 64 units of wheelAngle. Phase 7
				// gives color 0xb0b0b0.
				int wheelPhase = wheelAngle[0] >> 6 & 7;
				g.setColor(0x404040 + wheelPhase * 0x101010);
				int absSteering = steering;
				if (absSteering < 0) {
					absSteering = -absSteering;
				}
				// A single wrap keeps the sinTable index in 0..359 only while steering stays
				// within -270..89.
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
				int num = 175 + depth * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 5);
				int width = num + laneShift[depth] + curX;
				int x0 = width - depth - 16 - depth;
				if (x0 == 0)
					x0++;
				// clipRect intersects with the current clip, so it relies on the full clip
				// restored by the previous item.
				g.clipRect(x0, horizonY + depth + rowY - depth - depth, width - x0, 320);
				if (carState[itemIndex] == 9)
				{
					g.drawImage(signImages[0], width-signImages[0].getWidth(), horizonY + depth + rowY-signImages[0].getHeight(), 0);
				}
				else
				{
					g.drawImage(signImages[1], width-signImages[0].getWidth(), horizonY + depth + rowY-signImages[0].getHeight(), 0);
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
				// Level 0 never shows text index 2 and uses index 1 instead.
				int sign_type = itemIndex & 3;
				if (sign_type == 2 && level == 0)
					sign_type = 1;
				// The posts stand 7 units per depth step either side of 175. At depth 20 that
				// gives left_x1 -9 and right_x1 358 before curX and laneShift.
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

				// State 24 draws the level's own banner from labels[labelLevelBase + level], and
				// its break leaves the switch.
				if (carState[itemIndex] == 24) {
					g.setColor(0xa0a0a0);
					g.fillRect(left_x1 + curX + laneShift[depth] - 8, horizonY + depth + rowY - (depth << 1) - 10
							- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 16, depth + 8);
					g.setColor(0xd0d0d0);
					g.fillRect(left_x1 + curX + laneShift[depth] - 6, horizonY + depth + rowY - (depth << 1) - 8
							- (depth >> 1) - (depth >> 1) - 4, right_x1 - left_x1 + 2 + (depth >> 4) + 12, depth + 4);
					g.setColor(GameData.themeColors[level]);
					// The colored end panels are each a seventh of the inner banner width.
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
				// sign_color has nine rows, so level must be 0..8.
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
				int far = gapToPlayer[itemIndex] - 100;
				if (far < 10) {
					far = 10;
				}
				// Clamping the far gap at 10 caps the depthLookup index at 459.
				int bY = depthLookup[469 - far];
				// Items nearer than horizonRow are neither drawn nor passed to steer.
				if (depth >= horizonRow) {
					int scale = itemScale[itemIndex];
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
					// Skipped only when both ends lie off the same side of the 240-pixel width.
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
					if (carState[itemIndex] == 30 || carState[itemIndex] == 31) {
						int nearLift = depth + 4;
						int farLift = bY + 4;
						// Three rails, each lifted half again above the last. At depth 20 the near
						// lifts are 24, 36 and 54.
						for (int k = 0; k < 3; k++) {
							g.setColor(0xffffff - k * 0x202020);
							g.drawLine(polyX[0], polyY[1] - nearLift, polyX[2], polyY[2] - farLift);
							nearLift += nearLift >> 1;
							farLift += farLift >> 1;
						}
					}
					steer(depth, bY, itemScale[itemIndex], itemScale[itemIndex], 30);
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
				int far = gapToPlayer[itemIndex] - 50;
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
				// In this case itemScale is used as an index into the six wallColors, not as a
				// lateral position.
				directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, wallColors[itemScale[itemIndex]]);
				g.setColor(237, 237, 218);
				int dir;
				if (carState[itemIndex] == 20) {
					g.fillRect(polyX[2], farY - farH - 16, wallW, farH + 16);
					g.setColor(60, 60, 60);
					g.fillRect(polyX[2], farY - (farH + 16 >> 2), wallW, farH + 16 >> 2);
					dir = wallW;
					// If the far end has crossed to the wrong side of the near end, the stripes
					// are skipped.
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
				// The steps are (height + 16) / 8, which is at least 2, so the loop always ends
				// after about eight stripes.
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
				// One entry per level, so level must be 0..8. The fence height is depth shifted
				// left by this amount.
				int[] heightShifts = { 1, 1, 1, 1, 3, 1, 3, 1, 2 };
				int far = gapToPlayer[itemIndex] - 50;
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
					// fenceColors holds a pair per level: the face at level*2 and the rails at
					// level*2+1.
					directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, fenceColors[level << 1]);
					g.setColor(0xffffff);
					for (int k = 0; k < 60; k += 10) {
						int p = gapToPlayer[itemIndex] - k;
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
					// The post loop overwrote polyX[0] and polyY[0..1]. They are rebuilt here
					// before the rail polygons, while polyX[1..3] still hold the fence outline.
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
					// The sign of itemScale tells which side of the road the fence stands on, so
					// the end face is drawn toward the road.
					if (itemScale[itemIndex] < 0) {
						g.fillRect(polyX[3] - farDepth, polyY[2], farDepth, horizonY + farDepth
								+ horizonOffset[maxGripA + farDepth] - polyY[2]);
					} else {
						g.fillRect(polyX[3], polyY[2], farDepth, horizonY + farDepth
								+ horizonOffset[maxGripA + farDepth] - polyY[2]);
					}
				}
				steer(depth, farDepth, itemScale[itemIndex], itemScale[itemIndex], 30);
			}
				break;
			case 25: {
				// The gate spreads apart as the lane narrows. A width of 90 gives shiftX 18,
				// shiftXTop 10 and shiftY 19, and all shifts reach 0 once the width is 280 or
				// more.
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
				g.drawImage(gatePic, gateX - 31 - shiftX, gateY - 39 - shiftY, 0);
				g.setClip(gateX - 31, gateY, 31, 39);
				g.drawImage(gatePic, gateX - 31 + shiftX, gateY - 39 - shiftY, 0);
				g.setClip(gateX, gateY - 39, 31, 39);
				g.drawImage(gatePic, gateX - 31 - shiftXTop, gateY - 39 + shiftY, 0);
				g.setClip(gateX - 31, gateY - 39, 31, 39);
				g.drawImage(gatePic, gateX - 31 + shiftXTop, gateY - 39 + shiftY, 0);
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
				// Markings at lanes -200, 0 and 200, each drawn as four thin slices.
				for (int lane = -200; lane < 400; lane += 200) {
					for (int k = 0; k < 4; k++) {
						int p = gapToPlayer[itemIndex] - k;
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
				int gg1 = gapToPlayer[itemIndex] - 100;
				if (gg1 < 10) {
					gg1 = 10;
				}
				gg1 = depthLookup[469 - gg1];
				// Nothing is drawn for these states. They only mark edgeFlags rows from depth up
				// to the far depth with 1, 2 or 3, and mark none when the far depth is not beyond
				// depth.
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
				int gg = gapToPlayer[itemIndex] - 38;
				if (gg < 10) {
					gg = 10;
				}
				int gg1 = depthLookup[469 - gg];
				left_x2 = 175 + gg1 * -600 / 100 - 38;
				right_x2 = 175 + depth * 600 / 100 + 37;

				g.setColor(0x202020);
				g.fillRect(left_x2 + curX + laneShift[gg1], horizonY + depth + rowY,
						right_x2 - left_x2 + gg1 * 3, depth + 4);

				// 20 slices step from the near end outward. Only the last slice (l = 38) is lit:
				// 0x808080 + 0x030303*38 = 0xf2f2f2.
				for (int l = 0; l < 40; l += 2) {
					int p = gapToPlayer[itemIndex] - l;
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
						// State 36 widens the last slice's walls to the screen edges and its roof
						// to the full 240 width, skipping the normal roof.
						if (carState[itemIndex] == 36) {
							g.fillRect(0, horizonY + gg1 + rowY - gg - gg, 240, gg1 + 4);
							continue;
						}
					}
					g.fillRect(left_x2 + curX + laneShift[gg1], horizonY + gg1 + rowY - gg - gg, right_x2
							- left_x2, gg1 + 4);
				}

				// gg1 and gg still hold the values from the last slice here, so the text sits on
				// the lit arch.
				GameStorage.drawBlockText(g, "Northwind", gg1, right_x2 - left_x2 + 2 + (gg1 >> 4) + 12 >> 1,
						left_x2 + curX + laneShift[gg1] - 6 - (gg >> 2), horizonY + gg1 + rowY - gg - gg, 0xa0c0e0);
				steer(depth, gg1, -450, 450, 30);
				steer(depth, gg1, 450, 450, 30);
			}
				break;
			case 33:
			case 34:
				if (depth >= horizonRow) {
					// Eight colors per level, four for each variant. c selects the variant (0 for
					// state 33, 4 for state 34), and level must be 0..8.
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
					if (carState[itemIndex] == 34)
						c = 4;

					for (int l = 0; l < 50; l += 10) {
						int p = gapToPlayer[itemIndex] - l;
						if (p < 10) {
							p = 10;
						}
						jimaku5 = depthLookup[469 - p];
						int j = 175 + jimaku5 * itemScale[itemIndex] / 100 + (itemScale[itemIndex] >> 4);
						int jimaku_kankaku2 = (jimaku5 >> 2) + 2;
						int jimaku_kankaku3 = (jimaku5 >> 1) + 2;

						// A slice is drawn only when its left edge lies within 0..240.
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

					// steer receives |itemScale| - 50 as its fourth argument.
					int jj = itemScale[itemIndex];
					if (jj < 0)
						jj = -jj;
					jj -= 50;
					steer(depth, jimaku5, itemScale[itemIndex], jj, 30);

				}
				break;
			case 1: // other cars, drawn in four quadrants spread apart by distance
			{
				int Data4, Data5;
				Data4 = 28;
				Data5 = 60;

				int ii = itemIndex & 3;

				// Drift sprites (indexes 4..7 for left, 8..11 for right) are used only while
				// bottomRow is positive. They have 33x55 frames instead of 28x60, so wheelImages
				// needs 12 entries.
				if (bottomRow > 0) {
					if (driftFactor < 0) {
						ii += 4;
						Data4 = 33;
						Data5 = 55;
					} else if (driftFactor > 0) {
						ii += 8;
						Data4 = 33;
						Data5 = 55;
					}
				}

				int jimaku_kankaku10 = 0;
				int jimaku_kankaku1 = Data4 >> 1;
				int jimaku_kankaku2 = jimaku_kankaku1;
				int jimaku_kankaku3 = Data5 >> 1;

				// The lane width at this depth sets how far the four quarters of the car sprite
				// spread apart. A width of 110 gives Data3 10, sectorPenaltyA 5 and sectorPenaltyB
				// 20. From width 430 on, Data3 is 30 and all penalties are 0, so the quarters
				// join.
				int Data3 = (depthTable[7][depth] - depthTable[6][depth]);
				Data3 += 50;
				Data3 /= 16;
				if (Data3 > 30)
					Data3 = 30;
				else if (Data3 < 0)
					break;
				// These arrays are per-car scratch and are fully rewritten for every car.
				for (int j = 0; j < 4; j++) {
					sectorPenaltyA[j] = (30 - Data3) >> 2;
					sectorPenaltyB[j] = (30 - Data3);
				}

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

				// For these cars carAngle holds the screen x directly.
				int screenX = carAngle[itemIndex] + jimaku_kankaku10;

				g.setClip(screenX, j, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(wheelImages[ii],
						screenX - jimaku_kankaku1 - sectorPenaltyA[3], j - jimaku_kankaku3 - (sectorPenaltyB[3]), 0);

				g.setClip(screenX - jimaku_kankaku2, j, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(wheelImages[ii],
						screenX - jimaku_kankaku1 + sectorPenaltyA[2], j - jimaku_kankaku3 - (sectorPenaltyB[2]), 0);

				g.setClip(screenX, j - jimaku_kankaku3, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(wheelImages[ii],
						screenX - jimaku_kankaku1 - sectorPenaltyA[1], j - jimaku_kankaku3 + (sectorPenaltyB[1]), 0);

				g.setClip(screenX - jimaku_kankaku2, j - jimaku_kankaku3, jimaku_kankaku2, jimaku_kankaku3);
				g.drawImage(wheelImages[ii],
						screenX - jimaku_kankaku1 + sectorPenaltyA[0], j - jimaku_kankaku3 + (sectorPenaltyB[0]), 0);

				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
				break;
			case 35: {
				int gg1 = gapToPlayer[itemIndex] - 100;
				if (gg1 < 10) {
					gg1 = 10;
				}
				gg1 = depthLookup[469 - gg1];
				int j = itemScale[itemIndex];
				int tempx2 = 175 + depth * j / 100 + (j >> 4);
				int tempy2 = 175 + gg1 * j / 100 + (j >> 4);

				// The outer edge lies 450 further from the road center on the same side as
				// itemScale.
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

				// Skipped only when both near and far inner edges lie off the same side of the
				// screen.
				if (polyX[0] < 0 && polyX[3] < 0 || polyX[0] >= 240 && polyX[3] >= 240)
					break;
				// The far depth is added into the second byte of the color.
				directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, (gg1 << 8) - 12558336);
			}
				break;
			default:
				break;
			}
		}
	}

}
