/*
 * The controller of a block-sliding puzzle game. It is a state machine: the number in game_state_
 * decides what draw paints and what keyPressed does. setState does each state's entry work, such
 * as building the MenuPanel's items, composing the message text and stamping the time. Menu
 * choices come back through onMenuItem by text id, and each one moves to another state or starts a
 * game or a level. The Level engine reports the end of a level through endLevel, which scores it.
 * nextLevel then advances, goes to name entry, or returns from training, and the named score is
 * inserted into a RecordList and saved to a record store.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import common.Entry;
import common.MainMIDlet;
import common.MenuPanel;
import common.RecordList;
import common.TextUtil;

/**
 * The game's controller: states, menus, keys and the high scores.
 * States: -1 logo, 1 loading, 2 choose mode, 3 new game question, 4 exit question,
 * 5 settings, 6 language, 7 help, 8 about, 9 pause, 10 play, 11 high scores,
 * 12 name entry, 13 level lost, 14 level locked, 16 level won, 28 main menu.
 */
public final class FontConfig
{
    /**
     * Order matters here: the fonts are set before the panel takes two of them, and the panel and
     * engine exist before GameScreen is given both. entries and entryCount copy the record list's
     * array and count as they stand now, so entryCount must be read again after each insert, as
     * the name entry does.
     */
    public FontConfig(MainMIDlet midlet)
    {
        this.midlet = midlet;
        TextUtil.language = TextUtil.defaultLanguage;

        bodyFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        textFont   = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont  = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        enabled    = true;

        panel = new MenuPanel(this);
        panel.labelFont   = headerFont;
        panel.textFont    = bodyFont;
        panel.itemSpacing = 2;
        panel.bottomMargin = 1;
        panel.menuY       = 4;
        panel.baseSize    = 4;
        panel.updateLayout(0);

        engine = new Level(this);
        screen = new GameScreen(this, panel, engine);

        records = new RecordList(new Entry(), 6, STORE);
        entries = records.items_;
        entryCount = records.count_;
        // Raised here and wherever music is stopped (startLevel, pause, setSound).
        startMusic = true;
    }

    /** Runs every frame: plays the scheduled sound. */
    public static void tick()
    {
        SoundManager.update();
    }

    /**
     * Every state change stamps stateTime, which draw uses for the logo timeout and the about
     * scroll, and resets TextUtil. States 1, 8 and 11 get only this.
     */
    public final void setState(int state)
    {
        game_state_ = state;
        stateTime = System.currentTimeMillis();
        TextUtil.reset();
        switch (state)
        {
            case -1:
                SoundManager.loadSound(0, 0, 0);
                SoundManager.schedule(0, false);
                break;
            case 2:
                startMenu(17, 2);
                panel.addItem(21);
                panel.addItem(20);
                panel.addItem(14);
                break;
            case 3:
                // State 3 draws this message beneath its menu; startMenu(0, ...) gives that menu
                // no label.
                message = TextUtil.getLocalizedString(3);
                startMenu(0, 4);
                panel.addItem(5);
                break;
            case 4:
                startMenu(46, 47);
                panel.addItem(48);
                break;
            case 5:
                startMenu(16, -1);
                panel.addItem(40);
                panel.addItem(14);
                break;
            case 6:
                startMenu(40, 41);
                panel.addItem(42);
                panel.addItem(43);
                panel.addItem(44);
                panel.addItem(14);
                break;
            case 7:
                helpText = 0;
                layoutHelp();
                break;
            case 9:
                startMenu(34, 25);
                panel.addItem(35);
                addSoundItem();
                panel.addItem(22);
                panel.addItem(36);
                break;
            case 10:
                // The message is built even for tip 0, but draw shows it only while engine.tip is
                // nonzero.
                message = TextUtil.getLocalizedString(engine.tip);
                panel.clearTexts();
                panel.setRightText(TextUtil.getLocalizedString(11));
                screen.redrawAll();
                break;
            case 12:
                // Each letter index starts at 0, so the name begins as "AAAAAAA" with the cursor
                // on its first letter.
                for (int i = 0; i < 7; ++i) nameLetters[i] = 0;
                nameCursor = 0;
                break;
            case 13:
                startMenu(9, 26);
                panel.addItem(36);
                panel.clearTexts();
                panel.setLeftText(TextUtil.getLocalizedString(13));
                break;
            case 14:
                message = TextUtil.getLocalizedString(63) + "\n" + TextUtil.getLocalizedString(64)
                        + "\n" + TextUtil.getLocalizedString(65);
                break;
            case 16:
                // In training only the move count is shown; a scored game also shows the level
                // score, any bonus and the running total.
                message = TextUtil.getLocalizedString(8) + "\n\n" + TextUtil.getLocalizedString(31)
                        + ": " + engine.moveCount;
                if (!training)
                {
                    message += "\n" + TextUtil.getLocalizedString(29) + ": " + levelScore;
                    if (bonus > 0) message += "\n" + TextUtil.getLocalizedString(62) + bonus;
                    message += "\n" + TextUtil.getLocalizedString(30) + engine.score;
                }
                panel.clearTexts();
                panel.setLeftText(TextUtil.getLocalizedString(10));
                break;
            case 28:
                // The Continue item exists only during a game. The level item ranges from 1 to
                // maxUnlocked + 1. With maxUnlocked 3, choosing 4 makes onMenuItem replace it with
                // 1 + TextUtil.randomInt(3).
                panel.reset(true, false);
                panel.selected = 0;
                panel.hasTitle = true;
                if (inGame) panel.addItem(25);
                panel.addItem(inGame ? 7 : 6);
                panel.addItemWithValues(33, (short)1, (short)(maxUnlocked + 1), true, null, null);
                panel.addItem(50);
                panel.addItem(16);
                panel.addItem(22);
                panel.addItem(53);
                panel.addItem(15);
                panel.setLeftText(TextUtil.getLocalizedString(13));
                panel.setRightText(TextUtil.getLocalizedString(15));
                break;
        }
    }

