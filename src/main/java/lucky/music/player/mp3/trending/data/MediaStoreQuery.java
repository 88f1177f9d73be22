/*
 * Wraps CursorQueries.queryList in a deferred Observable: nothing runs until subscription, and
 * each subscription runs the query again on the subscribing thread, emitting one list. Only the
 * application context is captured, so a pending Observable keeps no activity alive.
 */
package lucky.music.player.mp3.trending.data;

import android.content.Context;

import java.util.List;

import io.reactivex.Observable;
import lucky.music.player.mp3.trending.models.Query;

/** A Query run when subscribed, emitting its mapped rows once. */
public final class MediaStoreQuery {

    public static <T> Observable<List<T>> load(Context context, CursorQueries.RowMapper<T> mapper, Query query) {
        Context app = context.getApplicationContext();
        return Observable.fromCallable(() -> CursorQueries.queryList(app, mapper, query));
    }
}
