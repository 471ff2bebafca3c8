/*
 * Renders each screen of a MIDP game: the centred logo, the title, the menu backdrops, the
 * high-score table, the name-entry form and the playing board. paint draws the board in layers.
 * The border backdrop, the bar and the cell grid are drawn once and then skipped until redrawAll
 * or reset clears their flags. The score and the pieces are drawn on every call. Pieces are
 * redrawn incrementally from a list of dirty cells, each packed into a short: drawTerrain fills
 * the list, and drawSprites empties it and carries cells whose target is not at rest over to the
 * next frame. All board frames come from one lazily loaded sprite sheet, whose frame sizes also
 * give the board origin and cell size.
 */
package main;

import common.AnimatedImage;
import common.MenuPanel;
import common.TextUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the images it loads on demand, the layer flags and the two cell lists; every method draws
 * to the Graphics passed in and keeps no reference to it.
 */
public final class GameScreen
{
  private MenuPanel panel;

  private Level level;

  /**
   * Supplies the game state number, the high-score entries and the name-entry letters that the
   * drawing methods read.
   */
  FontConfig game;

  // Cached logo image
  public AnimatedImage logo;
  // Cached game board sprite sheet
  public AnimatedImage blockers;
  // Cached menu backgrounds
  public AnimatedImage menuBackground;

  private AnimatedImage titleBackground;
  /**
   * Dark menu image; drawBackground draws it, and outside game states 33 and 34 drawTileRect uses
   * it to repaint a cell's area.
   */
  public AnimatedImage background;

  // Drawing state flags
  public boolean terrainDrawn;
  /**
   * paint sets each of these flags after drawing its layer and skips that layer while the flag
   * stays true; redrawAll and reset clear all three.
   */
  public boolean backdropDrawn;
  public boolean barDrawn;
  /**
   * When 1, the next drawBackdrop repaints only the top strip and the status tags, then sets this
   * back to 0; drawCell sets it when a target on row 0 is drawn out of rest in some states.
   */
  public int fullRedraw;

  // Dirty cell tracking
  public short[] dirtyCells;
  /**
   * Each entry is packed as (x << 8) | y, so cell (3, 5) becomes 0x0305; dirtyCount is the number
   * of valid entries, out of 256 slots.
   */
  public int dirtyCount;
  /**
   * Cells queued during one drawSprites pass, without duplicates; at the end of that pass they
   * become the next dirtyCells. Capacity is 128.
   */
  public short[] pendingCells;
  public int pendingCount;

  // Cell of the target drawn last
  private int savedX, savedY;

  /**
   * Keeps the shared game, menu and level objects and seeds TextUtil's random generator from the
   * clock; all images start null and are loaded by the first method that needs them.
   */
  public GameScreen(final FontConfig game, final MenuPanel panel, final Level level)
  {
    this.level = level;
    this.game = game;
    this.panel = panel;
    TextUtil.seedRandom((int)System.currentTimeMillis());

    logo = null;
    blockers = null;
    titleBackground = null;
    menuBackground = null;

    terrainDrawn = false;
    backdropDrawn = false;
    barDrawn = false;

    dirtyCells = new short[256];
    dirtyCount = 0;
    pendingCells = new short[128];
    pendingCount = 0;
  }

  /**
   * Loads the board sprite sheet and its animations under one resource name; every board method
   * reads frame sizes from blockers, and paint reaches this through drawBackdrop before any other
   * layer.
   */
  private void loadBlockerSprites()
  {
    blockers = TextUtil.loadDataTable("sprites_blockers");
    TextUtil.loadAnimations("sprites_blockers");
  }

  /**
   * Clears to black and centres the logo; with a 240-pixel screen and a 100-pixel logo, x = 120 -
   * 50 = 70.
   */
  public final void drawLogo(Graphics g)
  {
    GameScreen.clearScreen(g);
    if (logo == null)
      logo = new AnimatedImage("gflogo.png", 0);
    logo.drawAt(g,
                (TextUtil.screenWidth >> 1) - (logo.getImageWidth() >> 1),
                (TextUtil.screenHeight >> 1) - (logo.getImageHeight() >> 1));
  }

  /** Draws the whole board again. */
  public final void redrawAll()
  {
    // Only resets flags and counters, and the repaint happens on the next paint. Dropping
    // dirtyCount loses nothing, because drawTerrain queues every target again on that paint.
    terrainDrawn = false;
    backdropDrawn = false;
    barDrawn = false;
    fullRedraw = 0;
    dirtyCount = 0;
  }

  /**
   * Also drops the loaded images. The next paint then reloads the sprite sheet through
   * drawBackdrop, and each menu screen reloads its background.
   */
  public final void reset()
  {
    pendingCount = 0;
    // Draw everything anew, loading the sprites again
    redrawAll();
    background = null;
    menuBackground = null;
    blockers = null;
    titleBackground = null;
  }

  /**
   * Widens the clip first, so the black fill covers the screen even when an earlier call left a
   * small clip rectangle.
   */
  public static void clearScreen(final Graphics g)
  {
    g.setColor(0x000000);
    g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
    g.fillRect(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
  }

  public final void paint(final Graphics g)
  {
    if (this.level == null) return;

    //--- Paint the GUI ---
    g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);

    // Draw background
    if (!backdropDrawn)
    {
      // The backdrop must come first: it loads the sprite sheet that the later layers measure and
      // draw from.
      drawBackdrop(g);
      backdropDrawn = true;
    }

    // Draw bottom bar
    if (!barDrawn)
    {
      drawBottomBar(g);
      barDrawn = true;
    }

    // Draw terrain
    if (!terrainDrawn)
    {
      // drawTerrain also queues every target, so the drawSprites call below repaints all pieces
      // over the fresh grid.
      drawTerrain(g);
      terrainDrawn = true;
    }

    drawScore(g);
    drawSprites(g);
  }

