/*
 * Shows one genre: a collapsing header with the genre name and cover art, plus a child
 * GenreSongsFragment in R.id.container listing its songs. The Genre arrives serialized under
 * GENRE_ARG, with an optional shared-element transition name for the header image. The header art
 * comes through Glide from the album of the first member row the MediaStore returns for the genre,
 * with the default art drawable as fallback. View creation registers the fragment as the
 * AppBarLayout offset listener; f() unregisters it, removes the child fragment and cancels
 * loadTask.
 */
package lucky.music.player.mp3.trending.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Genre;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public class GenreDetailFragment extends ColoredToolbarFragment implements AppBarLayout.OnOffsetChangedListener {

    public static String GENRE_ARG = "GenreArg";

    private Genre genre;

    ImageView artistArt;

    Toolbar toolbar;

    AppBarLayout appBar;

    AsyncTask loadTask = null;

    boolean transitionPending = false;
    boolean collapsed = false;
    boolean imageLoaded = false;
    int verticalOffset = 0;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public static GenreDetailFragment newInstance(Genre genre, boolean applyTransition, String transitionName) {
        GenreDetailFragment fragment = new GenreDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GENRE_ARG, genre);
        bundle.putBoolean("transition", applyTransition);
        // The transition name is stored only when applyTransition is true, and view creation reads
        // it under the same flag.
        if (applyTransition) bundle.putString("transition_name", transitionName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            genre = (Genre) getArguments().getSerializable(GENRE_ARG);
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        artistArt = (ImageView) rootView.findViewById(R.id.artist_art);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);

        appBar.addOnOffsetChangedListener(this);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // Assumes the arguments set by newInstance exist; setTransitionName is only available from
        // Lollipop on, so older devices skip the shared-element name.
        if (getArguments().getBoolean("transition")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                artistArt.setTransitionName(getArguments().getString("transition_name"));
            }
        }

        setupToolbar();

        loadHeaderImage(true);

        // replace rather than add, so a recreated view does not stack a second songs list in the
        // container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, GenreSongsFragment.newInstance(genre.genreId))
                .commit();

        return rootView;
    }

    @Override
    public void d() {
        super.d();
        Analytics.trackPage(getActivity(), "Genres详情页面");
    }

    @Override
    public void f() {
        super.f();

        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through after state has been saved,
            // where commit() would throw.
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        // Pairs with appBar.addOnOffsetChangedListener(this) made during view creation.
        appBar.removeOnOffsetChangedListener(this);

        MusicUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.c(false);
        actionBar.b(true);
    }

    /**
     * Work happens only while imageLoaded is false; the title and Glide request are issued only
     * when refreshOnly is true.
     */
    private void loadHeaderImage(boolean refreshOnly) {
        if (!imageLoaded) {
            if (refreshOnly) {
                collapsingToolbar.setTitle(genre.name);
                final Drawable placeholder = android.support.v4.content.a_2.a(getActivity(),
                        MusicUtils.getDefaultArtRes(getActivity(), true));
                // The art is that of the album of the genre's first song.
                List<Long> albumIds = CursorQueries.queryList(getActivity(), cursor -> cursor.getLong(0), new Query.Builder()
                        .uri(MediaStore.Audio.Genres.Members.getContentUri("external", genre.genreId))
                        .projection(new String[]{MediaStore.Audio.Genres.Members.ALBUM_ID}).build());
                // A genre with no member rows passes -1 to getAlbumArtUri; the same placeholder
                // serves as placeholder and error image, so a missing cover shows the default art.
                Glide.with(getActivity())
                        .load(MusicUtils.getAlbumArtUri(albumIds.isEmpty() ? -1 : albumIds.get(0)))
                        .asBitmap()
                        .placeholder(placeholder)
                        .error(placeholder)
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                artistArt.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                artistArt.setImageDrawable(placeholder);
                            }
                        });
            }
            // A genre named "<unknown>" never sets imageLoaded, so later calls can load the header
            // again.
            if (!"<unknown>".equals(genre.name)) {
                imageLoaded = true;
            }
        }
    }

    @Override
    public void w() {
        super.w();
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // A scrimColor of -1 leaves the toolbar scrim and window theme unchanged; otherwise both
        // take that colour under the current theme key.
        if (scrimColor != -1) {
            if (getActivity() != null) {
                collapsingToolbar.setContentScrimColor(scrimColor);
                final String prefKey = ThemeUtils2.getThemeKey(getActivity());
                ThemeUtils.applyWindowTheme(getActivity(), prefKey, scrimColor);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        // An offset of 0 means the app bar is fully expanded; reaching it after a collapse clears
        // the flag and calls loadHeaderImage(false).
        if (this.verticalOffset == 0 && collapsed) {
            collapsed = false;
            loadHeaderImage(false);
        }
    }
}
