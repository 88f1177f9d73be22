/*
 * Sets up a simulated device for Robolectric tests and gives the tests small helpers to drive and
 * read the app. start registers the media store content provider and fills it from a music folder,
 * tells ShadowMediaPlayer each file's duration and makes binding to MusicService return its
 * binder. Tests then use idle, waitUntil and waitAdvancing to run main-looper work. The layout,
 * rows, row and texts helpers read laid-out screens, pick and touch send taps, and the query
 * helpers look up songs, genres and playlists. song writes tagged WAV files, and DeviceEffect and
 * DeviceEqualizer answer equalizer queries with fixed device values.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import host.MediaStoreHost;
import host.MediaStoreProvider;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Genre;
import lucky.music.player.mp3.trending.models.Song;

/** The host's parts of a phone for the start and the tests: media store, decoding, service binding, audio effect. */
public final class TestHost {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestHost() {
    }

    /** Fills the media store from musicFolder, gives the player each file's duration, binds the service. */
    public static Application start(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        // MediaStore content URIs use the authority "media", so MediaStore.Audio queries made by
        // the app and by the helpers below reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreHost.install(app, musicFolder);
        for (Map.Entry<String, Integer> e : MediaStoreHost.durations().entrySet()) {
            // MediaInfo takes a duration and a preparation delay; the delay of 0 lets prepare
            // finish at once, and each file's duration is its entry in MediaStoreHost.durations().
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()),
                    new ShadowMediaPlayer.MediaInfo(e.getValue(), 0));
        }
        // setupService creates the service and runs its onCreate before the binder is taken from
        // it.
        MusicService service = Robolectric.setupService(MusicService.class);
        // The binder is fetched once, with a null intent, so every bindService for this component
        // gets that same binder and onBind must not need the intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return app;
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work goes on, until done holds (fails after 3 s). */
    public static void waitUntil(BooleanSupplier done) {
        // Checks done before each round, so a condition that already holds costs nothing; 300
        // rounds of 10 ms sleep give background threads about 3 s of real time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            sleep(10);
        }
        // Runs what background work posted after the last check, so the final assertion sees its
        // effects.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** As waitUntil, moving the main looper's clock on 20 ms a step (for debounced work). */
    public static void waitAdvancing(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Each step moves the looper clock 20 ms and runs messages that fall due, so
            // postDelayed work fires; 300 steps move the clock 6 s in about 3 s of real time.
            // There is no final idle here, unlike waitUntil.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The fragment shown in MainActivity's R.id.fragment_container. */
    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The view of the framework fragment in R.id.fragment_container (tabs and the screens they open), or null. */
    public static View top(Activity activity) {
        // Null when no framework fragment sits in the container or it has no view yet.
        android.app.Fragment top = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        return top == null ? null : top.getView();
    }

    /** Measures and lays the view out on a 480 x 1600 px screen. */
    public static void layout(View view) {
        // Runs twice, so a view that changes its children or size during its first layout is
        // measured and laid out again with them.
        for (int pass = 0; pass < 2; pass++) {
            // EXACTLY specs force the 480 x 1600 size whatever the view's own layout params ask
            // for.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1600);
        }
    }

    /** The laid-out rows of the list with this id in the screen on top. */
    public static List<View> rows(MainActivity activity, int listId) {
        List<View> rows = new ArrayList<>();
        // An empty list comes back when there is no fragment, no view, no list with that id or no
        // adapter yet.
        View root = current(activity) == null ? null : current(activity).getView();
        RecyclerView list = root == null ? null : (RecyclerView) root.findViewById(listId);
        if (list == null || list.getAdapter() == null) return rows;
        // Only rows that fit in the 1600 px height become children, so rows further down are not
        // returned unless the list is scrolled first.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row of that list in the screen on top that shows text. */
    public static View row(MainActivity activity, int listId, String text) {
        for (View row : rows(activity, listId)) {
            // Compares each shown TextView's whole text with equals; the first row in child order
            // that matches wins.
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** The child of list whose view textId shows text. */
    public static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row without a textId view gives null here, which never equals text.
            if (text.equals(text(list.getChildAt(i), textId))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of view textId in the rows of list that have one, in row order. */
    public static List<String> rowTexts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        // A null list gives an empty result instead of failing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            String text = text(list.getChildAt(i), textId);
            if (text != null) texts.add(text);
        }
        return texts;
    }

    /** The text of the TextView with this id under root, or null. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        // findViewById also checks root itself; a non-TextView with that id gives null, as does a
        // missing one.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown, non-empty texts of a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree; recursion from the top therefore also
        // drops children of hidden parents.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons and other TextView subclasses count too; an empty TextView adds nothing and is
        // not searched further.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view of that type in view's tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view before its children and the children in index order.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the item with this label in the latest list dialog (a row's menu). */
    public static void pick(String label) {
        pickStill(label);
        idle();
    }

    /** As pick, leaving what the tap posts to the main looper unrun. */
    public static void pickStill(String label) {
        // Runs posted work first, so a dialog whose showing was posted is already the latest one.
        // The latest dialog must be an AlertDialog with a list, or the cast or getListView fails.
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their String.valueOf text, so any item type works if its
            // toString is the label.
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Sends one touch event at (x, y) to view and runs what it posts. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, and meta state is 0, so each event of a gesture
        // looks like its own fresh touch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so a view that keeps it must have copied
        // it.
        event.recycle();
        idle();
    }

    /** The library's song with this title. */
    public static Song songNamed(String title) {
        // blockingFirst waits for the repository's first emitted list; the first song whose title
        // equals the argument wins.
        for (Song s : SongRepository.getInstance().getSongs().blockingFirst()) {
            if (s.title.equals(title)) return s;
        }
        throw new AssertionError("no song " + title);
    }

    /** The ids of the songs with these titles. */
    public static long[] ids(String... titles) {
        long[] ids = new long[titles.length];
        // Any title without a song ends the call with the AssertionError from songNamed.
        for (int i = 0; i < ids.length; i++) ids[i] = songNamed(titles[i]).id;
        return ids;
    }

    /** The genre of that name in the media store. */
    public static Genre genre(Context context, String name) {
        // Matches the genre name exactly; try-with-resources closes the cursor on both return and
        // assertion failure.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID}, MediaStore.Audio.Genres.NAME + "=?", new String[]{name}, null)) {
            assertTrue("no genre " + name, c.moveToFirst());
            return new Genre(c.getInt(0), name, -1, -1);
        }
    }

    /** The media store's playlist of that name, -1 when there is none. */
    public static long playlistId(Context context, String name) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null)) {
            // With several playlists of one name, the first row the provider returns wins.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Makes a media store playlist with these songs in this order; returns its id. */
    public static long playlist(Context context, String name, long... songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // insert returns the new playlist's URI and its last path segment is the row id, e.g. a
        // URI ending in /7 gives 7; a null URI fails with a NullPointerException.
        long id = Long.parseLong(context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            // PLAY_ORDER follows argument order from 0, so songs (11, 12) get orders 0 and 1; a
            // repeated id becomes a second member.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    /** The song ids of a playlist in play order. */
    public static List<Long> members(Context context, long playlistId) {
        List<Long> songs = new ArrayList<>();
        // Sorting by PLAY_ORDER returns the order playlist wrote, not the insert order of the
        // provider.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) songs.add(c.getLong(0));
        }
        return songs;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Writes a silent WAV file of the given length with the given tags (null leaves a tag out). */
    public static File song(File dir, String file, int seconds, String title, String artist,
                            String album, String genre, int track) throws Exception {
        dir.mkdirs();
        File f = new File(dir, file);
        // Mono 8-bit samples at 8000 Hz make one byte per sample, so 3 seconds gives n = 24000
        // data bytes.
        int rate = 8000, n = rate * seconds;
        // The 44-byte header comes first; allocate zero-fills, so the n sample bytes after it stay
        // 0.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + n). The fmt chunk is 16 bytes: format 1
        // (PCM), 1 channel, the sample rate, a byte rate equal to the rate, block align 1 and 8
        // bits. The data size n follows. For 3 s this gives a 24044-byte file with RIFF size
        // 24036.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        AudioFile audio = AudioFileIO.read(f);
        // Creates the format's default tag when the file has none, so the fields below always have
        // a tag to go into.
        Tag tag = audio.getTagOrCreateAndSetDefault();
        if (title != null) tag.setField(FieldKey.TITLE, title);
        if (artist != null) tag.setField(FieldKey.ARTIST, artist);
        if (album != null) tag.setField(FieldKey.ALBUM, album);
        if (genre != null) tag.setField(FieldKey.GENRE, genre);
        // Track numbers of 0 or below leave the field out.
        if (track > 0) tag.setField(FieldKey.TRACK, String.valueOf(track));
        // Writes the tag back into the file, so the file on disk now holds both the audio and the
        // tags.
        audio.commit();
        return f;
    }

    /** A device's equalizer: five bands at -15..+15 dB, band 1 at +3 dB, presets Normal and Rock. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
    }

    /** The device's effect under it: its creation at SDK 35 (which Robolectric's shadow misses) and its values. */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        /**
         * Centre frequencies in millihertz for bands 0 to 4, indexed by the band argument; band 2
         * gives 910000 mHz, that is 910 Hz.
         */
        private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
        private static final String[] PRESETS = {"Normal", "Rock"};
        /**
         * Set by each native_setup, so it holds the most recently created effect; it is static and
         * never cleared here, so it carries over from one creation to the next.
         */
        static DeviceEffect latest;
        @RealObject
        AudioEffect effect;
        /**
         * The audio session id passed when the effect was created.
         */
        int session;

        @Implementation
        protected int native_setup(Object effect, String type, String uuid, int priority, int audioSession,
                                   int deviceType, String deviceAddress, int[] id, Object[] desc,
                                   Parcel attributionSource, boolean probe) {
            latest = this;
            session = audioSession;
            // 0 is AudioEffect.SUCCESS, so creation always reports success.
            return 0;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Reads through a duplicate, so the caller's buffer position is not moved. Parameter
            // buffers are in native byte order, with the parameter id at offset 0 and an optional
            // int argument at offset 4.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            // Without a second int (limit under 8) the argument is taken as 0.
            int arg = p.limit() >= 8 ? p.getInt(4) : 0;
            // Sized to the longest string parameter, so a preset name always fits.
            ByteBuffer v = ByteBuffer.allocate(Equalizer.PARAM_STRING_SIZE_MAX).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    v.putShort((short) 5);
                    break;
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Values are in millibels: -1500 to 1500 is -15 to +15 dB.
                    v.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                    // Band 1 reports 300 mB (+3 dB) and every other band reports 0.
                    v.putShort((short) (arg == 1 ? 300 : 0));
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    // A band argument outside 0 to 4 throws ArrayIndexOutOfBoundsException.
                    v.putInt(CENTER_MILLIHERTZ[arg]);
                    break;
                case Equalizer.PARAM_CURRENT_PRESET:
                    v.putShort((short) 0);
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    v.putShort((short) PRESETS.length);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The name goes in as ISO-8859-1 bytes followed by a 0 byte that ends the
                    // string; a preset index other than 0 or 1 throws.
                    v.put(PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                    break;
                default:
                    // Any other parameter gets ShadowAudioEffect's own default value.
                    return super.getDefaultParameter(param);
            }
            // flip sets the limit to the bytes written, so PARAM_NUM_BANDS returns a 2-byte value
            // and a centre frequency returns 4 bytes.
            v.flip();
            return Optional.of(v);
        }
    }
}
