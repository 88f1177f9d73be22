/*
 * Owns playback: a queue of media-store song ids, an index into it, one MediaPlayer and the song
 * loaded for that index. Public methods are synchronized on the service, so the queue, index, mode
 * and player state change together. The completion and error callbacks and the sleep timer run on
 * the main looper and take the same lock. Every change is reported as a package-limited broadcast
 * carrying the current song id, title and play state. playAt is the single path that loads a song,
 * prepares the player and starts it, and it keeps the played-time accounting in step.
 */
package lucky.music.player.mp3.trending;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import lucky.music.player.mp3.trending.activities.LockScreenActivity;
import lucky.music.player.mp3.trending.loaders.SongSourceQueries;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.AppPreferences;

/**
 * Plays the queue (song ids) with one MediaPlayer. Keeps position, repeat/shuffle mode and the
 * sleep timer, and reports every change as a broadcast (see the action constants).
 */
public class MusicService extends Service {
    public static final String PREFIX = "lucky.music.player.mp3.trending.";
    public static final String META_CHANGED = PREFIX + "metachanged";
    public static final String USER_PRESENT = PREFIX + "user_present";
    public static final String PLAYSTATE_CHANGED = PREFIX + "playstatechanged";
    public static final String QUEUE_CHANGED = PREFIX + "queuechanged";
    public static final String REFRESH = PREFIX + "refresh";
    public static final String PLAYLIST_CHANGED = PREFIX + "playlistchanged";
    public static final String TRACK_ERROR = PREFIX + "trackerror";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PLAYING = "playing";
    public static final String EXTRA_TRACK_NAME = "trackname";

