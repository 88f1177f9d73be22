package lucky.music.player.mp3.trending.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/** Lists the library songs whose title, artist or album hold the typed text; a tap plays them from there. */
public class SearchActivity extends BaseActivity {

    private final List<Song> results = new ArrayList<>();
    private ArrayAdapter<Song> adapter;
    private Disposable search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().b(true);

        ListView list = (ListView) findViewById(R.id.search_results);
        list.setEmptyView(findViewById(R.id.search_empty));
        adapter = new ArrayAdapter<Song>(this, android.R.layout.simple_list_item_2, android.R.id.text1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Song song = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(song.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(song.artist + " - " + song.album);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            long[] ids = new long[results.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = results.get(i).songId;
            MusicPlayer.playAll(this, ids, position, -1, MusicUtils.IdType.NA, false);
        });

        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /** An empty text finds nothing. */
    void search(String text) {
        if (search != null) search.dispose();
        final String needle = text.trim().toLowerCase(Locale.getDefault());
        if (needle.isEmpty()) {
            show(new ArrayList<>());
            return;
        }
        search = SongRepository.getInstance()
                .getSongs(song -> contains(song.title, needle) || contains(song.artist, needle)
                        || contains(song.album, needle))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> e.printStackTrace());
    }

    private static boolean contains(String field, String needle) {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(needle);
    }

    private void show(List<Song> songs) {
        results.clear();
        results.addAll(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (search != null) search.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
