package com.ralritia;

import java.io.Serializable;

/**
 * One item of the whiteboard library or of the opened documents.
 */
public class DocItem implements Serializable {
    /**
     * All fields are serialized with the item; String and byte[] are serializable.
     */
    private String name;
    private int dirType;
    private int viewId;
    private byte[] fileID;
    private byte[] rootID;
    private int realFileCount;
    private int pages;
    private long filePwd;
    private String serIp;
    private int picWidth;
    private int picHeight;

    public DocItem(String name, int dirType, byte[] fileID, byte[] rootID, int realFileCount, int pages,
                   long filePwd, String serIp, int picWidth, int picHeight) {
        this.name = name;
        this.dirType = dirType;
        // The arrays are kept as given, not copied, so changing them later also changes what
        // hasPhoneItemInOpenDoc matches.
        this.fileID = fileID;
        this.rootID = rootID;
        this.realFileCount = realFileCount;
        this.pages = pages;
        this.filePwd = filePwd;
        this.serIp = serIp;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 1 a folder, 2 a file
     */
    public int getDirType() {
        return dirType;
    }

    /**
     * @return the view an opened document has, 0 for none
     */
    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Returns the held array; callers share it with this item.
     */
    public byte[] getFileID() {
        return fileID;
    }

    /**
     * @return the file id of the item's folder, all zero bytes at the top level
     */
    public byte[] getRootID() {
        return rootID;
    }

    public int getRealFileCount() {
        return realFileCount;
    }

    public int getPages() {
        return pages;
    }

    public long getFilePwd() {
        return filePwd;
    }

    public String getSerIp() {
        return serIp;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }
}
