/*
 * Runs the game loop on its own thread and passes the platform's show/hide, paint and key
 * callbacks to the FontConfig held in game_. The first resume starts the thread and later calls
 * only unpause. While paused_ is set, the loop sleeps in 500 ms steps, paint returns early and key
 * events are dropped. Each active frame calls FontConfig.tick and advances the engine by the
 * elapsed time while the state is 10. It then repaints synchronously and sleeps toward a 50 ms
 * frame. stop clears gameThread_, which ends the loop at its next check.
 */
package canvas;

import com.nokia.mid.ui.FullCanvas;

import common.MainMIDlet;
import common.TextUtil;

import javax.microedition.lcdui.Graphics;

import main.FontConfig;

public final class GameCanvas extends FullCanvas implements Runnable
{
    public GameCanvas(MainMIDlet midlet) {
        midlet_    = midlet;
        TextUtil.initScreen(this);

        game_ = new FontConfig(midlet_);
    }
    /**
     * Acts only once the loop thread exists, so hiding before the first resume does nothing.
     */
    protected final void hideNotify() {
        if (gameThread_ != null) pause();
    }
    protected final void showNotify() {
        if (gameThread_ != null) resume();
    }
    /**
     * The first call sets state -1 and starts the loop thread. Later calls forward to game_.resume
     * only if paused, and always clear paused_.
     */
    public final void resume() {
        if (gameThread_ == null) {
            game_.setState(-1);
            gameThread_ = new Thread(this);
            gameThread_.start();
        }
        else if (paused_) {
            game_.resume();
        }
        paused_ = false;
    }

    /**
     * Can run several times in a row, and each call forwards to game_.pause again.
     */
    public final void pause() {
        game_.pause();
        // Leaving state 10 for state 9 while the canvas is hidden
        if (game_.game_state_ == 10) {
            game_.setState(9);
        }
        paused_ = true;
    }
    public final void run() {
        try {
            Thread myThread = Thread.currentThread();
            long lastTime = System.currentTimeMillis();

            // The loop continues only while this thread is still gameThread_, so clearing that
            // field in stop ends it.
            for (frameCount_ = 0; myThread == gameThread_; frameCount_++)
            {
                // Wait if paused
                if (paused_ && isShown()) {
                    // A paused canvas resumes itself from the loop once it is visible again,
                    // without waiting for showNotify.
                    resume();
                }

                if (paused_) {
                    Thread.sleep(500L);
                    // Resetting lastTime keeps the paused time from counting as game time on the
                    // first frame after resuming.
                    lastTime = System.currentTimeMillis();
                }
                else {

                	// frame limit
                    long frameStart = System.currentTimeMillis();

                    FontConfig.tick();

                    if (game_.game_state_ == 10) {
                        // lastTime advances only in state 10 or while paused. A frame entering
                        // state 10 after 2 s in another state measures 2000 ms and is clamped to
                        // 100.
                        long elapsed = System.currentTimeMillis() - lastTime;
                        lastTime = System.currentTimeMillis();
                        if (elapsed > 100L) elapsed = 100L;
                        game_.engine.update((int)elapsed);
                    }

                    repaint();
                    // serviceRepaints returns only after the pending paint has run, so drawing is
                    // included in the frame time.
                    serviceRepaints();
                    Thread.yield();

                    // Aim for 50 ms per frame, sleeping at least 5 ms
                    int sleepMs = (int)(50L - (System.currentTimeMillis() - frameStart));
                    if (fastMode_) {
                        sleepMs = 0;
                    }
                    if (sleepMs <= 5) sleepMs = 5;

                    Thread.sleep(sleepMs);

                    // Reset frame counter every 2 seconds
                    if (System.currentTimeMillis() - fpsTimer_ > 2000L) {
                        fpsTimer_ = System.currentTimeMillis();
                        frameCount_ = 0;
                    }
                }
            }
        }
        catch (Throwable t) {}
    }

    public final void redraw() {
        repaint();
        serviceRepaints();
    }
    public final void paint(Graphics g) {
        // Seeding on the first paint makes the first frameTime 0 rather than the whole clock
        // value.
        if (lastPaintTime_ == 0) lastPaintTime_ = System.currentTimeMillis();
        if (paused_) return;
        try {
            frameTime = System.currentTimeMillis() - lastPaintTime_;
            // frameTime stays within 0..100 ms, so a backward clock jump or a long gap reads as
            // 100.
            if (frameTime < 0 || frameTime > 100L) frameTime = 100L;
            lastPaintTime_ = System.currentTimeMillis();

            game_.draw(g);

        } catch (Throwable t) {}
    }
    protected final void keyPressed(int keyCode) {
        if (paused_) return;
        int gameAction;
        switch (keyCode) {
            // Soft keys get the fixed codes -12 and -11 instead of getGameAction, and the raw
            // keyCode is forwarded as well.
            case -7: // Right soft key
                gameAction = -12;
                break;
            case -6: // Left soft key
                gameAction = -11;
                break;
            default:
                gameAction = getGameAction(keyCode);
                break;
        }
        game_.keyPressed(gameAction, keyCode);
    }
    protected final void keyReleased(int keyCode) {
        if (paused_) return;
        // Releases use getGameAction only, so soft keys are not mapped to -12/-11 here and no
        // keyCode is passed on.
        int gameAction = getGameAction(keyCode);
        game_.keyReleased(gameAction);
    }
    public final void stop() {
        // Only clears the reference; the running loop exits at its next condition check, after any
        // sleep in progress.
        gameThread_ = null;
    }
    public FontConfig  game_;
    private final MainMIDlet  midlet_;
    private Thread            gameThread_;
    private int               frameCount_;
    /**
     * Starts at 0, so the first frame already resets frameCount_.
     */
    private long              fpsTimer_;
    private boolean           fastMode_;
    public boolean            paused_;
    /**
     * Milliseconds between the two latest paints, kept within 0..100.
     */
    public long               frameTime;
    private long              lastPaintTime_;
}
