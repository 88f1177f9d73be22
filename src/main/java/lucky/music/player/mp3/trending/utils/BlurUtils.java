/*
 * Turns a bitmap into a blurred drawable, optionally tinted. Every public entry goes through
 * blurBitmap. It shrinks the bitmap, makes a mutable ARGB_8888 copy, and runs three rounds of
 * separable box blur: rows from pixels into tmp, then columns back into pixels. The pixels are
 * then written back to the bitmap, and createBlurDrawable paints the overlay color over the
 * result. The source bitmap is only read, and a null bitmap gives null.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurred backgrounds from album art: the bitmap is shrunk by scale, box-blurred three times with
 * the given radius (close to a Gaussian) and covered with a translucent overlay color.
 */
public class BlurUtils {

    public static Drawable createBlurDrawable(Bitmap bitmap, Context context, int scale, int radius, int overlayColor) {
        if (bitmap == null) return null;
        Bitmap blurred = blurBitmap(bitmap, scale, radius);
        // drawColor blends over the existing pixels by default, so a translucent overlay tints the
        // blur rather than replacing it. The canvas can draw here because blurBitmap returns a
        // mutable copy.
        new Canvas(blurred).drawColor(overlayColor);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    public static Drawable createBlurredDrawable(Bitmap bitmap, Context context, int scale, int radius, int overlayColor) {
        return createBlurDrawable(bitmap, context, scale, radius, overlayColor);
    }

    public static Drawable blur(Bitmap bitmap, Context context, int scale, int radius, int overlayColor) {
        return createBlurDrawable(bitmap, context, scale, radius, overlayColor);
    }

    /** Without an overlay. */
    public static Drawable blur(Bitmap bitmap, Context context, int scale, int radius) {
        if (bitmap == null) return null;
        return new BitmapDrawable(context.getResources(), blurBitmap(bitmap, scale, radius));
    }

    private static Bitmap blurBitmap(Bitmap src, int scale, int radius) {
        // A scale below 1 counts as 1. Width and height never drop below one pixel: a bitmap 3 px
        // wide at scale 4 becomes 1 px wide.
        int s = Math.max(1, scale);
        int w = Math.max(1, src.getWidth() / s);
        int h = Math.max(1, src.getHeight() / s);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        // The scaled bitmap may be immutable or in another pixel format. Copying to mutable
        // ARGB_8888 lets setPixels work and matches the unpacking in boxBlur.
        Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // three box passes of radius r spread like a Gaussian of sigma ~ r, i.e. radius / 2 before shrinking
        int r = Math.max(1, radius / (2 * s));
        int[] tmp = new int[w * h];
        // Each round reads pixels into tmp along rows, then reads tmp back into pixels along
        // columns. After the loop the result is therefore in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns, from in to out; edges are clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            // long sums leave room for any window length without overflow.
            long a = 0, rd = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, len) * step];
                // >>> 24 reads alpha as an unsigned byte. A signed shift would make opaque pixels
                // negative.
                a += p >>> 24; rd += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each average is at most 255, so the four channel fields do not overlap when
                // packed back together. Integer division truncates, so a round can lower a channel
                // by a fraction of a step.
                out[start + i * step] = (int) ((a / div) << 24 | (rd / div) << 16 | (g / div) << 8 | (b / div));
                int pOut = in[start + clamp(i - r, len) * step];
                int pIn = in[start + clamp(i + r + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                rd += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Indices outside 0 to len-1 reuse the edge pixel, which is how the window handles
        // borders.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
