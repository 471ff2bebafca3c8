package canvas;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import common.AnimatedImage;
import common.MainMIDlet;
import main.FontConfig;

/**
 * Test helper: the real MIDlet in MicroEmulator without a display. The canvas's own
 * thread is stopped and the test runs its frames (tick, update, draw) and keys itself.
 */
public final class Phone
{
    public static MainMIDlet midlet;
    public static GameCanvas canvas;
    private static Graphics  g;

    /** Starts the MIDlet once; returns its controller, which has just been sent to the logo. */
    public static FontConfig start() throws Exception
    {
        // The MIDlet starts only once and is shared by every test.
        if (midlet == null)
        {
            Headless.main(new String[] { "--appclassloader", "system", "common.MainMIDlet" });
            midlet = (MainMIDlet)MIDletBridge.getCurrentMIDlet();
            canvas = midlet.gameCanvas;
            // The canvas's own frames stop, so that only the test drives them.
            canvas.stop();
            Thread.sleep(300);
            // Frames draw to an offscreen image, so no display is needed.
            g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        }
        return canvas.game_;
    }

    /** A new controller for the same MIDlet, in the main menu. */
    public static FontConfig fresh() throws Exception
    {
        start();
        // The new controller skips the logo and loading. It needs its frame table set here, since
        // the resource lookup fails under the system class loader.
        canvas.game_ = new FontConfig(midlet);
        canvas.game_.screen.blockers = sprites();
        canvas.game_.setState(28);
        return canvas.game_;
    }

    /**
     * The frame table, read as TextUtil.loadDataTable reads it. Its StringBuffer.class lookup
     * finds the suite's resources on a phone and under MicroEmulator's MIDlet class loader,
     * but not under the system class loader of Java 9 and later that the tests share.
     */
    private static AnimatedImage sprites() throws IOException
    {
        DataInputStream in = new DataInputStream(Phone.class.getResourceAsStream("/sprites_blockers.dat"));
        StringBuffer name = new StringBuffer();
        // The format is a name length, its chars, a frame count, then six shorts per frame.
        for (int n = in.readShort(); n > 0; --n) name.append(in.readChar());
        AnimatedImage sprites = new AnimatedImage(name.toString(), in.readShort());
        for (int i = 0; i < sprites.frames.length; ++i)
            sprites.defineFrame(in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readShort(), i);
        return sprites;
    }

    /** One frame of GameCanvas.run, drawing straight to the controller so that errors show. */
    public static void frame()
    {
        FontConfig.tick();
        // Four frames of 50 ms make 200 ms, more than the 150 ms a move takes, so press ends every
        // move.
        if (canvas.game_.game_state_ == 10) canvas.game_.engine.update(50);
        canvas.game_.draw(g);
    }

    /** A key press as the canvas gets it, then frames enough for a move to end. */
    public static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        for (int i = 0; i < 4; ++i) frame();
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...). */
    public static void key(int gameAction)
    {
        press(canvas.getKeyCode(gameAction));
    }

    /** Runs frames for a second and a half, while a menu slides. */
    public static void idle() throws InterruptedException
    {
        // 75 frames of at least 20 ms each make the second and a half.
        for (int i = 0; i < 75; ++i)
        {
            frame();
            Thread.sleep(20);
        }
    }

    /** Runs frames until the controller is in state, for at most ten seconds. */
    public static void until(int state) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000L;
        while (canvas.game_.game_state_ != state && System.currentTimeMillis() < end)
        {
            frame();
            Thread.sleep(20);
        }
        // Fails the test if the state was not reached within ten seconds.
        assertEquals(state, canvas.game_.game_state_);
    }

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = Canvas.FIRE;
}
