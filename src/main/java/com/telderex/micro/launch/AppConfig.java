/*
 * Plain holder that Gson fills from the config server's JSON; it only exposes what was read.
 */
package com.telderex.micro.launch;

import com.telderex.entity.FeatureConfig;
import com.telderex.entity.TipsType;

/** The answer of the game's config URL (GConfig.getAppConfigUrl), read with Gson. */
public class AppConfig {
    /**
     * Gson matches field names to the JSON keys as written, so FeatureConfig, TipsType and Version
     * keep their capital letters; a key missing from the answer leaves its field null.
     */
    private FeatureConfig FeatureConfig;
    private TipsType TipsType;
    private VersionInfo Version;
    private String packageName;

    public FeatureConfig getFeatureConfig() {
        return FeatureConfig;
    }

    public TipsType getTipsType() {
        return TipsType;
    }

    public VersionInfo getVersion() {
        return Version;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Newest micro APK: version code, where to get it, its checksum and whether it is forced. */
    public static class VersionInfo {
        /**
         * Keys missing from the answer leave these at 0, null, null and false.
         */
        private int versionCode;
        private String downloadUrl;
        private String checksum;
        private boolean force;

        public int getVersionCode() {
            return versionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getChecksum() {
            return checksum;
        }

        public boolean isForce() {
            return force;
        }
    }
}
