/*
 * Drives FontConfig's menu flow by passing command ids to onMenuItem and keys through Phone, then
 * checks game_state_ after each step. It also checks the side effects on the engine, on
 * SoundManager's players, on TextUtil's language and on its mode. Each test begins from
 * Phone.fresh(), and the item helper runs one frame after every command.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import canvas.Phone;
import common.TextUtil;

public class FontConfigTest
{
    /**
     * Calls the command and then runs one frame, so every assertion sees the game after that frame
     * as well as after the command.
     */
    private static void item(FontConfig game, int id)
    {
        game.onMenuItem(id);
        Phone.frame();
    }

    @Test
    public void pauseThenExitToMenuAndContinueKeepTheLevelAndMoves() throws Exception
    {
        FontConfig game = Phone.fresh();
        item(game, 2);
        Phone.key(Canvas.FIRE);           // closes the tip
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.RIGHT);
        assertEquals(1, game.engine.moveCount);

        // In a running game (state 10) the right soft key gives state 9. Command 25 returns to
        // state 10 and clears terrainDrawn.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, game.game_state_);
        game.onMenuItem(25);
        assertEquals(10, game.game_state_);
        assertFalse(game.screen.terrainDrawn);  // the board is drawn anew

        // pause() alone must move the game to state 9. The flag it sets is cleared here by hand
        // before the commands that follow.
        Phone.canvas.pause();             // the canvas is hidden
        Phone.canvas.paused_ = false;
        assertEquals(9, game.game_state_);
        // Command 36 leaves to state 28 and command 25 resumes in state 10. Level 1, its one move
        // and the main block at column 1 all survive the round trip.
        item(game, 36);
        assertEquals(28, game.game_state_);
        item(game, 25);
        assertEquals(10, game.game_state_);
        assertEquals(1, game.engine.levelIndex);
        assertEquals(1, game.engine.moveCount);
        assertEquals(1, game.engine.playerTargets[0].col);
    }

    @Test
    public void newGameInAGameAsksFirst() throws Exception
    {
        FontConfig game = Phone.fresh();
        item(game, 2);
        item(game, 36);
        item(game, 7);
        // Command 7 while a game exists asks first (state 3). "No" (5) keeps the game resumable,
        // and "Yes" (4) goes on to state 2.
        assertEquals(3, game.game_state_);
        item(game, 5);                    // No
        assertEquals(28, game.game_state_);
        item(game, 25);
        assertEquals(10, game.game_state_);
        item(game, 36);
        item(game, 7);
        item(game, 4);                    // Yes
        assertEquals(2, game.game_state_);
    }

    @Test
    public void soundOffUnloadsThePlayersAndOnLoadsThem() throws Exception
    {
        FontConfig game = Phone.fresh();
        // players is private, so reflection reads the static array that SoundManager holds; later
        // reads of the same array see its slots change.
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        Object[] players = (Object[])field.get(null);
        item(game, 16);
        assertEquals(5, game.game_state_);
        item(game, 55);
        assertTrue(TextUtil.soundOn);
        assertNotNull(players[7]);
        item(game, 54);
        assertFalse(TextUtil.soundOn);
        // Sound off must empty slots 2 through 8; this test does not check slots 0 and 1.
        for (int i = 2; i < 9; ++i) assertNull(players[i]);
        item(game, 55);
        assertTrue(TextUtil.soundOn);
        assertNotNull(players[7]);
    }

    @Test
    public void aLanguageChangesEveryText() throws Exception
    {
        FontConfig game = Phone.fresh();
        item(game, 16);
        // Command 40 from state 5 opens state 6. Each language command returns to state 5, and
        // string 6 is read as a probe of the language now in use.
        item(game, 40);
        assertEquals(6, game.game_state_);
        item(game, 43);
        assertEquals(5, game.game_state_);
        assertEquals("Spiel", TextUtil.getLocalizedString(6));
        item(game, 41);
        assertEquals("Jugar", TextUtil.getLocalizedString(6));
        item(game, 44);
        assertEquals("Jouer", TextUtil.getLocalizedString(6));
        item(game, 42);
        assertEquals("Play", TextUtil.getLocalizedString(6));
    }

    @Test
    public void helpTurnsThePagesOfBothTextsAndReturnsWhereItCameFrom() throws Exception
    {
        FontConfig game = Phone.fresh();
        item(game, 22);
        int pages = 0;
        // FIRE turns one page at a time until help leaves state 7. The cap of 50 presses makes a
        // help screen that never ends fail the test instead of hanging it.
        while (game.game_state_ == 7 && pages < 50)
        {
            Phone.key(Canvas.FIRE);
            ++pages;
        }
        assertEquals(28, game.game_state_);
        assertTrue(pages > 2);

        // This time help is opened from state 9 inside a game. Its right soft key must return
        // there, not to state 28.
        item(game, 2);
        Phone.key(Canvas.FIRE);           // closes the tip
        Phone.press(Phone.RIGHT_SOFT);
        item(game, 22);
        assertEquals(7, game.game_state_);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, game.game_state_);
    }

    @Test
    public void trainingNeedsAnUnlockedLevelAndScoresNothing() throws Exception
    {
        FontConfig game = Phone.fresh();
        Phone.idle();
        // With nothing unlocked, training leads to state 14, and FIRE there falls back to state
        // 28.
        Phone.key(Canvas.DOWN);           // Train
        Phone.key(Canvas.FIRE);
        Phone.until(14);
        Phone.key(Canvas.FIRE);
        assertEquals(28, game.game_state_);

        // Unlocking three levels and re-entering state 28 by hand lets RIGHT pick level 2.
        game.maxUnlocked = 3;
        game.setState(28);
        Phone.idle();
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);          // L.2
        Phone.key(Canvas.FIRE);
        Phone.until(10);
        assertEquals(2, game.engine.levelIndex);
        // Training runs in mode 0. A won level adds no score, and Next ends the session instead of
        // loading another level.
        assertEquals(0, TextUtil.mode);
        game.endLevel(true);
        assertEquals(0, game.engine.score);
        Phone.key(Canvas.FIRE);           // Next ends the training
        assertEquals(28, game.game_state_);
    }

    @Test
    public void aboutAndExitQuestionReturnToTheMenu() throws Exception
    {
        FontConfig game = Phone.fresh();
        // Command 53 opens state 8, which FIRE closes. Command 15 opens state 4, and command 48
        // answers it back to state 28.
        item(game, 53);
        assertEquals(8, game.game_state_);
        Phone.key(Canvas.FIRE);
        assertEquals(28, game.game_state_);
        item(game, 15);
        assertEquals(4, game.game_state_);
        item(game, 48);
        assertEquals(28, game.game_state_);
    }
}
