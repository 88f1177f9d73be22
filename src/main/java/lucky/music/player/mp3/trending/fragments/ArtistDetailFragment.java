/*
 * Shows one artist's header: placeholder art, the artist's media store name as the collapsing
 * toolbar title, and the toolbar installed as the activity's support action bar. a(Bundle) reads
 * the artist id from the arguments before the view is built. a(LayoutInflater, ViewGroup, Bundle)
 * builds the view and places ArtistMusicFragment for that id into R.id.container as a child
 * fragment. f() removes that child again.
 */
package lucky.music.player.mp3.trending.fragments;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/**
 * Artist header with a collapsing toolbar; the artist's songs and albums (ArtistMusicFragment)
 * sit below it in R.id.container.
 */
public class ArtistDetailFragment extends ColoredToolbarFragment {

    /**
     * Stays -1 when no arguments exist; the name lookup then finds no artist and the title is
     * empty.
     */
    private long artistId = -1;
    private ImageView artistArt;
    private Toolbar toolbar;

    /**
     * transition_name is stored only when applyTransition is true, and the view step reads it only
     * then.
     */
    public static ArtistDetailFragment newInstance(long artistId, boolean applyTransition, String transitionName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("artist_id", artistId);
        bundle.putBoolean("transition", applyTransition);
        if (applyTransition) bundle.putString("transition_name", transitionName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getLong("artist_id");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        artistArt = (ImageView) rootView.findViewById(R.id.artist_art);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // View transition names need API 21 (Lollipop), so older devices skip this step.
        if (getArguments().getBoolean("transition") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            artistArt.setTransitionName(getArguments().getString("transition_name"));
        }
        // The dark placeholder keeps the white title readable.
        artistArt.setImageResource(MusicUtils.getDefaultArtworkRes(getActivity(), "dark_theme", true));
        // The name query runs synchronously on the calling thread.
        collapsingToolbar.setTitle(loadArtistName());

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.c(false);
        actionBar.b(true);

        // replace rather than add, so rebuilding the view leaves a single child in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.container, ArtistMusicFragment.newInstance(artistId)).commit();
        return rootView;
    }

    @Override
    public void f() {
        super.f();
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment != null) {
            // commitAllowingStateLoss keeps the removal from throwing when the fragment's state
            // has already been saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** The artist's name from the media store; empty when the artist is gone. */
    private String loadArtistName() {
        String[] projection = {MediaStore.Audio.Artists.ARTIST};
        // try-with-resources closes the cursor, and a null resource is allowed because Java skips
        // close for null.
        try (Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(artistId)}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
