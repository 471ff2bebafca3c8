package common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.FontConfig;
import main.SoundManager;

/**
 * Vertical menu under an optional title image or text label. Entering and leaving slide the items
 * apart from the selected one.
 */
public final class MenuPanel
{
    public MenuPanel(FontConfig game) {
        compact        = false;
        this.game     = game;
        items         = new Vector();
        nameChars     = new char[3];
        selected      = -1;
        lastTickTime  = 0;
        now           = 0;
        itemBaseline = 8;
        labelAnchor    = 8;
        // Screens narrower than 128 px indent items by only 2 px.
        labelX    = textX = baseSize;
        if (TextUtil.screenWidth < 128) textX = 2;
    }

    /** A menu entry, optionally with a value that cycles between min and max. */
    private static final class MenuItem
    {
        MenuItem(int id) {
            this.id      = id;
            max    = 0;
            min    = 0;
            value  = 0;
            action = true;
            extra  = null;
        }
        MenuItem(int id, short max, short min, short value, boolean action, String extra) {
            this.id     = id;
            this.max    = max;
            this.min    = min;
            this.value  = value;
            this.action = action;
            this.extra  = extra;
        }
        int    id;
        short  max;
        short   min;
        short   value;
        boolean action;
        String  extra;
    }

    /** Pixel height of the menu title heading (graphic or text line). */
    private int titleHeight() {
        return titleImage != null ? titleImage.getHeight() : TextUtil.charHeight;
    }

    public final void addItem(int id) {
        items.addElement(new MenuItem(id));
    }

    public final void addItemWithValues(int id, short value, short max, boolean action, String label, String extra) {
        // The starting value doubles as the minimum. Value 1 with max 5 cycles through 1..5.
        items.addElement(new MenuItem(id, max, value, value, action, extra));
    }

    public final void reset(boolean slideOutOnly, boolean slideInPending) {
        items.removeAllElements();
        elapsed = 0;
        closing  = slideOutOnly;
        compact = false;
        hasTitle = false;
        hasLabel = false;
        pendingSelect = 0;
        clearTexts();
        blinkTime = System.currentTimeMillis();
        blinkOn = false;
        for (int i = 0; i < 3; i++) nameChars[i] = 'A';
        slideIn = !slideInPending;
        inTransition = slideOutOnly;
        // A panel that slides in starts at half the screen height, for example 80 on a 160 px
        // screen. Otherwise it starts at the full height.
        scrollY   = !slideInPending ? TextUtil.screenHeight >> 1 : TextUtil.screenHeight;
    }

    public final short getSelectedValue() {
        // selected starts at -1. It must point at an item before this call, or elementAt throws.
        return ((MenuItem)items.elementAt(selected)).value;
    }
    /** Loads the title graphic on demand. */
    private void loadTitleImage(String path) {
        if (titleImage == null) titleImage = new AnimatedImage(path, 0);
    }
    /** Releases the title graphic. */
    public final void clearTitleImage() {
        titleImage = null;
        // Lets the title image memory be reclaimed. It is loaded again on the next draw with
        // hasTitle set.
        System.gc();
    }

    public final void setValues(int[] values, int count) {
        // Copies only the first count entries. A count larger than the array throws.
        this.values = new int[count];
        for (int i = 0; i < count; i++) this.values[i] = values[i];
    }
    private void updateAnimation() {
        now = System.currentTimeMillis();
        long dt = now - lastTickTime;
        if (dt > 200L) dt = 200L;
        lastTickTime = now;
        elapsed += dt;
        // The offset grows with the square of elapsed time, so the slide speeds up. At 500 ms it
        // adds 5 px per tick, and at 1000 ms 20 px. The 200 ms cap on dt keeps a stall from
        // causing a jump.
        int offset = (int)(elapsed * elapsed * 20L / 1000000L);

        if (offset < 0) offset = 0;

        if (!closing) scrollY += offset;
        else          scrollY -= offset;
    }
    /**
     * Returns true when a transition finishes. Closing ends at scrollY 0 and applies
     * pendingSelect. Leaving ends past the screen bottom, runs the selected item's action, and
     * switches to closing from 0.
     */
    private boolean updateTransition(Graphics g) {
        updateAnimation();
        if (closing && scrollY <= 0) {
            selected = pendingSelect;
            closing  = false;
            slideIn  = true;
            return true;
        }
        if (!closing && scrollY > TextUtil.screenHeight) {
            MenuItem item = (MenuItem)items.elementAt(selected);
            game.onMenuItem(item.id);
            scrollY   = 0;
            elapsed = 0;
            closing  = true;
            slideIn  = true;
            return true;
        }
        drawContents(g, scrollY);
        return false;
    }
    /** Sets layout offsets based on screen size. */
    public final void updateLayout(int p) {
        itemBaseline = 8;
        labelAnchor    = 8;
        labelX    = textX = baseSize + 10;
        if (TextUtil.screenWidth < 128) textX = 2;
        else if (TextUtil.screenWidth > 132) return;
        else textX = 5;
    }

