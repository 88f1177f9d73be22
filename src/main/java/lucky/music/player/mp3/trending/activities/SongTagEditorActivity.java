/*
 * Lets the user edit one song's title, album, artist and genre and optionally replace its album
 * cover. The song arrives as a Serializable extra; the fields are filled from it, the genre is
 * read from MediaStore off the main thread, and the artwork is shown with a blurred copy behind
 * it. Text watchers and crop results all report to changeListener, which reveals the save menu
 * item, and that item's visibility then decides both whether saving writes anything and whether
 * back asks to discard. Saving updates the media row, then the genre row, then the album-art row
 * when a cropped cover exists, and finishes the activity. Every Rx subscription except the cover
 * save goes into disposables, which onDestroy disposes.
 */
package lucky.music.player.mp3.trending.activities;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.e;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.loaders.SortedSongs;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.models.Genre;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.utils.StorageUtils;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.utils.BlurUtils;
import lucky.music.player.mp3.trending.utils.LocaleHelper;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/**
 * Themed through ATEActivity; b() supplies the style and a() the key that every e.* colour call
 * here receives.
 */
public class SongTagEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.a.a_2 {

    /**
     * Order matches the four edit fields, so the genre label is the last element and is hidden
     * with titleViews.get(size - 1) whenever the genre field is hidden.
     */
    @BindViews({R.id.save_tags_text_title, R.id.save_tags_text_album, R.id.save_tags_text_artist, R.id.save_tags_text_genre})
    List<TextView> titleViews;

    @BindView(R.id.save_tags_title)
    EditText titleEditText;

    @BindView(R.id.save_tags_album)
    EditText albumEditText;

    @BindView(R.id.save_tags_artist)
    EditText artistEditText;

    @BindView(R.id.save_tags_genre)
    EditText genreEditText;

    @BindView(R.id.save_tags_artwork)
    ImageView albumArt;

    @BindView(R.id.save_tags_background_image)
    ImageView albumArtBackground;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Set in onResume and cleared in onPause; save results only touch dialogs, toasts and finish()
     * while this is true, so a result arriving in the background is dropped apart from printing
     * its error.
     */
    private boolean isResumed;
    /**
     * Becomes true once a crop result arrives; kept across recreation so loadAlbumArt shows the
     * cropped file instead of the album's current art.
     */
    private boolean coverChanged;
    /**
     * Set by changeListener and saved with the instance state, so onCreateOptionsMenu can show the
     * save item again after recreation.
     */
    private boolean tagChanged;

    private Song song;
    private Unbinder unbinder;
    private MenuItem saveMenuItem;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Original values taken when the fields are filled; saveTags compares the trimmed field text
     * against these, so a field whose original is null is never treated as changed.
     */
    private String title, album, artist, genre;

    /**
     * Absolute path of the file made by createCoverFile; a non-null value makes onSaveFinished run
     * saveCoverArt.
     */
    private String coverPath;

    /**
     * File URI that UCrop writes into; created once and reused by later crops, so each crop
     * overwrites the same file.
     */
    private Uri captureUri;

    /**
     * Only a true signal has an effect: a field returning to its original text never hides the
     * item again, and nothing is recorded until onCreateOptionsMenu has set saveMenuItem.
     */
    private TagChangeListener changeListener = changed -> {
        if (saveMenuItem != null && changed) {
            tagChanged = true;
            saveMenuItem.setVisible(true);
        }
    };

    /**
     * Holds the blur, genre, save and player-refresh subscriptions so onDestroy can cancel them
     * before the views are unbound.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Its genreId picks the Genres row that saveTags renames; after a failed query it is a
     * placeholder with id -1.
     */
    private Genre currentGenre;
    /**
     * True only when recreated from saved state; showGenre then leaves the genre field's current
     * text as it is.
     */
    private boolean restoring;

    List<String> paths = new ArrayList<>();

    /**
     * Packs the song under "song", the key onCreate reads; anything other than a Song there makes
     * the activity finish at once.
     */
    public static Intent createIntent(Context context, Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("song", song);
        intent.putExtras(b);
        return intent;
    }

