package lucky.music.player.mp3.trending.utils;

import a.b.e.j;
import a.b.f_2;
import a.b.m;

import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.MusicPlayer;

/**
 * Emits the playback position every 500 ms while playing.
 */
public class ProgressTicker {
    private f_2<Long> positionTicker;

    private ProgressTicker() {
        // Ticks pass only while the player is connected and isPlaying is set. Positions of 0 or
        // less are dropped, so a track held at its start emits nothing.
        positionTicker = f_2.a(() -> m.a(500L, TimeUnit.MILLISECONDS)
                .a((j<Long>) tick -> {
                    return MusicPlayer.isConnected() && PlaybackBroadcastHandler.isPlaying;
                })
                .e(tick -> {
                    return MusicPlayer.getPosition();
                })
                .a((j<Long>) tick -> {
                    return tick > 0L;
                })
                .a(a.b.a_2.LATEST))
                .g();
    }

    public static ProgressTicker getInstance() {
        return SingletonHolder.instance;
    }

    public f_2<Long> getPositionTicker(){
        return positionTicker;
    }

    /**
     * Singleton
     */
    private final static class SingletonHolder {
        /**
         * The holder class runs the constructor once, on the first getInstance call; JVM class
         * initialization guards it across threads.
         */
        private static final ProgressTicker instance = new ProgressTicker();
    }
}
