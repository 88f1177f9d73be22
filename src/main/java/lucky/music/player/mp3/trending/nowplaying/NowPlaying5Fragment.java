/*
 * Now-playing screen on fragment_playing5. Its shuffle control is cast to a FloatingActionButton
 * and tinted with the accent colour; a click switches playback to shuffle-all and scrolls the list
 * to the current track.
 */
package lucky.music.player.mp3.trending.nowplaying;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;

public class NowPlaying5Fragment extends BaseNowplayingFragment {

	@Override
	int getLayoutResId() {
		return R.layout.fragment_playing5;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		registerBus();

		showHelpOverlay(root.findViewById(R.id.album_art));

		return root;
	}

	@Override
	public void refreshShuffle() {
		// Returns early when the fragment is detached or the layout has no shuffle view, so
		// refreshShuffle can be called at any time.
		if (!isAdded() || shuffle == null) {
			return;
		}
		shuffle.setImageResource(R.drawable.ic_order_shuffle_all);
		((FloatingActionButton) shuffle).setBackgroundTintList(ColorStateList.valueOf(accentColor));
		// Each click runs the mode change, reload and index lookup on Schedulers.single, off the
		// UI thread, then scrolls recyclerView on the main thread; errors are only printed. Every
		// click adds one more subscription to subscriptions.
		shuffle.setOnClickListener(v ->
				subscriptions.add(Single.fromCallable(
						() ->{
							MusicPlayer.setMode(MusicPlayer.RepeatMode.SHUFFLE_ALL);
							MusicPlayer.reload();
							return MusicPlayer.getCurrentIndex();
						})
				.subscribeOn(Schedulers.single())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(
								pos->{
									recyclerView.scrollToPosition(pos);
								},Throwable::printStackTrace)
				)

		);
	}
}
