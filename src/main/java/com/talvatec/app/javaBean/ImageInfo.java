package com.talvatec.app.javaBean;

/**
 * One uploaded photo: its local path, the server path it got (null until uploaded) and the file
 * size when it was uploaded, so an unchanged file is not uploaded again. Kept as a Gson list in
 * the preferences.
 */
public class ImageInfo {
    private String localPath;
    private String serverPath;
    private long size;

    public ImageInfo() {
    }

    public ImageInfo(String localPath, String serverPath, long size) {
        this.localPath = localPath;
        this.serverPath = serverPath;
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public long getSize() {
        return size;
    }
}
