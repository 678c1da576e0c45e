import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sounds through MMAPI. Package /0 holds each sound's content type and package /5
 * its data. Sound 0 is the music of play, 1 the jingle of YES, 2 the game-over tune. Failures
 * are thrown to the callers.
 */
public class SoundPlayer {

    private static String[] types = null;
    private static Player[] players = null;
    /**
     * Holds, for each channel 0 to 3, the last sound started on it. Every channel starts at sound
     * 0.
     */
    private static int[] channels = new int[4];

    /**
     * Reads the content types of the first count sounds from the open package.
     */
    public static void loadSounds(int count) {
        // Package /0 must be open. loadSounds must run before any play call, because it allocates
        // players, and count bounds the sound numbers.
        types = new String[count];
        players = new Player[count];
        for (int i = 0; i < count; i++) {
            types[i] = new String(Assets.getData(i));
        }
    }

    /**
     * Loads sound i of the package into a prefetched player.
     */
    public static void play(String packageName, int sound) throws Exception {
        // Closes the package it opened, so any package open before is closed as well. The old
        // player of the sound is freed before it is replaced.
        Assets.openPackage(packageName);
        byte[] data = Assets.getData(sound);
        Assets.closePackage();
        stop(sound);
        players[sound] = Manager.createPlayer(new ByteArrayInputStream(data), types[sound]);
        players[sound].realize();
        players[sound].prefetch();
    }

    /**
     * Starts a loaded sound on the channel; loops 0 plays it without end.
     */
    public static void play(int channel, int sound, int loops, int volume, int priority) throws Exception {
        // The sound must have been loaded by play(String, int), or players[sound] is null.
        Player player = players[sound];
        if (player.getState() == Player.STARTED) {
            player.stop();
        }
        // In MMAPI a loop count of -1 repeats the sound without end.
        player.setLoopCount(loops == 0 ? -1 : loops);
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // VolumeControl levels run from 0 to 100. Players without the control play at their
            // own level.
            control.setLevel(volume);
        }
        player.start();
        channels[channel] = sound;
    }

    public static boolean isPlaying(int channel) {
        // False before loadSounds runs, or after the channel's sound has been freed.
        Player player = players == null ? null : players[channels[channel]];
        return player != null && player.getState() == Player.STARTED;
    }

    /**
     * Frees the player of sound i.
     */
    public static void stop(int sound) {
        if (players[sound] != null) {
            players[sound].close();
            players[sound] = null;
        }
    }

    /**
     * Stops each player without closing it, so players stay prefetched. A failure on one player
     * does not stop the rest.
     */
    public static void stopAll() {
        for (int i = 0; players != null && i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Exception ex) {
            }
        }
    }
}
