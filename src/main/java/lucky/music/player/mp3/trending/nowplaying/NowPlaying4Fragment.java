/*
 * Now-playing variant that picks its own layout. After the base view is built, it registers for
 * bus events and shows the help overlay on the album art view.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lucky.music.player.mp3.trending.R;

/** Elapsed time in rolling digits over the album art, with the queue below. */
public class NowPlaying4Fragment extends BaseNowplayingFragment {

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playing4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView runs first, so album_art is found in the view it returned.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        showHelpOverlay(root.findViewById(R.id.album_art));
        return root;
    }
}
