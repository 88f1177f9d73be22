/*
 * Gives screens static access to the one MusicService instance that a bound activity hands over
 * through onConnected, and copes when there is no connection. Each call copies the volatile
 * service field into a local once, so a disconnect between the null check and the call cannot
 * raise a NullPointerException. Without a service, commands do nothing and reads return 0, -1, an
 * empty queue, null or LOOP_ALL. The service clears the field through onServiceGone when it is
 * destroyed. It answers onConnected with a fresh metadata and play-state broadcast, so a newly
 * bound screen can draw itself.
 */
package lucky.music.player.mp3.trending;

import android.content.Context;
import android.os.IBinder;

import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/**
 * Static facade over the bound MusicService. Every call is safe without a connection: commands
 * are dropped and reads return neutral values.
 */
public class MusicPlayer {

    /** Declaration order matches the repeat icons in BaseNowplayingFragment; MAX is no mode. */
    public enum RepeatMode {
        LOOP_ALL, SHUFFLE_ALL, LOOP_NONE, LOOP_ONE, MAX
    }

    /**
     * Written from the binder callback and the service's onDestroy and read from any caller;
     * volatile makes a new or cleared reference visible at once.
     */
    private static volatile MusicService service;

    /** Called by the activities' service connection. */
    public static void onConnected(IBinder binder) {
        // A binder of any other type is ignored, and the previously held service stays in place.
        if (binder instanceof MusicService.LocalBinder) {
            service = ((MusicService.LocalBinder) binder).getService();
            // sendState rebroadcasts the current song and play state, so the connecting screen is
            // up to date without waiting for the next change.
            service.sendState();
        }
    }

    static void onServiceGone(MusicService gone) {
        // Cleared only when the destroyed instance is the one held, so a late destroy of an old
        // service cannot drop a newer connection.
        if (service == gone) service = null;
    }

    public static boolean isConnected() {
        return service != null;
    }

    public static void playAll(Context context, long[] ids, int position, long sourceId,
                               MusicUtils.IdType sourceType, boolean shuffle) {
        MusicService s = service;
        // A null id array is dropped here; an empty one reaches open, which stops playback with
        // nothing current.
        if (s != null && ids != null) s.open(ids, position, shuffle);
    }

    public static void playNext(Context context, long[] ids, long sourceId, MusicUtils.IdType sourceType) {
        MusicService s = service;
        if (s != null && ids != null) s.enqueueNext(ids);
    }

    public static void addToQueue(Context context, long[] ids, long sourceId, MusicUtils.IdType sourceType) {
        MusicService s = service;
        if (s != null && ids != null) s.enqueue(ids);
    }

    public static void moveQueueItem(int from, int to) {
        MusicService s = service;
        if (s != null) s.moveQueueItem(from, to);
    }

    /** Plays the queue entry at index (the queue screen's tap). */
    public static void setQueuePosition(int index) {
        MusicService s = service;
        if (s != null) s.setQueuePosition(index);
    }

    public static void playOrPause() {
        MusicService s = service;
        if (s != null) s.playOrPause();
    }

    public static void next() {
        MusicService s = service;
        if (s != null) s.next();
    }

    /** force goes to the previous song even when the current one is past its first seconds. */
    public static void previous(Context context, boolean force) {
        MusicService s = service;
        if (s != null) s.previous(force);
    }

    /** Milliseconds. */
    public static void seek(long position) {
        MusicService s = service;
        if (s != null) s.seek(position);
    }

    /** Playback position of the current song in milliseconds. */
    public static long getPosition() {
        MusicService s = service;
        return s != null ? s.position() : 0L;
    }

    public static long getPlayedSeconds() {
        MusicService s = service;
        return s != null ? s.getPlayedSeconds() : 0L;
    }

    public static boolean isPlaying() {
        MusicService s = service;
        return s != null && s.isPlaying();
    }

    /** The player's audio session id, 0 without a connection. */
    public static int getAudioSessionId() {
        MusicService s = service;
        return s != null ? s.getAudioSessionId() : 0;
    }

    /** Index of the current song in the queue, -1 when there is none. */
    public static int getCurrentIndex() {
        MusicService s = service;
        return s != null ? s.getQueuePosition() : -1;
    }

    public static long getNextSongId() {
        MusicService s = service;
        return s != null ? s.getNextSongId() : -1L;
    }

    /** The queue as song ids. */
    public static long[] getQueue() {
        MusicService s = service;
        return s != null ? s.getQueue() : new long[0];
    }

    public static Song getCurrentSong() {
        MusicService s = service;
        return s != null ? s.getCurrentSong() : null;
    }

    public static RepeatMode getRepeatMode() {
        MusicService s = service;
        // LOOP_ALL is also the service's starting mode.
        return s != null ? s.getRepeatMode() : RepeatMode.LOOP_ALL;
    }

    /** Sets the mode; reload() applies it to the queue. */
    public static void setMode(RepeatMode mode) {
        MusicService s = service;
        if (s != null) s.setRepeatMode(mode);
    }

    /** Steps to the next mode in declaration order and applies it. */
    public static void toggleShuffle() {
        MusicService s = service;
        if (s != null) {
            RepeatMode[] modes = RepeatMode.values();
            // MAX's ordinal is the count of real modes, so this cycles LOOP_ALL, SHUFFLE_ALL,
            // LOOP_NONE, LOOP_ONE: from LOOP_ONE (3), (3 + 1) % 4 = 0 gives LOOP_ALL, and MAX is
            // never chosen.
            s.setRepeatMode(modes[(s.getRepeatMode().ordinal() + 1) % RepeatMode.MAX.ordinal()]);
            // reload changes the queue only when the new mode is SHUFFLE_ALL; it then shuffles
            // with the current song moved to the front.
            s.reload();
        }
    }

    public static void reload() {
        MusicService s = service;
        if (s != null) s.reload();
    }

    /** Re-reads the current song's tags and tells the screens. */
    public static void refresh() {
        MusicService s = service;
        if (s != null) s.refresh();
    }

    /** 0 cancels, -1 stops at the end of the current song, else pauses after that many ms. */
    public static void setSleepTimer(long millis) {
        MusicService s = service;
        if (s != null) s.setSleepTimer(millis);
    }

    public static void notifyFavouriteChanged() {
        MusicService s = service;
        // Broadcasts PLAYLIST_CHANGED with the current song's extras; BaseActivity turns it into
        // onPlaylistChanged on its listeners.
        if (s != null) s.notifyChange(MusicService.PLAYLIST_CHANGED);
    }
}
