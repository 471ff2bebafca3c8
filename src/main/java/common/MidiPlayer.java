/*
 * Loads a MIDI resource into one prefetched media player and then starts, rewinds or releases it.
 * load has to run before play does anything, since play and stop return early while no player is
 * held; release stops the player and drops it.
 */
package common;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    public final void load(String fileName) {
        // The name is turned into a root resource path, so "title" reads "/title.mid".
        InputStream is = this.getClass().getResourceAsStream("/" + fileName + ".mid");
        try {
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.prefetch();
            is.close();
        } catch (Exception e) {
            TextUtil.printLine("MIDI ERROR " + e.toString());
        }
    }
    public final void release() {
        this.stop();
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
    /** Plays from the start, looping forever when loop is set. */
    public final void play(boolean loop) {
        this.stop();
        if (this.player == null) return;
        try {
            if (loop) this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception ex) {}
    }
    public final void stop() {
        if (this.player == null) return;
        try {
            this.player.stop();
            this.player.setMediaTime(0L);
        } catch (Exception ex) {}
    }
    private Player player;
}
