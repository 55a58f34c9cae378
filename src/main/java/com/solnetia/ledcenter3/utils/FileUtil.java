package com.solnetia.ledcenter3.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.solnetia.ledcenter3.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: resolving picked Uris to paths, media content Uris for files, and the .lmf font
 * files kept in MyApplication.FMD_DIR.
 */
public class FileUtil {

    private static final String LMF_SUFFIX = ".lmf";

    /**
     * The file path behind a file:// or content:// Uri, documents-provider Uris included.
     *
     * @return the path, or null when the Uri names no local file
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" is relative to the primary external storage.
                String[] split = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" names row 42 of the images table.
                String[] split = docId.split(":", 2);
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                if (split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // A provider without a _data column, or one that refuses the query, gives no path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return true when path is not null and names an existing file or directory
     */
    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(File path) {
        if (path.isFile()) {
            path.delete();
            return;
        }
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (null == files || 0 == files.length) {
                path.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            path.delete();
        }
    }

    /**
     * The MediaStore images Uri of a file: its existing row, or a new row when the file exists
     * but is not indexed yet (the file's own Uri where the MediaStore refuses that).
     *
     * @return the Uri, or null when there is neither a row nor the file
     */
    public static Uri getImageContentUri(Context context, File file) {
        return getMediaContentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * As getImageContentUri, for the MediaStore videos table.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        return getMediaContentUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri getMediaContentUri(Context context, File file, Uri table) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(table, id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        try {
            return context.getContentResolver().insert(table, values);
        } catch (IllegalArgumentException e) {
            // Newer MediaStores refuse rows given by path; the file itself serves as its Uri then.
            return Uri.fromFile(file);
        }
    }

    /**
     * Number of .lmf font files in MyApplication.FMD_DIR (the suffix in any case).
     */
    public static int getLmfFileCount() {
        File[] files = new File(MyApplication.FMD_DIR).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(LMF_SUFFIX)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies a font file into MyApplication.FMD_DIR under its own name, replacing a file of that
     * name.
     *
     * @return true when the file is in FMD_DIR afterwards
     */
    public static boolean importLmfFile(String path) {
        File src = new File(path);
        File dir = new File(MyApplication.FMD_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File dest = new File(dir, src.getName());
        try {
            if (dest.getCanonicalPath().equals(src.getCanonicalPath())) {
                return dest.isFile();
            }
            copyFile(src, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
