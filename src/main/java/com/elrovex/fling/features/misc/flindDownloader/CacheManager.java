package com.elrovex.fling.features.misc.flindDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-bounded least-recently-used file cache for FlingDownloader2. Keys (URLs, fling ids, temp
 * ids) map to files in one directory, named by the MD5 of the key, so the same key finds the same
 * file after a restart. When a put takes the total size over maxSize, the least recently used files
 * are deleted until it fits again.
 */
public class CacheManager {

    private static final String NAME_PATTERN = "[0-9a-f]{32}";

    private final long maxSize;
    private final File dir;
    /**
     * Keyed by file name, in access order: the first entry is the least recently used one.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long size = 0;

    private static class Entry {
        final File file;
        final long length;

        Entry(File file) {
            this.file = file;
            this.length = file.length();
        }
    }

    /**
     * @param maxSize bytes the cached files may take together
     * @param dir     directory holding the files; created if missing
     */
    public CacheManager(int maxSize, File dir) {
        this.maxSize = maxSize;
        this.dir = dir;
        dir.mkdirs();

        // Files cached by an earlier run are taken back, least recently used first. Only names
        // this class gives out are taken, so other files in the directory are left alone.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
                }
            });
            for (File f : files) {
                if (f.isFile() && f.getName().matches(NAME_PATTERN)) {
                    Entry entry = new Entry(f);
                    entries.put(f.getName(), entry);
                    size += entry.length;
                }
            }
        }
        trimToSize(null);
    }

    /**
     * Returns the file cached under key, or null when there is none. The file may have been
     * deleted from disk meanwhile; callers check exists().
     */
    public synchronized File get(String key) {
        Entry entry = entries.get(fileName(key));
        if (entry == null) {
            return null;
        }
        // Keeps the use order across restarts, which rebuild it from the modification times.
        entry.file.setLastModified(System.currentTimeMillis());
        return entry.file;
    }

    /**
     * Records file as the cached content of key, then deletes least recently used files while the
     * cache is over its size. The file just put is never deleted here.
     */
    public synchronized void put(String key, File file) {
        String name = fileName(key);
        Entry old = entries.remove(name);
        if (old != null) {
            size -= old.length;
            if (!old.file.equals(file)) {
                old.file.delete();
            }
        }
        Entry entry = new Entry(file);
        entries.put(name, entry);
        size += entry.length;
        trimToSize(name);
    }

    /**
     * Forgets key and deletes its file.
     */
    public synchronized void remove(String key) {
        Entry entry = entries.remove(fileName(key));
        if (entry != null) {
            size -= entry.length;
            entry.file.delete();
        }
    }

    /**
     * The file in which key's content is to be written. Nothing is created on disk, and the file
     * is not cached until it is put.
     */
    public File createFile(String key) {
        return new File(dir, fileName(key));
    }

    private void trimToSize(String keep) {
        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<String, Entry> eldest = iterator.next();
            if (eldest.getKey().equals(keep)) {
                continue;
            }
            iterator.remove();
            size -= eldest.getValue().length;
            eldest.getValue().file.delete();
        }
    }

    /**
     * 32 lowercase hex digits of the key's MD5, e.g. "7" becomes "8f14e45fceea167a5a36dedd4bea2543".
     */
    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
