/*
 * Shows one folder's songs by placing a SongsFragment for directoryId in R.id.container through
 * the child fragment manager. A toolbar installed as the activity's support action bar sits above
 * the list. The toolbar title is filled in once DirectoryLoader returns the folder on an io
 * thread. f() clears that load and removes the child fragment.
 */
package lucky.music.player.mp3.trending.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.loaders.DirectoryLoader;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class DirectoryDetailFragment extends ColoredToolbarFragment {

    Toolbar toolbar;

    /**
     * Stays -1 only when getArguments() is null. A bundle without "directory_id" makes getLong return 0.
     */
    long directoryId = -1;

    /**
     * Holds the folder-name load started in setupActionBar, so f() can cancel it.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();

    public static DirectoryDetailFragment newInstance(long dir_id, boolean transition, String
        albumArtTransitionName) {
        DirectoryDetailFragment fragment = new DirectoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("directory_id", dir_id);
        args.putBoolean("transition", transition);
        if (transition) {
            args.putString("transition_name", albumArtTransitionName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            directoryId = getArguments().getLong("directory_id");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_directory_detail, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.tb_toolbar);
        setupActionBar();
        FragmentManager fm = getChildFragmentManager();
        // replace rather than add, so building the view again still leaves one SongsFragment in
        // the container. The commit completes after this method returns.
        fm.beginTransaction().replace(R.id.container, SongsFragment.newInstance(directoryId)).commit();

        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        String theme = ThemeUtils2.getThemeKey(getActivity());
        com.afollestad.appthemeengine.a_2.a(this, theme);
    }

    @Override
    public void d() {
        super.d();
        Analytics.logPageView(getActivity(), "Folder详情页面");
    }

    @Override
    public void f() {
        super.f();
        if (subscriptions != null) {
            subscriptions.clear();
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment songsFragment = fm.findFragmentById(R.id.container);
        if (songsFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // where commit would throw.
            fm.beginTransaction().remove(songsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void setupActionBar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
        // When the activity has no support action bar, neither the title load nor the two flag
        // calls below are made.
        if (actionBar != null) {

            subscriptions.add(Single
                .fromCallable(() ->
                    DirectoryLoader.getDirectory(getActivity(), directoryId)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(directoryInfo -> {
                        // The title is set on the captured actionBar; if the load fails, the
                        // toolbar keeps whatever title it already had.
                        actionBar.a(directoryInfo.name);
                }, throwable -> {
                    throwable.printStackTrace();
                })
            );

            actionBar.c(true);
            actionBar.b(true);

        }
    }
}
