/*
 * Manages nine MidiPlayer slots through static state shared by every method. loadSound creates and
 * loads a player for a slot, schedule records a pending slot, and update plays it later, once
 * skipCount updates have passed. Slots 2 to 8 are grouped apart from 0 and 1: stopEffects and
 * unloadAll touch only those. playingIndex holds the last slot played and is reset to -1 when that
 * slot stops.
 */
package main;

import common.MidiPlayer;
import common.TextUtil;

public final class SoundManager
{
    private static MidiPlayer[] players = new MidiPlayer[9];
    public static int playingIndex = -1;
    private static int pendingIndex = -1;
    private static int stopIndex = -1;
    private static boolean pendingLoop = false;
 
    public static int skipCount;

    /** Schedules a sound to be played by a later update. */
    public static void schedule(int index, boolean loop)
    {
        // Effects stop right away here, not when update later plays the pending slot.
        stopEffects();
        pendingIndex = index;
        pendingLoop = loop;
    }

    private static boolean play(int index, boolean loop)
    {
        // With an out-of-range index, an empty slot or sound off, nothing plays, yet playingIndex
        // is set and true returned, so update still clears the pending slot.
        if (index >= 0 && index < 9 && players[index] != null && TextUtil.soundOn)
        {
            // Starting slot 2 to 8 first stops all of 2 to 8; slots 0 and 1 leave effects running.
            if (index >= 2)
                stopEffects();
            players[index].play(loop);
        }
        playingIndex = index;
        return true;
    }

    public static void stop(int index)
    {
        if (index >= 0 && index < 9 && players[index] != null)
        {
            players[index].stop();
        }
        if (index == playingIndex)
            playingIndex = -1;
    }

    private static void stopEffects()
    {
        for (int i = 2; i < 9; ++i)
            stop(i);
        playingIndex = -1;
    }


    public static void update()
    {
        if (stopIndex >= 0)
        {
            if (players[stopIndex] != null)
            {
                players[stopIndex].stop();
            }
            stopIndex = -1;
        }
        if (pendingIndex >= 0)
        {
            // With skipCount 2, the next two updates only count down and the third plays.
            if (skipCount > 0)
            {
                --skipCount;
            }
            else if (play(pendingIndex, pendingLoop))
            {
                pendingIndex = -1;
            }
        }
    }

    public static int loadSound(int index, int extra1, int extra2)
    {
        // Returns 1 when sound is off, the index is unknown or the slot is already loaded, and 0
        // only when a new player is created.
        if (!TextUtil.soundOn)
        {
            return 1;
        }

        String resource;
        switch (index)
        {
            case 0:
                resource = "CompanyLogo";
                break;
            case 1:
                resource = "opening_1";
                break;
            case 2:
                resource = "win_game";
                break;
            case 3:
                resource = "lose_game";
                break;
            case 4:
                resource = "drop";
                break;
            case 5:
                resource = "explode";
                break;
            case 6:
                resource = "failure";
                break;
            case 7:
                resource = "sliding";
                break;
            case 8:
                resource = "select";
                break;
            default:
                return 1;
        }

        // A pending schedule is dropped even when the slot turns out to be loaded already.
        pendingIndex = -1;
        pendingLoop = false;
        if (players[index] != null) return 1;

        players[index] = new MidiPlayer();
        players[index].load(resource);
        return 0;
    }

    private static int unload(int index)
    {
        if (players[index] != null)
        {
            stop(index);
            players[index].release();
            players[index] = null;
        }
        if (index == playingIndex)
            playingIndex = -1;
        return 0;
    }

    public static int unloadAll()
    {
        // Slots 0 and 1 stay loaded.
        for (int i = 2; i < 9; ++i)
            unload(i);
        playingIndex = -1;
        return 0;
    }
}
