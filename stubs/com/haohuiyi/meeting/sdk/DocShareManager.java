/*
 * Stand-in for the meeting SDK's document-sharing client, whose meeting server can't be had here.
 * Its whiteboard library is the folder that the system property docshare.lib names (stubs/doclib
 * when none does): each folder is a folder item, each file a document whose pages are its lines.
 * The limit of open documents is the property docshare.max (4 when unset). It logs each call it
 * takes, and what it opened, showed or closed, under the tag DocShareManager.
 */
package com.haohuiyi.meeting.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralritia.DocItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocShareManager {
    private static final String TAG = "DocShareManager";
    private static final String SERVER_IP = "127.0.0.1";
    private static DocShareManager mInstance;
    private final List<Handler> mHandlers = new CopyOnWriteArrayList<>();
    private volatile List<DocItem> mLastList = new ArrayList<>();
    private final Map<Integer, String> mOpenViews = new ConcurrentHashMap<>();

    public enum DocManagerState {
        STATE_REFRESHFILE
    }

    public static synchronized DocShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new DocShareManager();
        }
        return mInstance;
    }

    public void addHandler(Handler handler) {
        mHandlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    public void RequestRefreshFile() {
        File root = new File(System.getProperty("docshare.lib", "stubs/doclib"));
        int docMax = Integer.parseInt(System.getProperty("docshare.max", "4"));
        ArrayList<DocItem> list = new ArrayList<>();
        scan(root, root, new byte[16], list);
        mLastList = list;
        Log.i(TAG, "RequestRefreshFile " + root + ": " + list.size() + " items");
        for (Handler handler : mHandlers) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", DocManagerState.STATE_REFRESHFILE.ordinal());
            bundle.putInt("param2", docMax);
            bundle.putSerializable("mDocItemList", list);
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public void NewCreateDoc(int viewID, String name, int len, int realFileCount, int pages, int filePwd,
                             byte[] fileID, String serIp, int picWidth, int picHeight) {
        mOpenViews.put(viewID, name);
        Log.i(TAG, "NewCreateDoc " + viewID + " " + name + " len=" + len + " pages=" + pages + " server=" + serIp
                + ": shown, " + mOpenViews.size() + " open");
    }

    /**
     * @param mode 0 closes the view, 1 shows it
     */
    public void ExitOpenDoc(int viewId, int mode) {
        String name = mode == 0 ? mOpenViews.remove(viewId) : mOpenViews.get(viewId);
        Log.i(TAG, "ExitOpenDoc " + viewId + " mode=" + mode + ": " + (name == null ? "no such view"
                : (mode == 0 ? "closed " : "shown ") + name) + ", " + mOpenViews.size() + " open");
    }

    public int GetFilePages(int i) {
        return mLastList.get(i).getPages();
    }

    private void scan(File root, File dir, byte[] rootID, List<DocItem> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            byte[] fileID = md5(root.toURI().relativize(f.toURI()).getPath());
            if (f.isDirectory()) {
                out.add(new DocItem(f.getName(), 1, fileID, rootID, 0, 0, 0, SERVER_IP, 0, 0));
                scan(root, f, fileID, out);
            } else {
                out.add(new DocItem(f.getName(), 2, fileID, rootID, 1, lines(f), 0, SERVER_IP, 0, 0));
            }
        }
    }

    private static int lines(File f) {
        try {
            return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).size();
        } catch (IOException e) {
            return 0;
        }
    }

    private static byte[] md5(String path) {
        try {
            return MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
