package com.garrorex.lib;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: Java-serialised objects kept in the app's files directory, one file per key,
 * plus download, unzip and file age.
 */
public class Util {

    /**
     * Reads the object saved under key. Returns null when the file is absent or unreadable.
     */
    public Object LoadObject(Context context, String key) {
        // The key is used as a file name relative to the files directory.
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) return null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception ex) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (Exception ex) { }
        }
    }

    /**
     * Writes the object to a file named by key, replacing what was there in one step, so a reader
     * on another thread sees the old object or the new one. Errors are ignored.
     */
    public static void SaveObject(Context context, String key, Object object) {
        File file = new File(context.getFilesDir(), key);
        // The thread id keeps two threads saving the same key at once from writing into one temp
        // file.
        File temp = new File(context.getFilesDir(), key + "." + Thread.currentThread().getId() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(object);
            // The stream is closed, which flushes it, before the rename so the whole object is in
            // the temp file. Nulling it stops the finally block closing it a second time.
            out.close();
            out = null;
            temp.renameTo(file);
        } catch (Exception ex) {
        } finally {
            if (out != null) try { out.close(); } catch (Exception ex) { }
        }
    }

    /**
     * Downloads url to relPath under the files directory. Returns "" on success, else the error.
     */
    public String DownloadFile(String url, Context context, String relPath) {
        G2HttpCallResults results = new G2Http(context).DownloadFile(url, relPath);
        // Success means the call completed and HttpSuccess means the status was good. A transport
        // failure reports Message, and an HTTP failure reports HttpMessage.
        if (results.Success && results.HttpSuccess) return "";
        String message = results.Success ? results.HttpMessage : results.Message;
        // A failure never returns "", because "" means success to the caller.
        return (message == null || message.equals("")) ? "Download failed." : message;
    }

    /**
     * Extracts zip (a name under the files directory) into destDir. Returns "" on success, else
     * the error.
     */
    public String unzip(Context context, String zip, String destDir) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(new File(context.getFilesDir(), zip)));
            byte[] buffer = new byte[4096];
            // Canonical paths resolve ".." and links. An entry "../x" therefore resolves outside
            // destDir and is rejected.
            String destPath = new File(destDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // The separator is appended so that a sibling such as "/data/dest2" does not pass
                // as inside "/data/dest". Equality lets an entry name the folder itself.
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry is outside the destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list files without entries for their folders, so the parents are made
                // here.
                target.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                int count;
                while ((count = zin.read(buffer)) != -1) out.write(buffer, 0, count);
                out.close();
            }
            return "";
        } catch (Exception ex) {
            // Some exceptions carry no message; toString at least gives the class name.
            return ex.getMessage() == null ? ex.toString() : ex.getMessage();
        } finally {
            if (zin != null) try { zin.close(); } catch (Exception ex) { }
        }
    }

    /**
     * Minutes since the file saved under key was last written; Long.MAX_VALUE when there is none,
     * so a missing file counts as too old.
     */
    public long fileAge(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) return Long.MAX_VALUE;
        // Integer division truncates, so 119999 ms counts as 1 minute.
        return (System.currentTimeMillis() - file.lastModified()) / 60000;
    }

    /**
     * Android has no platform call to set a count on the launcher icon; since API 26 launchers
     * badge the icon from the notifications the app posts (NotificationsLib), so nothing is done
     * with count here.
     */
    public void setBadge(Context context, int count) {
    }
}
