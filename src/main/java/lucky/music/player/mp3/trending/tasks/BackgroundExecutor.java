/*
 * Runs a Runnable on the RxJava io scheduler's thread pool and returns at once. The returned
 * Disposable is the only handle on the job. runAsync is a second name for execute.
 */
package lucky.music.player.mp3.trending.tasks;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Runs short jobs (player calls, store writes) on the io scheduler; errors are only printed. */
public final class BackgroundExecutor {

    /** Starts the job off the calling thread; disposing the result drops it if not yet run. */
    public static Disposable execute(Runnable job) {
        // fromAction waits to run the job until subscription, and subscribeOn moves that
        // subscription onto the io pool. The error consumer receives anything the job throws, so
        // the exception is printed rather than passed to RxJava's global error handler.
        return Completable.fromAction(job::run)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, error -> error.printStackTrace());
    }

    public static Disposable runAsync(Runnable job) {
        return execute(job);
    }
}
