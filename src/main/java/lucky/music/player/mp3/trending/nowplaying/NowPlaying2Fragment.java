/*
 * Now-playing screen that adds a next-up panel showing the title and album art of the song after
 * the current one. On view creation it tints the seek bar white, sets a click on the panel that
 * skips ahead unless repeat mode is LOOP_ONE, and loads the panel; onResume loads it again. Player
 * and repository calls run on Schedulers.single() and view updates on the main thread. Each
 * subscription is added to the inherited subscriptions.
 */
package lucky.music.player.mp3.trending.nowplaying;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import java.util.Collections;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.widgets.CircleImageView;

import com.bumptech.glide.Glide;

public class NowPlaying2Fragment extends BaseNowplayingFragment {

    @BindView(R.id.nextView)
    ViewGroup nextView;
    @BindView(R.id.title_next)
    TextView nextSong;
    @BindView(R.id.album_art_next)
    CircleImageView nextArt;
    /**
     * Id of the song shown in the next panel; -1 until the first load. A refresh is skipped when
     * the next song id still equals it.
     */
    private long lastNextSongId = -1;

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playing2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();

        showHelpOverlay(v.findViewById(R.id.album_art));
        // MULTIPLY tints the track and SRC_ATOP tints the thumb; mProgress must be non-null here.
        mProgress.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
        mProgress.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

        // Skipping is a chain: read the repeat mode, stop if it is LOOP_ONE, otherwise call
        // MusicPlayer.next, then run onSongChanged on the main thread.
        nextView.setOnClickListener(v1 -> {
            // Ignores clicks that arrive after the fragment is detached.
            if (!isAdded()) return;

            subscriptions.add(Single
                    .fromCallable(MusicPlayer::getRepeatMode)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mode -> {
                        if (mode == MusicPlayer.RepeatMode.LOOP_ONE) return;
                        subscriptions.add(Completable
                                .fromAction(MusicPlayer::next)
                                .subscribeOn(Schedulers.single())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    onSongChanged();
                                }, Throwable::printStackTrace));
                    }, Throwable::printStackTrace));
        });

        scrollToCurrentSong();
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the background of the first child of the activity's content frame; getActivity
        // must still return the activity at this point.
        final ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
        final ViewGroup main = (ViewGroup) content.getChildAt(0);

        main.setBackground(null);
    }


    @Override
    protected void unbindListeners() {
        super.unbindListeners();
        // Removes the click listener so the panel no longer holds this fragment's lambda.
        nextView.setOnClickListener(null);
    }

    /**
     * Refreshes the next panel. It reads the next song id and stops when that id equals
     * lastNextSongId, so the filtered Maybe completes without an update. Otherwise it looks the
     * song up in SongRepository by id.
     */
    private void scrollToCurrentSong() {
        if (!isAdded()) return;
        subscriptions.add(Single
                .fromCallable(MusicPlayer::getNextSongId)
                .filter(aLong -> aLong != lastNextSongId)
                .map(aLong -> {
                    // blockingFirst waits on the scheduler thread for the first list, with an
                    // empty list as default. get(0) takes the first match; on an empty list its
                    // exception goes to the error handler, which prints it.
                    return (Song) ((List) SongRepository.getInstance().getSongs(song -> song.songId == aLong).blockingFirst(Collections.emptyList())).get(0);
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {
                    // Recording the id only after a successful lookup keeps the filter from
                    // repeating the same load.
                    lastNextSongId = song.songId;
                    nextSong.setText(song.title);
                    // One drawable serves as both the placeholder and the error image.
                    Drawable placeHolder = android.support.v4.content.a_2.a(getActivity(), R.drawable.ic_default_transparent_song_icon);
                    // Loads with the application context rather than the activity.
                    Glide.with(getActivity().getApplicationContext())
                            .load(MusicUtils.getAlbumArtUri(song.albumId))
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .centerCrop()
                            .into(nextArt);
                }, Throwable::printStackTrace));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume because the next song may have changed meanwhile; the lastNextSongId
        // filter skips the view update when it has not.
        scrollToCurrentSong();
    }
}
