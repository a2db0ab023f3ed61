import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BonusTest {
    @Test
    public void bonusStageAfterRoundTwoPopsBalloonsStartsTheBallAndAddsTheResult() {
        Phone.newGame();
        Phone.parkCats();
        Phone.pause();
        CatGame.levelIndex = 1;
        CatGame.levelNumber = 1;
        for (int i = 0; i < 10; i++) {
            CatGame.bonusItems[i] = -1;
        }
        Phone.resume();
        Phone.waitFor(() -> CatGame.gameState == 3, 10000);
        BalloonLevel b = CatGame.gameStage;
        Phone.waitFor(() -> b.state == 1 && b.timer == 20, 10000);
        // The player drops onto the dish of the last column and rises through the balloon above.
        Phone.waitFor(() -> b.balloonAlive[7] == 0, 5000);
        // Rising past the ledge at x 288, a hop leads one column left.
        Phone.waitFor(() -> b.actionState == 2 && b.playerPos[1] / 256 > 36 && b.playerPos[1] / 256 < 44, 5000);
        Phone.hold(Phone.LEFT);
        Phone.waitFor(() -> b.actionState == 1, 2000);
        Phone.release(Phone.LEFT);
        assertEquals(308 - 36, b.playerPos[0]);

        // Falling beside the flag hands over to the ball, which rises through the first column.
        b.playerPos[0] = 20;
        b.playerPos[1] = 85 * 256;
        Phone.waitFor(() -> b.flagTouched == 1 && b.actionState == 0, 2000);
        int score = CatGame.score;
        Phone.waitFor(() -> b.state == 2, 10000);
        assertEquals(0, b.balloonAlive[0]);
        assertEquals(0, b.balloonAlive[8]);
        assertEquals(b.poppedCount * 200 + 2000, b.totalScore);
        Phone.waitFor(() -> CatGame.gameState == 1, 5000);
        assertEquals(score + b.totalScore, CatGame.score);
        assertEquals(3, CatGame.levelNumber);
    }
}
