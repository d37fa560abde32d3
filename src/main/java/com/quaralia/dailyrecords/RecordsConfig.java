/*
 * Settings for daily records, built through the nested Builder: storage path, upload interval,
 * maximum file size, upload URL and an on/off switch. The config's setters are private, so path,
 * size, interval and URL are fixed once build returns; only the on/off switch can be changed
 * afterwards. Builder fields start at the same defaults as the config, so an unset builder value
 * gives 15 for the interval and 100 KB for the size.
 */
package com.quaralia.dailyrecords;

import android.text.TextUtils;

/**
 * 配置
 *
 */
public class RecordsConfig {

    /**
     * Multiplier that turns kilobytes into bytes.
     */
    private static final long K = 1024;

    private static final long DEFAULT_UPLOAD_TIME = 15;
    /**
     * 100 KB in bytes, 102400.
     */
    private static final long DEFAULT_FILE_SIZE = 100 * K;

    String mPathPath;

    long mUploadTime = DEFAULT_UPLOAD_TIME;
    long mMaxFile = DEFAULT_FILE_SIZE;
    String mUploadUrl;
    boolean isOpenDailyRecords = true;

    private RecordsConfig() {
    }

    private void setPathPath(String pathPath) {
        this.mPathPath = pathPath;
    }

    private void setMaxFile(long maxFile) {
        this.mMaxFile = maxFile;
    }

    private void setUploadTime(long uploadTime) {
        this.mUploadTime = uploadTime;
    }

    private void setUploadUrl(String uploadUrl) {
        this.mUploadUrl = uploadUrl;
    }

    /**
     * Only the URL is checked; the path and sizes may be anything, including null or zero.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(mUploadUrl);
    }

    public boolean isOpenDailyRecords() {
        return isOpenDailyRecords;
    }

    public void setOpenDailyRecords(boolean openDailyRecords) {
        isOpenDailyRecords = openDailyRecords;
    }

    public static final class Builder {
        String mPath;
        String mUploadUrl;
        long mUploadTime = DEFAULT_UPLOAD_TIME;
        long mMaxFile = DEFAULT_FILE_SIZE;
        boolean openDailyRecords = true;

        public Builder setPath(String path) {
            this.mPath = path;
            return this;
        }

        public Builder setUploadTime(long uploadTime) {
            this.mUploadTime = uploadTime;
            return this;
        }

        public Builder setMaxFile(long maxFile) {
            // Takes kilobytes and stores bytes, e.g. setMaxFile(200) stores 204800. The default is
            // already in bytes, so skipping this call keeps 102400. A very large argument wraps
            // around in the long multiplication.
            this.mMaxFile = maxFile * K;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            this.mUploadUrl = uploadUrl;
            return this;
        }

        public Builder setOpenDailyRecords(boolean openDailyRecords) {
            this.openDailyRecords = openDailyRecords;
            return this;
        }

        /**
         * Copies every builder field into a fresh config, so later builder calls do not change
         * configs already built.
         */
        public RecordsConfig build() {
            RecordsConfig config = new RecordsConfig();
            config.setPathPath(mPath);
            config.setMaxFile(mMaxFile);
            config.setUploadTime(mUploadTime);
            config.setUploadUrl(mUploadUrl);
            config.setOpenDailyRecords(openDailyRecords);
            return config;
        }

    }

}
