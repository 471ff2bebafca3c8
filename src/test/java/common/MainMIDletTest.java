/*
 * Runs the program from start to quit through Phone. It starts in state -1, the first frame plays
 * sound 0, and the wait reaches state 28, where sound 1 plays. The right soft key then opens state
 * 4, and FIRE there makes the MIDlet quit.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import canvas.Phone;
import main.FontConfig;
import main.SoundManager;

public class MainMIDletTest
{
    @Test
    public void startsFromTheLogoToTheMainMenuAndQuitsThroughExit() throws Exception
    {
        FontConfig game = Phone.start();
        assertEquals(-1, game.game_state_);
        Phone.frame();
        assertEquals(0, SoundManager.playingIndex);
        Phone.until(1);
        Phone.until(28);
        Phone.idle();
        assertEquals(1, SoundManager.playingIndex);

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, game.game_state_);
        Phone.idle();
        Phone.key(Phone.FIRE);
        // Quitting is checked by polling up to 100 frames, 20 ms apart, until another MIDlet
        // becomes current; the assertion after the loop fails if that never happens.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; ++i)
        {
            Phone.frame();
            Thread.sleep(20);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