    /**
     * Dark style when the default preference "dark_theme" is true, light style otherwise,
     * including when the preference was never written.
     */
    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }


    /**
     * Wraps the base context with the language stored in AppPreferences, so strings and resources
     * in this activity follow that setting.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    /**
     * Each guard finishes before setContentView and binding, which is why unbinder can be null in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        Serializable serializable = extras.getSerializable("song");
        // instanceof is already false for null, so this single test rejects both a missing and a
        // foreign extra.
        if (serializable == null || !(serializable instanceof Song)) {
            finish();
            return;
        }

        // Read before loadAlbumArt runs, so a cover cropped before a rotation is previewed again
        // from captureUri.
        if (savedInstanceState != null) {
            restoring = true;
            coverChanged = savedInstanceState.getBoolean("CoverChanged", false);
            tagChanged = savedInstanceState.getBoolean("TagChanged", false);
            captureUri = savedInstanceState.getParcelable("CaptureUri");
            coverPath = savedInstanceState.getString("CoverPath");
        }

        song = (Song) serializable;
        paths.add(song.path);
        if (paths.isEmpty()) {
            finish();
            return;
        }

        // The layout must exist before ButterKnife.bind, and binding must precede
        // applyThemeColors, setupToolbar and loadAlbumArt, which all use bound views.
        setContentView(R.layout.song_tag_editor);
        if(ThemeManager.isLightTheme(this)) {
            a(this);
        }

        unbinder = ButterKnife.bind(this);
        // loadAlbumArt passes this field to Glide.with, so it has to be assigned before that call.
        context = this;

        applyThemeColors();

        setupToolbar();

        loadAlbumArt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CaptureUri", captureUri);
        outState.putString("CoverPath", coverPath);
        outState.putBoolean("CoverChanged", coverChanged);
        outState.putBoolean("TagChanged", tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels pending blur, genre, save and refresh work so their main-thread callbacks cannot
        // reach views after unbinding.
        disposables.dispose();
        // Null when onCreate finished early, before binding the views.
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * Key handed to every e.* call and to the ATE EditText tinting in applyThemeColors.
     */
    @Override
    public String a() {
        return ThemeUtils2.getAteKey(this);
    }

    /**
     * A restored crop takes priority over the album's art URI. The listeners return false, so
     * Glide still places the placeholder, error drawable or loaded image into albumArt itself; the
     * listeners only drive the blurred background.
     */
    private void loadAlbumArt() {
        Uri artworkUri;
        if (coverChanged && captureUri != null){
            artworkUri = captureUri;
        }else {
            artworkUri = MusicUtils.getAlbumArtUri(song.albumId);
        }
        Glide.with(context)
                .load(artworkUri)
                .placeholder(R.drawable.ic_music_default_big)
                .error(R.drawable.ic_music_default_big)
                .centerCrop()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Load failed, so the blurred background is built from the default
                        // drawable instead.
                        loadDefaultBackground();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Blurring runs on the io scheduler and the drawable is set on the main
                        // thread; the cast, a null result or any throwable becomes onError, which
                        // only prints and leaves the background unchanged.
                        Disposable blurDisposable = Single.create(emitter -> {
                            try {
                                Bitmap album = ((GlideBitmapDrawable)resource).getBitmap();
                                Drawable blurDrawable = BlurUtils.createBlurDrawable(album,
                                        SongTagEditorActivity.this,
                                        2,
                                        25,
                                        1140850688);
                                if (blurDrawable != null){
                                    emitter.onSuccess(blurDrawable);
                                }else{
                                    emitter.onError(new NullPointerException("Create blur drawable failed."));
                                }
                            } catch (Throwable r) {
                                r.printStackTrace();
                                emitter.onError(r);
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    albumArtBackground.setImageDrawable((Drawable) result);
                                }, throwable -> throwable.printStackTrace());

                        // Tracked so a blur still running when the activity is destroyed does not
                        // write to the unbound background view.
                        disposables.add(blurDisposable);
                        return false;
                    }
                })
                .into(albumArt);

        // With an empty path the fields stay blank and no watchers are attached, so typing never
        // reveals the save item.
        if (!TextUtils.isEmpty(song.path))
            populateFields();
    }

    /**
     * Uses the application context for Glide and decodes the default drawable as a Bitmap, then
     * blurs it with the same parameters as the artwork path.
     */
    private void loadDefaultBackground() {
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_music_default_big)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        Disposable disposable = Single.create(emitter -> {
                         try {
                             Drawable blurDrawable = BlurUtils.createBlurDrawable(resource,
                                     SongTagEditorActivity.this,
                                     2,
                                     25,
                                     1140850688);
                             if (blurDrawable != null){
                                 emitter.onSuccess(blurDrawable);
                             }else{
                                 emitter.onError(new NullPointerException("Create blur drawable failed."));
                             }
                         } catch (Throwable r) {
                             r.printStackTrace();
                             emitter.onError(r);
                         }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    albumArtBackground.setImageDrawable((Drawable) result);
                                }, throwable -> throwable.printStackTrace());

                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Each field gets its text before its watcher is attached, so setText does not trigger
     * changeListener and the watcher snapshots the original value. The genre is filled later, when
     * queryGenre completes.
     */
    private void populateFields() {
        title = song.title;
        album = song.album;
        artist = song.artist;

        titleEditText.setText(title);
        // Puts the cursor after the existing text so typing appends to it.
        titleEditText.setSelection(titleEditText.getText().length());
        titleEditText.addTextChangedListener(new TagTextWatcher(titleEditText, changeListener));

        albumEditText.setText(album);
        albumEditText.setSelection(albumEditText.getText().length());
        albumEditText.addTextChangedListener(new TagTextWatcher(albumEditText, changeListener));

        artistEditText.setText(artist);
        artistEditText.setSelection(artistEditText.getText().length());
        artistEditText.addTextChangedListener(new TagTextWatcher(artistEditText, changeListener));

        // Runs the MediaStore query on the computation scheduler and handles the result on the
        // main thread.
        Disposable genreDisposable = queryGenre()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genre -> {
                    // An empty genre name hides the field and its label, but showGenre still runs,
                    // so genre becomes "" and a watcher is attached to the hidden field.
                    if (TextUtils.isEmpty(genre.name)) {
                        genreEditText.setVisibility(View.GONE);
                        titleViews.get(titleViews.size()-1).setVisibility(View.GONE);
                    }
                    currentGenre = genre;
                    showGenre(genre.name);
                }, throwable -> {
                    // showGenre is skipped here, so genre stays null and saveTags always sees
                    // genreChanged as false.
                    currentGenre = new Genre(-1, "", -1, 0);
                    genreEditText.setVisibility(View.GONE);
                    titleViews.get(titleViews.size()-1).setVisibility(View.GONE);
                    throwable.printStackTrace();
                });

        disposables.add(genreDisposable);
    }

    /**
     * The watcher snapshots the field's current text, which when restoring may differ from
     * genreName because setText is skipped.
     */
    private void showGenre(String genreName) {
        genre = genreName;
        if (!restoring)
            genreEditText.setText(genre);
        genreEditText.setSelection(genreEditText.getText().length());
        genreEditText.addTextChangedListener(new TagTextWatcher(genreEditText, changeListener));
    }

    /**
     * Queries the genres of this audio id on the external volume and keeps only the first row;
     * with no row or a null cursor it returns id -1 and an empty name. songId is narrowed to int
     * for the URI call.
     */
    private Single<Genre> queryGenre() {
        return Single.fromCallable(() -> {
            ContentResolver resolver = getContentResolver();

            String[] genreColumns = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
            Uri genreUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) song.songId);
            String name = "";
            int genreId = -1;
            Cursor cursor = resolver.query(genreUri, genreColumns, null, null, null);
            if (cursor != null) {
                // moveToNext from the initial position before the first row moves to the first
                // row.
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                    genreId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                    // A null NAME column value is normalised to "" so callers can test it with
                    // TextUtils.isEmpty.
                    name = name == null ? "" : name;
                }
                cursor.close();
            }
            return new Genre(genreId, name, -1, 0);
        });
    }

    /**
     * Two branches by theme. The non-light branch colours the labels and tints the edit fields
     * through ATE with a lightened colour; the light branch sets the text colour and swaps a
     * background colour filter on focus.
     */
    private void applyThemeColors() {
        if (!ThemeManager.isLightTheme(this)) {
            int textColor = e.k(this, a());
            int mainColor = e.i(this, a());
            ButterKnife.Action<TextView> titleColorAction = (view, index) -> view.setTextColor(textColor);
            ButterKnife.apply(titleViews, titleColorAction);

            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(titleEditText);
            editTexts.add(albumEditText);
            editTexts.add(artistEditText);
            editTexts.add(genreEditText);

            // Lightened with MusicUtils.lightenColor from the colour e.c returns for the current
            // key.
            int lightenMainColor = MusicUtils.lightenColor(e.c(this, a()));
            ButterKnife.apply(editTexts, (view, index) -> {
                com.afollestad.appthemeengine.c.b_2.a(view, lightenMainColor, false);
                view.setTextColor(mainColor);
            });
        } else {
            int textColor = e.k(this, a());
            int mainColor = e.i(this, a());
            int accentColor = getResources().getColor(R.color.colorAccentDarkTheme);

            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(titleEditText);
            editTexts.add(albumEditText);
            editTexts.add(artistEditText);
            editTexts.add(genreEditText);

            // One shared listener: accentColor while focused, textColor otherwise, applied to the
            // field's background with SRC_IN.
            View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> view.getBackground().setColorFilter(hasFocus ? accentColor : textColor, PorterDuff.Mode.SRC_IN);

            ButterKnife.apply(editTexts, (view, index) -> {
                view.setTextColor(mainColor);
                // Applied now as well, since the focus listener only fires on later focus changes.
                view.getBackground().setColorFilter(view.hasFocus() ? accentColor : textColor, PorterDuff.Mode.SRC_IN);
                view.setOnFocusChangeListener(focusChangeListener);
            });
        }
    }

    /**
     * The toolbar is a bound view, so this runs after ButterKnife.bind; the action bar is fetched
     * after setSupportActionBar installs it.
     */
    public void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.b(true);
        actionBar.a(getString(R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be rebuilt after recreation; showing save when either flag is set keeps
        // unsaved edits visible, otherwise the item keeps whatever visibility the menu resource
        // gives it.
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.song_edit_menu, menu);

        saveMenuItem = menu.findItem(R.id.menu_save);
        if (saveMenuItem != null && (tagChanged || coverChanged)) {
            saveMenuItem.setVisible(true);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item routes through onBackPressed, so the discard prompt also covers the
        // toolbar button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_save:
                Analytics.logEvent(context, "歌曲信息修改", "Save", "");
                validateAndSave();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only an empty trimmed title blocks saving; album, artist and genre may be saved empty.
     */
    private void validateAndSave() {
        String songTitle = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(songTitle)) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
        } else {
            saveTags();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible save item stands for unsaved edits, so back asks before leaving.
        if (saveMenuItem.isVisible()) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One dialog callback logs a discard event and finishes without saving; the other only
     * dismisses. Any exception while building or showing the dialog is printed and back does
     * nothing.
     */
    private void confirmDiscard() {
        try {
            new com.afollestad.materialdialogs.f.a_2(context)
                    .a(R.string.discard)
                    .b(R.string.tag_edit_discard_change)
                    .c(R.string.button_ok)
                    .d(R.string.dialog_cancel)
                    .a((dialog, which) -> {
                        Analytics.logEvent(context, "歌曲信息修改", "Discard", "");
                        finish();
                    })
                    .b((dialog, which) -> {
                        dialog.dismiss();
                    }).c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog, then does the MediaStore work on the computation scheduler. It emits true
     * when nothing changed or the media update succeeded, false when the media update matched no
     * row; a genre failure is only logged. On true the player is refreshed if this song is
     * playing, then onSaveFinished continues with the cover.
     */
    private void saveTags() {
        showSavingDialog();
        Disposable saveDisposable = Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            if (saveMenuItem.isVisible()) {
                String newTitle = titleEditText.getText().toString().trim();
                String newAlbum = albumEditText.getText().toString().trim();
                String newArtist = artistEditText.getText().toString().trim();
                String newGenre = genreEditText.getText().toString().trim();

                // New text is trimmed but the originals are not, so an original title "Song " with
                // an untouched field gives "Song" and counts as changed.
                boolean titleChanged = title != null && newTitle != null && !title.equals(newTitle);
                boolean albumChanged = album != null && newAlbum != null && !album.equals(newAlbum);
                boolean artistChanged = artist != null && newArtist != null && !artist.equals(newArtist);
                boolean genreChanged = genre != null && newGenre != null && !genre.equals(newGenre);

                // Reporting true here still lets onSaveFinished save a newly cropped cover when no
                // text changed.
                if (!titleChanged && !albumChanged && !artistChanged && !genreChanged) {
                    //没有信息更改
                    emitter.onSuccess(true);
                    return;
                }

                ContentResolver resolver = getContentResolver();

                // Only changed columns go into the single update keyed by _ID, and song is updated
                // alongside so refreshPlayerSong publishes the new values.
                if (titleChanged || albumChanged || artistChanged) {
                    ContentValues contentValues = new ContentValues();
                    if (artistChanged) {
                        Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Artist");
                        contentValues.put(MediaStore.Audio.Media.ARTIST, newArtist);
                        song.artist = newArtist;
                    }
                    if (albumChanged) {
                        Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Album");
                        contentValues.put(MediaStore.Audio.Media.ALBUM, newAlbum);
                        song.album = newAlbum;
                    }
                    if (titleChanged) {
                        Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Title");
                        contentValues.put(MediaStore.Audio.Media.TITLE, newTitle);
                        song.title = newTitle;
                    }
                    String updateWhere = MediaStore.Audio.Media._ID + " = ?";

                    // Selection arguments are strings, so songId is turned into text.
                    String[] args = {"" + song.songId};
                    int affectedRows = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, updateWhere, args);
                    // No row matched: the genre update is skipped and the caller shows the error
                    // toast while the activity stays open.
                    if (affectedRows < 1){
                        emitter.onSuccess(false);
                        return;
                    }
                }

                // Renames the Genres row whose id came from queryGenre; a failure is only logged
                // and the save still reports success.
                if (genreChanged) {
                    Analytics.logEvent(context, "歌曲信息修改", "修改信息项", "Genre");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Genres.NAME, newGenre);
                    String genreUpdateWhere = MediaStore.Audio.Genres._ID + " = ?";
                    String[] genreArgs = {"" + currentGenre.genreId};
                    int affectedRow = resolver.update(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values, genreUpdateWhere, genreArgs);
                    if (affectedRow < 1)
                        Log.e("SongTagEditorActivity", "Update genre failed");
                }
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        saved -> {
                            // Results arriving while paused are ignored, which leaves the progress
                            // dialog as it was.
                            if (isResumed) {
                                if (saved) {
                                    // Only the song currently known to PlaybackBroadcastHandler
                                    // needs the player and its listeners updated.
                                    if (song.songId == PlaybackBroadcastHandler.currentSongId)
                                        refreshPlayerSong();
                                    onSaveFinished();
                                } else {
                                    hideSavingDialog();
                                    Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        },

                        throwable -> {
                            // Unlike a false result, an exception closes the activity after the
                            // error toast.
                            if (isResumed) {
                                hideSavingDialog();
                                Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                                finish();
                            }
                            throwable.printStackTrace();
                        });

        disposables.add(saveDisposable);
    }

    /**
     * Runs MusicPlayer.refresh on BackgroundExecutor and tracks it, then republishes the edited
     * song through songRelay so subscribers receive the new tags.
     */
    private void refreshPlayerSong() {
        Disposable disposable = BackgroundExecutor.execute(() -> MusicPlayer.refresh());
        disposables.add(disposable);

        PlaybackBroadcastHandler.currentSong = song;
        PlaybackBroadcastHandler.songRelay.onNext(PlaybackBroadcastHandler.currentSong);
    }

    private void showSavingDialog() {
        // Created once and reused; it cannot be cancelled, so only hideSavingDialog or the
        // activity ending removes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void hideSavingDialog() {
        // Dismisses only when shown, so it is safe to call on paths where the dialog was never
        // created.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void onSaveFinished() {
        // A non-null coverPath means a cover file was created, so the album-art row is replaced
        // before finishing. On cover failure the dialog is hidden but the activity stays open.
        if (coverPath != null) {

            saveCoverArt().subscribe(result -> {
                hideSavingDialog();
                if (result) {
                    // Clears Glide's memory cache so screens showing the album art load the new
                    // file rather than a cached bitmap.
                    Glide.get(this).clearMemory();
                    Analytics.logEvent(context, "歌曲信息修改", "修改封面", "成功");
                    Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                    Analytics.logEvent(context, "歌曲信息修改", "修改封面", "失败");
                }
            }, throwable -> {
                hideSavingDialog();
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                throwable.printStackTrace();
                Analytics.logEvent(context, "歌曲信息修改", "修改封面", "失败");
            });
        } else {
            hideSavingDialog();
            Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Tapping the artwork starts the pick, crop and preview chain.
     */
    @OnClick(R.id.save_tags_artwork)
    public void chooseAlbumArtwork() {
        pickImage();
    }

    /**
     * Uses ACTION_PICK for images when an app can handle it, otherwise the GET_CONTENT chooser;
     * both use request code 902, which onActivityResult matches to start cropping.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // A failure here is only printed, so the tap then has no visible effect.
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result with null data is passed to the superclass unhandled.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                // The picked image is handed to startCrop; a null URI is ignored.
                case 902:
                    Uri uri = data.getData();
                    if (uri != null) {
                        startCrop(uri);
                    }
                    break;

                // startCrop normally creates captureUri first, so the crop output is already that
                // file; UCrop.getOutput is read only when captureUri is null. Either way the save
                // item appears and the preview reloads.
                case UCrop.REQUEST_CROP:
                    if (captureUri != null){
                        changeListener.onChanged(true);
                        coverChanged = true;
                        loadCoverPreview(captureUri);
                    }else{
                        captureUri = UCrop.getOutput(data);
                        changeListener.onChanged(true);
                        coverChanged = true;
                        loadCoverPreview(captureUri);
                    }
                    break;
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shows the crop error's message, or a generic failure text when UCrop returns no
            // error.
            Throwable throwable = UCrop.getError(data);
            if (throwable != null) {
                Log.e("SongTagEditorActivity", "handleCropError: ", throwable);
                Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the destination only once, then requests a square crop of at most 640 by 640 saved
     * as JPEG, with bottom controls hidden and the crop frame shown. The result comes back to
     * onActivityResult as UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        if (captureUri == null){
            captureUri = createCoverFile();
        }
        UCrop uCrop = UCrop.of(uri, captureUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(640, 640);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        uCrop.withOptions(options);

        uCrop.start(this);
    }

    /* 创建 cover 文件 */
    private Uri createCoverFile(){

        // The cache subfolder is named by the hash of title and artist joined with "_", so one
        // song always maps to the same folder; a null title or artist contributes the text "null".
        String pathStr = title + "_" + artist;

        String fileName = pathStr.hashCode() + "/";
        File file = new File(StorageUtils.getCachePath(this) + fileName);
        // An existing folder is emptied first, so at most one cover file stays in it.
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isDirectory()) {
            String[] cacheList = file.list();
            for (String cacheFile : cacheList) {
                File charu = new File(file, cacheFile);
                charu.delete();
            }
        }

        // A timestamped name makes each created file a new path inside the folder.
        File coverFile = new File(file, System.currentTimeMillis()+".artwork");
        if (!coverFile.exists()) {
            try {
                coverFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // coverPath is set as soon as the destination exists, before any crop result arrives.
        coverPath = coverFile.getAbsolutePath();
        return Uri.fromFile(coverFile);
    }

    /**
     * Skips Glide's memory and disk caches because each crop rewrites the same file URI, and a
     * cached copy would show an earlier crop. A load error changes nothing; success blurs the new
     * image into the background.
     */
    private void loadCoverPreview(Uri uri) {

        Glide.with(context.getApplicationContext())
                .load(uri)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Disposable blurDisposable = Single.create(emitter -> {
                            try {
                                Bitmap album = ((GlideBitmapDrawable)resource).getBitmap();
                                Drawable blurDrawable = BlurUtils.createBlurDrawable(album,
                                        SongTagEditorActivity.this,
                                        2,
                                        25,
                                        1140850688);
                                if (blurDrawable != null){
                                    emitter.onSuccess(blurDrawable);
                                }else{
                                    emitter.onError(new NullPointerException("Create blur drawable failed."));
                                }
                            } catch (Throwable r) {
                                r.printStackTrace();
                                emitter.onError(r);
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    albumArtBackground.setImageDrawable((Drawable) result);
                                }, throwable -> throwable.printStackTrace());

                        disposables.add(blurDisposable);
                        return false;
                    }
                })
                .into(albumArt);
    }

    /**
     * Reloads the song by id to get its album id, deletes that album's row from the album-art
     * provider, then inserts a row pointing _data at coverPath. On insert success it records the
     * current time in playCountsById under the album id and clears Glide's disk cache, which Glide
     * requires off the main thread, as this computation scheduler provides. Emits true only when
     * the insert returns a URI.
     */
    private Observable<Boolean> saveCoverArt() {
        return Observable.fromCallable(() -> {
                    Song updatedArtworkSong = SortedSongs.getSongForId(this, song.songId);
                    Uri songArtWorkUri;
                    ContentValues values = new ContentValues();
                    ContentResolver contentResolver = getContentResolver();
                    final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

                    /* 删除原来缓存 */
                    songArtWorkUri = ContentUris.withAppendedId(sArtworkUri, updatedArtworkSong.albumId);
                    Log.d("SongTagEditorActivity", "No of album arts deleted is " + contentResolver.delete(songArtWorkUri, null, null));

                    /* 加入修改过的缓存 */
                    values.put("album_id", updatedArtworkSong.albumId);
                    values.put("_data", coverPath);
                    Uri insertedUri = contentResolver.insert(sArtworkUri, values);
                    if (insertedUri != null) {
                        PlaybackBroadcastHandler.playCountsById.put(updatedArtworkSong.albumId, System.currentTimeMillis());
                        Log.d("SongTagEditorActivity", "Inserted Uri is " + insertedUri);
                        Glide.get(this).clearDiskCache();
                        return true;
                    }
                    return false;
                }
        ).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Carries whether a field now differs from its original; true reveals the save item.
     */
    interface TagChangeListener {
        void onChanged(boolean changed);
    }

    /**
     * Remembers a field's text at attach time and reports each edit to the callback; only
     * afterTextChanged does work.
     */
    private static class TagTextWatcher implements TextWatcher {
        private TagChangeListener callback;
        private String originalText;

        public TagTextWatcher(EditText editText, TagChangeListener callback) {
            this.originalText = editText.getText().toString();
            Log.e("SongTagEditorActivity", "Origin text:" + originalText);
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString().trim();
            Log.e("SongTagEditorActivity", "New text:" + newText);
            // Original "Intro": typing "Intro " trims back to "Intro" and reports false; clearing
            // the field also reports false; "Intro 2" reports true.
            boolean changed = !TextUtils.isEmpty(newText) && !newText.equals(originalText);
            callback.onChanged(changed);
        }
    }
}