    public final void setLeftText(String text) { leftText = text; showLeft = true; }
    public final void setRightText(String text) { rightText = text; showRight = true; }
    public final void clearTexts() { leftText = rightText = ""; showLeft = showRight = false; }

    public final void drawTexts(Graphics g) {
        g.setFont(textFont);
        if (showLeft)
            TextUtil.drawString(g, leftText, leftMargin, TextUtil.screenHeight - bottomMargin, 8);
        if (showRight)
            TextUtil.drawString(g, rightText, TextUtil.screenWidth - rightMargin, TextUtil.screenHeight - bottomMargin, 10);
    }
    public final void render(Graphics g) {
        // Clip and font are saved and restored, so the caller's Graphics state is unchanged.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedW     = g.getClipWidth();
        int savedH     = g.getClipHeight();
        Font savedFont   = g.getFont();
        g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
        if (!inTransition) {
            // Music is scheduled once, on the first steady render in state 28.
            if (game.startMusic && game.game_state_ == 28) {
                SoundManager.schedule(1, true);
                game.startMusic = false;
            }
            drawContents(g, 0);
            g.setFont(textFont);
            if (showLeft)
                TextUtil.drawString(g, leftText, leftMargin, TextUtil.screenHeight - bottomMargin, 8);
            if (showRight)
                TextUtil.drawString(g, rightText, TextUtil.screenWidth - rightMargin, TextUtil.screenHeight - bottomMargin, 10);
        } else
            inTransition = !updateTransition(g);
        g.setClip(savedClipX, savedClipY, savedW, savedH);
        g.setFont(savedFont);
    }

    private void drawContents(Graphics g, int slideOffset) {
        g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);

        if (hasTitle) {
            if (titleImage == null) loadTitleImage("title.png");
            if (titleImage != null) {
                if (slideIn)
                    titleImage.drawAt(g,
                        TextUtil.screenWidth / 2 - titleImage.getWidth() / 2,
                        menuY - slideOffset);
                else
                    titleImage.drawAt(g,
                        TextUtil.screenWidth / 2 - titleImage.getWidth() / 2,
                        menuY + slideOffset);
            }

        } else if (hasLabel) {
            int lh = TextUtil.charHeight;
            g.setFont(labelFont);
            if (slideIn)
                TextUtil.drawString(g, label, labelX, menuY + lh - slideOffset, labelAnchor);
            else
                TextUtil.drawString(g, label, labelX, menuY + lh + slideOffset, labelAnchor);
        }
        // Until slideIn is set, only the heading is drawn.
        if (!slideIn) return;

        int y = computeMenuTop();
        // Screens under 131 px tall use a fixed 10 px step and start 6 px lower.
        if (TextUtil.screenHeight < 131) y += 6;

