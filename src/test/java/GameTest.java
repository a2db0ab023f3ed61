/*
 * End-to-end tests that drive the game through Phone, each starting from a fresh game and then
 * reading and changing CatGame's static state. The usual pattern parks the cats, pauses, places
 * actors or sets fields, and resumes. Keys are then pressed or held, and the test polls a
 * condition with a timeout before asserting. Because the player, sprites, score and lives are all
 * shared statics, every test must begin with Phone.newGame or Phone.start. Fields are written only
 * while paused so the game loop never sees a half-set state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test a job of a round, each from a new game started at the title menu. */
public class GameTest {
    static Sprite player() {
        return CatGame.playerSprite;
    }

    /**
     * Uses the same row arithmetic as Sprite.loadTuning, six entries per level. These tests read
     * entry 3 as the hurry tick, entry 4 as the delay after it and entry 5 as the starting cat
     * count.
     */
    static int levelRow(int level) {
        return CatGame.levelTableBase + 6 * level;
    }

    @Test
    public void newGameRunsTheIntroIntoTheRound() {
        Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.introPhase == 2 && CatGame.subState == 0, 5000);
        Phone.waitForPlay();
        assertEquals(1, CatGame.gameState);
        assertEquals(2, CatGame.lives);
        // The sprite list holds the player plus one sprite for each cat that level row 0 asks for.
        assertEquals(1 + CatGame.levelData[levelRow(0) + 5], CatGame.sprites.size());
        assertEquals(CatGame.getColumnX(CatGame.mapCols - 1) - 5, player().xPos / 256);
        assertEquals(CatGame.getRowY(6), player().yPos / 256);
    }

    @Test
    public void playerWalksStopsAtADoorBouncesAndStepsOff() {
        Phone.newGame();
        Phone.parkCats();
        Sprite p = player();
        int x0 = p.xPos;
        Phone.hold(Phone.LEFT);
        // Waits until the player has walked more than 20 pixels (5120 units) left.
        Phone.waitFor(() -> p.xPos < x0 - 20 * 256, 5000);
        // The closed door at x 200 on row 6 holds [200, 204]; the player stops clear of it.
        Phone.sleep(300);
        // Sprite.tryMove probes the door at xPos + speed * dir, so the player freezes one step
        // short of the door span.
        int stopped = p.xPos;
        Phone.sleep(200);
        Phone.release(Phone.LEFT);
        assertEquals(stopped, p.xPos);
        assertTrue(stopped / 256 - p.halfWidth > 204);
        // Taken together, these two assertions say the current left edge clears x 204 but one more
        // step of speed would reach it.
        assertTrue((stopped - p.speed) / 256 - p.halfWidth <= 204);

        Phone.hold(Phone.RIGHT);
        Phone.waitFor(() -> p.xPos > x0, 5000);
        // Walking right onto a cell without bit 0x100 starts a hop (state 5) that ends in the fall
        // state 7.
        Phone.waitFor(() -> p.state == 7, 5000);
        Phone.release(Phone.RIGHT);
        // tileStates is row-major, so this is row 6, column 4.
        int cell = 6 * CatGame.mapCols + 4;
        int score = CatGame.score;
        Phone.waitFor(() -> p.state == 7 && p.vDir < 0, 5000);
        // The bounce in state 6 adds 10 points for the player on its first tick.
        assertEquals(score + 10, CatGame.score);
        // The round's trampolines carry 0x200 and start at level 6; each bounce wears them by 2.
        assertEquals(0x208, CatGame.tileStates[cell]);
        Phone.waitFor(() -> p.vDir > 0, 5000);
        Phone.waitFor(() -> p.state == 7 && p.vDir < 0, 5000);
        // The second bounce raises the level from 8 to 10; Sprite caps it at 12.
        assertEquals(0x20a, CatGame.tileStates[cell]);

        // Rising past row 6's line, the next line that an arrow steps off on is row 5's.
        Phone.waitFor(() -> p.yPos < 256 * (CatGame.getRowY(6) - 1), 5000);
        Phone.hold(Phone.LEFT);
        // While rising in state 7 with a direction held, crossing a row line snaps yPos to it and
        // hops sideways into state 2.
        Phone.waitFor(() -> p.state == 2, 5000);
        Phone.release(Phone.LEFT);
        Phone.sleep(100);
        assertEquals(CatGame.getRowY(5), p.yPos / 256);
        // The hop lands one column left of the trampoline's column 4.
        assertEquals(3, CatGame.findColumnIndex(p.xPos / 256));
        // Landing on a floor heals the trampoline back to 6.
        assertEquals(0x206, CatGame.tileStates[cell]);
    }

    @Test
    public void doorsKnockCatsAndShotsCarryThemOff() {
        Phone.newGame();
        Phone.parkCats();
        Phone.pause();
        Phone.place(player(), 212, 6, -1);
        Sprite cat = Phone.addCat(1, 193, 6, -1);
        int score = CatGame.score;
        Phone.resume();
        Phone.press('5');
        // The swung door gives its neighbour a slide (state 3), which ends in the blinking state 9
        // for non-players. beginFrame adds the 50 points.
        Phone.waitFor(() -> cat.state == 9, 5000);
        assertEquals(2, CatGame.doorData[5 * 6 + 1]);
        assertEquals(score + 50, CatGame.score);

        // The shot door on row 4 at x 190 fires right, at cats that stand in its way.
        Phone.pause();
        CatGame.sprites.removeAllElements();
        Phone.place(player(), 175, 4, 1);
        Sprite[] cats = { Phone.addCat(1, 215, 4, -1), Phone.addCat(1, 225, 4, -1) };
        for (Sprite c : cats) {
            // State 16 only checks for player contact and never moves, so both cats stay in the
            // shot's path.
            c.state = 16;
        }
        int before = CatGame.score;
        Phone.resume();
        Phone.press('5');
        // State 11 is Sprite's respawn wait above the screen, so both cats were carried off.
        Phone.waitFor(() -> cats[0].state == 11 && cats[1].state == 11, 5000);
        assertEquals(before + 100 * CatGame.levelData[CatGame.levelData[3] + 1], CatGame.score);
    }

    @Test
    public void itemsScoreByComboAndTheLastOneClearsTheRound() {
        Phone.newGame();
        Phone.parkCats();
        Phone.pause();
        Phone.place(player(), 192, 1, 1);
        int score = CatGame.score;
        Phone.resume();
        Phone.hold(Phone.RIGHT);
        // A negative bonusItems entry marks that item as collected.
        Phone.waitFor(() -> CatGame.bonusItems[1] < 0, 5000);
        Phone.release(Phone.RIGHT);
        assertEquals(score + 200, CatGame.score);

        Phone.pause();
        Phone.place(player(), 92, 1, 1);
        Phone.resume();
        Phone.hold(Phone.RIGHT);
        Phone.waitFor(() -> CatGame.bonusItems[6] < 0, 5000);
        Phone.release(Phone.RIGHT);
        // The second item in a row doubles the first's 200, and comboCount records the chain.
        assertEquals(score + 200 + 400, CatGame.score);
        assertEquals(2, CatGame.comboCount);

        Phone.pause();
        // Only item 0 is left, so taking it ends the round (subState 3) and the next round loads
        // as levelNumber 1.
        for (int i = 1; i < 10; i++) {
            CatGame.bonusItems[i] = -1;
        }
        Phone.place(player(), 52, 2, 1);
        Phone.resume();
        Phone.hold(Phone.RIGHT);
        Phone.waitFor(() -> CatGame.subState == 3, 5000);
        Phone.release(Phone.RIGHT);
        Phone.waitFor(() -> CatGame.levelNumber == 1, 10000);
        Phone.waitForPlay();
        assertEquals(1, CatGame.levelIndex);
        assertEquals(1, CatGame.gameState);
    }

    @Test
    public void caughtCostsALifeAndTheLastEndsTheGameKeepingTheHighScore() throws Exception {
        Phone.newGame();
        Phone.parkCats();
        Phone.pause();
        // A type 1 cat in state 2 within 6 pixels (1536 units) on the player's y sends the player
        // to state 8.
        Phone.addCat(1, 232, 6, 1);
        Phone.resume();
        Phone.waitFor(() -> player().state == 8, 5000);
        // State 8 drops lives from 2 to 1 and sets subState 0 because lives are still
        // non-negative.
        Phone.waitFor(() -> CatGame.subState == 0, 5000);
        assertEquals(1, CatGame.lives);

        Phone.waitForPlay();
        Phone.parkCats();
        Phone.pause();
        CatGame.addScore(CatGame.hiScore + 10000);
        int best = CatGame.score;
        // With lives at 0, the next catch takes them to -1, and Sprite then sets subState 2.
        CatGame.lives = 0;
        Phone.addCat(1, 232, 6, 1);
        Phone.resume();
        Phone.waitFor(() -> CatGame.subState == 2, 10000);
        Phone.waitFor(() -> CatGame.screenState == 2, 10000);
        assertEquals(best, Phone.record(1));
        // The next start of the game reads it back.
        CatGame.hiScore = 0;
        // Clearing hiScore first shows that the value comes back from storage.
        CatGame.canvasInstance.loadResources();
        assertEquals(best, CatGame.hiScore);
    }

    @Test
    public void hurryAndTheLastChaserComeAtTheLevelTablesTicks() {
        Phone.newGame();
        Phone.parkCats();
        int trigger = CatGame.levelData[levelRow(0) + 3];
        int end = trigger + CatGame.levelData[levelRow(0) + 4];
        Phone.pause();
        // Starting three ticks short of the trigger lets the hurry event arrive within a few
        // frames.
        CatGame.subTick = trigger - 3;
        Phone.resume();
        Phone.waitFor(() -> CatGame.sprites.size() == 2, 5000);
        assertTrue(CatGame.subTick > trigger);
        assertEquals(1, ((Sprite) CatGame.sprites.elementAt(0)).type);
        // The added sprite begins in state 11 and waits above the screen before it falls in.
        assertEquals(11, ((Sprite) CatGame.sprites.elementAt(1)).state);

        Phone.pause();
        CatGame.subTick = end - 3;
        Phone.resume();
        Phone.waitFor(() -> CatGame.sprites.size() == 3, 5000);
        assertTrue(CatGame.subTick > end);
        // The type 3 chaser kills the player within 5 pixels on both axes, whatever its state.
        assertEquals(3, ((Sprite) CatGame.sprites.elementAt(2)).type);
    }

    @Test
    public void trapsHitBouncingCatsAndUsedSpringsDropCats() {
        Phone.newGame();
        Phone.typeRound("6");
        // Typed round numbers load level index one lower, so "6" gives 5.
        Phone.waitFor(() -> CatGame.loadedLevel == 5, 10000);
        Phone.waitForPlay();
        Phone.parkCats();
        Sprite p = player();
        // The player bounces in the last column and rises into the trap above it.
        Phone.hold(Phone.RIGHT);
        Phone.waitFor(() -> p.state == 7, 5000);
        Phone.release(Phone.RIGHT);
        // The player's rising box entering the trap moves it from state 1 to state 2.
        Phone.waitFor(() -> CatGame.trapState[1] == 2, 10000);
        Phone.pause();
        Sprite cat = Phone.addCat(1, 260, 3, 1);
        // A falling type 1 cat that meets a trap in state 2 goes to state 13 and takes a pickup
        // slot scored by scoreValues[1].
        cat.state = 7;
        cat.vDir = 1;
        int score = CatGame.score;
        Phone.resume();
        Phone.waitFor(() -> cat.state == 13, 5000);
        assertEquals(score + CatGame.scoreValues[1], CatGame.score);

        Phone.typeRound("9");
        Phone.waitFor(() -> CatGame.loadedLevel == 8, 10000);
        Phone.waitForPlay();
        Phone.parkCats();
        Phone.pause();
        Phone.place(p, 160, 1, 1);
        Phone.resume();
        Phone.hold(Phone.RIGHT);
        // The spring fires once the player leaves its middle band after arming it, here by passing
        // beyond springX + 12.
        Phone.waitFor(() -> CatGame.springState[1] == 2 && p.xPos / 256 > CatGame.springX[1] + 12, 5000);
        Phone.release(Phone.RIGHT);
        Phone.waitFor(() -> CatGame.springState[1] == 3, 5000);
        Phone.pause();
        Sprite dropped = Phone.addCat(1, 160, 1, 1);
        score = CatGame.score;
        Phone.resume();
        // State 14 ends in state 9 or 16, depending on springSameSide.
        Phone.waitFor(() -> dropped.state == 9 || dropped.state == 16, 5000);
        // State 14 drops 1536 units for three frames, which is 18 pixels below the row line.
        assertEquals(CatGame.getRowY(1) + 18, dropped.yPos / 256);
        assertEquals(score + CatGame.scoreValues[1], CatGame.score);
    }

    @Test
    public void softKeysPauseAndOpenTheMenuThatContinuesOrEnds() {
        Phone.newGame();
        Phone.parkCats();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> CatGame.paused == 1, 2000);
        assertEquals("继续", CatGame.promptText);
        int tick = CatGame.subTick;
        Phone.sleep(200);
        // subTick stays unchanged while paused, so the frame logic is not running.
        assertEquals(tick, CatGame.subTick);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> CatGame.paused == 0 && CatGame.subTick > tick, 2000);
        assertEquals("暂停", CatGame.promptText);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 3, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 1, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 3, 2000);
        // Each DOWN press moves menuCursor one entry, from 1 through 4.
        for (int i = 1; i <= 4; i++) {
            int cursor = i;
            Phone.press(Phone.DOWN);
            Phone.waitFor(() -> CatGame.canvasInstance.menuCursor == cursor, 2000);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> CatGame.screenState == 2, 2000);
    }

    @Test
    public void starTurnsTheSoundOffAndStoresIt() throws Exception {
        Phone.newGame();
        assertEquals(1, CatGame.soundOn);
        Phone.press('*');
        Phone.waitFor(() -> CatGame.soundOn == 0, 2000);
        assertNull(CatGame.bgmSound);
        // Both the sound-off state and the stored record are checked, so the setting persists.
        assertEquals(0, Phone.record(2));
    }

    @Test
    public void poundOpensTheRoundBoxAndOkStartsThatRound() {
        Phone.newGame();
        Phone.typeRound("4");
        Phone.waitFor(() -> CatGame.loadedLevel == 3, 10000);
        Phone.waitForPlay();
        assertEquals(3, CatGame.levelNumber);
        assertEquals(1, CatGame.gameState);
        Phone.typeRound("3");
        // Round 3 opens gameState 3, which BonusTest reaches as the bonus stage.
        Phone.waitFor(() -> CatGame.gameState == 3, 2000);
        assertEquals(2, CatGame.levelNumber);
    }

    @Test
    public void digitsThreeTimesOverGiveAHundredLives() {
        Phone.newGame();
        for (int i = 0; i < 30; i++) {
            // Types the digits 0 to 9 three times in a row.
            Phone.press('0' + i % 10);
        }
        assertEquals(100, CatGame.lives);
    }

    @Test
    public void extraLivesComeAtTwentyAndSeventyThousandOnce() {
        Phone.newGame();
        Phone.parkCats();
        int lives = CatGame.lives;
        Phone.pause();
        CatGame.score = 19990;
        Phone.resume();
        Phone.hold(Phone.RIGHT);
        // Each trampoline bounce adds 10, so the first bounce lands exactly on 20000 and grants a
        // life.
        Phone.waitFor(() -> CatGame.score == 20000, 5000);
        assertEquals(lives + 1, CatGame.lives);
        Phone.pause();
        CatGame.score = 69990;
        Phone.resume();
        // Crossing 70000 grants the second life; 20000 is passed again without a further life.
        Phone.waitFor(() -> CatGame.score == 70010, 10000);
        Phone.release(Phone.RIGHT);
        assertEquals(lives + 2, CatGame.lives);
    }
}
