package com.ralritia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the opened documents, newest first, and the names and pages of the library's documents.
 */
public class DocDataMng {
    /**
     * One instance for the whole process, so opened documents outlive each dialog. The lists
     * themselves are not synchronized.
     */
    private static DocDataMng mInstance;
    private final List<DocItem> mDocOpen = new ArrayList<>();
    private final Map<String, Integer> mDocLib = new LinkedHashMap<>();

    public static synchronized DocDataMng getInstance() {
        if (mInstance == null) {
            mInstance = new DocDataMng();
        }
        return mInstance;
    }

    public List<DocItem> getDocOpen() {
        // Returns the held list, not a copy: a caller's clear or add changes this state.
        return mDocOpen;
    }

    /**
     * Records the item as opened under viewID, first in the list: the last is the one opened
     * longest ago.
     */
    public void addPhoneDocOpen(DocItem item, int viewID) {
        item.setViewId(viewID);
        // Index 0 keeps the newest first: adding a, then b, gives [b, a].
        mDocOpen.add(0, item);
    }

    public void removeDocOpenByViewId(int viewId) {
        // Iterator.remove avoids a ConcurrentModificationException, and every item with that view
        // id goes, not only the first.
        Iterator<DocItem> iterator = mDocOpen.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getViewId() == viewId) {
                iterator.remove();
            }
        }
    }

    /**
     * @return true when an opened document has this file id; the list keeps it
     */
    public boolean hasPhoneItemInOpenDoc(byte[] fileID) {
        for (DocItem item : mDocOpen) {
            if (Arrays.equals(item.getFileID(), fileID)) {
                return true;
            }
        }
        return false;
    }

    public void clearDocLib() {
        mDocLib.clear();
    }

    /**
     * pages needs at least as many entries as names, or this throws
     * ArrayIndexOutOfBoundsException. A repeated name keeps its first place and takes the last
     * page count.
     */
    public void addDocLib(String[] names, int[] pages) {
        for (int i = 0; i < names.length; i++) {
            mDocLib.put(names[i], pages[i]);
        }
    }
}
