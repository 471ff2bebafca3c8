package main;

import javax.microedition.lcdui.Canvas;

import common.TextUtil;

/** The puzzle: the board, its blocks, the moves made on it and the levels' data. */
public final class Level
{
    /**
     * Each level's blocks as (type, size, column, row), main blocks first.
     * Type bit 0 set is horizontal, 0x4 a main block; size 4 is a 2x2 square.
     * A horizontal main block leaves on the right, a vertical one at the top.
     */
    static final byte[][] levels = {
        { 5,2,0,2, 0,2,0,3, 0,2,3,0, 1,2,4,0, 0,2,0,0, 1,3,1,3 },
        { 5,2,1,2, 0,2,4,1, 0,2,5,1, 0,3,0,1, 0,2,3,2, 0,2,1,4, 1,3,3,4 },
        { 5,2,1,2, 0,3,3,0, 1,3,1,5, 1,2,0,3, 0,2,2,3, 0,3,0,0, 0,3,4,1, 0,3,5,1 },
        { 5,2,1,2, 4,2,2,4, 0,2,3,4, 0,2,4,1, 0,3,5,3, 0,2,5,1, 0,2,3,2 },
        { 5,2,1,2, 1,2,2,4, 0,3,3,1, 1,2,4,0, 0,2,4,2, 1,2,1,3, 0,2,0,0, 1,2,0,4, 1,2,2,0 },
        { 5,2,0,2, 0,4,2,3, 0,3,2,0, 1,2,0,3, 0,2,4,2, 1,2,4,4, 1,3,3,0 },
        { 5,2,1,2, 4,2,1,4, 0,4,3,1, 0,2,5,3, 1,2,2,4, 1,3,0,0, 0,2,0,2, 0,2,0,4 },
        { 5,2,2,2, 0,4,2,0, 1,2,3,5, 0,3,2,3, 1,2,4,4, 0,2,4,2, 1,2,0,5, 1,2,0,0, 1,2,4,1 },
    };
    /** The fewest moves that solve each level (index 0 unused). */
    public int[] moveLimits = { 0, 4, 7, 11, 11, 14, 14, 15, 20 };
    /** The tip shown at each level, 0 for none (index 0 unused). */
    private static final int[] tips = { 0, 56, 0, 0, 57, 0, 58, 0, 0 };

    /** Milliseconds a block takes to slide one cell. */
    private static final int MOVE_TIME = 150;

    public Level(FontConfig game)
    {
        this.game = game;
    }

    /** Loads level n (from 1), mirrored at random in Mirror mode. */
    public final void load(int n)
    {
        // Levels count from 1. levels is indexed from 0, but moveLimits and tips are indexed from
        // 1.
        byte[] data = levels[n - 1];
        // bit 0 flips left to right, bit 1 top to bottom
        int flip = TextUtil.mode == 1 ? 1 + TextUtil.randomInt(3) : 0;
        levelIndex = n;
        board = new TileMap(6, 6);
        // Each block takes four bytes.
        targetCount = data.length / 4;
        targets = new TileMap.Cell[targetCount];
        playerCount = 0;
        notices[0] = notices[1] = false;
        for (int i = 0; i < targetCount; ++i)
        {
            TileMap.Cell c = new TileMap.Cell();
            c.type = data[i * 4];
            c.size = data[i * 4 + 1];
            // Mirroring keeps a block inside the board. A horizontal size-2 block at column 0
            // moves to 6 - 2 - 0 = 4.
            c.col = (short)((flip & 1) != 0 ? board.width - width(c) - data[i * 4 + 2] : data[i * 4 + 2]);
            c.row = (short)((flip & 2) != 0 ? board.height - height(c) - data[i * 4 + 3] : data[i * 4 + 3]);
            targets[i] = c;
            cover(c, c);
            // Main blocks get their exit side. Column width or -1 means a horizontal exit, right
            // or left. Row -1 or height means a vertical exit, top or bottom. There is room for 2
            // main blocks.
            if ((c.type & 0x4) != 0)
            {
                playerTargets[playerCount] = c;
                if ((c.type & 0x1) != 0)
                {
                    playerColumns[playerCount] = (flip & 1) != 0 ? -1 : board.width;
                    playerRows[playerCount] = c.row;
                }
                else
                {
                    playerColumns[playerCount] = c.col;
                    playerRows[playerCount] = (flip & 2) != 0 ? board.height : -1;
                }
                ++playerCount;
            }
        }
        // The cursor starts on the first main block, matching selectedTarget 0.
        board.cursorX = targets[0].col;
        board.cursorY = targets[0].row;
        selectedTarget = 0;
        alternateMarker = false;
        moving = null;
        moveCount = 0;
        historyIndex = 0;
        historyCount = 0;
        tip = tips[n];
    }

