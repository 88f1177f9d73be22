package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

import io.reactivex.Completable;

/**
 * Attaches the provider only on API 24 and above, before any request can reach it.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        Completable.fromAction(() -> {
            // Below API 24 the block does nothing, so on those versions the provider is never
            // attached.
            if (Build.VERSION.SDK_INT >= 24) {
                super.attachInfo(context, info);
            }})
                .subscribe(() -> {}, e -> e.printStackTrace());

    }
}
