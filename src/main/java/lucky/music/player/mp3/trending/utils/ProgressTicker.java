/*
 * Shares one polling stream of playback positions among all subscribers, created lazily through
 * the holder class on the first getInstance call.
 */
package lucky.music.player.mp3.trending.utils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.BackpressureStrategy;

import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.MusicPlayer;

/**
 * Emits the playback position every 500 ms while playing.
 */
public class ProgressTicker {
    private Flowable<Long> positionTicker;

    private ProgressTicker() {
        // defer plus share starts the interval at the first subscription and stops it when the
        // last subscriber leaves; LATEST keeps only the newest position for slow consumers.
        positionTicker = Flowable.defer(() -> Observable.interval(500L, TimeUnit.MILLISECONDS)
                .filter(tick -> {
                    return MusicPlayer.isConnected() && PlaybackBroadcastHandler.isPlaying;
                })
                .map(tick -> {
                    return MusicPlayer.getPosition();
                })
                .filter(tick -> {
                    // Positions of zero or less are dropped.
                    return tick > 0L;
                })
                .toFlowable(BackpressureStrategy.LATEST))
                .share();
    }

    public static ProgressTicker getInstance() {
        return SingletonHolder.instance;
    }

    public Flowable<Long> getPositionTicker(){
        return positionTicker;
    }

    /**
     * Singleton
     */
    private final static class SingletonHolder {
        private static final ProgressTicker instance = new ProgressTicker();
    }
}