    /**
     * previous() restarts the current song instead of going back once it has played more than this
     * many milliseconds.
     */
    private static final long PREVIOUS_RESTART_MS = 3000L;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Created in onCreate and released in onDestroy; between songs it is reset so setDataSource
     * can be called again.
     */
    private MediaPlayer player;
    /**
     * True only after a successful prepare; position and seek touch the player only while it
     * holds.
     */
    private boolean prepared;
    private boolean playing;
    private final List<Long> queue = new ArrayList<>();
    /**
     * -1 means no current song; otherwise a position in the queue.
     */
    private int index = -1;
    private Song current;
    private MusicPlayer.RepeatMode mode = MusicPlayer.RepeatMode.LOOP_ALL;
    /**
     * Set by a sleep timer of -1 and consumed by the next track end.
     */
    private boolean stopAfterCurrent;
    /**
     * Played time of the current song before the running stretch; playStartedAt marks when the
     * running stretch began and is read only while playing.
     */
    private long playedMs;
    private long playStartedAt;
    private final Runnable sleepRunnable = this::onSleepTimerEnd;
    /** Screen off while playing brings up the lock-screen player when its setting is on; unlocking closes it. */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter carries only screen-off and user-present, so the other branch is always
            // screen off.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // The device is unlocked: the lock-screen player closes.
                sendBroadcast(new Intent(USER_PRESENT).setPackage(getPackageName()));
            } else if (isPlaying() && AppPreferences.getInstance(context).isLockScreenEnabled()) {
                // Started from a service, outside any activity, so the new-task flag is needed;
                // excluding it from recents keeps the lock-screen player out of the task list.
                startActivity(new Intent(context, LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        }
    };

    /**
     * Lets clients in this process reach this instance directly through the binder.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        // Track ends go through onTrackEnded, which follows the repeat mode and the
        // stop-after-current flag.
        player.setOnCompletionListener(mp -> onTrackEnded());
        player.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error handled, so the player does not also call the
            // completion listener and move on to the next song.
            onPlayError();
            return true;
        });
        IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOff.addAction(Intent.ACTION_USER_PRESENT);
        // From API 33 the flags overload registers the receiver as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(screenOffReceiver, screenOff, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenOffReceiver, screenOff);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it; activities start and bind it
        // again on their next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The sleep timer is removed first so it cannot call pause on a released player.
        handler.removeCallbacks(sleepRunnable);
        unregisterReceiver(screenOffReceiver);
        synchronized (this) {
            // Release happens under the lock so no synchronized method is mid-call on the player;
            // clearing prepared makes position and seek skip it afterwards.
            player.release();
            prepared = false;
            playing = false;
        }
        MusicPlayer.onServiceGone(this);
        super.onDestroy();
    }

    /** Stops with nothing current, for an emptied queue. */
    private void clearCurrent() {
        stopPlayer();
        index = -1;
        current = null;
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    /** Replaces the queue and plays from position (-1: the first song, or a random one when shuffling). */
    public synchronized void open(long[] ids, int position, boolean shuffle) {
        queue.clear();
        for (long id : ids) queue.add(id);
        if (queue.isEmpty()) {
            // An empty id array stops playback and reports an empty queue with no current song.
            clearCurrent();
            return;
        }
        // An in-range position wins; otherwise a shuffle picks a random start and plain play
        // starts at 0.
        int start = position >= 0 && position < queue.size() ? position
                : (shuffle ? random.nextInt(queue.size()) : 0);
        if (shuffle) mode = MusicPlayer.RepeatMode.SHUFFLE_ALL;
        // A SHUFFLE_ALL mode left from earlier shuffles the new queue even when shuffle is false.
        // The start song moves to the front, so ids [10, 20, 30] with position 2 become [30, then
        // 10 and 20 in random order] and play from 0.
        if (mode == MusicPlayer.RepeatMode.SHUFFLE_ALL) {
            shuffleKeepingFirst(start);
            start = 0;
        }
        notifyChange(QUEUE_CHANGED);
        playAt(start);
    }

    public synchronized void playOrPause() {
        if (playing) {
            pause();
        } else if (prepared) {
            startPlayer();
            notifyChange(PLAYSTATE_CHANGED);
        } else if (!queue.isEmpty()) {
            // Nothing prepared, for example after enqueue picked a song without playing it or
            // after an error: load the current entry, or the first when index is -1.
            playAt(Math.max(index, 0));
        }
    }

    public synchronized void pause() {
        if (playing) {
            player.pause();
            // The running stretch is added to playedMs before playing turns false, because
            // stopClock counts only while playing is true.
            stopClock();
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public synchronized void next() {
        if (queue.isEmpty()) return;
        // Wraps from the last entry to the first whatever the repeat mode.
        playAt((index + 1) % queue.size());
    }

    /** Goes back a song; without force a song past its first seconds restarts instead. */
    public synchronized void previous(boolean force) {
        if (queue.isEmpty()) return;
        // Example: at 5000 ms the song restarts from 0; at 2000 ms, or with force, the previous
        // entry plays, and index 0 wraps to the last entry.
        if (!force && position() > PREVIOUS_RESTART_MS) {
            seek(0);
            return;
        }
        playAt(index > 0 ? index - 1 : queue.size() - 1);
    }

    public synchronized void seek(long ms) {
        if (prepared) {
            // Clamped to 0..duration: seek(-500) goes to 0 and a value past the end goes to the
            // end.
            player.seekTo((int) Math.max(0, Math.min(ms, player.getDuration())));
        }
    }

    public synchronized long position() {
        return prepared ? player.getCurrentPosition() : 0L;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** The player's audio session, for audio effects. */
    public synchronized int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public synchronized int getQueuePosition() {
        return index;
    }

    public synchronized long[] getQueue() {
        // A new array each call, so the caller can keep it while the queue changes.
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = queue.get(i);
        return ids;
    }

    public synchronized Song getCurrentSong() {
        return current;
    }

    /** The id of the song after the current one, or -1 when there is none. */
    public synchronized long getNextSongId() {
        if (queue.isEmpty()) return -1L;
        // LOOP_ONE repeats the current song; LOOP_NONE has nothing after the last entry; other
        // modes wrap, so with three songs and index 2 the next id is the one at 0.
        if (mode == MusicPlayer.RepeatMode.LOOP_ONE) return queue.get(index);
        int next = index + 1;
        if (next >= queue.size()) {
            if (mode == MusicPlayer.RepeatMode.LOOP_NONE) return -1L;
            next = 0;
        }
        return queue.get(next);
    }

    /** Seconds the current song has been playing (pauses excluded). */
    public synchronized long getPlayedSeconds() {
        // Example: 40000 ms from earlier stretches plus 2500 ms into the running one gives 42500
        // ms, reported as 42.
        long ms = playedMs + (playing ? SystemClock.elapsedRealtime() - playStartedAt : 0);
        return ms / 1000L;
    }

    public synchronized MusicPlayer.RepeatMode getRepeatMode() {
        return mode;
    }

    public synchronized void setRepeatMode(MusicPlayer.RepeatMode newMode) {
        // null and MAX are ignored, so mode always holds a real mode; the queue is not touched
        // here.
        if (newMode != null && newMode != MusicPlayer.RepeatMode.MAX) mode = newMode;
    }

    /** Applies the mode to the queue: shuffle mode shuffles it with the current song first. */
    public synchronized void reload() {
        // Needs a current song and at least two entries; the current song moves to index 0 with
        // the rest shuffled behind it, so playback carries on uninterrupted.
        if (mode == MusicPlayer.RepeatMode.SHUFFLE_ALL && queue.size() > 1 && index >= 0) {
            shuffleKeepingFirst(index);
            index = 0;
            notifyChange(QUEUE_CHANGED);
        }
    }

    /** Inserts the ids right after the current song. */
    public synchronized void enqueueNext(long[] ids) {
        // With no current song the ids go to the end. Example: index 2 and ids [7, 8] put 7 at 3
        // and 8 at 4, pushing the old entry at 3 to 5.
        int at = index < 0 ? queue.size() : index + 1;
        for (int i = 0; i < ids.length; i++) queue.add(at + i, ids[i]);
        queueGrew();
    }

    public synchronized void enqueue(long[] ids) {
        for (long id : ids) queue.add(id);
        queueGrew();
    }

    /** Moves one queue entry: removed at from, inserted at to; the current song keeps playing. */
    public synchronized void moveQueueItem(int from, int to) {
        // Out-of-range or equal positions change nothing and send no broadcast.
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size() || from == to) return;
        queue.add(to, queue.remove(from));
        // The current entry's index follows the move. Example: queue [a,b,c,d,e] with d current at
        // 3; moving 1 to 4 gives [a,c,d,e,b] and index 2, and moving 4 to 1 from index 2 gives
        // [a,e,b,c,d] and index 3.
        if (index == from) {
            index = to;
        } else if (from < index && to >= index) {
            index--;
        } else if (from > index && to <= index) {
            index++;
        }
        notifyChange(QUEUE_CHANGED);
    }

    public synchronized void setQueuePosition(int i) {
        if (i >= 0 && i < queue.size()) playAt(i);
    }

    /** 0 cancels, -1 stops when the current song ends, any other value pauses after that many ms. */
    public void setSleepTimer(long ms) {
        // Any earlier timer is cancelled first, so at most one is pending; a negative value other
        // than -1 only cancels.
        handler.removeCallbacks(sleepRunnable);
        synchronized (this) {
            stopAfterCurrent = ms == -1L;
        }
        if (ms > 0) handler.postDelayed(sleepRunnable, ms);
    }

    /** Re-reads the current song from the media store and reports it. */
    public synchronized void refresh() {
        if (current != null) {
            Song song = loadSong(current.songId);
            // If the song can no longer be read, the old details stay current.
            if (song != null) current = song;
        }
        notifyChange(META_CHANGED);
        notifyChange(REFRESH);
    }

    /** Sends the current song and play state again, for screens that just connected. */
    public synchronized void sendState() {
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * The method as a whole is not synchronized, but the extras are read under the lock so id,
     * title and play state describe one moment. setPackage keeps the broadcast inside this app.
     * Without a current song the id extra is -1 and no title is sent.
     */
    public void notifyChange(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        synchronized (this) {
            intent.putExtra(EXTRA_ID, current != null ? current.songId : -1L);
            intent.putExtra(EXTRA_PLAYING, playing);
            if (current != null) intent.putExtra(EXTRA_TRACK_NAME, current.title);
        }
        sendBroadcast(intent);
    }

    private void onSleepTimerEnd() {
        pause();
    }

    private synchronized void onTrackEnded() {
        stopClock();
        playing = false;
        // A -1 sleep timer stops here once: it rewinds, clears itself and loads no next song.
        if (stopAfterCurrent) {
            stopAfterCurrent = false;
            seek(0);
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // LOOP_ONE replays the same entry; otherwise the next entry plays if there is one. At the
        // end LOOP_NONE rewinds and stays stopped, SHUFFLE_ALL reshuffles the whole queue, and
        // both it and LOOP_ALL start again from 0.
        if (mode == MusicPlayer.RepeatMode.LOOP_ONE) {
            playAt(index);
        } else if (index + 1 < queue.size()) {
            playAt(index + 1);
        } else if (mode == MusicPlayer.RepeatMode.LOOP_NONE) {
            seek(0);
            notifyChange(PLAYSTATE_CHANGED);
        } else {
            if (mode == MusicPlayer.RepeatMode.SHUFFLE_ALL && queue.size() > 1) {
                Collections.shuffle(queue, random);
                notifyChange(QUEUE_CHANGED);
            }
            playAt(0);
        }
    }

    private synchronized void onPlayError() {
        stopClock();
        playing = false;
        // The player is left as it is; the next playAt resets it through stopPlayer.
        prepared = false;
        notifyChange(TRACK_ERROR);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /** Loads and starts the song at i; a failure is reported as a track error. */
    private void playAt(int i) {
        // Resetting first returns the player to the idle state that setDataSource needs. All
        // callers are synchronized, so this runs under the service lock.
        stopPlayer();
        playedMs = 0;
        index = i;
        current = loadSong(queue.get(i));
        // The song is reported before preparing, so screens show the chosen song even when it
        // cannot be played.
        notifyChange(META_CHANGED);
        if (current == null || current.path == null) {
            notifyChange(TRACK_ERROR);
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        try {
            player.setDataSource(current.path);
            // prepare blocks until the file is ready; prepared is set only after it succeeds.
            player.prepare();
            prepared = true;
            startPlayer();
            // A play is recorded only once playback has started.
            SongSourceQueries.recordPlay(this, current.songId);
        } catch (Exception e) {
            player.reset();
            notifyChange(TRACK_ERROR);
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    private void startPlayer() {
        player.start();
        playing = true;
        playStartedAt = SystemClock.elapsedRealtime();
    }

    private void stopPlayer() {
        stopClock();
        player.reset();
        prepared = false;
        playing = false;
    }

    private void stopClock() {
        // Only a running stretch is counted, so a call after playing is false adds nothing.
        if (playing) playedMs += SystemClock.elapsedRealtime() - playStartedAt;
    }

    private void queueGrew() {
        notifyChange(QUEUE_CHANGED);
        // Adding to a queue with no current song makes the first entry current and reports it
        // without starting playback; playOrPause then plays it.
        if (index < 0 && !queue.isEmpty()) {
            index = 0;
            current = loadSong(queue.get(0));
            notifyChange(META_CHANGED);
        }
    }

    /** Shuffles the queue and puts the entry at keep in front. */
    private void shuffleKeepingFirst(int keep) {
        // Example: [a, b, c, d] with keep 2 takes c out, shuffles [a, b, d] and puts c back in
        // front.
        Long first = queue.remove(keep);
        Collections.shuffle(queue, random);
        queue.add(0, first);
    }

    private Song loadSong(long id) {
        // Looks up one song by its media-store _ID; no row, a null cursor or a runtime error from
        // the resolver give null, which playAt reports as a track error.
        try (Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Song.PROJECTION, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null)) {
            if (c == null || !c.moveToFirst()) return null;
            return new Song(c);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