        for (int i = 0; i < items.size(); i++) {
            int itemY = y + (TextUtil.screenHeight < 131 ? 10 : TextUtil.charHeight);
            MenuItem item = (MenuItem)items.elementAt(i);

            int drawY;
            // Items up to the selection slide up and the rest slide down. During a transition the
            // selected item stops one line below menuY.
            if (i <= selected) {
                drawY = itemY - slideOffset;
                if (inTransition && i == selected && drawY < menuY + TextUtil.charHeight) {
                    drawY = menuY + TextUtil.charHeight;
                }
            } else {
                drawY = itemY + slideOffset;
            }

            String label = TextUtil.getLocalizedString(item.id);
            // Item 25 also shows the game's current level
            if (item.id == 25 && game.game_state_ != 9)
                label = label + " (" + TextUtil.getLocalizedString(23) + game.level + ")";

            if (selected == i) {
                long tick = System.currentTimeMillis();
                // The selection blinks every 400 ms and is drawn only in the on phase.
                if (tick - blinkTime > 400L) {
                    blinkOn = !blinkOn;
                    blinkTime = System.currentTimeMillis();
                }
                if (blinkOn) TextUtil.drawString(g, label, textX, drawY, itemBaseline);
            } else {
                TextUtil.drawString(g, label, textX, drawY, itemBaseline);
            }

            // Shows "< value >" after the label, placed in character widths. With cw 6 and a
            // 5-letter label, "<" sits 36 px right of textX. Values above maxUnlocked show string
            // 19, shifted half a character left. extra appears only at the maximum, and only when
            // max is above 2.
            if (item.max != 0) {
                int cw = TextUtil.charWidth;
                int x = cw * label.length() + cw;
                TextUtil.drawString(g, "<", textX + x, drawY, 8);
                x += cw * 2;
                if (item.value > game.maxUnlocked) {
                    x -= cw >> 1;
                    label = TextUtil.getLocalizedString(19);
                } else {
                    label = TextUtil.getLocalizedString(23) + Integer.toString(item.value);
                }
                TextUtil.drawString(g, label, textX + x, drawY, 8);
                x += cw * label.length() + cw;
                if (item.value > game.maxUnlocked) x -= cw >> 1;
                TextUtil.drawString(g, ">", textX + x, drawY, 8);

                x += cw * 2;
                if (item.extra != null && item.value == item.max && item.max > 2)
                    TextUtil.drawString(g, item.extra, textX + x, drawY, 8);
            }
            
            // The next item starts itemSpacing below this item's line.
            y = itemY + itemSpacing;
        }
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while sliding.
        if (inTransition) return;
        switch (keyCode) {
            // 249 and 250 step the value and wrap. With min 1 and max 3, stepping up from 3 gives
            // 1.
            case 249: {
                MenuItem it = (MenuItem)items.elementAt(selected);
                if (it.value < it.max) ++it.value;
                else it.value = it.min;
                break;
            }
            case 250: {
                MenuItem it = (MenuItem)items.elementAt(selected);
                if (it.value > it.min) --it.value;
                else it.value = it.max;
                break;
            }
            case 253: {
                MenuItem it = (MenuItem)items.elementAt(selected);
                // Action items start the outward slide, and their handler runs when it ends. Other
                // items call the handler at once.
                if (it.action) {
                    scrollY   = 0;
                    closing  = false;
                    inTransition = true;
                    elapsed = 0;
                } else {
                    elapsed = 0;
                    game.onMenuItem(it.id);
                }
                break;
            }
            case 255: {
                // Moving the selection stops at the list ends and does not wrap.
                if (selected > 0) {
                    --selected;
                }
                break;
            }
            case 254: {
                if (selected < items.size() - 1) {
                    ++selected;
                }
                break;
            }
        }
    }

    public final void setSelectedValue(int id) {
        MenuItem it = (MenuItem)items.elementAt(selected);
        // Replaces the selected item's id, not its value.
        it.id = id;
    }
    /** Y coordinate where the item list starts, centred in the space below the title. */
    private int computeMenuTop() {
        // Centres the list in the space below the title. Take height 160, menuY 0, title 20,
        // charHeight 12, bottomMargin 2, 4 items and spacing 3. Then avail is 130, the list is 60,
        // and the top is 55. compact moves it 18 px lower.
        int top = menuY + titleHeight();
        int avail = TextUtil.screenHeight - top - (TextUtil.charHeight - bottomMargin);
        int listH = items.size() * (TextUtil.charHeight + itemSpacing);
        if (compact) top += (TextUtil.charHeight * 3) >> 1;
        return top + ((avail - listH) >> 1);
    }

    // --- State Fields ---
    public  Vector  items;
    public  int     selected;
    public  int     pendingSelect;
    public  boolean compact;  // when true, the item list starts one and a half lines lower
    public  boolean hasTitle;
    public  boolean hasLabel;
    public  boolean slideIn;
    public  int     menuY;
    public  int     scrollY;
    public  int     itemSpacing;
    public  String  label;
    public  String  leftText;
    public  String  rightText;
    private int     itemBaseline;
    public  int     labelAnchor;
    private int     textX;
    public  Font    labelFont;
    public  Font    textFont;
    public  AnimatedImage titleImage;
    public  int     labelX;
    public  int     baseSize;
    public  int     padding;
    public  int     leftMargin = 1;
    public  int     rightMargin = 1;
    public  int     bottomMargin;
    private boolean closing;
    public  long    now;
    public  long    elapsed;
    public  long    lastTickTime;
    private char[] nameChars;
    public  long    blinkTime;
    public  boolean blinkOn;
    private boolean showRight;
    private boolean showLeft;
    private int[]   values;
    private boolean inTransition;

    private FontConfig game;
}