    /** Starts a menu headed by text label (0 for none) whose first item is first (-1 for the sound item). */
    private void startMenu(int label, int first)
    {
        panel.reset(true, false);
        panel.selected = 0;
        // With label 0 the label text is still fetched, but hasLabel hides it.
        panel.hasLabel = label != 0;
        panel.label = TextUtil.getLocalizedString(label);
        if (first == -1) addSoundItem();
        else panel.addItem(first);
        panel.setLeftText(TextUtil.getLocalizedString(13));
        panel.setRightText(TextUtil.getLocalizedString(14));
    }

    /** The sound switch, showing its state. */
    private void addSoundItem()
    {
        // The item's id is also its action. 54 (shown while on) turns sound off, and 55 turns it
        // on; setSound then swaps the id.
        panel.addItemWithValues(TextUtil.soundOn ? 54 : 55, (short)0, (short)0, false, null, null);
    }

    /** Lays out the current help text from its first page. */
    private void layoutHelp()
    {
        TextUtil.clear();
        // Integer division comes first. With screenWidth 176, advanceX 6 and an 'M' 7 pixels wide:
        // 168 / 6 = 28, and 28 * 7 = 196 pixels.
        pages = TextUtil.paginate(TextUtil.getLocalizedString(helpText),
                                  (TextUtil.screenWidth - 8) / TextUtil.advanceX * textFont.charWidth('M'),
                                  TextUtil.screenHeight - 8 - TextUtil.lineHeight, textFont, 0);
        // keyPressed moves page between 0 and pages.
        page = 0;
        panel.clearTexts();
        panel.setLeftText(TextUtil.getLocalizedString(13));
        panel.setRightText(TextUtil.getLocalizedString(14));
    }

    /**
     * Menu ids 2, 21 and 20 give modes 0, 1 and 2. Level mirrors the board in mode 1 and limits
     * the moves in mode 2. Raising maxUnlocked to 1 lets the level menu open afterwards.
     */
    private void startGame(int mode)
    {
        TextUtil.mode = gameMode = mode;
        inGame = true;
        training = false;
        level = 1;
        engine.score = 0;
        if (maxUnlocked < 1) maxUnlocked = 1;
        startLevel(level);
    }

    private void startLevel(int n)
    {
        SoundManager.stop(1);
        startMusic = true;
        engine.load(n);
        setState(10);
    }

    /** The game ends: the name entry for the high scores. */
    private void endGame()
    {
        inGame = false;
        setState(12);
    }