    /**
     * Blocks are found by identity, so empty cells give -1.
     */
    public final int indexOfTarget(TileMap.Cell cell)
    {
        for (int i = 0; i < targetCount; ++i)
        {
            if (targets[i] == cell) return i;
        }
        return -1;
    }

    private static int width(TileMap.Cell c)
    {
        // A square is 2 by 2. A horizontal block is size wide and 1 high, and a vertical one the
        // reverse.
        return c.size == 4 ? 2 : (c.type & 0x1) != 0 ? c.size : 1;
    }

    private static int height(TileMap.Cell c)
    {
        return c.size == 4 ? 2 : (c.type & 0x1) != 0 ? 1 : c.size;
    }

    /** Puts cell (a block, or null for empty cells) on every board cell that block c covers, and marks them for redraw. */
    private void cover(TileMap.Cell c, TileMap.Cell cell)
    {
        for (int x = c.col; x < c.col + width(c); ++x)
        {
            for (int y = c.row; y < c.row + height(c); ++y)
            {
                if (cell == null)
                {
                    board.cells[x][y] = new TileMap.Cell();
                    board.cells[x][y].col = (short)x;
                    board.cells[x][y].row = (short)y;
                }
                else
                    board.cells[x][y] = cell;
                game.screen.addDirtyCell(x, y);
            }
        }
    }

    /** Whether block c can move one cell by (dx, dy): along its axis (a square any way) onto free cells. */
    final boolean canMove(TileMap.Cell c, int dx, int dy)
    {
        // Only squares move across their axis.
        if (c.size != 4 && ((c.type & 0x1) != 0 ? dy != 0 : dx != 0)) return false;
        for (int x = c.col + dx; x < c.col + dx + width(c); ++x)
        {
            for (int y = c.row + dy; y < c.row + dy + height(c); ++y)
            {
                // inBounds is checked first, so the array is never indexed out of range. Cells
                // that c itself covers count as free.
                if (!board.inBounds(x, y)
                    || board.cells[x][y] != c && board.cells[x][y].type != 0x10)
                    return false;
            }
        }
        return true;
    }

    /** Whether main block p touches its exit. */
    final boolean atExit(int p)
    {
        TileMap.Cell c = playerTargets[p];
        if (playerColumns[p] == -1) return c.col == 0;
        if (playerColumns[p] == board.width) return c.col + width(c) == board.width;
        if (playerRows[p] == -1) return c.row == 0;
        return c.row + height(c) == board.height;
    }

    /** Cursor keys and FIRE (Canvas game actions) in play. */
    public final void keyPressed(int action)
    {
        // Keys are ignored while a block slides.
        if (moving != null) return;
        int dx = action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : 0;
        int dy = action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        if (action == Canvas.FIRE)
        {
            // FIRE grabs or releases the selected block. While it is held, arrows move the block
            // instead of the cursor.
            if (selectedTarget == -1) return;
            alternateMarker = !alternateMarker;
            SoundManager.schedule(alternateMarker ? 8 : 4, false);
            game.screen.addDirtyCell(targets[selectedTarget].col, targets[selectedTarget].row);
        }
        else if (dx == 0 && dy == 0)
            return;
        else if (alternateMarker)
            move(targets[selectedTarget], dx, dy);
        else if (board.inBounds(board.cursorX + dx, board.cursorY + dy))
        {
            if (selectedTarget != -1)
                game.screen.addDirtyCell(targets[selectedTarget].col, targets[selectedTarget].row);
            board.cursorX += dx;
            board.cursorY += dy;
            // An empty cell leaves selectedTarget at -1.
            selectedTarget = indexOfTarget(board.cells[board.cursorX][board.cursorY]);
            if (selectedTarget != -1)
                game.screen.addDirtyCell(targets[selectedTarget].col, targets[selectedTarget].row);
        }
    }

