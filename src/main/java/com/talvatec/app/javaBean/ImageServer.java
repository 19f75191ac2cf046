package com.talvatec.app.javaBean;

/**
 * One image to fetch from the server for a DIY page: its path, the item's resource type and the
 * size of the item it fills.
 */
public class ImageServer {
    private String imgPath;
    private int resourceType;
    private float width;
    private float height;

    public ImageServer(String imgPath, int resourceType, double width, double height) {
        this.imgPath = imgPath;
        this.resourceType = resourceType;
        this.width = (float) width;
        this.height = (float) height;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getResourceType() {
        return resourceType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
