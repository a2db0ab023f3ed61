/*
 * Round 1 is held still through Phone: the @Before method starts a game only when none is in play,
 * empties the sprites, pauses, and resets the camera, the door phases and both shot lanes, so
 * every test begins from one known state. Tests then call CatGame, Sprite and BalloonLevel methods
 * directly and read the statics they change. doorData holds five ints per door: flags at offset 0,
 * phase at 1 and the kind of sprite that last moved it at 4. Positions are in 1/256 px throughout,
 * so the helpers multiply pixels by 256. Tests that change round data such as items, cells, door
 * flags or the level index put it back before they return, since one game runs for the whole JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, on round 1 as the game loads it; play is held still so that only
 * the test moves anything.
 */
public class RulesTest {
    // Doors of the round, by index: 3 fires shots on row 4 at x 190; 5 and 6 stand on row 6 at
    // x 90 and x 200 (6 on side 1).
    static final int SHOT_DOOR = 3, LEFT_DOOR = 5, RIGHT_DOOR = 6;
    /**
     * Floor lines of rows 4 and 6, as y = 4 + 18 * row gives: 4 + 72 and 4 + 108.
     */
    static final int ROW4 = 76, ROW6 = 112;

    @Before
    public void holdRoundOne() {
        if (CatGame.gameState != 1) {
            Phone.newGame();
        }
        Phone.parkCats();
        // parkCats resumes play once it has emptied the sprites, so play is paused again here to
        // keep the round still for the test.
        Phone.pause();
        CatGame.levelIndex = 0;
        // Some tests move the camera or the level index; resetting both here keeps one test's
        // change from reaching the next.
        CatGame.cameraX = 100;
        for (int i = 0; i < CatGame.doorCount; i++) {
            CatGame.doorData[5 * i + 1] = 0;
            CatGame.doorData[5 * i + 4] = 0;
        }
        // A lane whose entry 0 is nonzero is busy, so clearing entry 0 of both lanes frees them
        // for the shot tests.
        CatGame.shotLanes[0][0] = CatGame.shotLanes[1][0] = 0;
    }

    static void phase(int door, int phase) {
        CatGame.doorData[5 * door + 1] = phase;
    }

    /**
     * Half sizes are forced to 6 px, giving a 12 px box whatever the tuning sets, so the tests'
     * pixel distances hold.
     */
    static Sprite sprite(int kind, int x, int y, int dir) {
        Sprite s = new Sprite(kind);
        s.loadTuning(0);
        s.xPos = 256 * x;
        s.yPos = 256 * y;
        s.dir = dir;
        s.halfWidth = s.halfHeight = 6;
        return s;
    }

    @Test
    public void columnsAndRowsFromPixels() {
        // Column edges run 4, 28, …, 272: a left edge belongs to its column and 272 to none, so 27
        // is column 0, 28 is column 1, and 3 or 272 give -1.
        assertEquals(0, CatGame.findColumnIndex(4));
        assertEquals(0, CatGame.findColumnIndex(27));
        assertEquals(1, CatGame.findColumnIndex(28));
        assertEquals(4, CatGame.findColumnIndex(271));
        assertEquals(-1, CatGame.findColumnIndex(3));
        assertEquals(-1, CatGame.findColumnIndex(272));
        // A y maps to the first row whose floor line is at or below it: y 4 is row 0, 5 through 22
        // are row 1, and 23 is row 2.
        assertEquals(0, CatGame.getRowFromY(4));
        assertEquals(1, CatGame.getRowFromY(5));
        assertEquals(1, CatGame.getRowFromY(22));
        assertEquals(2, CatGame.getRowFromY(23));
        assertEquals(6, CatGame.getRowFromY(ROW6));
    }

    @Test
    public void doorHitSpansFollowThePhase() {
        // Closed, the door at 200 holds [200, 204]; swinging, side 1 sweeps [190, 204].
        assertEquals(RIGHT_DOOR, CatGame.findDoorAt(195, ROW6, 6));
        assertEquals(RIGHT_DOOR, CatGame.findDoorAt(210, ROW6, 6));
        // The third argument widens the probe on each side: 195 + 6 reaches 201 and 210 - 6
        // reaches 204, while 193 and 211 fall 1 px short.
        assertEquals(-1, CatGame.findDoorAt(193, ROW6, 6));
        assertEquals(-1, CatGame.findDoorAt(211, ROW6, 6));
        // y 58 is row 3's floor line, so a probe at the door's own x on another row finds nothing.
        assertEquals(-1, CatGame.findDoorAt(200, 58, 6));
        phase(RIGHT_DOOR, 1);
        // Swinging, side 1's span starts at 190, which 185 + 6 = 191 reaches. Below, a reach of 60
        // from 150 covers both row 6 doors.
        assertEquals(RIGHT_DOOR, CatGame.findDoorAt(185, ROW6, 6));
        // The first door of the row in index order wins.
        assertEquals(LEFT_DOOR, CatGame.findDoorAt(150, ROW6, 60));
    }