    /** Starts sliding block c one cell, counting the move, or refuses it. */
    private void move(TileMap.Cell c, int dx, int dy)
    {
        if (!canMove(c, dx, dy))
        {
            SoundManager.schedule(6, false);
            return;
        }
        c.state = (byte)(dy > 0 ? 2 : dy < 0 ? 3 : dx < 0 ? 4 : 5);
        moving = c;
        moveX = dx;
        moveY = dy;
        moveTime = 0;
        ++moveCount;
        ++c.count;
        // history is a ring of 16 destinations. historyCount stops at 16.
        historyIndex = (historyIndex + 1) % history.length;
        history[historyIndex][0] = c.col + dx;
        history[historyIndex][1] = c.row + dy;
        if (historyCount < history.length) ++historyCount;
        SoundManager.schedule(7, false);
        // update(0) places the block at its start before the first draw.
        update(0);
        game.screen.addDirtyCell(c.col, c.row);
    }

    /** Slides the moving block; once it sits in its new cells, checks the exits. */
    public final void update(int ms)
    {
        if (moving == null) return;
        // Frame 16's size is used as the cell size in pixels.
        final int dx = game.screen.blockers.getFrame(16).width;
        final int dy = game.screen.blockers.getFrame(16).height;
        moveTime += ms;
        if (moveTime < MOVE_TIME)
        {
            // Halfway through, at 75 of 150 ms, a 16-pixel cell gives an offset of 8. py sits one
            // cell lower than row * dy.
            moving.px = moving.col * dx + moveX * dx * moveTime / MOVE_TIME;
            moving.py = (moving.row + 1) * dy + moveY * dy * moveTime / MOVE_TIME;
            return;
        }
        TileMap.Cell c = moving;
        // moving is cleared before cover, so the next key is accepted. The cursor follows the
        // block.
        moving = null;
        cover(c, null);
        c.col += moveX;
        c.row += moveY;
        c.state = 0;
        cover(c, c);
        board.cursorX += moveX;
        board.cursorY += moveY;

        // A win needs every main block at its exit. Only the block just moved raises its notice.
        boolean won = true;
        for (int p = 0; p < playerCount; ++p)
        {
            if (!atExit(p))
                won = false;
            else if (playerTargets[p] == c)
            {
                notices[p] = true;
                noticeTime = System.currentTimeMillis();
                SoundManager.schedule(5, false);
            }
        }
        if (won)
            game.endLevel(true);
        else if (TextUtil.mode == 2 && moveCount >= moveLimits[levelIndex])
            game.endLevel(false);
    }

    private final FontConfig game;

    public TileMap board;
    public TileMap.Cell[] targets;
    public int targetCount;
    public int playerCount;
    public TileMap.Cell[] playerTargets = new TileMap.Cell[2];
    public int[] playerColumns = new int[2];
    public int[] playerRows = new int[2];
    public int selectedTarget;
    public boolean alternateMarker;
    public int[][] history = new int[16][2];
    public int historyIndex;
    public int historyCount;
    public boolean[] notices = new boolean[2];
    public long noticeTime;
    public int levelIndex;
    public int moveCount;
    public int displayMode;
    /** The game's running score. */
    public int score;
    /** The tip text shown over the board, 0 for none. */
    public int tip;

    private TileMap.Cell moving;
    private int moveX, moveY, moveTime;
}
