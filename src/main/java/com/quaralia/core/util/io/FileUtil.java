/*
 * File helpers: recursive delete, copy by path, opening a file in another app through the
 * FileProvider, and turning a file chooser's result into local paths. getFilePathFromFileChooser
 * collects the picked Uris, copies each content Uri into cache/picked through copyToCache, and
 * joins the paths as one bare path or a JSON-style array.
 */
package com.quaralia.core.util.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // Null or missing files give false and nothing is touched.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only folders recurse; their children go first
        // because a folder with content cannot be deleted. The children's results are ignored: the
        // answer is whether this file itself was removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void copyFile(String from, String to) throws java.io.IOException {
        File target = new File(to);
        // A bare name has no parent folder, so folder creation is skipped; the result of mkdirs is
        // ignored, and a folder that cannot be made shows up as the FileOutputStream failure.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Opens the file with an app that views its type.
     * @return false when no app opens it
     */
    public static boolean doOpenFile(Context context, File file) {
        // file must be non-null; a missing file is reported like one no app can open.
        if (context == null || !file.exists()) {
            return false;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        // a content Uri of the app's FileProvider: a file:// Uri may not leave the app (API 24+)
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // NEW_TASK lets a non-activity context start the viewer, and the read grant lets it open
        // the content Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The picked file(s) of a file chooser's result, copied into the app's cache: one path, or
     * ["path1","path2"] for several.
     */
    public static String getFilePathFromFileChooser(Context context, Intent data) {
        java.util.List<Uri> uris = new java.util.ArrayList<>();
        // Several picks arrive as ClipData and a single one as getData; ClipData wins when both
        // are set.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (Uri uri : uris) {
            String path = copyToCache(context, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        // One path is returned bare; two picks a.pdf and b.jpg give
        // ["…/picked/a.pdf","…/picked/b.jpg"], and no usable pick gives "".
        if (paths.size() == 1) {
            return paths.get(0);
        }
        return paths.isEmpty() ? "" : "[\"" + String.join("\",\"", paths) + "\"]";
    }

    private static String copyToCache(Context context, Uri uri) {
        // A file Uri is already local, so its path is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Time-based fallback name for when the provider gives no display name.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // Every copy lands in cacheDir/picked, which the system may clear when space runs low.
        File target = new File(context.getCacheDir(), "picked/" + name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