  /**
   * Repaints cell (x, y) unless its target is anchored at (sx, sy), the target drawn just before
   * the current one, which stops two neighbouring targets from painting each other back and forth.
   * With (-1, -1) no cell is skipped. drawCell overwrites savedX and savedY, so the values held on
   * entry are put back afterwards.
   */
  private void redrawCell(final Graphics g, final int x, final int y,
                          final int sx, final int sy)
  {
    final int tx = savedX;
    final int ty = savedY;
    final int i;
    if ((i = level.indexOfTarget(level.board.cells[x][y])) == -1
        || (level.targets[i].col != sx
            || level.targets[i].row != sy))
    {
      drawCell(g, x, y, false);
      savedX = tx;
      savedY = ty;
    }
  }

  /**
   * Repaints one board cell and returns true when it needs no later frame. A cell with no target,
   * or with a base block of type 0x10, only gets its background rectangle. Otherwise the method
   * clears the base tiles the target covers or leaves, draws the target's frame and marker, and
   * then repaints overlapped neighbours through redrawCell, which can recurse back here. Only
   * top-level calls pass clip as true; they translate to the board origin and undo it, and nested
   * calls reuse that translation. Returns false for any nonzero target state, so drawSprites
   * queues the cell again.
   */
  private boolean drawCell(final Graphics g, final int cx, final int cy, final boolean clip)
  {
    // Get the cell image dimensions
    final int bx = blockers.getFrame(7).width;
    final int by = blockers.getFrame(5).height + blockers.getFrame(0).height - 1;
    final int dx = blockers.getFrame(16).width;
    final int dy = blockers.getFrame(16).height;

    final int i;
    if ((i = level.indexOfTarget(level.board.cells[cx][cy])) == -1
        || level.targets[i].type == 0x10) // Skip base blocks
    {
      // The rectangle is given in absolute coordinates, so any translation the caller applied is
      // removed for the call and restored after it.
      final int tx = g.getTranslateX();
      final int ty = g.getTranslateY();
      g.translate(-tx, -ty);
      drawTileRect(g, bx + cx * dx, by + cy * dy, dx, dy);
      g.translate(tx, ty);
      return true;
    }

    // Work in board coordinates
    if (clip)
    {
      // A top-level call has no earlier target, so the redrawCell calls below skip nothing on its
      // account.
      savedX = -1;
      savedY = -1;
      g.translate(bx, by);
    }
    final int prevX = savedX;
    final int prevY = savedY;
    // Remember this target's cell
    final int x = level.targets[i].col;
    final int y = level.targets[i].row;
    // This target becomes the latest one drawn; prevX and prevY keep the one before, which nested
    // redrawCell calls must not paint back.
    savedX = x;
    savedY = y;
    final int orientation = (level.targets[i].type & 0x1);
    final byte h = level.targets[i].size;
    // hh is the number of cells the target spans along its axis: sizes 1 to 3 span that many, and
    // any size above 3 spans 2.
    final byte hh = (byte)(h > 3 ? 2 : h);

    // Get positions of objects to redraw
    int dirtyX = x; int dirtyY = y;
    // The dirty strip lies just past the target. A horizontal target gets the row below its anchor
    // (two below for sizes above 3), hh cells across, widened one cell left in state 4 or one
    // right in state 5. A vertical target gets a single cell hh rows below its anchor, moved down
    // one or two more in state 2; a size-2 vertical target at (3, 4) at rest gives cell (3, 6).
    int iwidth, iheight;
    if (orientation == 1)
    {
      iwidth = hh; // Full target width

      dirtyY += h > 3 ? 2 : 1;
      iheight = 1;
      if (level.targets[i].state == 4)
      {
        --dirtyX;
        ++iwidth;
      }
      else if (level.targets[i].state == 5)
        ++iwidth;
    }
    else
    {
      iwidth = 1; // Full target width
      iheight = hh; // Full target height
      if (level.targets[i].state == 2)
        dirtyY += h > 3 ? 2 : 1;
      dirtyY += iheight;
    }

    // Get graphics properties
    int fid;
    // Targets of size above 3 use frame 46, or 44 when type bit 2 is set; that becomes 45 with two
    // or more players when player 2's target sits at this anchor. Other targets use type + 10. For
    // bit-2 types that changes to 30 or 49 plus the orientation bit: with one player always, with
    // several only for player 2's target, while anyone else's size-3 target uses 47 plus
    // orientation. For example, type 5 of size 3 with one player gives 30 + 19 + 1 = 50.
    if (level.targets[i].size > 3)
    {
      // Wide target
      fid = (level.targets[i].type & 0x4) != 0 ? 44 : 46;
      if ((level.targets[i].type & 0x4) != 0)
      {
        if (level.playerCount > 1)
        {
          if (level.playerTargets[1].col  == level.targets[i].col
              && level.playerTargets[1].row == level.targets[i].row)
            fid = 45;
        }
      }
    }
    else
    {
      fid = level.targets[i].type + 10;
      if ((level.targets[i].type & 0x4) != 0)
      {
        if (level.playerCount > 1)
        {
          if (level.playerTargets[1].col  == level.targets[i].col
              && level.playerTargets[1].row == level.targets[i].row)
          {
            // Selected for player 2
            fid = 30 + (level.targets[i].size == 3 ? 19 : 0) + (level.targets[i].type & 0x1);
          }
          else if (level.targets[i].size == 3)
            fid = 47 + (level.targets[i].type & 0x1);
        }
        else
          fid = 30 + (level.targets[i].size == 3 ? 19 : 0) + (level.targets[i].type & 0x1);
      }
    }

    // Repair base images
    final boolean occupy = level.targets[i].state != 0;
    // occupy is true for any nonzero state. At rest, the anchor cell and the far cell along the
    // axis are cleared, plus the middle one for a horizontal size-3 target; for horizontal size 3
    // at x = 2 that means columns 2, 4 and 3.
    if (!occupy)
    {
      drawTileRect(g, x * dx, y * dy, dx, dy);
      if ((level.targets[i].type & 0x01) != 0)
      {
        drawTileRect(g, (x + hh - 1) * dx, y * dy, dx, dy);
        if (h == 3)
          drawTileRect(g, (x + 1) * dx, y * dy, dx, dy);
      }
      else
        drawTileRect(g, x * dx, (y + hh - 1) * dy, dx, dy);
    }
    else if (level.targets[i].state == 4 || level.targets[i].state == 5)
    {
      // States 4 and 5 restore the row above across the span. On row 0 that row is the border, so
      // a top-strip repaint is scheduled instead.
      if (y >= 1)
      {
        // Repair surrounding
        for (int j = x; j < x + hh; ++j)
          redrawCell(g, j, y - 1, prevX, prevY);
      }
      else
      {
        fullRedraw = 1; // Repair background
        backdropDrawn = false;
      }

      // State 5 clears the anchor column and state 4 the far column x + hh - 1: the cell itself,
      // the cell above when it holds a base block, and the cell below when the size is above 3.
      if (level.targets[i].state == 5)
      {
        drawTileRect(g, x * dx, y * dy, dx, dy);
        if (y > 0 && level.board.cells[x][y - 1].type == 0x10)
          drawTileRect(g, x * dx, (y - 1) * dy, dx, dy);
        if (h > 3)
          drawTileRect(g, x * dx, (y + 1) * dy, dx, dy);
      }
      else if (level.targets[i].state == 4)
      {
        drawTileRect(g, (x + hh - 1) * dx, y * dy, dx, dy);
        if (y > 0 && level.board.cells[x + hh - 1][y - 1].type == 0x10)
          drawTileRect(g, (x + hh - 1) * dx, (y - 1) * dy, dx, dy);
        if (h > 3)
          drawTileRect(g, (x + hh - 1) * dx, (y + 1) * dy, dx, dy);
      }
    }
    else
    {
      // Tile occupied
      if (level.targets[i].state == 3)
      {
        // State 3 clears the last row of the span, two cells wide when the size is above 3.
        drawTileRect(g, x * dx, (y + hh - 1) * dy, dx, dy);
        if (h > 3) // Wide target
          drawTileRect(g, (x + 1) * dx, (y + hh - 1) * dy, dx, dy);
      }
      else
      {
        // Base blocks
        drawTileRect(g, x * dx, y * dy, dx, dy);
        if (h > 3) // Wide target
          drawTileRect(g, (x + 1) * dx, y * dy, dx, dy);

        // Repair the block above
        if (y >= 1)
        {
          // Repair the cell above
          drawTileRect(g, x * dx, (y - 1) * dy, dx, dy);
          if (h > 3) // Wide Target
            drawTileRect(g, (x + 1) * dx, (y - 1) * dy, dx, dy);
          // Restore image
          redrawCell(g, x, y - 1, prevX, prevY);
          // Clearing the row above and then calling redrawCell restores any target standing there,
          // except the one drawn just before this target.
          if (h > 3) // Wide Target
            redrawCell(g, x + 1, y - 1, prevX, prevY);
        }
        else
        {
          backdropDrawn = false;
          fullRedraw = 1; // Repair background
        }
      }
    }

    // Draw new object
    if (fid != -1)
    {
      // A target at rest is drawn at its grid cell, using the cell's lower edge like the grid
      // tiles; otherwise it is drawn at its own pixel position px, py inside the board
      // translation.
      if (!occupy)
        blockers.drawFrame(g, x*dx, (y + 1)*dy, fid, true);
      else
        blockers.drawFrame(g, level.targets[i].px, level.targets[i].py, fid, true);

      if (i == level.selectedTarget)
        drawTargetMarker(g, level.selectedTarget);

      // Repair cells behind the target
      if (level.board.inBounds(dirtyX, dirtyY))
      {
        // Base blocks in the strip are left alone, and other cells are repainted unless they
        // belong to the previous target.
        for (int j = dirtyX; j < dirtyX + iwidth; ++j) {
          if (level.board.cells[j][dirtyY].type != 0x10) {
            redrawCell(g, j, dirtyY, prevX, prevY);
          }
        }
        // Repair cells around a wide target
        if (h > 3 && occupy && level.targets[i].state == 2) {
          // When the size is above 3 and the state is 2, the cell up and right of the anchor is
          // also refreshed if it holds another target of size above 3. So are the two cells three
          // rows down, unless they are base blocks or this target.
          short tx, ty;
          if (level.board.inBounds(tx = (short)(x + 1),
                                   ty = (short)(y - 1))) {
            if (level.board.cells[tx][ty].size > 3) {
              drawCell(g, tx, ty, false);
            }
          }
          if (level.board.inBounds(tx = (short)x,
                                   ty = (short)(y + 3))) {
            if (level.board.cells[tx][ty].type != 0x10 && level.board.cells[tx][ty] != level.targets[i]) {
              drawCell(g, tx, ty, false);
            }
          }
          if (level.board.inBounds(tx = (short)(x + 1),
                                   ty = (short)(y + 3))) {
            if (level.board.cells[tx][ty].type != 0x10 && level.board.cells[tx][ty] != level.targets[i]) {
              drawCell(g, tx, ty, false);
            }
          }
        }
      }
    }

    if (clip)
    {
      // Only the call that applied the board translation undoes it.
      g.translate(-bx, -by);
    }

    return !occupy;
  }

