/*
 * Gives plain framework activities the same MusicPlayer connection as the themed screens: binds
 * MusicService from onStart to onStop and hands the binder to MusicPlayer, with empty player hooks
 * for subclasses to override.
 */
package lucky.music.player.mp3.trending.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.MusicService;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/**
 * Plain framework activity (no theme engine) bound to MusicService while started; subclasses
 * override the player hooks they need.
 */
public class BaseNoThemeActivity extends Activity implements ServiceConnection {
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaybackBroadcastHandler.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only binds and never starts the service, so a service nobody else started ends when the
        // last client unbinds.
        bound = bindService(new Intent(this, MusicService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (bound) {
            unbindService(this);
            bound = false;
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicPlayer.onConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public void onMetaChanged() {
    }

    public void onRefresh() {
    }

    public void onPlaylistChanged() {
    }

    public void handleMessage(Message msg) {
    }
}