    /** Called by the level when its main blocks reach their exits, or when Perfect mode runs out of moves. */
    final void endLevel(boolean won)
    {
        // A lost level has no score; state 13 offers retry (26) or ending the game (36).
        if (!won)
        {
            SoundManager.schedule(3, false);
            setState(13);
            return;
        }
        levelScore = 0;
        bonus = 0;
        if (!training)
        {
            // Integer score against the fewest moves. With limit 7, 10 moves give 70 and no bonus;
            // exactly 7 moves give 100 plus the 50 bonus. Beating the limit scores above 100.
            levelScore = 100 * engine.moveLimits[engine.levelIndex] / engine.moveCount;
            if (engine.moveCount <= engine.moveLimits[engine.levelIndex]) bonus = 50;
            engine.score += levelScore + bonus;
        }
        SoundManager.schedule(2, false);
        setState(16);
    }

    private void nextLevel()
    {
        // A training level returns to the menu. The last level, where level equals the number of
        // levels, ends the game into name entry. Otherwise the next level loads and maxUnlocked
        // follows it.
        if (training)
            setState(28);
        else if (level == Level.levels.length)
            endGame();
        else
        {
            ++level;
            if (maxUnlocked < level) maxUnlocked = level;
            startLevel(level);
        }
    }

    private void setSound(boolean on)
    {
        TextUtil.soundOn = on;
        if (on)
        {
            // The same nine sounds the loading state loads one per frame.
            for (int i = 0; i < 9; ++i) SoundManager.loadSound(i, 0, 0);
            startMusic = true;
        }
        else
        {
            SoundManager.stop(1);
            SoundManager.unloadAll();
        }
        // Swaps the item's id so it shows the new state and toggles back next time.
        panel.setSelectedValue(on ? 54 : 55);
    }

    /** The right soft key in a menu: back where it came from. */
    private void back()
    {
        // From the main menu this goes to the exit question and from pause back to play. The lost
        // state ignores it, so one of its items must be chosen. Ids that onMenuItem does not list,
        // such as 48 in the exit question, also end here.
        switch (game_state_)
        {
            case 28: setState(4); break;
            case 9:  setState(10); break;
            case 6:  setState(5); break;
            case 13: break;
            default: setState(28); break;
        }
    }

    /** The action of a menu item, by its text id. */
    public final void onMenuItem(int id)
    {
        switch (id)
        {
            // In the main menu during training, Continue leaves training and restarts the game's
            // current level in its saved mode. From pause it simply resumes play.
            case 25:
                if (game_state_ == 28 && training)
                {
                    training = false;
                    TextUtil.mode = gameMode;
                    startLevel(level);
                }
                else
                    setState(10);
                break;
            case 6:  setState(2); break;
            // During a game, a new game first asks in state 3, whose item 4 drops the running
            // game.
            case 7:  setState(inGame ? 3 : 2); break;
            case 4:  inGame = false; setState(2); break;
            case 2:  startGame(0); break;
            case 21: startGame(1); break;
            case 20: startGame(2); break;
            case 33:
                // maxUnlocked stays 0 until a game has been started, so training is refused with
                // the locked message.
                if (maxUnlocked == 0)
                {
                    setState(14);
                    break;
                }
                // A value above maxUnlocked picks a random unlocked level.
                int n = panel.getSelectedValue();
                if (n > maxUnlocked) n = 1 + TextUtil.randomInt(maxUnlocked);
                training = true;
                TextUtil.mode = 0;
                startLevel(n);
                break;
            case 50: setState(11); break;
            case 16: setState(5); break;
            case 40: setState(6); break;
            case 41: case 42: case 43: case 44:
                // 41 gives language 1 and 42 gives 0; 43 and 44 give 2 and 3.
                TextUtil.language = id == 41 ? 1 : id == 42 ? 0 : id - 41;
                setState(5);
                break;
            case 54: setSound(false); break;
            case 55: setSound(true); break;
            case 22:
                // Help returns to where it was opened, the main menu or pause.
                returnState = game_state_;
                setState(7);
                break;
            case 53: setState(8); break;
            case 15: setState(4); break;
            case 47: midlet.exit(); break;
            case 26:
            // Retry from the lost state and restart from pause both reload the current level, and
            // its moves start from zero.
            case 35: startLevel(engine.levelIndex); break;
            case 36:
                // Ending from the lost state goes to name entry. From pause it leaves the game
                // running, so the main menu still offers Continue.
                if (game_state_ == 13) endGame();
                else setState(28);
                break;
            default: back(); break;
        }
    }

