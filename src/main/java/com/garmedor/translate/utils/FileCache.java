/*
 * Caches files in a directory and reads them back as serialized Java objects, with one instance
 * per directory per process. get looks up an instance in a static map keyed by the absolute
 * directory path plus the process id; on a miss it creates the directory if needed and stores a
 * new instance. Each instance owns a DiskCache, which holds the directory and the size and count
 * limits and counts the existing files on a background thread. getAsObject reads the file named
 * after the key's hash from that directory and deserializes it.
 */
package com.garmedor.translate.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {
    /**
     * Plain HashMap from "absolute path + _ + pid" to instance.
     */
    public static Map<String, FileCache> instances = new HashMap<>();
    private DiskCache diskCache;

    public static FileCache get(Context ctx) {
        return get(ctx, "ACache");
    }

    public static FileCache get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // The default limits are 50,000,000 bytes in total and Integer.MAX_VALUE files.
        return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static FileCache get(File cacheDir, long maxSize, int maxCount) {
        FileCache manager = instances.get(cacheDir.getAbsoluteFile() + processSuffix());
        if (manager == null) {
            manager = new FileCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + processSuffix(), manager);
        }
        return manager;
    }

    private static String processSuffix() {
        // Example: pid 1234 gives the suffix "_1234", so each process keeps its own instance for
        // the same directory.
        int id = android.os.Process.myPid();
        return "_" + id;
    }

    private FileCache(File cacheDir, long maxSize, int maxCount) {
        // Throws a RuntimeException when the directory is missing and cannot be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }

        diskCache = new DiskCache(cacheDir, maxSize, maxCount);
    }

    /**
     * The object the cache holds under key (its file is named by the key's hash), or null when
     * there is none or it cannot be read.
     */
    public Object getAsObject(String key) {
        // Example: key "a" has hashCode 97, so its file is named "97". Keys with equal hashes
        // share one file.
        File file = new File(diskCache.cacheDir, key.hashCode() + "");
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the stream. Any I/O, class or cast error is printed and turned
        // into null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * totalSize and fileCount start at 0 and are set only when the background scan finishes, so
     * any read before that sees 0.
     */
    public class DiskCache {
        protected File cacheDir;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        private final long maxSize;
        private final int maxCount;
        /**
         * Last-modified time per file, filled in by the scan thread; it is a synchronized map
         * because that thread writes to it.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        private DiskCache(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        // 后台统计缓存目录中已有文件的总大小和数量
        private void scanExisting() {

            // The constructor returns before this thread finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        // These locals shadow the fields; the fields are written once at the end
                        // through DiskCache.this.
                        int totalSize = 0;
                        int fileCount = 0;
                        for (File f : files) {
                            totalSize += fileSize(f);
                            fileCount += 1;
                            fileTimes.put(f, f.lastModified());
                        }
                        DiskCache.this.totalSize.set(totalSize);
                        DiskCache.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }

        private long fileSize(File file) {
            return file.length();
        }

    }
}
