/*
 * Lets the user pick which folders to scan. Folders from SongRepository fill a ScanFoldersAdapter;
 * the paths stored in PlaybackBroadcastHandler.songPaths, or otherwise the excluded folders, are
 * then deselected, and a select-all row mirrors whether every row is selected. Pressing OK stores
 * the unselected paths in PlaybackBroadcastHandler.songPaths and returns the selected ones under
 * ScanFolders to the host activity, which ScanActivity reads in onActivityResult.
 */
package lucky.music.player.mp3.trending.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.e;

import ezy.ui.view.RoundButton;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.adapters.ScanFoldersAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.InclExclItem;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ScanFoldersFragment extends Fragment {
    @BindView(R.id.folder_recycler_view)
    RecyclerView folderRecyclerView;
    @BindView(R.id.button_ok)
    RoundButton okButton;
    @BindView(R.id.iv_selection)
    ImageView selectAllImageView;
    @BindView(R.id.song_title)
    TextView selectAllTitle;
    @BindView(R.id.select_all)
    View selectAllView;
    @BindView(R.id.waiting_progress)
    ProgressBar waitingProgress;

    private Unbinder unbinder;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Activity activity;
    private ScanFoldersAdapter adapter;
    private Drawable checkedIcon, uncheckedIcon;
    /**
     * True when the selected count equals the item count; recomputed on each adapter change and
     * toggled by the select-all row.
     */
    private boolean allSelected;
    @Override
    public void a(Context context) {
        super.a(context);

        activity = getActivity();
        checkedIcon = android.support.v4.content.a_2.a(context, R.drawable.ic_playlist_add_checked);
        uncheckedIcon = android.support.v4.content.a_2.a(context, R.drawable.ic_playlist_add_unchecked);
        uncheckedIcon.setColorFilter(e.y(context, ThemeUtils2.getAteKey(context)), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_folder_selection, container, false);
        // The Unbinder is kept so f() can release the views.
        unbinder = ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    private void setupViews() {
        int accentColor = e.e(activity, ThemeUtils2.getAteKey(activity));
        com.afollestad.appthemeengine.c.b_2.a(waitingProgress, accentColor, false);

        int textColor = e.i(activity, ThemeUtils2.getAteKey(activity));
        selectAllTitle.setTextColor(textColor);
        // Hidden until onFoldersLoaded has applied the initial deselection and attached its
        // listener.
        selectAllView.setVisibility(View.INVISIBLE);

        // throttleFirst passes the first click and drops the rest for one second, so a double tap
        // does not run confirmSelection twice.
        subscriptions.add(RxView.clicks(okButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> {
            confirmSelection();
        }, err -> err.printStackTrace()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        folderRecyclerView.setLayoutManager(layoutManager);

        adapter = new ScanFoldersAdapter(checkedIcon, uncheckedIcon, () -> {
            // For example, five folders with four selected give allSelected false; selecting the
            // fifth makes it true.
            if (adapter.getSelectedPaths().size() == adapter.getItemCount()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
            updateSelectAllIcon();
        });
        folderRecyclerView.setAdapter(adapter);

        loadFolders();
    }

    private void updateSelectAllIcon() {
        if (allSelected) {
            selectAllImageView.setImageDrawable(checkedIcon);
        } else {
            selectAllImageView.setImageDrawable(uncheckedIcon);
        }
    }

    private void loadFolders() {
        Log.e("ScanFoldersFragment", "Load folders");
        subscriptions.add(SongRepository.getInstance().getFolders()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(folders -> {
                            // Folders are set first; the deselection below runs again on each
                            // emission of getFolders.
                            adapter.setFolders(folders);
                            // A selection confirmed earlier takes precedence over the repository's
                            // excluded folders; the nested subscription joins the same composite,
                            // so f() disposes it too.
                            if (PlaybackBroadcastHandler.songPaths!=null){
                                onFoldersLoaded(PlaybackBroadcastHandler.songPaths);
                            } else {
                                subscriptions.add(SongRepository.getInstance().getExcludedFolders()
                                        .map(inclExclItems -> Stream.of(inclExclItems).mapIndexed((p, data) -> data.path).toList())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(list -> {
                                                    onFoldersLoaded(list);
                                                }, err -> {err.printStackTrace();})
                                );
                            }
                        }, err -> {err.printStackTrace();})

        );
    }

    private void onFoldersLoaded(List<String> songPaths) {
        // The select-all listener is attached only here, once the initial selection is known, and
        // the spinner hides at the same time.
        adapter.deselectPaths(songPaths);
        //update selectAllIcon
        if (adapter.getSelectedPaths().size() == adapter.getItemCount()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        updateSelectAllIcon();

        selectAllView.setOnClickListener(v -> {
            // Flips the flag and applies it to every row, so a partly selected list becomes fully
            // selected on the first tap.
            allSelected = !allSelected;
            adapter.selectAll(allSelected);
            updateSelectAllIcon();
        });

        selectAllView.setVisibility(View.VISIBLE);

        waitingProgress.setVisibility(View.GONE);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

    }

    @Override
    public void f() {
        super.f();
        // Subscriptions are disposed before unbinding so no folder callback touches views that
        // unbind has set to null.
        subscriptions.dispose();
        unbinder.unbind();
    }

    public void confirmSelection(){
        // isAdded guards against a click delivered after the fragment was removed.
        if (isAdded()) {
            //将未选中的文件夹存入PlaybackBroadcastHandler.songPaths
            PlaybackBroadcastHandler.songPaths = adapter.getUnselectedPaths();

            // The key ScanFolders matches the extra ScanActivity.onActivityResult reads; songPaths
            // is read by loadFolders when the picker opens again and by
            // ScanActivity.saveScanResult.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("ScanFolders", adapter.getSelectedPaths());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
