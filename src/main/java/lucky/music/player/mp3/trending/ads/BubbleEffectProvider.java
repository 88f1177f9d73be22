/*
 * Supplies particles for the bubble animation. Each call to a builds a new array of eight entries,
 * each filled by a static call given the stored context, the stored effect and the bounds passed
 * in.
 */
package lucky.music.player.mp3.trending.ads;

import android.content.Context;
import android.graphics.Rect;

/**
 * <p>生成一组气泡粒子
 */
public class BubbleEffectProvider implements com.zjsoft.funnyad.effects.a.a_2 {
    private com.zjsoft.funnyad.effects.a_2 aTevBaseEffect;
    private Context context;

    public BubbleEffectProvider(Context context, com.zjsoft.funnyad.effects.a_2 aTevBaseEffect) {
        this.aTevBaseEffect = aTevBaseEffect;
        this.context = context;
    }

    @Override
    public com.zjsoft.funnyad.effects.b.b_2[] a(Rect bounds) {
        // The count is fixed, so every call returns exactly 8 newly created entries.
        int bubbleNumber = 8;
        com.zjsoft.funnyad.effects.b.b_2[] bubbles = new com.zjsoft.funnyad.effects.b.b_2[bubbleNumber];
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = com.zjsoft.funnyad.effects.b.a_2.a(context, aTevBaseEffect, bounds);
        }
        return bubbles;
    }
}