    public final void draw(Graphics g)
    {
        g.setClip(0, 0, TextUtil.screenWidth, TextUtil.screenHeight);
        switch (game_state_)
        {
            case -1:
                screen.drawLogo(g);
                // The logo holds for two seconds after setState(-1), then loading starts.
                if (System.currentTimeMillis() - stateTime > 2000L) setState(1);
                break;
            case 1:
                screen.drawTitle(g);
                // One sound loads per frame, ids 0 to 8, then the main menu opens. loaded is never
                // reset, so loading a second time would go straight to the menu.
                if (loaded < 9) SoundManager.loadSound(loaded++, 0, 0);
                else setState(28);
                break;
            case 7:
                screen.drawBackground(g);
                TextUtil.drawPage(g, page, 4, 4, 0);
                panel.drawTexts(g);
                break;
            case 8:
                screen.drawBackground(g);
                // The elapsed time is cast to int before dividing, so the text moves one step per
                // 40 ms; after 2 seconds the offset is 50. When drawScrolling returns true, the
                // screen closes.
                if (TextUtil.drawScrolling(g, "Blockers\n\n" + TextUtil.version, 0, 8,
                                           TextUtil.screenWidth, TextUtil.screenHeight - 16,
                                           (int)(System.currentTimeMillis() - stateTime) / 40, Graphics.HCENTER))
                    setState(28);
                break;
            case 10:
            case 16:
                screen.paint(g);
                // The won state always shows its result message; play shows the message only while
                // a tip is up.
                if (game_state_ == 16 || engine.tip != 0) drawMessage(g, 24, TextUtil.screenHeight - 72);
                panel.drawTexts(g);
                break;
            case 11:
                screen.drawHighScores(g);
                break;
            case 12:
                screen.drawNameEntry(g);
                break;
            case 14:
                screen.drawBackground(g);
                drawMessage(g, 24, TextUtil.screenHeight - 72);
                break;
            default:
                screen.drawBackground(g);
                panel.render(g);
                if (game_state_ == 3) drawMessage(g, 4, TextUtil.lineHeight * 3 + 8);
                break;
        }
    }

    /** The current message, wrapped in a panel. */
    private void drawMessage(Graphics g, int y, int h)
    {
        // The panel keeps 8 pixels each side, and the text sits 4 pixels inside its top and
        // bottom.
        GameScreen.drawPanel(g, 8, y, TextUtil.screenWidth - 16, h);
        TextUtil.drawScrolling(g, message, 8, y + 4, TextUtil.screenWidth - 16, h - 8, h - 8, Graphics.HCENTER);
    }

