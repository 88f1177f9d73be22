/*
 * Now-playing variant that differs only in its layout resource. It registers for bus events and
 * shows the help overlay on album_art once the base view exists.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lucky.music.player.mp3.trending.R;

/** Album art with a linear seek bar and a floating play/pause button. */
public class NowPlaying6Fragment extends BaseNowplayingFragment {

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playing6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created before registerBus and the album_art lookup, which both rely on
        // it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        showHelpOverlay(root.findViewById(R.id.album_art));
        return root;
    }
}
