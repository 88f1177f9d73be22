/*
 * Binds each themed screen to MusicService for as long as it is started and fans the service's
 * broadcasts out to Refreshable listeners. onStart subscribes to PlaybackBroadcastHandler's relay,
 * then starts and binds the service; onStop unbinds and disposes the subscription. The activity's
 * resume, pause and destroy are passed on to the listeners too, and destroy empties the list.
 */
package lucky.music.player.mp3.trending.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.MusicService;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

import io.reactivex.disposables.Disposable;

/**
 * Base of the player's screens: binds MusicService while started and passes the service's
 * broadcasts on to the registered Refreshable listeners.
 */
public class BaseActivity extends BaseThemedActivity {
    private final List<Refreshable> refreshables = new ArrayList<>();
    /**
     * Live only between onStart and onStop.
     */
    private Disposable broadcastSubscription;
    /**
     * bindService's result; unbindService is called only when binding succeeded.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // MusicPlayer takes the service from the binder; its reference is dropped by the
            // service's own onDestroy, not on disconnect.
            MusicPlayer.onConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onStart subscribes to intentRelay.
        PlaybackBroadcastHandler.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        broadcastSubscription = PlaybackBroadcastHandler.intentRelay.subscribe(this::dispatch,
                error -> error.printStackTrace());
        Intent intent = new Intent(this, MusicService.class);
        try {
            // Started as well as bound, so playback outlives the screens.
            startService(intent);
        } catch (RuntimeException e) {
            // A failed start is only logged; binding below still creates the service, though it
            // then lives only while bound.
            e.printStackTrace();
        }
        bound = bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        if (broadcastSubscription != null) {
            broadcastSubscription.dispose();
            broadcastSubscription = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each loop walks a copy, so a listener can add or remove itself from inside its callback.
        for (Refreshable r : new ArrayList<>(refreshables)) r.onHostResume();
    }

    @Override
    protected void onPause() {
        for (Refreshable r : new ArrayList<>(refreshables)) r.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (Refreshable r : new ArrayList<>(refreshables)) r.onHostDestroy();
        refreshables.clear();
        super.onDestroy();
    }

    public void addRefreshable(Refreshable refreshable) {
        // null and already registered listeners are ignored, so one listener never gets an event
        // twice.
        if (refreshable != null && !refreshables.contains(refreshable)) refreshables.add(refreshable);
    }

    public void removeRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }

    private void dispatch(Intent intent) {
        String action = intent.getAction();
        for (Refreshable r : new ArrayList<>(refreshables)) {
            if (MusicService.META_CHANGED.equals(action)) {
                r.onMetaChanged();
            } else if (MusicService.PLAYSTATE_CHANGED.equals(action)) {
                // The play state comes from PlaybackBroadcastHandler.isPlaying, not from the
                // intent's playing extra.
                if (PlaybackBroadcastHandler.isPlaying) r.onMediaPlayed(); else r.onMediaStopped();
            } else if (MusicService.QUEUE_CHANGED.equals(action)) {
                r.onQueueChanged();
            } else if (MusicService.PLAYLIST_CHANGED.equals(action)) {
                r.onPlaylistChanged();
            } else if (MusicService.REFRESH.equals(action)) {
                // The library changed (tags edited, songs deleted): lists load again.
                r.onRefresh();
                r.onAlbumArtChanged();
                r.onLibraryChanged();
                r.reload();
                r.reloadSongs();
            }
        }
    }
}