    public final void keyPressed(int gameAction, int keyCode)
    {
        // Number keys reach here only by keyCode; the left soft key selects
        switch (keyCode)
        {
            case Canvas.KEY_NUM2: gameAction = Canvas.UP; break;
            case Canvas.KEY_NUM4: gameAction = Canvas.LEFT; break;
            case Canvas.KEY_NUM6: gameAction = Canvas.RIGHT; break;
            case Canvas.KEY_NUM8: gameAction = Canvas.DOWN; break;
            case Canvas.KEY_NUM5: gameAction = Canvas.FIRE; break;
        }
        // From here on, -11 counts as FIRE and -12 acts as back in every state.
        if (gameAction == -11) gameAction = Canvas.FIRE;

        switch (game_state_)
        {
            case -1:
            case 1:
                break;
            case 7:
                // Back leaves help at once. Up or left turns back a page, and any other key turns
                // forward. After the last page of text 0 comes text 1, and after text 1 help
                // closes.
                if (gameAction == -12)
                    setState(returnState);
                else if (gameAction == Canvas.UP || gameAction == Canvas.LEFT)
                {
                    if (page > 0) --page;
                }
                else if (page < pages)
                    ++page;
                else if (helpText == 0)
                {
                    helpText = 1;
                    layoutHelp();
                }
                else
                    setState(returnState);
                break;
            case 8:
            case 14:
                setState(28);
                break;
            case 10:
                // While a tip is shown, the first key only dismisses it and redraws the board.
                if (engine.tip != 0)
                {
                    engine.tip = 0;
                    screen.redrawAll();
                }
                else if (gameAction == -12)
                    setState(9);
                else
                    engine.keyPressed(gameAction);
                break;
            case 11:
                if (gameAction == Canvas.FIRE || gameAction == -12) setState(28);
                break;
            case 12:
                if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
                {
                    // Adding length - 1 steps back one symbol modulo 27. UP on 'A' (0) gives (0 +
                    // 26) % 27 = 26, the space, and DOWN from 26 wraps to 0.
                    nameLetters[nameCursor] = (nameLetters[nameCursor] + (gameAction == Canvas.UP ? symbols.length - 1 : 1)) % symbols.length;
                }
                else if (gameAction == Canvas.LEFT && nameCursor > 0)
                    --nameCursor;
                else if (gameAction == Canvas.RIGHT && nameCursor < 6)
                    ++nameCursor;
                else if (gameAction == Canvas.FIRE)
                {
                    StringBuffer name = new StringBuffer();
                    for (int i = 0; i < 7; ++i) name.append(symbols[nameLetters[i]]);
                    // Spaces padding the name are trimmed; the entry keeps the level reached and
                    // the score. It is saved before entryCount is refreshed and the table is
                    // shown.
                    records.insertSorted(new Entry(name.toString().trim(), engine.levelIndex, engine.score));
                    records.save(STORE);
                    entryCount = records.count_;
                    setState(11);
                }
                break;
            case 16:
                if (gameAction == Canvas.FIRE) nextLevel();
                break;
            default:
                // Menus take the panel's own key codes; any other key is ignored.
                if (gameAction == -12)
                    back();
                else if (gameAction == Canvas.UP)
                    panel.handleKey(255);
                else if (gameAction == Canvas.DOWN)
                    panel.handleKey(254);
                else if (gameAction == Canvas.LEFT)
                    panel.handleKey(250);
                else if (gameAction == Canvas.RIGHT)
                    panel.handleKey(249);
                else if (gameAction == Canvas.FIRE)
                    panel.handleKey(253);
                break;
        }
    }

    public final void keyReleased(int gameAction)
    {
    }

    /** The canvas is hidden: the music stops. */
    public final void pause()
    {
        // startMusic is raised so that the music can start again when play resumes.
        SoundManager.stop(1);
        startMusic = true;
    }

    /** The canvas is shown again: the board is drawn anew. */
    public final void resume()
    {
        if (game_state_ == 16) screen.redrawAll();
    }

    public static Font    bodyFont;
    public static Font    headerFont;
    public static Font    textFont;
    public static Font    titleFont;
    public static boolean enabled;

    public int        game_state_;
    public Level      engine;
    public GameScreen screen;
    public boolean    startMusic;
    /** The game's current level, and the highest one reached in a game. */
    public int        level;
    public int        maxUnlocked;

    // high scores and the name entry
    public Entry[]    entries;
    public int        entryCount;
    /**
     * 27 symbols, with the space last; nameLetters holds indices into them.
     */
    public char[]     symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".toCharArray();
    public int[]      nameLetters = new int[7];
    public int        nameCursor;
    public String     nameText;

    /** The record store of the high scores. */
    private static final String STORE = "BlockersScores";

    private final MainMIDlet midlet;
    private final MenuPanel  panel;
    private final RecordList records;
    /**
     * True from startGame until endGame or the new-game confirmation (item 4).
     */
    private boolean inGame;
    /**
     * A level played from the level menu: it is not scored, and winning returns to the menu.
     */
    private boolean training;
    /**
     * Kept because training sets TextUtil.mode to 0, and Continue restores this mode.
     */
    private int     gameMode;
    private long    stateTime;
    /**
     * Counts the sounds loaded so far in the loading state.
     */
    private int     loaded;
    private int     returnState;
    /**
     * The help text id, 0 then 1.
     */
    private int     helpText;
    private int     page;
    private int     pages;
    private int     levelScore;
    private int     bonus;
    private String  message;
}
