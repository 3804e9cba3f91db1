/*
 * Synchronized cache of Downloaders keyed by id, so asking again for an id returns the running
 * download and its progress.
 */
package com.telderex.micro.download;

import java.util.HashMap;
import java.util.Map;

/** One Downloader per id; asking again for the same id and URL gives the same one. */
public class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();
    private final Map<String, Downloader> downloaders = new HashMap<>();

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized Downloader createDownloader(String url, String dir, String name, String id, String checksum) {
        Downloader d = downloaders.get(id);
        // A new URL or file name replaces the entry, while a changed dir or checksum alone keeps
        // the old Downloader; a replaced one is not paused here.
        if (d == null || !d.url.equals(url) || !d.file.getName().equals(name)) {
            d = new Downloader(url, dir, name, checksum);
            downloaders.put(id, d);
        }
        return d;
    }
}
