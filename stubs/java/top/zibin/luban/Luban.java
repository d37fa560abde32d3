// Stand-in for the Luban SDK (not served by any registry): only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Image compression: each loaded image is decoded with a power-of-two inSampleSize that brings
 * its longer side to at most MAX_SIDE pixels, and written as a JPEG into the cache dir
 * (luban_disk_cache). Runs on a worker thread; the listener is called on the main thread.
 */
public final class Luban {
    static final int MAX_SIDE = 1280;
    static final int JPEG_QUALITY = 75;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            File targetDir = new File(context.getCacheDir(), "luban_disk_cache");
            for (String path : paths) {
                main.post(() -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                });
                new Thread(() -> {
                    try {
                        File result = filter == null || filter.apply(path) ? compress(path, targetDir) : new File(path);
                        main.post(() -> {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (IOException | RuntimeException e) {
                        main.post(() -> {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        });
                    }
                }, "luban").start();
            }
        }
    }

    static File compress(String path, File targetDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        File out = new File(targetDir, UUID.randomUUID() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw new IOException("cannot encode " + out);
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
