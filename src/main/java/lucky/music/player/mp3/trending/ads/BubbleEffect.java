/*
 * A bubble effect that passes a fixed array of three drawable resource IDs to its base class
 * constructor.
 */
package lucky.music.player.mp3.trending.ads;

import android.content.Context;

import lucky.music.player.mp3.trending.R;

/**
 * <p>泡泡效果
 */
public class BubbleEffect extends com.zjsoft.funnyad.effects.a_2 {

    private static final int drawables[] = {
            R.drawable.bubble_1,
            R.drawable.bubble_2,
            R.drawable.bubble_3
    };

    public BubbleEffect(Context context) {
        super(context, drawables);
    }
}