  /**
   * Covers the whole board with empty grid tiles and then queues each target's anchor cell, with
   * no duplicate check, so the drawSprites pass that follows in paint draws every target over the
   * grid.
   */
  private void drawTerrain(final Graphics g)
  {
    drawGrid(g);
    // Queue every target for redraw
    for (int i = 0; i < level.targetCount; ++i)
    {
      addDirtyCell(level.targets[i].col, level.targets[i].row);
    }
  }

  /**
   * Tiles frame 16 over every cell under the board translation. The y passed is the cell's lower
   * edge, (y + 1) * dy, the same convention drawTileRect follows with sy + h.
   */
  private void drawGrid(final Graphics g)
  {
    // Get grid dimensions
    final int bx = blockers.getFrame(7).width;
    final int by = blockers.getFrame(5).height + blockers.getFrame(0).height - 1;
    final int dx = blockers.getFrame(16).width;
    final int dy = blockers.getFrame(16).height;

    g.translate(bx, by);
    for (int x = 0; x < level.board.width; ++x)
    {
      for (int y = 0; y < level.board.height; ++y)
      {
        blockers.drawFrame(g, x * dx, (y + 1) * dy, 16, true);
      }
    }
    g.translate(-bx, -by);
  }

  /**
   * Queues the anchor cell of each target on row 0. drawSprites calls this when the backdrop has
   * been flagged for repainting, so those targets are drawn again after the next paint's backdrop
   * pass.
   */
  private void markBlockers()
  {
    for (int i = 0; i < level.targetCount; ++i)
    {
      if (level.targets[i].row == 0)
        queueRedraw(level.targets[i].col, level.targets[i].row);
    }
  }

