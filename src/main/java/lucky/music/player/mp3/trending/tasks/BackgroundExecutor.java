package lucky.music.player.mp3.trending.tasks;

/** Runs short jobs (player calls, store writes) on the io scheduler; errors are only printed. */
public final class BackgroundExecutor {

    /** Starts the job off the calling thread; disposing the result drops it if not yet run. */
    public static a.b.b.b_2 execute(Runnable job) {
        return a.b.b_2.a(job::run)
                .b(a.b.i.a_2.b())
                .a(() -> {
                }, error -> error.printStackTrace());
    }

    public static a.b.b.b_2 runAsync(Runnable job) {
        return execute(job);
    }
}