    @Test
    public void itemsAreFoundWithinFivePixelsOnTheirRow() {
        // Item 4 lies at x 50 on row 6.
        assertEquals(4, CatGame.findPickupAt(55, ROW6));
        assertEquals(4, CatGame.findPickupAt(45, ROW6));
        assertEquals(-1, CatGame.findPickupAt(56, ROW6));
        assertEquals(-1, CatGame.findPickupAt(50, 94));
        int type = CatGame.bonusItems[4];
        CatGame.bonusItems[4] = -1;
        assertEquals(-1, CatGame.findPickupAt(50, ROW6));
        CatGame.bonusItems[4] = type;
    }

    @Test
    public void theRoofHoleIsOnlyOnRowZeroAtTheCentreOutsideThemesFiveToSeven() {
        // The hole reaches 4 px either side of the centre: +4 and -4 stand, +5 does not, and row 1
        // at the centre does not either.
        int centre = (CatGame.levelWidth + 4) / 2;
        assertTrue(CatGame.canStandAt(0, centre + 4));
        assertTrue(CatGame.canStandAt(0, centre - 4));
        assertFalse(CatGame.canStandAt(0, centre + 5));
        assertFalse(CatGame.canStandAt(1, centre));
        CatGame.levelIndex = 17;
        assertFalse(CatGame.canStandAt(0, centre));
        CatGame.levelIndex = 0;
    }

    @Test
    public void snapOpensTheNearestDoorFacedOnce() {
        // Facing right from x 120, the door ahead is door 6 at 200. Door 5 at 90 lies behind, so
        // only door 6 starts its swing (phase 1).
        Sprite p = sprite(0, 120, ROW6, 1);
        CatGame.toggleFacingDoor(p);
        assertEquals(1, CatGame.doorData[5 * RIGHT_DOOR + 1]);
        assertEquals(0, CatGame.doorData[5 * LEFT_DOOR + 1]);
        // A door in mid swing takes no second trigger.
        CatGame.toggleFacingDoor(p);
        assertEquals(1, CatGame.doorData[5 * RIGHT_DOOR + 1]);
        p.dir = -1;
        CatGame.toggleFacingDoor(p);
        assertEquals(1, CatGame.doorData[5 * LEFT_DOOR + 1]);

        // The player reaches no door out of view; a cat does, and leaves its type on the door.
        phase(RIGHT_DOOR, 0);
        // With the camera at 300 the door is out of view: the player's call changes nothing, while
        // kind 1 swings it and its kind is stored at offset 4.
        CatGame.cameraX = 300;
        CatGame.toggleFacingDoor(sprite(0, 120, ROW6, 1));
        assertEquals(0, CatGame.doorData[5 * RIGHT_DOOR + 1]);
        CatGame.toggleFacingDoor(sprite(1, 120, ROW6, 1));
        assertEquals(1, CatGame.doorData[5 * RIGHT_DOOR + 1]);
        assertEquals(1, CatGame.doorData[5 * RIGHT_DOOR + 4]);
    }

