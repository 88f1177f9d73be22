/*
 * Lists one folder's subfolders and audio files in a pull-to-refresh list and shows the folder
 * path in the toolbar. Scans run as an RxJava Completable on the computation scheduler and pass
 * each finished list to UiHandler on the main thread. The handler stores the list in directories
 * and pushes it into the shared DirectoryAdapter. A scan that finds folders publishes twice: first
 * the sorted entries, then copies carrying per-folder counts. isReady is set only once the view is
 * wired and decides whether the adapter is told to redraw; f() clears disposables so pending scans
 * stop.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.e;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.data.RecentMediaStorage;
import lucky.music.player.mp3.trending.directory.DirectoryAdapter;
import lucky.music.player.mp3.trending.directory.DirectoryItem;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.MediaUtils;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class DirectoryFragment extends ActiveFragment implements SwipeRefreshLayout.OnRefreshListener {
    private DirectoryAdapter directoryAdapter;
    private SwipeRefreshLayout refreshLayout;
    private List<DirectoryItem> directories;
    private String path;
    private boolean isReady;
    private boolean sendPageView;
    /**
     * Holds the fragment only through a WeakReference, so a scan finishing late does not keep it
     * reachable; such messages are dropped once the fragment is collected or inactive.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Collects every scan started by loadDirectory; clearing it in f() disposes those still
     * running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The keys "path" and "sendPV" must match the ones a(Bundle) reads back.
     */
    public static DirectoryFragment newInstance(String path, boolean sendPageView) {
        DirectoryFragment dirFrag = new DirectoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("sendPV", sendPageView);
        dirFrag.setArguments(bundle);

        return dirFrag;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        ThemeUtils2.getThemeKey(AppContext.getInstance().getContext());
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString("path");
            sendPageView = args.getBoolean("sendPV");

            // Made absolute so the comparison with the external storage root during view creation
            // matches; a null or empty path stays as it is and view creation then backs out
            // instead of building the list.
            if (!TextUtils.isEmpty(path)) {
                path = new File(path).getAbsolutePath();
            }
        }
        directoryAdapter = new DirectoryAdapter(getActivity());

        // Scans only while no list has arrived, so a later pass through this method after
        // UiHandler filled directories does not rescan.
        if (directories == null) {
            loadDirectory();
        }

    }

    @Override
    public void d() {
        super.d();
        if (sendPageView) {
        }
    }

    @Override
    public void w() {
        super.w();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        // With no path there is nothing to list, so the host's back action runs and the returned
        // view stays unwired: refreshLayout remains null and isReady remains false.
        if (TextUtils.isEmpty(path)) {
            getActivity().onBackPressed();
        } else {

            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(this);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(directoryAdapter);

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.tb_toolbar);

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.b(true);
            actionBar.a(true);

            FragmentActivity context = getActivity();
            String theme = ThemeUtils2.getThemeKey(context);
            int textColor = e.c(getActivity(), theme);
            // When e.c returns -1 the title is built as HTML with a font colour from e.k;
            // toHexString of an ARGB value such as 0xFF336699 gives "ff336699", and substring(2)
            // drops the alpha pair to leave "336699".
            if (textColor == -1){
                Spanned spanned = Html.fromHtml("<font color='#" +
                        Integer.toHexString(e.k(context, theme)).substring(2) +
                        "'>" + path + "</font>");
                actionBar.b(spanned);
            }else {
                actionBar.b(path);
            }

            // The storage root gets the fixed storage subtitle, any other folder the text from
            // MusicUtils.formatPathSubtitle.
            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                actionBar.a(R.string.storage);
            } else {
                actionBar.a(MusicUtils.formatPathSubtitle(path));
            }

            setHasOptionsMenu(true);
            // Set only after the adapter is attached, so UiHandler calls notifyDataSetChanged only
            // once a list view exists.
            isReady = true;
        }


        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        com.afollestad.appthemeengine.a_2.a(view, ThemeUtils2.getThemeKey(getActivity()));
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        menu.removeItem(R.id.action_ads);
        menu.removeItem(R.id.action_search);
    }

    @Override
    public boolean a(MenuItem item) {
        // An inactive fragment neither handles the item nor passes it to the superclass.
        if (!isActive()) return false;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isResumed()) {
                    getActivity().onBackPressed();
                }
                break;
        }

        return super.a(item);
    }

    @Override
    public void x() {
        super.x();

        // refreshLayout is null when the path was empty or after f(), hence the check before
        // stopping the spinner.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void f() {
        // Pending scans are disposed first; with isReady false, a message already queued still
        // swaps the adapter's items but no longer calls notifyDataSetChanged.
        disposables.clear();
        isReady = false;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        super.f();
    }

    @Override
    public void onRefresh() {
        loadDirectory();
    }

    /**
     * Scans path off the main thread and posts each result list as a what-0 message to uiHandler.
     * Each call adds its own subscription and every message replaces the shown list, so the last
     * delivered message decides what is displayed.
     */
    private void loadDirectory() {
        disposables.add(Completable.fromAction(() -> {
            // A null path posts nothing, leaving the current list and spinner untouched.
            if (path == null) return;

            File[] files = new File(path).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Hidden folders (names starting with a dot) are skipped; plain files are kept
                    // only if MediaUtils.isAudioFile accepts the name.
                    if (file.isDirectory()) {
                        return !file.getName().startsWith(".");
                    } else {
                        return MediaUtils.isAudioFile(file.getName());
                    }
                }
            });

            // listFiles gives null when path is not a readable directory or on an I/O error; an
            // empty list is posted so the screen clears and the spinner stops.
            if (files == null) {
                uiHandler.obtainMessage(0, new ArrayList(0)).sendToTarget();
                return;
            }

            RecentMediaStorage mediaStorage = new RecentMediaStorage(AppContext.getInstance().getContext());
            List<DirectoryItem> directories = new ArrayList<>(files.length);
            boolean needInitCount = false;

            for (File file : files) {
                // Skips entries removed between listing and this loop.
                if (!file.exists()) {
                    continue;
                }

                DirectoryItem directory = new DirectoryItem();
                directory.path = file.getAbsolutePath();
                directory.name = file.getName();
                directory.isFolder = file.isDirectory();
                if (directory.isFolder) {
                    needInitCount = true;
                } else if (MediaUtils.isAudioFile(directory.name)) {
                    directory.isSong = true;
                    directory.dbRecord = mediaStorage.load(directory.path);
                }

                directories.add(directory);
            }

            // Folders first, then by name ignoring case
            Collections.sort(directories, new Comparator<DirectoryItem>() {
                @Override
                public int compare(DirectoryItem lhs, DirectoryItem rhs) {
                    if (lhs.isFolder && !rhs.isFolder) {
                        return -1;
                    } else if (!lhs.isFolder && rhs.isFolder) {
                        return 1;
                    } else {
                        int comp = 1;

                        String one = lhs.name;
                        String two = rhs.name;
                        if (lhs.name != null) {
                            one = lhs.name.toLowerCase(Locale.ENGLISH);
                        }

                        if (rhs.name != null) {
                            two = rhs.name.toLowerCase(Locale.ENGLISH);
                        }

                        // Names that differ only in case tie after lowercasing and fall back to a
                        // case-sensitive compare: "Music" sorts before "music" because 'M' is 77
                        // and 'm' is 109, while "rock" and "Jazz" compare as "rock" and "jazz", so
                        // Jazz comes first.
                        if (!one.equals(two)) {
                            comp = one.compareTo(two);
                        } else {
                            if (lhs.name == null) {
                                comp = -1;
                            } else {
                                comp = lhs.name.compareTo(rhs.name);

                            }
                        }

                        return comp;
                    }
                }
            });

            // First publish: sorted entries without folder counts, so the list shows before
            // subfolders are read.
            uiHandler.obtainMessage(0, directories)
                    .sendToTarget();
            // Publish again with the contents of each folder counted
            if (needInitCount) {
                // Counts go into copies from item.copy(), collected in a new list that the second
                // message swaps in for the first.
                List<DirectoryItem> directories2 = new ArrayList<>(directories.size());
                for (DirectoryItem item : directories) {
                    DirectoryItem item_2 = item.copy();
                    directories2.add(item_2);
                    if (item_2.isFolder) {
                        item_2.subFolderCount = 0;
                        item_2.mediaFileCount = 0;
                        item_2.isEmpty = true;
                        // The unfiltered listing decides isEmpty, while the counts skip dot-names
                        // and count only subfolders and audio files; a folder holding only
                        // ".nomedia" ends with isEmpty false and both counts 0.
                        File[] files2 = new File(item_2.path).listFiles();
                        if (files2 != null && files2.length != 0) {
                            item_2.isEmpty = false;
                            for (File file : files2) {
                                if (!file.getName().startsWith(".") && file.exists()) {
                                    if (file.isDirectory()) {
                                        item_2.subFolderCount++;
                                    } else if (MediaUtils.isAudioFile(file.getName())) {
                                        item_2.mediaFileCount++;
                                    }
                                }
                            }
                        }
                    }
                }
                uiHandler.obtainMessage(0, directories2).sendToTarget();
            }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {}, throwable -> throwable.printStackTrace())
        );
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment.
     */
    private static final class UiHandler extends Handler {
        private WeakReference<DirectoryFragment> activityRef;

        public UiHandler(DirectoryFragment activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }

            DirectoryFragment activity = activityRef.get();
            if (activity == null || !activity.isActive()) {
                return;
            }

            // msg.what is not checked: any non-null obj is taken as the item list, and the spinner
            // is turned off only if it is running.
            if (msg.obj != null) {
                activity.directories = (List<DirectoryItem>) msg.obj;
                activity.directoryAdapter.setItems(activity.directories);
                if (activity.isReady) {
                    activity.directoryAdapter.notifyDataSetChanged();
                }

                if (activity.refreshLayout != null) {
                    if (activity.refreshLayout.isRefreshing()) {
                        activity.refreshLayout.setRefreshing(false);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
