/*
 * Tests Level's move rules and its level set through the keys. The tests cover a full solve of
 * level 1, refused moves, a square block, mirrored loading, a Perfect-mode loss and a pass over
 * every level. The helpers play and load set up a game, and slide and cursorTo turn block moves
 * into key presses. solve is a breadth-first search written apart from the game code; its shortest
 * solution is checked against moveLimits and then replayed through the keys.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import canvas.Phone;
import common.TextUtil;

public class LevelTest
{
    /** Starts a game in mode (2 Normal, 21 Mirror, 20 Perfect) and closes the first tip. */
    private static FontConfig play(int mode) throws Exception
    {
        FontConfig game = Phone.fresh();
        game.onMenuItem(mode);
        assertEquals(10, game.game_state_);
        // The first level opens with a tip (56 in the first test), and this FIRE closes it so
        // later keys reach the board.
        Phone.key(Canvas.FIRE);
        return game;
    }

    /** Loads level n into the running game, as Next does. */
    private static Level load(FontConfig game, int n)
    {
        game.engine.load(n);
        // The tip is cleared and state 10 set again so that keys move blocks at once, without a
        // tip to close first.
        game.engine.tip = 0;
        game.setState(10);
        return game.engine;
    }

    @Test
    public void newGameNormalLevelOneIsSolvedByTheKeysAndNextGivesLevelTwo() throws Exception
    {
        FontConfig game = Phone.fresh();
        Phone.idle();
        Phone.key(Canvas.FIRE);           // Play
        Phone.until(2);
        Phone.key(Canvas.FIRE);           // Normal mode
        Phone.until(10);
        Level level = game.engine;
        assertEquals(1, level.levelIndex);
        assertEquals(0, level.score);
        // A fresh game shows tip 56, and the first FIRE only closes it (tip 0).
        assertEquals(56, level.tip);
        Phone.key(Canvas.FIRE);           // closes the tip
        assertEquals(0, level.tip);

        // Grabbing plays sound 8, each plain move plays sound 7, and the winning fourth move plays
        // sound 2 and gives state 16 with 150 points.
        Phone.press(Canvas.KEY_NUM5);     // grabs the green block under the cursor
        assertTrue(level.alternateMarker);
        assertEquals(8, SoundManager.playingIndex);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(7, SoundManager.playingIndex);
        for (int i = 0; i < 3; ++i) Phone.press(Canvas.KEY_NUM6);
        assertEquals(2, SoundManager.playingIndex);
        assertEquals(4, level.moveCount);
        assertEquals(4, level.playerTargets[0].col);
        assertEquals(16, game.game_state_);
        assertEquals(150, level.score);

        // Next loads level 2 with a fresh move count. It keeps the score and raises level and
        // maxUnlocked to 2.
        Phone.press(Phone.LEFT_SOFT);     // Next
        assertEquals(10, game.game_state_);
        assertEquals(2, level.levelIndex);
        assertEquals(0, level.moveCount);
        assertEquals(2, game.level);
        assertEquals(2, game.maxUnlocked);
        assertEquals(150, level.score);
    }

    @Test
    public void blockedAndOffAxisMovesAreRefused() throws Exception
    {
        Level level = play(2).engine;
        // The main block is horizontal and sits at column 0. LEFT hits the wall and UP is off its
        // axis, so both play sound 6 and count no move.
        Phone.key(Canvas.FIRE);           // the main block, at the left wall
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.UP);
        assertEquals(6, SoundManager.playingIndex);
        assertEquals(0, level.moveCount);
        assertEquals(0, level.playerTargets[0].col);
        Phone.key(Canvas.FIRE);           // lets it go
        assertFalse(level.alternateMarker);
        assertEquals(4, SoundManager.playingIndex);

        // The cursor moves to target 1. UP is blocked by the main block above it, while DOWN moves
        // it from row 3 to row 4, and its count field then reads 1.
        Phone.key(Canvas.DOWN);           // the block below, under the main block
        assertEquals(1, level.selectedTarget);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.UP);
        assertEquals(0, level.moveCount);
        assertEquals(3, level.targets[1].row);
        Phone.key(Canvas.DOWN);
        assertEquals(1, level.moveCount);
        assertEquals(4, level.targets[1].row);
        assertEquals(1, level.targets[1].count);
    }

    @Test
    public void aSquareBlockMovesAnyWay() throws Exception
    {
        FontConfig game = play(2);
        Level level = load(game, 6);
        // Level 6 has a square (size 4) at column 2, row 3, covering cells (2..3, 3..4).
        cursorTo(level, 2, 3);
        assertEquals(4, level.targets[level.selectedTarget].size);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.LEFT);
        assertEquals(2, level.moveCount);
        assertEquals(1, level.targets[level.selectedTarget].col);
        assertEquals(4, level.targets[level.selectedTarget].row);
        // After DOWN and LEFT the square covers (1..2, 4..5), so cells[col][row] at (1,5) refers
        // to it. The cell at (3,3) that it left behind must hold 0x10.
        assertTrue(level.board.cells[1][5] == level.targets[level.selectedTarget]);
        assertEquals(0x10, level.board.cells[3][3].type);
    }

    @Test
    public void everyLevelIsSolvedInItsMoveLimitAndTheSolutionWinsThroughTheKeys() throws Exception
    {
        FontConfig game = play(2);
        int twoMains = 0, squares = 0;
        assertTrue(Level.levels.length >= 8);
        // Levels run from 1, and moveLimits[n - 1] is read as well, so moveLimits has one more
        // slot than there are levels.
        for (int n = 1; n <= Level.levels.length; ++n)
        {
            Level level = load(game, n);
            List path = solve(level);
            boolean arrived = false;
            // Each limit must equal the fewest moves, so no level's limit is looser than its
            // shortest solution.
            assertEquals("level " + n, level.moveLimits[n], path.size());
            assertTrue("easiest first", level.moveLimits[n] >= level.moveLimits[n - 1]);
            for (int i = 0; i < path.size(); ++i)
            {
                assertEquals(10, game.game_state_);
                int[] m = (int[])path.get(i);
                slide(level, m[0], m[1], m[2]);
                // The first move that sets a notice while the level is still running must play
                // sound 5. Two-main levels need both notices set by the end.
                if (!arrived && game.game_state_ == 10 && (level.notices[0] || level.notices[1]))
                {
                    assertEquals("Ok!", 5, SoundManager.playingIndex);
                    arrived = true;
                }
            }
            assertEquals("level " + n, 16, game.game_state_);
            assertEquals(path.size(), level.moveCount);
            if (level.playerCount == 2)
            {
                ++twoMains;
                assertTrue(arrived && level.notices[0] && level.notices[1]);
            }
            // Counts levels that contain at least one square; the break stops counting after the
            // first square so no level is counted twice.
            for (int i = 0; i < level.targetCount; ++i)
                if (level.targets[i].size == 4) { ++squares; break; }
        }
        assertTrue(twoMains >= 2);
        assertTrue(squares >= 2);
    }

    @Test
    public void mirrorFlipsTheLevelAndItsExits() throws Exception
    {
        FontConfig game = play(21);
        boolean flippedX = false, flippedY = false;
        for (int i = 0; i < 30; ++i)
        {
            // Level 1 is loaded 30 times, and both flips must appear at least once. An exit at
            // column -1 means a horizontal flip that puts the main block at column 4 instead of 0,
            // and row 3 instead of 2 means a vertical flip.
            Level level = load(game, 1);
            TileMap.Cell main = level.playerTargets[0];
            boolean x = level.playerColumns[0] == -1;
            boolean y = main.row == 3;
            assertEquals(x ? 4 : 0, main.col);
            assertTrue(y || main.row == 2);
            assertEquals(main.row, level.playerRows[0]);
            // A mirrored level keeps the same shortest solution as the unflipped one.
            assertEquals(level.moveLimits[1], solve(level).size());
            flippedX |= x;
            flippedY |= y;
        }
        assertTrue(flippedX && flippedY);
    }

    @Test
    public void perfectModeRunningOutOfMovesLosesTheLevelAndTryAgainRestartsIt() throws Exception
    {
        FontConfig game = play(20);
        Level level = game.engine;
        // Perfect runs in mode 2 and gives level 1 exactly its four-move limit. RIGHT, LEFT twice
        // spends those moves without reaching the exit, so the level is lost with sound 3 in state
        // 13.
        assertEquals(2, TextUtil.mode);
        Phone.key(Canvas.FIRE);
        for (int i = 0; i < 2; ++i)
        {
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.LEFT);
        }
        assertEquals(4, level.moveCount);
        assertEquals(13, game.game_state_);
        assertEquals(3, SoundManager.playingIndex);

        // Command 26 reloads level 1 with zero moves.
        game.onMenuItem(26);   // Try again
        assertEquals(10, game.game_state_);
        assertEquals(1, level.levelIndex);
        assertEquals(0, level.moveCount);
    }

    /** Slides block i by (dx, dy) with the keys: cursor to it, grab, direction. */
    static void slide(Level level, int i, int dx, int dy)
    {
        // When another block is held, or nothing is held, the held block is released, the cursor
        // goes to block i's top-left cell, and FIRE grabs it. Otherwise the block already held
        // moves at once. Only one of dx and dy is nonzero, so one key makes the move.
        if (level.selectedTarget != i || !level.alternateMarker)
        {
            if (level.alternateMarker) Phone.key(Canvas.FIRE);
            cursorTo(level, level.targets[i].col, level.targets[i].row);
            Phone.key(Canvas.FIRE);
        }
        Phone.key(dx < 0 ? Canvas.LEFT : dx > 0 ? Canvas.RIGHT : dy < 0 ? Canvas.UP : Canvas.DOWN);
    }

    /** Moves the cursor with the keys. */
    static void cursorTo(Level level, int x, int y)
    {
        while (level.board.cursorX < x) Phone.key(Canvas.RIGHT);
        while (level.board.cursorX > x) Phone.key(Canvas.LEFT);
        while (level.board.cursorY < y) Phone.key(Canvas.DOWN);
        while (level.board.cursorY > y) Phone.key(Canvas.UP);
    }

    /**
     * The order is right, left, down, up. It decides which of several equally short paths solve
     * returns first.
     */
    private static final int[][] DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

    /**
     * Breadth-first search over the level as loaded, under the game's move rule: one block,
     * one cell, along its axis (a square any way). Returns the fewest moves, as {block, dx, dy},
     * that bring every main block to its exit.
     */
    static List solve(Level level)
    {
        // Each block takes 6 bits of a long: col * 8 + row, with the column in bits 3 to 5 and the
        // row in bits 0 to 2. So at most ten blocks fit, and each coordinate must lie in 0 to 7.
        final int k = level.targetCount;
        int[] w = new int[k], h = new int[k];
        long start = 0;
        for (int i = 0; i < k; ++i)
        {
            TileMap.Cell c = level.targets[i];
            // Footprint: a square is 2x2, a type with bit 0 set lies horizontal (size by 1), and
            // any other type stands vertical (1 by size). For example, a horizontal size-2 block
            // gives w 2, h 1.
            w[i] = c.size == 4 ? 2 : (c.type & 1) != 0 ? c.size : 1;
            h[i] = c.size == 4 ? 2 : (c.type & 1) != 0 ? 1 : c.size;
            // For example, block 1 at column 2, row 3 adds 19 << 6.
            start |= (long)(c.col * 8 + c.row) << (6 * i);
        }
        // from maps each reached state to {previous state, block, dx, dy}. The start maps to null,
        // which ends the walk back along the path.
        HashMap from = new HashMap();
        ArrayDeque queue = new ArrayDeque();
        from.put(start, null);
        queue.add(start);
        while (!queue.isEmpty())
        {
            long s = ((Long)queue.poll()).longValue();
            int[] col = new int[k], row = new int[k];
            int[][] grid = new int[6][6];
            // Every block is unpacked and stamped onto a 6x6 grid as i + 1, so 0 marks an empty
            // cell.
            for (int i = 0; i < k; ++i)
            {
                col[i] = (int)(s >> (6 * i + 3)) & 7;
                row[i] = (int)(s >> (6 * i)) & 7;
                for (int x = col[i]; x < col[i] + w[i]; ++x)
                    for (int y = row[i]; y < row[i] + h[i]; ++y) grid[x][y] = i + 1;
            }
            boolean won = true;
            // The first playerCount targets are taken as the main blocks. An exit column of -1 or
            // 6 asks for the left or right edge; otherwise an exit row of -1 asks for the top edge
            // and any other row for the bottom.
            for (int p = 0; p < level.playerCount; ++p)
            {
                int ex = level.playerColumns[p], ey = level.playerRows[p];
                won &= ex == -1 ? col[p] == 0 : ex == 6 ? col[p] + w[p] == 6
                     : ey == -1 ? row[p] == 0 : row[p] + h[p] == 6;
            }
            if (won)
            {
                List path = new ArrayList();
                // Walks back through from to the start, inserting at the front so the path runs
                // from the start to the win.
                for (long[] m = (long[])from.get(s); m != null; m = (long[])from.get(m[0]))
                    path.add(0, new int[] { (int)m[1], (int)m[2], (int)m[3] });
                return path;
            }
            for (int i = 0; i < k; ++i)
            {
                for (int d = 0; d < 4; ++d)
                {
                    int dx = DIRS[d][0], dy = DIRS[d][1];
                    // A non-square block moves only along its long axis: a horizontal one refuses
                    // dy and a vertical one refuses dx.
                    if (w[i] != h[i] && (w[i] > 1 ? dy != 0 : dx != 0)) continue;
                    boolean free = true;
                    // Every cell of the shifted footprint must be on the board and either empty or
                    // part of the same block.
                    for (int x = col[i] + dx; x < col[i] + dx + w[i]; ++x)
                        for (int y = row[i] + dy; y < row[i] + dy + h[i]; ++y)
                            free &= x >= 0 && x < 6 && y >= 0 && y < 6 && (grid[x][y] == 0 || grid[x][y] == i + 1);
                    // The shifted state is got by adding (dx * 8 + dy) to the block's field. For
                    // example, block 0 at (0,2) holds 2, and a move right gives 10, which is
                    // (1,2). The free check keeps the new coordinates in 0 to 5, so no carry
                    // spills into a neighbouring field.
                    long next = s + ((long)(dx * 8 + dy) << (6 * i));
                    // A state enters the queue only once, so the first winning state dequeued lies
                    // at the fewest moves.
                    if (free && !from.containsKey(next))
                    {
                        from.put(next, new long[] { s, i, dx, dy });
                        queue.add(next);
                    }
                }
            }
        }
        // The queue emptied without reaching a winning state, so every reachable position has been
        // tried.
        throw new AssertionError("level " + level.levelIndex + " has no solution");
    }
}
