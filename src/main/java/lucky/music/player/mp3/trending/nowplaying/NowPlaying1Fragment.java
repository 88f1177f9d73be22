/*
 * Now-playing screen that inflates fragment_playing1 through the base fragment. When the value
 * compared against MusicUtils.THEME_DARK matches it, the song text and skip controls turn white,
 * and getTintColor applies the same test to choose white or black.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.e;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.MusicUtils;

public class NowPlaying1Fragment extends BaseNowplayingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        // Only this matching case recolours the views; otherwise they keep the colours the layout
        // gives them.
        if (e.y(getActivity(), themeName) == MusicUtils.THEME_DARK) {
            songtitle.setTextColor(Color.WHITE);
            songalbum.setTextColor(Color.WHITE);
            songartist.setTextColor(Color.WHITE);
            songduration.setTextColor(Color.WHITE);
            elapsedtime.setTextColor(Color.WHITE);
            next.setColor(Color.WHITE);
            previous.setColor(Color.WHITE);
        }

        // The help overlay is anchored on the album art view instead of the root.
        showHelpOverlay(albumart);
        return root;
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playing1;
    }

    @Override
    protected int getTintColor() {
        return e.y(getActivity(), themeName)
                == MusicUtils.THEME_DARK ? Color.WHITE : Color.BLACK;
    }
}
