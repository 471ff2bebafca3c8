/*
 * Checks the high-score path. A Perfect game is played to a loss, a name is entered, and the entry
 * must show up both in the table and in the "BlockersScores" store when that store is read back. A
 * second test fills a six-entry RecordList across saves and reloads. It checks the order by score,
 * the drop of the lowest entry and how an accented name survives storage.
 */
package main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import canvas.Phone;
import common.Entry;
import common.RecordList;

public class HighScoreTest
{
    @Test
    public void aFinishedGamesNameAndScoreReachTheTableAndTheRecordStore() throws Exception
    {
        FontConfig game = Phone.fresh();
        // A fresh start has no scores, so state 11 shows zero entries.
        game.onMenuItem(50);  // an empty table
        Phone.frame();
        assertEquals(11, game.game_state_);
        assertEquals(0, game.entryCount);
        Phone.key(Canvas.FIRE);
        assertEquals(28, game.game_state_);

        game.onMenuItem(20); // Perfect
        Phone.key(Canvas.FIRE);           // closes the tip
        Phone.key(Canvas.FIRE);
        // Four RIGHTs with the main block held solve level 1 (state 16), the same four moves
        // LevelTest uses.
        for (int i = 0; i < 4; ++i) Phone.key(Canvas.RIGHT);
        assertEquals(16, game.game_state_);
        Phone.key(Canvas.FIRE);           // Next: level 2, where seven moves are not enough
        for (int i = 0; i < 3; ++i) Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        // Seven alternating moves spend level 2's allowance without solving it, so Perfect mode
        // reaches state 13.
        for (int i = 0; i < 7; ++i) Phone.key(i % 2 == 0 ? Canvas.UP : Canvas.DOWN);
        assertEquals(13, game.game_state_);
        game.onMenuItem(36); // Exit to menu ends the game
        assertEquals(12, game.game_state_);

        Phone.key(Canvas.DOWN);           // B
        Phone.key(Canvas.RIGHT);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);     // C
        // Positions 2 to 6 are set to blank, so the seven-character name reads back as "BC".
        for (int i = 2; i < 7; ++i)
        {
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.UP);         // blank
        }
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, game.game_state_);
        assertEquals(1, game.entryCount);
        assertEquals("BC", game.entries[0].getName());
        // The entry records number 2, the level reached, and score 150, which was earned on level
        // 1.
        assertEquals(2, game.entries[0].getNumber());
        assertEquals(150, game.entries[0].getScore());
        Phone.key(Canvas.FIRE);
        assertEquals(28, game.game_state_);
        // With the game over, command 7 goes straight to state 2 instead of asking first (state
        // 3).
        game.onMenuItem(7);  // no game left to lose
        assertEquals(2, game.game_state_);

        // A new RecordList on the same store name must load what the name entry saved.
        RecordList again = new RecordList(new Entry(), 6, "BlockersScores");
        assertEquals(1, again.count_);
        assertEquals("BC", again.items_[0].getName());
        assertEquals(150, again.items_[0].getScore());
    }

    @Test
    public void entriesRankByScoreAndAFullTableDropsTheLowest() throws Exception
    {
        Phone.start();
        // Capacity 6. Three entries are saved, reloaded, and four more are added, making seven
        // candidates; the lowest, 5, is dropped.
        RecordList list = new RecordList(new Entry(), 6, "RankTest");
        list.insertSorted(new Entry("B", 1, 30));
        list.insertSorted(new Entry("C", 1, 10));
        list.insertSorted(new Entry("JOSÉ", 2, 50));
        list.save("RankTest");

        list = new RecordList(new Entry(), 6, "RankTest");
        int[] more = { 20, 40, 60, 5 };
        for (int i = 0; i < more.length; ++i) list.insertSorted(new Entry("D", 3, more[i]));
        list.save("RankTest");

        list = new RecordList(new Entry(), 6, "RankTest");
        int[] ranked = { 60, 50, 40, 30, 20, 10 };
        assertEquals(6, list.count_);
        for (int i = 0; i < 6; ++i) assertEquals(ranked[i], list.items_[i].getScore());
        assertEquals("JOSÉ", list.items_[1].getName()); // an accented name reads back as it was written
        // A full table's lowest score is 10. An equal score does not beat it, so insertSorted
        // refuses it with -1.
        assertEquals(-1, list.insertSorted(new Entry("E", 1, 10)));
    }
}
