// Stand-in for the uCrop library's crop screen (declare it in the app manifest): shows a progress
// spinner, centre-crops the input image to the asked aspect ratio, scales it into the maximum
// size, writes it to the output Uri and answers like the library (RESULT_OK with the output Uri,
// or UCrop.RESULT_ERROR with the error).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (savedInstanceState != null) return; // the crop started before recreation answers
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // The crop runs at once on a background thread, with no user input. uCrop's own screen
        // waits for the user to move, zoom or rotate the image and confirm before it saves.
        new Thread(() -> {
            Intent answer = new Intent();
            int result;
            try {
                Uri output = crop(extras);
                answer.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
                result = RESULT_OK;
            } catch (Exception e) {
                answer.putExtra(UCrop.EXTRA_ERROR, e);
                result = UCrop.RESULT_ERROR;
            }
            final int code = result;
            runOnUiThread(() -> {
                setResult(code, answer);
                finish();
            });
        }, "ucrop").start();
    }

    private Uri crop(Bundle extras) throws IOException {
        Uri input = extras.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        if (input == null || output == null) throw new IllegalArgumentException("Both input and output Uri must be specified");
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxW = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxH = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String format = extras.getString(UCrop.EXTRA_COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Cannot decode image: " + input);

        // Sample down while the picture stays at least twice the largest wanted side.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        int wanted = Math.max(maxW, maxH);
        while (wanted > 0 && Math.min(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= wanted * 2) {
            opts.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = open(input)) {
            source = BitmapFactory.decodeStream(in, null, opts);
        }
        if (source == null) throw new IOException("Cannot decode image: " + input);

        // Largest centred rectangle of the asked ratio.
        int w = source.getWidth();
        int h = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                w = Math.round(h * ratioX / ratioY);
            } else {
                h = Math.round(w * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
            float scale = Math.min((float) maxW / w, (float) maxH / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            if (out == null) throw new IOException("Cannot write " + output);
            cropped.compress(Bitmap.CompressFormat.valueOf(format), 90, out);
        }
        return output;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot read " + uri);
        return in;
    }
}
