/*
 * Carries the remote config: lists of versioned file entries for templates and for ads, each a
 * version number and a download URL. With no setters, the fields stay null or 0 unless filled from
 * outside.
 */
package com.ixrevik.elf2yourself2018.model;

import java.util.List;

/**
 * The live data: the versioned image (template) files and ads files. Only the first of each list is
 * read.
 */
public class ConfigResponse {
    private List<FileEntry> imageFiles;
    private List<FileEntry> adsFiles;

    public List<FileEntry> getImageFiles() {
        return imageFiles;
    }

    public List<FileEntry> getAdsFiles() {
        return adsFiles;
    }

    public static class FileEntry {
        private int version;
        private String url;

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