    @Test
    public void shotDoorsFireFromClosedWhileALaneIsFreeAndOnlyOnce() {
        int flags = CatGame.doorData[5 * SHOT_DOOR];
        Sprite p = sprite(0, 175, ROW4, 1);
        CatGame.toggleFacingDoor(p);
        // Entries 1 and 2 of the lane are the shot's x and y in 1/256 px.
        assertEquals(1, CatGame.shotLanes[0][0]);
        assertEquals(256 * 197, CatGame.shotLanes[0][1]);
        assertEquals(256 * ROW4, CatGame.shotLanes[0][2]);
        // Closing the door again lets a second trigger fire, this time into lane 1, since lane 0
        // is busy.
        phase(SHOT_DOOR, 0);
        CatGame.toggleFacingDoor(p);
        assertEquals(1, CatGame.shotLanes[1][0]);
        // Both lanes busy: the door swings, no shot starts.
        phase(SHOT_DOOR, 0);
        // Zeroing both x entries lets the test see whether a new shot wrote one; after this
        // trigger, lane 1's x stays 0.
        CatGame.shotLanes[0][1] = CatGame.shotLanes[1][1] = 0;
        CatGame.toggleFacingDoor(p);
        assertEquals(1, CatGame.doorData[5 * SHOT_DOOR + 1]);
        assertEquals(0, CatGame.shotLanes[1][1]);
        // Closed again from open, it is a plain door.
        CatGame.shotLanes[0][0] = CatGame.shotLanes[1][0] = 0;
        // Triggered from phase 2, the door keeps only its side bit (flags & 1). The next trigger
        // from closed then starts no shot.
        phase(SHOT_DOOR, 2);
        CatGame.toggleFacingDoor(p);
        assertEquals(flags & 1, CatGame.doorData[5 * SHOT_DOOR]);
        phase(SHOT_DOOR, 0);
        CatGame.toggleFacingDoor(p);
        assertEquals(0, CatGame.shotLanes[0][0]);
        CatGame.doorData[5 * SHOT_DOOR] = flags;
    }

    @Test
    public void shotsCatchWhatIsInTheirBoxAndPayByTheCount() {
        // Only near and boss are caught: they sit 9 px off the shot in x and 10 px off in y. high,
        // 11 px above, is missed, as are kind 3 and a state 12 sprite. Entry 3 then counts the 2
        // catches and entry 4 the 1 of kind 2.
        int[] lane = CatGame.shotLanes[0];
        lane[0] = 1;
        lane[1] = 256 * 150;
        lane[2] = 256 * ROW4;
        lane[3] = lane[4] = lane[5] = 0;
        Sprite near = sprite(1, 159, ROW4 + 10, 1);
        Sprite boss = sprite(2, 141, ROW4 - 10, 1);
        Sprite high = sprite(1, 150, ROW4 - 11, 1);
        Sprite chaser = sprite(3, 150, ROW4, 1);
        Sprite guarding = sprite(2, 150, ROW4, 1);
        guarding.state = 12;
        Sprite[] all = { near, boss, high, chaser, guarding };
        for (Sprite s : all) {
            CatGame.sprites.addElement(s);
        }
        CatGame.updateProjectiles();
        assertEquals(10, near.state);
        assertEquals(10, boss.state);
        assertEquals(2, high.state);
        assertEquals(2, chaser.state);
        assertEquals(12, guarding.state);
        assertEquals(2, lane[3]);
        assertEquals(1, lane[4]);
        // Once caught, a sprite rides with the shot, moving projectileSpeed per update.
        int x = near.xPos;
        CatGame.updateProjectiles();
        assertEquals(x + CatGame.projectileSpeed, near.xPos);

        // Off the screen the shot pays for two, twice over for the boss, and drops them.
        int score = CatGame.score;
        // An x past cameraX + midlet.height + 8 counts as off the screen.
        lane[1] = 256 * (CatGame.cameraX + CatGame.midlet.height + 8);
        CatGame.updateProjectiles();
        // The pay is 100 times entry 1 of the shot points table, the entry for two sprites,
        // doubled because a kind 2 was among them.
        int points = 100 * CatGame.levelData[CatGame.levelData[3] + 1];
        assertEquals(score + 2 * points, CatGame.score);
        assertEquals(11, near.state);
        assertEquals(11, boss.state);
        assertEquals(0, lane[0]);
        assertEquals(-1, lane[5]);
        assertEquals(1, lane[8]);
        // The test's sprites are removed and entry 5 cleared so that later updates see an empty
        // lane.
        CatGame.sprites.removeAllElements();
        lane[5] = 0;
    }

    @Test
    public void scoresGoToTheRecordStoreOnlyWhenDirty() throws Exception {
        // Phone.record reads each record as a little-endian int, so this value checks all four
        // bytes land in order.
        CatGame.hiScore = 0x075BCD15;
        CatGame.hiScoreLevel = 7;
        CatGame.hiScoreDirty = 1;
        CatGame.saveScores();
        assertEquals(0x075BCD15, Phone.record(1));
        assertEquals(7, Phone.record(3));
        assertEquals(0, Phone.record(4));
        assertEquals(0, CatGame.hiScoreDirty);
        // The dirty flag is now 0, so this save writes nothing and record 1 keeps the old score.
        CatGame.hiScore = 1;
        CatGame.saveScores();
        assertEquals(0x075BCD15, Phone.record(1));
    }