  /**
   * Empties dirtyCells: each cell goes through drawCell, and a cell whose target is not at rest
   * goes to pendingCells, which then becomes the next frame's dirtyCells. Then, on every call,
   * each cell in state 2 is drawn at its pixel position: frame 31 for type 6, frame 32 for a
   * positive-count cell matching the history entry at historyIndex, and 9 + type otherwise.
   */
  private void drawSprites(final Graphics g)
  {
    final boolean[] dirtyFlags = new boolean[level.board.width * level.board.height];

    // Iterate over saved dirty cells
    int cellX, cellY;
    // pendingCells is rebuilt on every pass, so a cell stays queued only while drawCell keeps
    // returning false for it.
    pendingCount = 0;
    for (int i = 0; i < dirtyCount; ++i)
    {
      final short cell = dirtyCells[i];
      cellX = cell >> 8;
      cellY = cell & 0xFF;
      if (!drawCell(g, cellX, cellY, true))
      {
        // If background blocks were overwritten, repair them
        if (!backdropDrawn)
          markBlockers();
        // Redraw
        queueRedraw(cellX, cellY);
      }
    }

    dirtyCount = 0;
    // The carried-over cells always fit, because pendingCells holds at most 128 of dirtyCells' 256
    // slots.
    for (int i = 0; i < pendingCount; ++i)
      dirtyCells[i] = pendingCells[i];
    dirtyCount = pendingCount;
    for (int i = 0; i < dirtyFlags.length; ++i)
    {
      if (dirtyFlags[i])
        addDirtyCell(i % level.board.width, i / level.board.width);
    }

    // Draw base
    final int bx =  blockers.getFrame(7).width;
    final int by =  blockers.getFrame(6).height;
    g.translate(bx, by);
    for (int x = 0; x < level.board.width; ++x)
    {
      for (int y = 0; y < level.board.height; ++y)
      {
        if (level.board.cells[x][y].state == 2)
        {
          int fid = level.board.cells[x][y].type == 6 ?
              31 :
              (level.board.cells[x][y].count > 0 && level.historyCount > 0) &&
              level.history[level.historyIndex][0] == x && level.history[level.historyIndex][1] == y
                  ? 32 : (9 + level.board.cells[x][y].type);
          blockers.drawFrame(g, level.board.cells[x][y].px, level.board.cells[x][y].py, fid, true);
        }
      }
    }
    g.translate(-bx, -by);
  }

  /**
   * Adds the cell only if it is not already pending, so a cell requeued several times in one pass
   * is drawn once in the next frame.
   */
  private void queueRedraw(int x, int y)
  {
    if (!containsCell(pendingCells, pendingCount, x, y))
    {
      pendingCells[pendingCount++] = (short)((x << 8) | y);
    }
  }

  /**
   * Appends with no duplicate check. x must stay within 0..127 and y within 0..255 for the packed
   * short to unpack to the same cell.
   */
  public final void addDirtyCell(final int x, final int y)
  {
    dirtyCells[dirtyCount++] = (short)((x << 8) | y);
  }

  /**
   * Scans the first size entries, comparing unpacked coordinates; returns false when size is 0.
   */
  private static boolean containsCell(final short[] list, final int size,
                                final int x, final int y)
  {
    for (int i = 0; i < size; ++i)
    {
      if ((list[i] >> 8) == x && (list[i] & 0xFF) == y)
        return true;
    }
    return false;
  }

