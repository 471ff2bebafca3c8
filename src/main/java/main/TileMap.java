/*
 * Holds a width-by-height grid of cells plus a cursor position. The constructor fills every slot
 * with a new Cell that stores its own column and row, so no slot starts out null.
 */
package main;

public final class TileMap
{
    public short width;
    public short height;
    public Cell[][] cells;
    public int cursorX;
    public int cursorY;

    TileMap(int width, int height)
    {
        this.width = (short)width;
        this.height = (short)height;
        // Indexed column first, as cells[x][y].
        this.cells = new Cell[width][height];
        for (int x = 0; x < width; ++x)
        {
            for (int y = 0; y < height; ++y)
            {
                this.cells[x][y] = new Cell();
                this.cells[x][y].col = (byte)x;
                this.cells[x][y].row = (byte)y;
            }
        }
        // The cursor starts at cell (0,0).
        this.cursorX = 0;
        this.cursorY = 0;
    }

    public final boolean inBounds(int x, int y)
    {
        // Upper bounds are exclusive: on a 3x2 map, (2,1) passes and (3,1) fails.
        return x >= 0 && x < this.width && y >= 0 && y < this.height;
    }

    public static class Cell
    {
        public byte type = 16;
        public byte state = 0;
        public short unitId = (short)-1;
        public short ownerId = (short)-1;
        public short hp = 0;
        public short flags = 0;
        public short col = 0;
        public short row = 0;
        public byte size = 0;
        public short count = 0;
        public int px = 0;
        public int py = 0;
        public byte dirty = 0;
        public byte visible = 0;
    }
}
