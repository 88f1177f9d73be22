package lucky.music.player.mp3.trending.data;

import android.content.Context;

import java.util.List;

import a.b.m;
import lucky.music.player.mp3.trending.models.Query;

/** A Query run when subscribed, emitting its mapped rows once. */
public final class MediaStoreQuery {

    public static <T> m<List<T>> load(Context context, CursorQueries.RowMapper<T> mapper, Query query) {
        Context app = context.getApplicationContext();
        return m.a(() -> CursorQueries.queryList(app, mapper, query));
    }
}