  /**
   * Draws the target marker cursor for the specified target.
   *
   * @param target The target to draw the cursor for.
   * @param g  The graphics to draw to.
   */
  private void drawTargetMarker(final Graphics g, final int target)
  {
    // Markers are placed in screen coordinates, so the caller's translation is removed here and
    // restored at the end.
    int gx = g.getTranslateX();
    int gy = g.getTranslateY();
    g.translate(-gx, -gy);

    final int bx = blockers.getFrame(7).width;
    final int by = blockers.getFrame(5).height + blockers.getFrame(0).height;

    // Get target dimensions
    final byte h = level.targets[target].size;
    final int orientation = (level.targets[target].type & 0x1);
    // fid is the first marker piece: 21, or 36 for the alternate marker, plus 4 for horizontal
    // targets. The steps move one cell right for horizontal targets and one cell down for vertical
    // ones.
    int fid =  (level.alternateMarker ? 36 : 21) + orientation * 4;
    int deltaX = orientation;
    int deltaY = orientation != 0 ? 0 : 1;
    int x, y;

    // Get grid dimensions
    final int dx = blockers.getFrame(16).width;
    final int dy = blockers.getFrame(16).height;

    x = bx + level.targets[target].col * dx;
    y = by + (level.targets[target].row + 1) * dy;

    // A target that is not at rest is marked at its pixel position instead of its grid cell.
    if (level.targets[target].state != 0)
    {
      x = bx + level.targets[target].px;
      y = by + level.targets[target].py;
    }

    // Vertical targets, and targets of size above 3 with the normal marker, are moved up by frame
    // 10's height less two cell heights.
    if ((orientation & 1) == 0
        || h > 3 && !level.alternateMarker)
    {
      y -= blockers.getFrame(10).height - 2 * blockers.getFrame(16).height;
    }

    // One piece per cell with consecutive frames, with two exceptions: size 2 uses fid and fid +
    // 3, and size 3 adds a piece one cell off the middle cell (above it for horizontal targets,
    // right of it for vertical ones). For example, a horizontal size-2 target with the normal
    // marker draws frames 25 and 28.
    if (h <= 3)
    {
      for (int i = 0; i < h; )
      {
        if (i == 1 && h == 3)
        {
          blockers.drawFrame(g, x + deltaY * dx, y - deltaX * dy, fid, true);
          ++fid;
        }
        blockers.drawFrame(g, x, y, fid, true);
        if (i == 0 && h == 2)
          fid = fid + 3;
        else
          ++fid;
        ++i;
        x += dx * deltaX;
        y += dy * deltaY;
      }
    }
    else if (level.alternateMarker)
    {
      // Targets of size above 3 get a single frame, 51, with the alternate marker, or frames 52
      // and 53 stacked one cell apart.
      blockers.drawFrame(g, x, y, 51, true);
    }
    else
    {
      blockers.drawFrame(g, x, y, 52, true); // Top
      blockers.drawFrame(g, x, y + dy, 53, true); // Bottom
    }

    g.translate(gx, gy);
  }

  /**
   * Draws a raised panel: the w by h body, lighter lines on and just outside the top and left
   * edges, and darker lines on and just outside the right and bottom edges. The clip is widened
   * first so that no earlier clip cuts any of it.
   */
  public static void drawPanel(final Graphics g, final int x, final int y,
                               final int w, final int h)
  {
    final int xw = x + w;
    final int yh = y + h;
    g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);

    // Fill in body
    g.setColor(0x3E2607);
    g.fillRect(x, y, w, h);
    // Draw nice inside shadows
    g.setColor(0x73460F);
    g.drawLine(x, y, xw, y);
    g.drawLine(x, y, x, yh);

    // Draw nice inside shadows
    g.setColor(0x663D0E);
    g.drawLine(x, y - 1, xw, y - 1);
    g.drawLine(x - 1, y, x - 1, yh);

    // Draw nice outside shadows
    g.setColor(0x211301);
    g.drawLine(xw, y, xw, yh);
    g.drawLine(xw, yh, x, yh);