    @Test
    public void tuningReadsTheLevelRowByType() {
        int row = CatGame.levelTableBase;
        int[] extra = { 0, 0, 64, 128 };
        for (int type = 0; type < 4; type++) {
            Sprite s = sprite(type, 0, 0, 1);
            s.loadTuning(5);
            // Speed is 448, plus the row's column 0 for the player or column 1 for a cat, plus 64
            // for kind 2 or 128 for kind 3, plus the argument 5. Lookahead is speed + 512, and
            // duration is column 2.
            int expected = 448 + CatGame.levelData[row + (type == 0 ? 0 : 1)] + extra[type] + 5;
            assertEquals(expected, s.speed);
            assertEquals(expected + 512, s.lookAhead);
            assertEquals(CatGame.levelData[row + 2], s.duration);
        }
        // Rows are 6 entries wide. Index 40 is past the 24 rows, and its speed comes from the last
        // one, row 23, at offset 6 * 23.
        CatGame.levelIndex = 40;
        Sprite s = sprite(0, 0, 0, 1);
        s.loadTuning(0);
        assertEquals(448 + CatGame.levelData[row + 6 * 23], s.speed);
        CatGame.levelIndex = 0;
    }

    /**
     * The sprite sits at the middle of the column, on the row's floor line, in the falling state 7
     * heading down (vDir 1).
     */
    static Sprite fallInto(int kind, int column, int row) {
        int x = (CatGame.getColumnX(column) + CatGame.getColumnX(column + 1)) / 2;
        Sprite s = sprite(kind, x, CatGame.getRowY(row), 1);
        s.state = 7;
        s.vDir = 1;
        return s;
    }

    @Test
    public void bouncesWearTrampolinesUntilTheyTear() {
        // The cell is row 6, column 4 at index row * mapCols + column. Its round value is saved
        // and restored at the end.
        int cell = 6 * CatGame.mapCols + 4;
        int round = CatGame.tileStates[cell];
        CatGame.tileStates[cell] = 11;
        Sprite p = fallInto(0, 4, 5);
        int score = CatGame.score;
        // Updates run until the player rises again (state 7, vDir < 0). The bounce pays 10 and
        // wears the cell from 11 to 12.
        for (int i = 0; i < 20 && !(p.state == 7 && p.vDir < 0); i++) {
            p.update();
        }
        assertEquals(score + 10, CatGame.score);
        assertEquals(12, CatGame.tileStates[cell]);
        // A cat's bounce marks the cell but does not wear it.
        CatGame.tileStates[cell] = 4;
        Sprite cat = fallInto(1, 4, 5);
        // The cat is run until it lands in state 6, then six more ticks. By then the cell has gone
        // from 4 to 5 only.
        for (int i = 0; i < 20 && cat.state != 6; i++) {
            cat.update();
        }
        for (int i = 0; i < 6; i++) {
            cat.update();
        }
        assertEquals(5, CatGame.tileStates[cell]);
        // Torn, it lets the player through and is gone.
        CatGame.tileStates[cell] = 12;
        p = fallInto(0, 4, 5);
        for (int i = 0; i < 20 && p.state == 7; i++) {
            p.update();
        }
        // A torn cell (12) becomes 0x400 once the player falls through, and the player ends in
        // state 8.
        assertEquals(0x400, CatGame.tileStates[cell]);
        assertEquals(8, p.state);
        CatGame.tileStates[cell] = round;
    }

    @Test
    public void fallingOntoAFloorKillsThePlayerAndLandsACat() {
        // Column 3 is floored on every row, so within three ticks both land on a floor: the player
        // ends in state 8 and the cat walks on in state 2.
        Sprite p = fallInto(0, 3, 2);
        Sprite cat = fallInto(1, 3, 2);
        for (int i = 0; i < 3; i++) {
            p.update();
            cat.update();
        }
        assertEquals(8, p.state);
        assertEquals(2, cat.state);
    }

