// Stand-in for the support library's Palette under its renamed name `b`: a_2 its Builder, c_2 the
// async listener, d a Swatch; hands on to AndroidX Palette.
package android.support.v7.b;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public final class b_2 {
    private final Palette palette;

    private b_2(Palette palette) {
        this.palette = palette;
    }

    /** getVibrantSwatch */
    public d a() {
        return d.of(palette.getVibrantSwatch());
    }

    /** getMutedSwatch */
    public d b() {
        return d.of(palette.getMutedSwatch());
    }

    /** Builder */
    public static final class a_2 {
        private final Palette.Builder builder;

        public a_2(Bitmap bitmap) {
            builder = new Palette.Builder(bitmap);
        }

        /** generate(listener): generates off the main thread, then calls the listener on it. */
        public void a(final c_2 listener) {
            // Returns nothing, unlike Palette.Builder.generate, which returns the AsyncTask it
            // started.
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette p) {
                    listener.a(p == null ? null : new b_2(p));
                }
            });
        }
    }

    /** PaletteAsyncListener: a(palette) is onGenerated. */
    public interface c_2 {
        void a(b_2 palette);
    }

    /** Swatch: a() is getRgb. */
    public static final class d {
        private final Palette.Swatch swatch;

        private d(Palette.Swatch swatch) {
            this.swatch = swatch;
        }

        static d of(Palette.Swatch swatch) {
            return swatch == null ? null : new d(swatch);
        }

        public int a() {
            return swatch.getRgb();
        }
    }
}