    g.setColor(0x1D1101);
    g.drawLine(xw + 1, y, xw + 1, yh);
    g.drawLine(xw, yh + 1, x, yh + 1);
  }

  /**
   * Draws player p's tag on the border. cx = -1 selects the left side (frame offset 3), cy = -1
   * the top (1), cx equal to the board width the right (2), and anything else the bottom (0). The
   * base frame is 17 for player 1 and 32 for player 2; with one player it is 17 for sizes above 3
   * and 32 otherwise. Player 2 on the right therefore uses 34. Sizes above 3 get a second copy one
   * cell further along the border.
   */
  private void drawStatusTag(final Graphics g, final int p, final int cx, final int cy)
  {
    // Get grid dimensions
    final int bx = blockers.getFrame(7).width;
    final int by = blockers.getFrame(5).height + blockers.getFrame(0).height - 1;
    final int dx = blockers.getFrame(16).width;
    final int dy = blockers.getFrame(16).height;
    int x = 0, y = 0;

    // Get the current player frame offset
    final byte w = level.playerTargets[p].size;
    int frame;
    if (level.playerCount == 1)
      frame = w > 3 ? 17 : 32;
    else if (p == 0)
      frame = 17;
    else
      frame = 32;

    boolean beside = false;
    if (cx == -1)
    {
      frame = frame + 3;
      x = blockers.getFrame(29).width;
      y = by + cy * dy;
      beside = true;
    }
    else
    {
      if (cy == -1)
      {
        frame = frame + 1;
        x = bx + cx * dy;
        y = by - blockers.getFrame(6).height;
      }
      else if (cx == level.board.width)
      {
        frame = frame + 2;
        x = TextUtil.screenWidth - bx;
        y = by + cy * dy;
        beside = true;
      }
      else
      {
        x = bx + cx * dy;
        y = TextUtil.screenHeight - blockers.getFrame(9).height - blockers.getFrame(frame).height + 1;
      }
    }
    blockers.drawFrame(g, x, y, frame, true);
    if (level.playerTargets[p].size > 3)
    {
      // Draw a second tile
      if (beside)
        blockers.drawFrame(g, x, y + dy, frame, true);
      else
        blockers.drawFrame(g, x + dx, y, frame, true);
    }
  }

  /**
   * Draws the score table on the dark menu image: a header with three captions and a rule, one row
   * per entry or a centred message when there are none, two labels in the bottom corners, and a
   * top caption when there was room above the table.
   */
  public final void drawHighScores(final Graphics g)
  {
    // Select the font
    g.setFont(FontConfig.headerFont);

    final int xmargin = TextUtil.charHeight >> 1;
    final int levelX = (TextUtil.screenWidth >> 1) + (TextUtil.screenWidth / 6); // a sixth of the screen right of the centre
    final int listTop = TextUtil.screenHeight - (TextUtil.charHeight + panel.itemSpacing) * 6 - 3;
    int y = listTop - (TextUtil.charHeight - panel.bottomMargin);
    int room;
    // Center the list
    room = y - panel.menuY - TextUtil.charHeight;
    // The header is centred between menuY plus one line and the list's natural top. With screen
    // 320, charHeight 16, itemSpacing 4, bottomMargin 4 and menuY 40: listTop = 197, y = 185, room
    // = 129, so y = 64 + 56 = 120. Without room, half of y is used.
    if (room > 0)
      y = (room >> 1) + panel.menuY + TextUtil.charHeight;
    else
      y = y >> 1; // Center vertically
    // Draw the background
    if (menuBackground == null)
      menuBackground = new AnimatedImage("menu_background_dark.png", 1);
    menuBackground.drawAt(g, 0, 0);

    TextUtil.drawString(g, TextUtil.getLocalizedString(61), xmargin, y, 0);
    // Draw the score caption
    if (game.entryCount > 0)
    {
      // The middle column caption appears only when the first entry's score is nonzero.
      if (game.entries[0].getScore() > 0)
        TextUtil.drawString(g, TextUtil.getLocalizedString(59), levelX, y, 2);
    }
    TextUtil.drawString(g, TextUtil.getLocalizedString(60), TextUtil.screenWidth - xmargin + 3, y, 2);
    g.drawLine(0, y + TextUtil.charHeight + 1, TextUtil.screenWidth, y + TextUtil.charHeight + 1);

    // List the entries
    String name, score = "";
    y += (TextUtil.charHeight + panel.itemSpacing) + 3;
    if (game.entryCount > 0)
    {
      for (int i = 0; i < game.entryCount; ++i)
      {
        name = game.entries[i].getName();
        score = "" + game.entries[i].getScore();
        String value = "" + game.entries[i].getNumber();
        // A zero score blanks the entry's number but still shows its name and the 0.
        if (game.entries[i].getScore() == 0)
          value = "";
        TextUtil.drawString(g, name, xmargin, y, 0);
        TextUtil.drawString(g, value, levelX - 8, y, 2);
        TextUtil.drawString(g, score, TextUtil.screenWidth - xmargin, y, 2);
        //  Move down
        y += (TextUtil.charHeight + panel.itemSpacing);
      }
    }
    else
    {
      // No entries
      TextUtil.drawString(g, TextUtil.getLocalizedString(51), xmargin, TextUtil.screenHeight / 2, 1);
    }
    g.setFont(FontConfig.bodyFont);
    TextUtil.drawString(g, TextUtil.getLocalizedString(13),
                        panel.leftMargin, TextUtil.screenHeight - panel.bottomMargin, 8);
    TextUtil.drawString(g, TextUtil.getLocalizedString(14),
                        TextUtil.screenWidth - panel.rightMargin, TextUtil.screenHeight - panel.bottomMargin, 10);

    // Caption, only when there is room above the list
    if (room > 0)
    {
      g.setFont(panel.labelFont);
      TextUtil.drawString(g, TextUtil.getLocalizedString(50), panel.labelX, panel.menuY, 0);
    }
  }

  /**
   * Draws the name-entry form: a title, the level and score, a prompt, seven letter slots with
   * arrows around the one at nameCursor, and a bottom label. It also rebuilds game.nameText from
   * the seven chosen symbols on each draw.
   */
  public final void drawNameEntry(final Graphics g)
  {
    final int topOffset;
    // Screens 240 pixels or wider move the title, details and letters down by 25 pixels.
    if (TextUtil.screenWidth >= 240) {
      topOffset = 25;
    }
    else {
      topOffset = 0;
    }

    // Form the name string
    game.nameText = "" + game.symbols[game.nameLetters[0]]
        + game.symbols[game.nameLetters[1]]
        + game.symbols[game.nameLetters[2]]
        + game.symbols[game.nameLetters[3]]
        + game.symbols[game.nameLetters[4]]
        + game.symbols[game.nameLetters[5]]
        + game.symbols[game.nameLetters[6]];

    final int ystart = TextUtil.charHeight * 3 + topOffset;
    final int yend = ystart + 2 + TextUtil.charHeight + topOffset;
    final int cx = TextUtil.screenWidth >> 1;

    final int lettersTop;
    int promptY, y;

    // Screens 150 pixels high or less place the prompt near the top, with the letters just below
    // it.
    if (TextUtil.screenHeight <= 150) {
      promptY = 3 + TextUtil.charHeight;
      lettersTop = promptY + 8 + TextUtil.charHeight;
    }
    else {
      promptY = ystart;
      lettersTop = yend;
    }
    // Draw the background
    if (menuBackground == null)
      menuBackground = new AnimatedImage("menu_background_dark.png", 1);
    menuBackground.drawAt(g, 0, 0);
    g.setFont(FontConfig.headerFont);
    if (TextUtil.screenHeight <= 150) {

      y = 5;
    }
    else {
      y = 8 + topOffset;
    }
    TextUtil.drawString(g, TextUtil.getLocalizedString(9),
                        cx, y, 1);

    int detailsY = TextUtil.screenHeight / 2;
    detailsY += TextUtil.charHeight + 5;

    // Level details
    final int levelNumber = level.levelIndex;
    // The level line is shown only for a nonzero level index, and it moves the score line down one
    // line.
    if (levelNumber != 0)
    {
      final String levelText = TextUtil.getLocalizedString(27) + " " + levelNumber + " ";
      TextUtil.drawString(g, levelText, cx, detailsY + topOffset, 1);
      detailsY += TextUtil.charHeight + 1;
    }
    TextUtil.drawString(g, TextUtil.getLocalizedString(29)
                                                           + " "
                                                           + level.score, cx, detailsY + topOffset, 1);

    TextUtil.drawString(g, TextUtil.getLocalizedString(52), cx, promptY, 1);
    // Name letters
    final int letterStep = TextUtil.charWidth + 2;
    // The slots are centred as a block: with charWidth 8 each step is 10, the block is 70 wide,
    // and the first slot starts 35 pixels left of centre.
    final int lettersWidth = letterStep * 7;
    final int halfWidth = lettersWidth >> 1;
    int x = cx - halfWidth;
    y = lettersTop + TextUtil.charHeight;

    for (int i = 0; i < 7; ++i)
    {
      if (game.nameCursor  == i) {
        g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
        final int lineheight = TextUtil.charHeight;
        // The up arrow takes the slot's y and the down arrow a point two lines lower; both methods
        // raise their point by half a line plus 3 pixels.
        GameScreen.drawArrowUp(g, x + 3, y, TextUtil.charWidth, lineheight - lineheight / 4, 0xFFFFFF, 0x000000);
        GameScreen.drawArrowDown(g, x + 3, y + TextUtil.charHeight * 2, TextUtil.charWidth, lineheight - lineheight / 4, 0xFFFFFF, 0x000000);
      }
      TextUtil.drawString(g, "" + game.symbols[game.nameLetters[i]], x, y, 0);
      x = x + letterStep;
    }

    g.setFont(FontConfig.bodyFont);
    g.setColor(0xFFFF00);
    TextUtil.drawString(g, TextUtil.getLocalizedString(13),
                        panel.leftMargin, TextUtil.screenHeight - panel.bottomMargin, 8);
  }

  /**
   * Moves the point up by half a text line plus 3 pixels and left by 1. Draws a color2 shadow one
   * pixel down and right, then the color1 chevron: its tip is height / 4 above the point and its
   * arms end width / 2 to each side, height / 2 below.
   */
  private static void drawArrowUp(final Graphics g, int cx, int cy, final int width,
                           final int height, final int color1, final int color2)
  {
    final int textHeight = TextUtil.charHeight;
    cy = cy - textHeight / 2;
    final int offset = 3;
    cy = cy - offset;
    cx = cx - 1;

    g.setColor(color2);
    g.drawLine(cx + 1, cy + 1 - height / 4, cx + 1 + width / 2, cy + 1 + height / 2);
    g.drawLine(cx + 1, cy + 1 - height / 4, cx + 1 - width / 2, cy + 1 + height / 2);

    g.setColor(color1);
    g.drawLine(cx, cy - height / 4, cx + width / 2, cy + height / 2);
    g.drawLine(cx, cy - height / 4, cx - width / 2, cy + height / 2);
  }

  /**
   * Frame 0 goes at the top in display mode 0, the only mode in which drawScore writes text, and
   * at the bottom edge otherwise.
   */
  private void drawBottomBar(final Graphics g)
  {
    int y = TextUtil.screenHeight;
    if (level.displayMode == 0)
      y = 0;
    blockers.drawFrame(g, 0, y, 0, true);
  }

  /**
   * Mirror of drawArrowUp, with the same shift and shadow: the arms start height / 2 above the
   * point and meet at a tip height / 4 below it.
   */
  private static void drawArrowDown(final Graphics g, int cx, int cy, final int width,
                             final int height, final int color1, final int color2)
  {
    final int textHeight = TextUtil.charHeight;
    cy = cy - textHeight / 2;
    final int offset = 3;
    cy = cy - offset;
    cx = cx - 1;

    g.setColor(color2);
    g.drawLine(cx + width / 2 + 1, cy - height / 2 + 1, cx + 1, cy + height / 4 + 1);
    g.drawLine(cx - width / 2 + 1, cy - height / 2 + 1, cx + 1, cy + height / 4 + 1);

    g.setColor(color1);
    g.drawLine(cx + width / 2, cy - height / 2, cx, cy + height / 4);
    g.drawLine(cx - width / 2, cy - height / 2, cx, cy + height / 4);
  }

  /**
   * Loads the dark menu image if it is not yet loaded, without drawing anything.
   */
  public final void ensureBackground()
  {
    if (menuBackground == null)
      menuBackground = new AnimatedImage("menu_background_dark.png", 0);
  }

  /**
   * Draws the board border from sprite frames: side columns down the screen, top and bottom strips
   * across it, four corners, then each player's status tag. It loads the sprite sheet first if
   * needed. With fullRedraw at 1, it draws only the top strip, the top-right corner on screens 240
   * pixels or wider, and the tags.
   */
  private void drawBackdrop(final Graphics g)
  {
    if (blockers == null) loadBlockerSprites();

    final int w = blockers.getFrame(4).width;

    if (fullRedraw == 1)
    {
      // Redraw the top strip
      for (int x = blockers.getFrame(2).width; x < TextUtil.screenWidth - w;
           x += blockers.getFrame(5).width) {
        blockers.drawFrame(g, x, blockers.getFrame(0).height, 5, true);
      }
      if (TextUtil.screenWidth >= 240)
        blockers.drawFrame(g, TextUtil.screenWidth, blockers.getFrame(0).height, 4, true);
      // Draw status tags
      for (int i = 0; i < level.playerCount; ++i) {
        drawStatusTag(g, i, level.playerColumns[i], level.playerRows[i]);
      }

      // Turn off full-redraw
      fullRedraw = 0;
      return;
    }

    final int sideHeight, top;

    sideHeight = blockers.getFrame(7).height;
    top = blockers.getFrame(0).height + blockers.getFrame(5).height;

    g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
    // Draw middle -- stretch it out
    int y = top;
    // Columns are repeated from below the top strip until y passes the screen height, so the last
    // one may run past the edge.
    while (y < TextUtil.screenHeight)
    {
      blockers.drawFrame(g, 0, y, 7, true);
      blockers.drawFrame(g, TextUtil.screenWidth, y, 8, true);
      y = y + sideHeight;
    }

    int x = blockers.getFrame(2).width;
    // Draw the top and bottom strips
    while (x < TextUtil.screenWidth - w)
    {
      blockers.drawFrame(g, x, blockers.getFrame(0).height, 5, true);
      blockers.drawFrame(g, x, TextUtil.screenHeight - (blockers.getFrame(9).height - 1), 6, true);
      x = x + blockers.getFrame(5).width;
    }

    // Corners
    blockers.drawFrame(g, 0, blockers.getFrame(0).height, 2, true);
    blockers.drawFrame(g, TextUtil.screenWidth, blockers.getFrame(0).height, 4, true);
    final int bottom = TextUtil.screenHeight - blockers.getFrame(9).height;
    // Bottom Left
    blockers.drawFrame(g, 0, bottom, 1, true);
    blockers.drawFrame(g, TextUtil.screenWidth, bottom, 3, true);

    // Draw status tags
    for (int i = 0; i < level.playerCount; ++i) {
      drawStatusTag(g, i, level.playerColumns[i], level.playerRows[i]);
    }
  }

  /**
   * Only in display mode 0: shows a notice text while any notice flag is set, and the move counter
   * otherwise. The first draw more than 2250 ms after noticeTime clears every flag and shows the
   * counter again.
   */
  private void drawScore(final Graphics g)
  {
    if (level.displayMode != 0)
    {
      return;
    }
    g.setFont(FontConfig.bodyFont);

    // Scoring options
    String text = "", moves = "";

    boolean highlight = false;

    {
      int i = 0;
      while (!highlight && i < level.notices.length) {
        if (level.notices[i++]) {
          highlight = true;
        }
      }

      if (highlight
          && System.currentTimeMillis() - level.noticeTime > 2250) {

        int j = 0;
        while (j < level.notices.length) {
          level.notices[j++] = false;
        }

        highlight = false;
      }

      if (highlight) {
        text = TextUtil.getLocalizedString(45);
      }
      else {
        int s;
        // Moves left (the level's limit minus moves made) is shown when paused with TextUtil.state
        // 2 or running with TextUtil.mode 2, and moves made otherwise; a limit of 30 after 12
        // moves shows 18.
        if (TextUtil.paused) {
          if (TextUtil.state == 2) {
            s = level.moveLimits[level.levelIndex] - level.moveCount;
          }
          else {
            s = level.moveCount;
          }
        }
        else if (TextUtil.mode == 2) {
          s = level.moveLimits[level.levelIndex] - level.moveCount;
        }
        else {
          s = level.moveCount;
        }

        moves = "" + s;

        // A sheet whose frame 9 has zero height has no bar at the bottom: the label is dropped and
        // the number is drawn at the top near the right edge, over frame 0.
        if (blockers.getFrame(9).height == 0) {
          text = "";
        }
        else {
          text = TextUtil.getLocalizedString(31) + ": ";
        }
        text += moves;
      }
    }

    // Draw note along the bottom
    int y = 0;
    if (blockers.getFrame(9).height == 0)
    {
      blockers.drawFrame(g, 0, 0, 0, true);
      TextUtil.drawString(g, text, TextUtil.screenWidth - 4, y, 2);
    }
    else
    {
      // Centres the text in the bar; for screen 320, bar 30 and charHeight 16, initBaseline = 9
      // and y = 320 - 15 + 9 - 16 = 298.
      final int prevBaseline = 1;
      final int initBaseline = TextUtil.charHeight / 2 + prevBaseline;
      final int barHeight = blockers.getFrame(9).height;

      blockers.drawFrame(g, 0, TextUtil.screenHeight, 9, true);
      y = TextUtil.screenHeight - (barHeight / 2) + initBaseline - TextUtil.charHeight;
      TextUtil.drawString(g, text, TextUtil.screenWidth / 2, y, 1);
    }
  }

  /**
   * Game state 9 only clears the screen. The first other call only loads the image and returns, so
   * that frame keeps whatever was on screen; later calls draw the image at the top-left.
   */
  public final void drawBackground(final Graphics g)
  {
    if (game.game_state_ == 9)
    {
      GameScreen.clearScreen(g);
      return;
    }
    if (background == null) {
      background = new AnimatedImage("menu_background_dark.png", 1);
      return;
    }
    background.drawAt(g, 0, 0);
  }

  /**
   * Same load-now, draw-next-call pattern as drawBackground, with the title image.
   */
  private void drawTitleBackground(final Graphics g)
  {
    if (titleBackground == null) {
      titleBackground = new AnimatedImage("menu_background.png", 1);
      return;
    }
    titleBackground.drawAt(g, 0, 0);
  }

  /**
   * Draws one localized line centred across the screen, with its top at the middle; for an odd
   * height such as 321, ywin = 321 - 160 = 161.
   */
  public final void drawTitle(final Graphics g)
  {
    drawTitleBackground(g);

    // Select the font
    g.setFont(FontConfig.bodyFont);
    final int ywin = TextUtil.screenHeight - (TextUtil.screenHeight >> 1);
    final int xwin = TextUtil.screenWidth >> 1;
    TextUtil.drawString(g, TextUtil.getLocalizedString(24),
                        xwin, ywin,
                        Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Narrows the clip to the rectangle and leaves it that way. When (display mode 0 and game state
   * 10) or game state 16, it draws the grid tile with its lower edge at sy + h. Otherwise it draws
   * the whole background image, the title one in states 33 and 34, and only the clipped part
   * shows.
   */
  private void drawTileRect(final Graphics g, final int sx, final int sy, final int w, final int h)
  {
    g.setClip(sx, sy, w, h);
    int fid;
    if (level.displayMode == 0 && game.game_state_ == 10
        || game.game_state_ == 16)
    {
      // Draw base tile
      fid = 16;
      blockers.drawFrame(g, sx, sy + h, fid, true);
    }
    else
    {
      AnimatedImage image = (game.game_state_ != 33
                             && game.game_state_ != 34)
          ? background : titleBackground;
      image.draw(g);
    }
  }
}
