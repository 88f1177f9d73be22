/*
 * Copies each broadcast from the music service into static volatile fields and then republishes it
 * on PublishSubjects that the screens subscribe to. init() must run before any broadcast can reach
 * handle(). handle() writes the fields before it emits anything, so a subscriber that reads them
 * inside its callback already sees the new values. The subjects keep no history: a subscriber gets
 * only the events sent after it subscribes, and must read the static fields to learn the state
 * before that.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.MusicService;
import lucky.music.player.mp3.trending.ads.AdPosition;
import lucky.music.player.mp3.trending.models.Song;

import io.reactivex.subjects.PublishSubject;

/**
 * Turns the service's broadcasts into the static state and the streams the screens read. init()
 * registers the receiver once per application; the receiver runs on the main thread.
 */
public class PlaybackBroadcastHandler {
    public static volatile boolean isPlaying;
    public static volatile Song currentSong;
    /**
     * -1 means no song; handle() writes -1 whenever a broadcast carries no id extra.
     */
    public static volatile long currentSongId = -1L;
    /** The library tab on screen: 0 songs, 1 playlists, 2 folders. */
    public static volatile int currentIndex;
    /** Album id to the time its art was last replaced; used as the art's cache key. */
    public static final Map<Long, Long> playCountsById = new ConcurrentHashMap<>();
    /** Folders left unselected by the scan-folder picker, null when it was not used. */
    public static volatile List<String> songPaths;

    /** (playing, song id) on every play state or song change. */
    public static final PublishSubject<android.support.v4.e.i<Boolean, Long>> playStateRelay = PublishSubject.create();
    /** The song now playing, on every song change. */
    public static final PublishSubject<Song> songRelay = PublishSubject.create();
    /** An ad position whose ad has just loaded. */
    public static final PublishSubject<AdPosition> playerStateRelay = PublishSubject.create();
    /** How far the now-playing panel is expanded, 0 to 1. */
    public static final PublishSubject<Float> speedRelay = PublishSubject.create();
    /** Every broadcast of the service, after the state above is updated. */
    public static final PublishSubject<Intent> intentRelay = PublishSubject.create();
    /** The scan options (ignore short files, ignore short songs). */
    public static final PublishSubject<android.support.v4.e.i<Boolean, Boolean>> boolPairRelay = PublishSubject.create();

    /**
     * Held in a static field so the receiver lives as long as the application.
     */
    private static BroadcastReceiver receiver;
    /**
     * The context the receiver was registered on; calling init() again with the same context does
     * nothing, and a different context gets a fresh receiver.
     */
    private static Context registeredOn;

    /**
     * Synchronized so two threads calling at once cannot both pass the check below and register
     * twice.
     */
    public static synchronized void init() {
        Context context = AppContext.getInstance().getContext();
        // Once per application context.
        if (context == null || context == registeredOn) return;
        registeredOn = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handle(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.REFRESH);
        filter.addAction(MusicService.PLAYLIST_CHANGED);
        filter.addAction(MusicService.TRACK_ERROR);
        // The flag exists from API 33; with it, only broadcasts sent by this app reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    static void handle(Intent intent) {
        String action = intent.getAction();
        // Both fields are overwritten on every action, so a broadcast without these extras gives
        // false and -1.
        isPlaying = intent.getBooleanExtra(MusicService.EXTRA_PLAYING, false);
        currentSongId = intent.getLongExtra(MusicService.EXTRA_ID, -1L);
        if (MusicService.META_CHANGED.equals(action)) {
            Song song = MusicPlayer.getCurrentSong();
            // The player's song is taken only when its id matches the broadcast's. Example: the
            // broadcast says 42 and the player returns song 41, so currentSong keeps its old value
            // and songRelay sends nothing. currentSong is cleared only when the id is negative.
            if (song != null && song.songId == currentSongId) {
                currentSong = song;
                songRelay.onNext(song);
            } else if (currentSongId < 0) {
                currentSong = null;
            }
        }
        // Only metadata and play-state changes send the (playing, id) pair; queue, refresh,
        // playlist and error broadcasts do not.
        if (MusicService.META_CHANGED.equals(action) || MusicService.PLAYSTATE_CHANGED.equals(action)) {
            playStateRelay.onNext(android.support.v4.e.i.a(isPlaying, currentSongId));
        }
        // Every action is passed on last, after the fields above have been updated.
        intentRelay.onNext(intent);
    }
}