    @Test
    public void aSwingingDoorKnocksWalkersAwayAndPaysOnlyForThePlayersDoor() {
        Sprite cat = sprite(1, 195, ROW6, 1);
        cat.state = 2;
        // An open door (phase 2) moves no one. A swinging one (phase 1) knocks the walker into
        // state 3, turns it to face -1, and pays 50.
        phase(RIGHT_DOOR, 2);
        cat.beginFrame();
        assertEquals(2, cat.state);
        int score = CatGame.score;
        phase(RIGHT_DOOR, 1);
        cat.beginFrame();
        assertEquals(3, cat.state);
        assertEquals(-1, cat.dir);
        assertEquals(score + 50, CatGame.score);
        Sprite other = sprite(1, 195, ROW6, 1);
        other.state = 2;
        // With kind 1 stored at offset 4, the knock still happens but pays nothing, so the score
        // stays at +50.
        CatGame.doorData[5 * RIGHT_DOOR + 4] = 1;
        other.beginFrame();
        assertEquals(3, other.state);
        assertEquals(score + 50, CatGame.score);

        // A slide goes on through the closed door at x 90 on its own row, whatever row the
        // sprite last hopped from, and ends past it.
        Sprite slid = sprite(1, 113, ROW6, -1);
        // startY points at row 4 while the sprite stands on row 6. The slide still meets door 5 on
        // row 6, stays in state 3 for three ticks, and ends in state 9 left of x 90.
        slid.startY = 256 * ROW4;
        slid.state = 3;
        for (int i = 0; i < 3; i++) {
            slid.update();
        }
        assertEquals(3, slid.state);
        for (int i = 0; i < 20 && slid.state == 3; i++) {
            slid.update();
        }
        assertEquals(9, slid.state);
        assertTrue(slid.xPos / 256 + slid.halfWidth < 90);
    }

    /** A bonus stage of its own, past its title and into play. */
    static BalloonLevel playing(BalloonLevel b) {
        // reset runs with level number 2 set, and state 1 with timer 20 skips the stage's title.
        CatGame.levelNumber = 2;
        b.reset();
        b.state = 1;
        b.timer = 20;
        return b;
    }

    @Test
    public void dishesCatchAFallInTheirColumnUntilRetired() {
        BalloonLevel b = playing(new BalloonLevel());
        // Dish 11 tops out at y 65 in the last column; the player's feet are 5 below its y.
        b.playerPos[1] = 58 * 256;
        b.update();
        assertEquals(6, b.actionState);
        assertEquals(11, b.targetIndex);

        // With hitCounts[11] at 4 the dish is retired, and the same fall is not caught
        // (actionState 1).
        playing(b).hitCounts[11] = 4;
        b.playerPos[1] = 58 * 256;
        b.update();
        assertEquals(1, b.actionState);

        // Placed at x 272, the player is out of dish 11's reach, so the fall is not caught.
        playing(b).playerPos[0] = 272;
        b.playerPos[1] = 58 * 256;
        b.update();
        assertEquals(1, b.actionState);

        // On its last hit the dish landed on retires, not the one the player last bounced on.
        playing(b).hitCounts[11] = 3;
        b.targetIndex = 10;
        b.playerPos[1] = 58 * 256;
        b.update();
        assertEquals(1, b.actionState);
        // That hit brings dish 11's count to 4 and its state to -1, while dish 10, the last
        // bounced on, is untouched.
        assertEquals(4, b.hitCounts[11]);
        assertEquals(-1, b.dishState[11]);
        assertEquals(0, b.hitCounts[10]);
        assertEquals(0, b.dishState[10]);
    }

    @Test
    public void theBonusPaysForBalloonsTheFlagAndAPerfectStage() {
        BalloonLevel b = playing(new BalloonLevel());
        b.playerPos[1] = 5 * 256;
        for (int i = 0; i < b.balloonCount; i++) {
            b.balloonAlive[i] = 0;
        }
        b.flagTouched = 1;
        // With no time left and the tick counter at 15, one update ends the stage: state 2, with
        // every balloon, the flag and a perfect stage paid as 10000.
        b.timeLeft = 0;
        b.tickCounter = 15;
        b.update();
        assertEquals(2, b.state);
        assertEquals(10000, b.totalScore);

        playing(b).playerPos[1] = 5 * 256;
        for (int i = 0; i < 3; i++) {
            b.balloonAlive[i] = 0;
        }
        b.timeLeft = 0;
        b.tickCounter = 15;
        b.update();
        // playing resets the stage, so only three balloons and no flag pay here, giving 600.
        assertEquals(600, b.totalScore);
    }
}
