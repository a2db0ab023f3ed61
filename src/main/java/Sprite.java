/*
 * Runs one game actor as a per-frame state machine: the player (type 0) reads the shared key
 * bitmask, while types 1 to 3 steer themselves toward the player or a target row. Positions are
 * 8.8 fixed point, with xPos at the horizontal center and yPos at the feet. Almost every move
 * reads or writes static CatGame tables for tiles, doors, traps, springs and pickups, and paint
 * draws whatever frame setAnim last chose.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
	public int type, state, dir, typeBit;
	public int tileCol, tileRow;
	public int hitTimer = 0, hitIndex = 0;
	public SpriteSet sprite;
	public int prevState;
	public int moveDir, justStarted, xPos, yPos, facing; 
	public int targetRow,trend, tick, targetCell, luck, halfWidth, halfHeight,lookAhead;
	public int flag,  duration,waitTimer;
	public int afterState ,  startCol, startX, startY;
	public int hopPhase,  lastAnchorRow, speed, vDir;
	/**
	 * Player's row at its last landing; types 1 and 3 retarget to it whenever it changes.
	 */
	public static int sharedRow;
	public int turned;
	public int needsInit;
 
	public int shotLane;
	/**
	 * The low nibble of i is the type and the rest is luck. typeBit lets masks test types: 0xa
	 * means types 1 and 3, and 0x6 means types 1 and 2.
	 */
	public Sprite(int i) {
		flag = 0;
		this.type = i & 0xf;
		state = 2;
		prevState = -1;
		typeBit = 1 << type;
		trend = -1;
		facing = -1;
		needsInit = 1;
		targetRow = 6;
		dir = -1;
		luck = i >> 4;
	}

	// Moves the target row one step along the current trend, bouncing between rows 1 and 6.
	private void advanceTarget() {
		// For example, tileRow 6 with trend +1 gives 7, so the target becomes 5 and trend turns to
		// -1.
		int i = tileRow + trend;
		if (i < 1) {
			i = 2;
			trend *= -1;
		} else if (i > 6) {
			i = 5;
			trend *= -1;
		}
		targetRow = i;
	}

	public void update() {
		int i;
		// A state set during update takes effect next frame, when tick restarts at 0 so each
		// tick==0 block runs once on entry.
		if (state != prevState) {
			prevState = state;
			tick = 0;
		}
		tileCol = CatGame.findColumnIndex(xPos / 256);
		tileRow = CatGame.getRowFromY(yPos / 256 - 2 * halfHeight);
		if (Sprite.sharedRow != lastAnchorRow) {
			lastAnchorRow = Sprite.sharedRow;
			if ((typeBit & 0xa) != 0)
				targetRow = Sprite.sharedRow;
		}
		justStarted = 0;
		switch (state) {
		// Pushed by a door at 7 pixels per frame. It falls if the new cell lacks support bit
		// 0x100. After two frames it stops unless it is over a door in phase 0; the player then
		// goes idle, and other types are stunned.
		case 3:
			if (tick == 0) {
				setAnim(6 + (dir >>> 31));
				advanceTarget();
			}
			xPos += (28 * dir * 256) / 4;
			if (0 == (CatGame.tileStates[CatGame.mapCols * tileRow + CatGame.findColumnIndex(xPos / 256)] & 0x100)) {
				vDir = 1;
				state = 7;
			} else if (tick > 1) {
				i = CatGame.findDoorAt(xPos / 256, yPos / 256, halfWidth);
				int doorPhase = 2;
				if (i >= 0)
					doorPhase = CatGame.doorData[5 * i + 1];
				if (doorPhase != 0) {
					if (type != 0) {
						state = 9;
					} else
						state = 2;
				}
			}
			break;
		// The second half of the stun blinks by clearing sprite on even ticks.
		case 9:
			if (tick < duration / 2) {
				setAnim(6 + ((dir & 2) >> 1));
			} else if (tick % 2 == 1) {
				setAnim(6 + ((dir & 2) >> 1));
			} else {
				sprite = null;
			}
			if (tick > duration) {
				state = 2;
			}
			break;
		// Player death: flag guards the one-time music. After frame 35 it waits for both shot
		// lanes to clear, then takes a life; a negative count selects subState 2.
		case 8:
			if (flag == 0) {
				flag = 1;
				CatGame.hintTimer = 1;
				CatGame.playMusic(6);
			}
			i = 7 + tick % 3;
			if (tick < 25) {
				setAnim(i);
				CatGame.othersFrozen = 1;
			} else {
				setAnim(9);
				if (tick > 35) {
					boolean lanesBusy = false;
					for (int lane = 0; lane < 2; lane++) {
						if (((CatGame.shotLanes[lane][0] != 0 ? 1 : 0) | (CatGame.shotLanes[lane][5] != 0 ? 1
								: 0)) == 1) {
							lanesBusy = true;
							break;
						}
					}
					if (!lanesBusy) {
						state = -1;
						flag = 0;
						CatGame.subState = --CatGame.lives < 0 ? 2 : 0;
					}
				}
			}
			break;
		case 12:
			if (tick == 0) {
				setAnim(8);
				waitTimer = 0;
			}
			int pickupDx = CatGame.playerSprite.xPos - xPos;
			// (d>>31|1)*d is the absolute value of d, so 1280 means within 5 pixels.
			if (CatGame.playerSprite.yPos == yPos && (pickupDx >> 31 | 1) * pickupDx < 1280) {
				if (waitTimer == 0) {
					setAnim(9);
					CatGame.addScore(1000);
				}
				waitTimer++;
				if (waitTimer > 30)
					state = 2;
			} else if (tick > 50)
				state = 2;
			break;
		case 2:
			if (tick == 0) {
				yPos = 256 * (tileRow * 18 + 4);
				setAnim(2 * (dir & 2) >> 1);
				// Every fall re-arms needsInit, so this runs once per landing. Type 1 faces the
				// player unless randomInt(8) is below luck, and type 3 always faces the player.
				if (1 == needsInit) {
					justStarted = 1;
					needsInit = 0;
					if (type == 0) {
						CatGame.advanceTiles();
						Sprite.sharedRow = tileRow;
					}
					if (type == 2) {
						if (targetRow == 0)
							targetRow = tileRow;
					} else if (type == 1) {
						if (CatGame.randomInt(8) >= luck)
							dir = CatGame.playerSprite.xPos - xPos >> 31 | 0x1;
					} else if (3 == type)
						dir = CatGame.playerSprite.xPos - xPos >> 31 | 0x1;
				}
			}
			if ((typeBit & 0x6) != 0) {
				int pushDx = CatGame.playerSprite.xPos - xPos;
				// Within 6 pixels, types 1 and 2 kill an idle player unless they have turned, and
				// they copy a pushed player's direction.
				if (CatGame.playerSprite.yPos == yPos && (pushDx >> 31 | 0x1) * pushDx < 1536) {
					if (CatGame.playerSprite.state == 2 && turned == 0) {
						if (0 == CatGame.playerSprite.justStarted)
							CatGame.playerSprite.state = 8;
					} else if (CatGame.playerSprite.state == 3) {
						dir = CatGame.playerSprite.dir;
						state = 3;
					}
				}
			}
			if (state == 2) {
				// Held keys give movement (0x6050: digits 4 and 6, codes -3 and -4). The action
				// bits 0x10020 come from lastKey, which the player clears after use so the action
				// fires once per press.
				i = GameCanvas.keyState & 0x6050 | GameCanvas.lastKey & 0x10020;
				if (type != 0) {
					// Non-player actors walk in their facing direction instead of reading keys.
					flag = 0;
					i = 0x4040;
					if (dir < 0)
						i = 0x2010;
					if ((typeBit & 0xa) != 0 && facing * (CatGame.playerSprite.xPos - xPos) < 0) {
						targetRow = CatGame.playerSprite.tileRow;
					}
				}
				if (0 != (i & 0x4040))
					i = tryMove(1, i);
				else if (0 != (i & 0x2010))
					i = tryMove(-1, i);
				else
					setAnim(2 * (dir & 2) >> 1);
				if (0 != (i & 0x10020)) {
					if (type == 0)
						GameCanvas.lastKey = 0;
					CatGame.toggleFacingDoor(this);
				}
				int pickup = CatGame.findPickupAt(xPos / 256, yPos / 256);
				if (pickup >= 0) {
					if (type == 0)
						CatGame.collectBonus(pickup);
					else if (type == 2 && (turned == 0 && tick > 2)) {
						// Type 2 grabs a pickup only when it has not turned and has been idle for
						// more than two frames, jumping to that pickup's three-value spawn entry.
						targetCell = pickup;
						int spawnIndex = CatGame.spawnTableBase + 3 * pickup;
						xPos = CatGame.levelData[spawnIndex + 1] * 256;
						yPos = CatGame.levelData[spawnIndex + 2] * 256;
						state = 12;
					}
				}
				if (CatGame.canStandAt(tileRow, xPos / 256)) {
					state = 7;
					vDir = 1;
				}
				int px = xPos / 256;
				for (int spring = 0; spring < 2; spring++) {
					// Hit box: strictly between springX and springX+10, with the sprite's top
					// within 16 pixels above springY.
					if (CatGame.springState[spring] != 0 && CatGame.springX[spring] < px
							&& CatGame.springX[spring] + 10 > px
							&& (CatGame.springY[spring] - 16 < yPos / 256 - 2 * halfHeight
									&& CatGame.springY[spring] > yPos / 256 - 2 * halfHeight)) {
						if (CatGame.springState[spring] == 1 && type == 0) {
							// Standing in the middle band (springX+3..springX+7) arms the spring;
							// leaving it fires, and springSameSide is set only when the player leaves
							// on the side springSide recorded before entering.
							if (CatGame.springX[spring] + 3 < px && CatGame.springX[spring] + 7 > px)
								CatGame.springArmed[spring] = 1;
							else if (CatGame.springArmed[spring] == 1) {
								CatGame.springState[spring] = 2;
								if (CatGame.springX[spring] + 3 > px) {
									if (CatGame.springSide[spring] == 0)
										CatGame.springSameSide[spring] = 1;
								} else if (CatGame.springX[spring] + 7 < px) {
									if (CatGame.springSide[spring] == 1)
										CatGame.springSameSide[spring] = 1;
								}
							}
							if (CatGame.springX[spring] + 3 > px)
								CatGame.springSide[spring] = 0;
							else if (CatGame.springX[spring] + 7 < px)
								CatGame.springSide[spring] = 1;
						} else if (CatGame.springState[spring] == 3) {
							state = 14;
							hitIndex = spring;
							hitTimer = 0;
						}
					}
				}
			}
			break;
		case 15:
			if (waitTimer == 0) {
				setAnim(9);
			}
			waitTimer++;
			if (waitTimer > 30) {
				state = 2;
			}
			break;
		case 17:
			setAnim(10);
			waitTimer++;
			if (waitTimer > 30)
				state = 2;
			// falls through to the player contact check
		case 16:
			int chaseDx = CatGame.playerSprite.xPos - xPos;
			if (CatGame.playerSprite.yPos == yPos && (chaseDx >> 31 | 0x1) * chaseDx < 1536
					&& (CatGame.playerSprite.state == 2 && turned == 0 && 0 == CatGame.playerSprite.justStarted)) {
				CatGame.playerSprite.state = 8;
			}
			break;
		// Vertical movement: vDir 1 falls and -1 climbs, by lookAhead units per frame.
		case 7:
			int hopped = 0;
			if (tick == 0) {
				turned = 0;
				xPos = 256 * (CatGame.getColumnX(tileCol) + CatGame.getColumnX(tileCol + 1)) / 2;
				yPos = 256 * (tileRow * 18 + 4);
				moveDir = 0;
				needsInit = 1;
				if (vDir > 0)
					hopPhase = 0;
			}
			// The player arms a trap in state 1. A type 1 or 2 actor inside an armed trap is
			// caught and leaves a scoring pickup in the first free one of 10 slots, or none if all
			// slots are used.
			for (i = 0; i < 2; i++) {
				if (CatGame.trapState[i] != 0 && CatGame.trapX[i] - halfWidth < xPos / 256 - halfWidth
						&& CatGame.trapX[i] + 14 + halfWidth > xPos / 256 - halfWidth
						&& (CatGame.trapY[i] - 14 - halfHeight < yPos / 256 - 2 * halfHeight
								&& CatGame.trapY[i] + halfHeight > yPos / 256 - 2 * halfHeight)) {
					if (type == 0 && CatGame.trapState[i] == 1)
						CatGame.trapState[i] = 2;
					else if (CatGame.trapState[i] == 2 && (type == 1 || type == 2)) {
						state = 13;
						for (int slot = 0; slot < 10; slot++) {
							if (CatGame.pickupActive[slot] == 0) {
								CatGame.pickupActive[slot] = type;
								CatGame.pickupX[slot] = xPos / 256 - halfWidth;
								CatGame.pickupY[slot] = yPos / 256 - 2 * halfHeight;
								CatGame.addScore(CatGame.scoreValues[CatGame.pickupActive[slot]]);
								break;
							}
						}
					}
				}
			}
			if (vDir < 0) {
				if (type == 0) {
					if (0 != (GameCanvas.keyState & 0x4040))
						moveDir = 1;
					if (0 != (GameCanvas.keyState & 0x2010))
						moveDir = -1;
				} else if ((typeBit & 0xa) != 0) {
					if (1 == hopPhase)
						moveDir = CatGame.randomInt(3) - 1;
					else {
						moveDir = 0;
						if (CatGame.playerSprite.yPos + 1280 > yPos
								&& (CatGame.playerSprite.state != 2 || targetRow >= tileRow)) {
							moveDir = CatGame.playerSprite.xPos - xPos >> 31 | 0x1;
							if (CatGame.playerSprite.state != 2)
								targetRow = CatGame.playerSprite.tileRow;
							if (CatGame.randomInt(8) < luck)
								moveDir = CatGame.randomInt(3) - 1;
						}
					}
				} else if (type == 2) {
					if (targetRow == tileRow)
						moveDir = facing;
				}
				if (moveDir != 0) {
					int nextY = yPos + lookAhead * vDir;
					// rowY is the nearest row line at or above yPos; 4608 is 18 pixels and 1024 is
					// 4 pixels. For example, yPos 6000 gives row 1 and rowY 5632.
					int rowY = 18 * ((yPos - 1024) / 4608) * 256 + 1024;
					// Step off sideways once the row line is crossed.
					if ((nextY - rowY) * (yPos - rowY) <= 0) {
						hopped = 1;
						yPos = rowY;
						state = 5;
						vDir = moveDir;
						afterState = 2;
					}
				}
			}
			if (hopped == 0) {
				int nextY = yPos + lookAhead * vDir;
				if (vDir < 0) {
					if (yPos < 0)
						vDir = 1;
					else {
						// Climbing into a row whose cell lacks 0x400 bounces the actor back down,
						// with its top 5 pixels below that row's line. hopPhase 1 then gives types
						// 1 and 3 a random sideways step.
						int newRow = CatGame.getRowFromY(nextY / 256 - 2 * halfHeight);
						int cell = CatGame.tileStates[CatGame.mapCols * newRow + tileCol];
						if (newRow != tileRow && (cell & 0x400) == 0) {
							yPos = (newRow * 18 + 4 + 4 + 1 + 2 * halfHeight) * 256;
							vDir = 1;
							moveDir = 0;
							hopPhase = 1;
							if (targetRow < tileRow)
								targetRow = tileRow;
						} else
							yPos = nextY;
					}
				} else {
					// The cell is checked only when the feet cross rows, and rows from 7 down
					// count as open (0x400). A low byte of 12 gives way to the player, and any
					// cell without 0x400 or 0x100 bounces the actor (state 6).
					int row = CatGame.getRowFromY(yPos / 256);
					if (row != CatGame.getRowFromY(nextY / 256)) {
						int cell = 0x400;
						if (row < 7)
							cell = CatGame.tileStates[CatGame.mapCols * row + tileCol];
						if (0 != (cell & 0x400))
							yPos = nextY;
						else if (0 != (cell & 0x100)) {
							if (!CatGame.canStandAt(tileRow, xPos / 256)) {
								// flag is set on respawn in stages 5 to 7 and cleared when idle,
								// and it lets a non-player drop through once.
								if (type == 0)
									state = 8;
								else if (flag == 1) {
									flag = 0;
									yPos = nextY;
								} else {
									switch (type) {
									case 2:
										yPos += 512;
										state = 17;
										break;
									case 3:
										state = 17;
										break;
									default:
										state = 2;
									}
								}
							} else
								yPos = nextY;
						} else if ((cell & 0xff) == 12) {
							if (type == 0) {
								yPos = nextY;
								CatGame.tileStates[CatGame.mapCols * row + tileCol] = 0x400;
							} else {
								yPos = nextY;
								state = 6;
							}
						} else {
							yPos = nextY;
							state = 6;
						}
					} else
						yPos = nextY;
					// 30720 is 120 pixels down.
					if (type == 0 && yPos > 30720)
						state = 8;
				}
				setAnim(tick % 2 + 4);
			}
			break;
		case 5:
			if (tick == 0) {
				yPos = 256 * (tileRow * 18 + 4);
				startCol = tileCol;
				startX = xPos;
				startY = yPos;
				setAnim(-1 * vDir + 1);
			}
			// Follows dx,dy pairs from the hop table, with dx mirrored by vDir.
			int hopIndex = CatGame.hopTableBase + 2 * tick;
			xPos = startX + vDir * CatGame.levelData[hopIndex + 0];
			yPos = startY + CatGame.levelData[hopIndex + 1];
			i = CatGame.findDoorAt(xPos / 256, startY / 256, halfWidth);
			int doorPhase = 2;
			if (i >= 0)
				doorPhase = CatGame.doorData[5 * i + 1];
			// Leaving the map or a door in a phase other than 2 cancels the hop and reverses facing.
			if ((tick > 0 && (startCol + vDir < 0 || startCol + vDir >= CatGame.mapCols)) || doorPhase != 2) {
				state = 7;
				xPos = startX + vDir * CatGame.levelData[CatGame.hopTableBase];
				vDir = 1;
				facing *= -1;
				advanceTarget();
			} else if (tick >= 2) {
				state = afterState;
				dir = vDir;
				vDir = 1;
			}
			break;
		case 6:
			if (tick == 0) {
				yPos = 256 * (tileRow * 18 + 4);
				startY = yPos;
				targetCell = tileRow * CatGame.mapCols + tileCol;
				if (type == 0) {
					CatGame.addScore(10);
				}
				if (targetRow > tileRow) {
					targetRow = tileRow;
				}
			}
			// The shift binds looser than +, so bump is 2048 (8 pixels) at ticks 0 and 1 and 0
			// from tick 2 on.
			int bump = 2048 * (6 >> tick + 1 & 1);
			yPos = startY + bump;
			if (bump > 0) {
				CatGame.tileStates[targetCell] = (CatGame.tileStates[targetCell] & 0xfffe) + 1;
			}
			if (tick > 2) {
				state = 7;
				vDir = -1;
				if (0 == type) {
					int cellBits = CatGame.tileStates[targetCell];
					// Raises the low byte, including bit 0 set by the bump, by 2 up to 12; for
					// example, 4 becomes 5 and then 7.
					int level = (cellBits & 0xff) + 2;
					if (level > 12) {
						level = 12;
					}
					CatGame.tileStates[targetCell] = cellBits & 0xff00 | level;
				}
			}
			break;
		case 11:
			if (tick == 0) {
				yPos = -5120;
				sprite = null;
				// graceTimer is shared, so each respawn waits 20 frames longer than the last one,
				// for example 20 and then 40.
				CatGame.graceTimer += 20;
				waitTimer = CatGame.graceTimer;
				int stage = CatGame.levelIndex % 12;
				if (stage == 5 || stage == 6 || stage == 7)
					flag = 1;
			}
			--waitTimer;
			if (waitTimer < 0) {
				if (type == 2) {
					dir = -1;
					facing = -1;
				}
				xPos = (CatGame.levelWidth + 4) / 2 * 256;
				yPos = 0;
				vDir = 1;
				state = 7;
			}
			break;
		case 13:
			if (tick > duration) {
				state = 7;
				vDir = 1;
			}
			break;
		// Pinned 5 pixels right of springX, the actor drops 6 pixels per frame for three frames.
		// Type 1 is then stunned, or enters state 16 if springSameSide is set.
		case 14:
			xPos = (CatGame.springX[hitIndex] + 5) * 256;
			yPos += 1536;
			hitTimer++;
			if (hitTimer >= 3) {
				hitTimer = 0;
				switch (type) {
				case 0:
					state = 8;
					break;
				case 2:
					state = 15;
					waitTimer = 0;
					break;
				case 1:
					if (CatGame.springSameSide[hitIndex] == 0) {
						state = 9;
					} else
						state = 16;
					break;
				default:
					state = 2;
				}
				if (type == 1 || type == 2) {
					for (int slot = 0; slot < 10; slot++) {
						if (CatGame.pickupActive[slot] == 0) {
							CatGame.pickupActive[slot] = type;
							CatGame.pickupX[slot] = xPos / 256 - halfWidth;
							CatGame.pickupY[slot] = yPos / 256 - 2 * halfHeight;
							CatGame.addScore(CatGame.scoreValues[CatGame.pickupActive[slot]]);
							break;
						}
					}
				}
			}
			break;
		}
		// Type 3 kills the player on touch in any state, within 5 pixels on both axes.
		if (type == 3) {
			int dx = CatGame.playerSprite.xPos - xPos;
			int dy = CatGame.playerSprite.yPos - yPos;
			if ((dx >> 31 | 0x1) * dx < 1280 && (dy >> 31 | 0x1) * dy < 1280) {
				CatGame.playerSprite.state = 8;
			}
		}
		tick++;
	}

	/**
	 * Returns i, with the action bits added when a non-player should work a closed door. On a
	 * phase-0 door the player does not move, while type 3 ignores doors.
	 */
	private int tryMove(int direction, int i) {
		int doorPhase = -1;
		int hit = CatGame.findDoorAt((xPos + speed * direction) / 256, yPos / 256, halfWidth);
		if (hit >= 0)
			doorPhase = CatGame.doorData[5 * hit + 1];
		this.dir = direction;
		// Frames 0 and 1 face right and frames 2 and 3 face left, alternating each tick.
		setAnim(tick % 2 + this.dir * -1 + 1);
		if (doorPhase == 0 && type != 3) {
			if (type != 0) {
				// Blockers with bit 2 in doorData[..+0] turn non-players round; otherwise the
				// action bits are raised to snap onto it.
				if ((CatGame.doorData[5 * hit + 0] & 2) != 0) {
					this.dir *= -1;
					turned = 1;
					advanceTarget();
					facing *= -1;
				} else
					i |= 0x10020;
			}
		} else {
			int nextCell = CatGame.tileStates[tileRow * CatGame.mapCols + tileCol + this.dir];
			int tileCol = CatGame.findColumnIndex((xPos + this.dir * speed) / 256);
			if (this.tileCol != tileCol) {
				// At the edge column (0 when moving left, mapCols-1 when moving right) the player
				// stops and other types turn around.
				if (this.tileCol == (this.dir + 1) / 2 * (CatGame.mapCols - 1)) {
					if (type != 0) {
						this.dir *= -1;
						facing *= -1;
					}
				} else if (0 != (nextCell & 0x100))
					xPos += this.dir * speed;
				else {
					xPos += this.dir * speed;
					state = 5;
					// Starts the hop one pixel inside the current column's edge.
					xPos = 256
							* (CatGame.getColumnX(this.tileCol + ((this.dir + 2) / 2)) + this.dir * -1);
					afterState = 7;
					vDir = this.dir;
				}
			} else
				xPos += this.dir * speed;
		}
		return i;
	}

	public void paint(Graphics g) {
		if (null != sprite) {
			// The frame's top-left corner is xPos minus halfWidth and yPos minus the full height.
			// Sprites more than 5 pixels off screen are skipped.
			int i = xPos / 256 - halfWidth - CatGame.cameraX;
			if (i < -5 || i > CatGame.midlet.width + 5)
				return;
			sprite.draw(g, i, yPos / 256 - 2 * halfHeight + CatGame.midlet.offsetY);
		}
	}

	public void beginFrame() {
		if (state == 2 && type != 3) {
			int i = CatGame.findDoorAt(xPos / 256, yPos / 256, halfWidth);
			if (i >= 0) {
				int base = 5 * i;
				int phase = CatGame.doorData[base + 1];
				if (phase != 2) {
					// The direction comes from the knock table, at the door's first value plus 4
					// per phase.
					dir = CatGame.levelData[CatGame.knockTableBase + CatGame.doorData[base + 0] + 4 * phase];
					state = 3;
					if (type != 0 && CatGame.doorData[base + 4] == 0)
						CatGame.addScore(50);
				}
			}
		}
	}

	public void setAnim(int i) {
		// Each type has 11 frame slots starting at levelData[5], and a null frame keeps the
		// previous half sizes.
		int frameIndex = CatGame.levelData[5] + type * 11 + i;
		sprite = CatGame.spriteFrames[CatGame.levelData[frameIndex]];
		if (sprite != null) {
			halfWidth = sprite.getWidth() / 2;
			halfHeight = sprite.getHeight() / 2;
		}
	}

	public void loadTuning(int i) {
		int level = CatGame.levelIndex < 24 ? CatGame.levelIndex : 23;
		int row = CatGame.levelTableBase + 6 * level;
		// The player reads column 0 and the other types read column 1. The byte taken from
		// 0x80400000 adds 0, 0, 64 and 128 for types 0 to 3; for example, type 2 with a table
		// value of 100 gives 612.
		speed = 448 + CatGame.levelData[row + ((type | type >> 1) & 1)] + ((0x80400000 >> 8 * type) & 0xff);
		speed += i;
		duration = CatGame.levelData[row + 2];
		lookAhead = speed + 512;
	}
}
