/*
 * Shows a dialog that lists either the documents now open in the meeting or a folder tree of
 * whiteboard library files, and lets a presenter open, select or close documents through
 * DocShareManager. mDirType.mDocType picks the view: while it holds STATUS_DOC_LIB the list is
 * backed by DocAdapter over DocDataMng's open documents, and while it holds STATUS_DOC_OPEN it is
 * backed by TreeViewAdapter over pages of library items. Library data arrives asynchronously: a
 * refresh request sent from a background task is answered through mDocManagerHandler, which splits
 * the reply into top-level entries and the full item set. Folder clicks and the back button then
 * filter that set by root id. Manager calls run in AsyncTasks, a new task is only started while
 * the stopThread busy flag is false, and results go to MainActivity and the DocItemClick callback.
 */
package com.ralritia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudhuawang.R;
import com.haohuiyi.meeting.BaseDialog;
import com.haohuiyi.meeting.MainActivity;
import com.haohuiyi.meeting.sdk.DocShareManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SelectDocDir extends BaseDialog {
    /**
     * Page size for both lists: the library view moves at most this many items per load, and the
     * open-document list marks its foot finished when it holds this many or fewer.
     */
    private final static int page = 20;
    private Context mContext;
    private DocItemClick mCallback;
    /**
     * Current view mode plus the button that toggles it; see DirType.
     */
    private DirType mDirType;
    private DocDataMng mDocDataMng;
    private RefreshableListView mDocList;
    /**
     * Snapshot of DocDataMng's open documents, read again before each close, open or lookup so
     * file-id searches and the docMax check see the current set.
     */
    private List<DocItem> mDocOpenList;
    /**
     * Last library list delivered by a STATE_REFRESHFILE message; getListItem returns it.
     */
    private ArrayList<DocItem> mDocItemList;
    private TextView mTitleTip;
    private Button mBtnClose;
    private DocAdapter mDocAdapter;
    /**
     * Shown while a library refresh request runs; the task's onPostExecute cancels it, and the
     * handler's refresh branch cancels it as well.
     */
    ProgressDialog pd;
    /**
     * Created by the first refresh request, which also registers mDocManagerHandler with it;
     * onStart and onStop add and remove the handler only once it exists.
     */
    private DocShareManager mDocLibManager = null;
    /**
     * Fetched on first use before a document is opened, selected or closed.
     */
    private DocShareManager mDocManager = null;
    /**
     * Items of the current library level not yet moved into getNextPageDocList; each page load
     * removes them from the front.
     */
    private ArrayList<DocItem> docElement;
    /**
     * Every item of the last refresh, kept whole so folder navigation can search for children and
     * parents by id.
     */
    private ArrayList<DocItem> docElementData;
    /**
     * Item count of the current level, taken before paging starts; the foot shows as finished once
     * getNextPageDocList reaches it.
     */
    private int docElementSize;
    /**
     * Busy flag: set in each task's onPreExecute and cleared in its onPostExecute, checked before
     * a task starts or a click is handled. onStop also sets it and onCreate clears it.
     */
    private boolean stopThread;
    /**
     * Maximum number of open documents, updated from param2 of every manager message and read from
     * MainActivity when still 0.
     */
    private int docMax;
    private TextView tv_remark;
    private ImageView iv_remark;
    private boolean atRoot;
    private boolean isMark;
    private TreeViewAdapter treeViewAdapter;
    /**
     * Items shown in the library view; pages are appended to it, and TreeViewAdapter is built or
     * reset over it.
     */
    private ArrayList<DocItem> getNextPageDocList;
    /**
     * False when the library is loaded by the mode button, true for a pull refresh; the handler
     * uses it to choose between building a new TreeViewAdapter and resetting the existing one.
     */
    private boolean btnOrRefresh;
    private RelativeLayout headNavigation;
    private boolean refresh;
    /**
     * Backing list of DocAdapter. getDataOpenDoc only appends to it, so callers clear it first to
     * avoid duplicate rows.
     */
    private List<DocItem> getOpenDocData;
    /**
     * Root id of the folder being viewed, which is the file id of its parent; clickBack lists
     * items with this root and getHeadBar then moves it one level up.
     */
    private byte[] rootIDs;
    /**
     * Passed to MainActivity.setLayoutView; replaced by an empty array when null.
     */
    protected short[] userids;

    /**
     * Pull-down refresh. The open-document view rebuilds its list from DocDataMng, while the
     * library view empties the shown page and sends a fresh file request, with btnOrRefresh set so
     * the handler resets the existing adapter instead of switching views.
     */
    private RefreshableListView.OnRefreshListener onRefreshListener = new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mDirType.STATUS_DOC_LIB == mDirType.mDocType) {
                getOpenDocData.clear();
                getDataOpenDoc(true);
            } else {
                btnOrRefresh = true;
                isMark = true;
                getNextPageDocList.clear();
                getDataLibDoc(true);
            }
        }
    };
    /**
     * Called when more rows are asked for at the list foot. The open-document view reloads its
     * full list; the library view appends the next page from docElement.
     */
    private RefreshableListView.OnExplainListener mOnExplainListener = new RefreshableListView.OnExplainListener() {
        @Override
        public void onExplain() {
            if (mDirType.STATUS_DOC_LIB == mDirType.mDocType) {
                getOpenDocData.clear();
                getDataOpenDoc(false);
            } else {
                getDataLibDoc(false);
            }
        }
    };

    /**
     * Starts a fresh first page: empties getNextPageDocList, records the level size, then moves up
     * to page items from the front of docElement, re-sorting after each add. With 45 items, 20
     * move and 25 stay in docElement for later pages; with 7 items all 7 move.
     */
    private void setNextPageDocList(ArrayList<DocItem> docElement) {
        if (getNextPageDocList == null) {
            getNextPageDocList = new ArrayList<>();
        }
        getNextPageDocList.clear();
        docElementSize = docElement.size();
        int size;
        if (docElementSize < page) {
            size = docElementSize;
        }else{
            size = page;
        }

        for (int i = 0; i < size; i++) {
            getNextPageDocList.add(docElement.get(0));
            // Returns 0 when the second item has dir type 1, and -1 when its type is neither 1 nor
            // 2. For type 2 names are compared by a Collator for the default locale if the first
            // item's name starts with an ASCII letter, otherwise for Locale.CHINA. The first
            // item's name must not be empty.
            Collections.sort(getNextPageDocList, new Comparator<DocItem>() {
                @Override
                public int compare(DocItem arg0, DocItem arg1) {
                    int i = 0;
                    if (arg1.getDirType() != 1) {
                        if (arg1.getDirType() == 2) {
                            String firstName = arg0.getName().substring(0, 1);
                            if (IsEnglish(firstName)) {
                                // 英文拼音排序
                                Collator instance = Collator.getInstance(Locale.getDefault());
                                i = instance.compare(arg0.getName(), arg1.getName());
                            } else {
                                // 中文拼音排序
                                Collator instance = Collator.getInstance(Locale.CHINA);
                                i = instance.compare(arg0.getName(), arg1.getName());
                            }
                        } else {
                            i = -1;
                        }
                    }
                    return i;
                }
            });
            docElement.remove(0);
        }
    }

    /**
     * Sets none of mContext, mCallback or mDocDataMng, which onCreate and the click handlers rely
     * on.
     */
    public SelectDocDir(Context context) {
        super(context);
    }

    /**
     * context must be a MainActivity, since the dialog casts it for permission checks, layout
     * changes and document display.
     */
    public SelectDocDir(Context context, DocItemClick callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        mDocDataMng = DocDataMng.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.select_doc_dir, null);
        setContentView(view);
        pd = new ProgressDialog(mContext);
        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(docClickListener);
        mTitleTip = findViewById(R.id.txtTitle);
        mDirType = new DirType();
        mDirType.mDocType = mDirType.STATUS_DOC_LIB;
        mDirType.mBtnDoc = findViewById(R.id.btn_doc_type);
        mDirType.mBtnDoc.setOnClickListener(docClickListener);
        headNavigation = findViewById(R.id.headNavigation);
        headNavigation.setVisibility(View.GONE);
        tv_remark = findViewById(R.id.tv_remark);
        iv_remark = findViewById(R.id.iv_remark);
        iv_remark.setOnClickListener(docClickListener);
        iv_remark.setVisibility(View.GONE);
        mDocList = findViewById(R.id.doc_list);
        mDocList.setOnItemClickListener(mDocListItemListener);
        if (userids == null) {
            userids = new short[0];
        }

        if (!((MainActivity)mContext).getAuthorityManagement()) {
            if (mDirType.STATUS_DOC_LIB != mDirType.mDocType) {
                mDocList.setCanPullRefresh(false);
            }else{
                mDocList.setCanPullRefresh(true);
            }
        }else{
            mDocList.setCanPullRefresh(true);
        }

        stopThread = false;
        mDocList.setOnExplainListener(mOnExplainListener);
        mDocList.setOnRefreshListener(onRefreshListener);
        loadDocOpen(0);
    }

    /**
     * set fresh data
     * @param refresh
     */
    public void setFresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDocLibManager != null) {
            mDocLibManager.addHandler(mDocManagerHandler);
        }
    }

    @Override
    protected void onStop() {
        stopThread = true;
        if (mDocLibManager != null) {
            mDocLibManager.removeHandler(mDocManagerHandler);
        }
        super.onStop();
    }

    /**
     * Get refresh data
     * @return
     */
    public boolean getFresh(){
        return refresh;
    }

    /**
     * Set up pull-down refresh
     */
    public void setCanPullRefresh() {
        if (mDirType.STATUS_DOC_LIB != mDirType.mDocType) {
            mDocList.setCanPullRefresh(false);
        }else{
            mDocList.setCanPullRefresh(true);
        }
    }

    /**
     * Set to pull down refresh
     */
    public void setPullRefresh() {
        mDocList.setCanPullRefresh(true);
    }

    /**
     * Delete the opened document
     * @param position
     */
    public void onDelButtonClick(final int position) {
        if (!((MainActivity)mContext).getAuthorityManagement()) {
            ((MainActivity)mContext).showError("请先申请主讲权限");
        }else{
            mDocOpenList = mDocDataMng.getDocOpen();
            if (mDocOpenList == null || mDocOpenList.size() <= 0) {
                mDocAdapter.notifyDataSetChanged();
                return;
            }
            DocItem item = (DocItem) mDocAdapter.getItem(position);
            if (item == null) return;
            final String docName = item.getName();
            if (docName == null || docName.isEmpty()) {
                return;
            }
            final int viewId = item.getViewId();
            if (viewId == 0) {
                return;
            }

            if (mDocManager == null) {
                mDocManager = DocShareManager.getInstance();
            }
            if (!stopThread) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        stopThread = true;
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        mDocManager.ExitOpenDoc(viewId, 0);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        stopThread = false;
                        ((MainActivity)mContext).clearSaveCanvas(mDocOpenList, position);
                        mDocDataMng.removeDocOpenByViewId(viewId);// 删除一个文件
                        mDocOpenList = mDocDataMng.getDocOpen();
                        if (mDocAdapter != null) {
                            loadDocOpen(1);
                        }
                        mDocList.invalidate();
                        mDocList.setHeaderHeight(0);
                        ((MainActivity)mContext).showSelectDocImg(mDocOpenList, 0, position, 0);
                    }
                }.execute();
            }

        }
    }

    /**
     * Delete the opened document
     * @param position
     */
    public void onDelDocClick(final int position) {
        if (!((MainActivity)mContext).getAuthorityManagement()) {
            ((MainActivity)mContext).showError("请先申请主讲权限");
        }else{
            mDocOpenList = mDocDataMng.getDocOpen();
            if (mDocOpenList == null || mDocOpenList.size() <= 0) {
                treeViewAdapter.notifyDataSetChanged();
                return;
            }else{
                DocItem item = (DocItem) treeViewAdapter.getItem(position);
                byte[] fileId = item.getFileID();
                final String docName = item.getName();
                if (docName == null || docName.isEmpty()) {
                    return;
                }else{
                    Iterator<DocItem> iterator = mDocOpenList.iterator();
                    int viewid = 0;
                    int j = 0;
                    while (iterator.hasNext()) {
                        boolean equal = true;
                        DocItem itemClose = iterator.next();
                        byte[] srcId = itemClose.getFileID();
                        // Bytes are compared over the open item's id length, so fileId must be at
                        // least as long. A view id still 0 after the loop means no open document
                        // matched, and nothing is closed.
                        for (int i = 0; i < srcId.length; i++) {
                            if(srcId[i] != fileId[i]) {
                                equal = false;
                                break;
                            }
                        }
                        if (equal) {
                            viewid = itemClose.getViewId();
                            break;
                        }
                        j++;
                    }
                    if (viewid == 0) {
                        return;
                    }else{
                        final int vid = viewid;
                        if (mDocManager == null) {
                            mDocManager = DocShareManager.getInstance();
                        }
                        final int k = j;
                        if(!stopThread) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    stopThread = true;
                                    super.onPreExecute();
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    mDocManager.ExitOpenDoc(vid, 0);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    stopThread = false;
                                    mDocDataMng.removeDocOpenByViewId(vid);// 删除一个文件
                                    mDocOpenList = mDocDataMng.getDocOpen();
                                    if (treeViewAdapter != null) {
                                        treeViewAdapter.notifyDataSetChanged();
                                    }
                                    mDocList.invalidate();
                                    ((MainActivity)mContext).showSelectDocImg(mDocOpenList, 0, k, 0);
                                }
                            }.execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clicks are refused without presenter permission and ignored while a task is running.
     */
    private AdapterView.OnItemClickListener mDocListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!((MainActivity)mContext).getAuthorityManagement()) {
                ((MainActivity)mContext).showError("请先申请主讲权限");
                return;
            }

            if (!stopThread) {
                handleItemClick(position);
            }
        }

        // Switches MainActivity to the document layout, then acts by mode: in the open-document
        // view it selects the clicked document and closes the dialog; in the library view it
        // enters a folder, creates a file that is not yet open, or brings forward a file that
        // already is.
        private void handleItemClick(final int position) {
            if (mDocManager == null) {
                mDocManager = DocShareManager.getInstance();
            }

            if (userids == null) {
                userids = new short[0];
            }
            ((MainActivity)mContext).setLayoutView(0, MainActivity.LAYOUT_DOC, userids, 0);
            if (mDirType.STATUS_DOC_LIB == mDirType.mDocType) {
                List<DocItem> docList = mDocDataMng.getDocOpen();
                if (docList.size() > 0) {
                    // position counts the refresh header, so position 1 maps to index 0. Position 0,
                    // the header itself, is ignored.
                    if (position <= docList.size() && position > 0) {
                        final int pos = position - 1;
                        final DocItem item = docList.get(pos);
                        if (item != null) {
                            if (mCallback != null) {
                                mCallback.OnSelectItem(pos, item, mDocManager);
                            }
                            if (!stopThread) {
                                // Flag 1 is passed wherever a document is being selected; the
                                // paths that close and remove a document pass 0.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        stopThread = true;
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        mDocManager.ExitOpenDoc(item.getViewId(), 1);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        stopThread = false;
                                    }
                                }.execute();
                            }
                            ((MainActivity)mContext).showSelectDocImg(docList, 1, pos, 0);
                            dismiss();
                        }
                    }
                }
                mDocAdapter.notifyDataSetChanged();
            } else {
                List<DocItem> docList = treeViewAdapter.getElements();
                if (docList.size() > 0) {
                    if (position <= docList.size() && position > 0) {
                        final int pos = position - 1;
                        final DocItem docItem = (DocItem) treeViewAdapter.getItem(pos);
                        // Dir type 1 marks a folder.
                        if (docItem.getDirType() == 1) {
                            // Kept so clickBack can rebuild the level this folder sits in.
                            rootIDs = docItem.getRootID();
                            tv_remark.setText(docItem.getName());

                            clickFolder(docItem);
                        } else {
                            mDocOpenList = mDocDataMng.getDocOpen();
                            if (docItem != null) {
                                boolean alreadyOpen = mDocDataMng.hasPhoneItemInOpenDoc(docItem.getFileID());
                                if(!alreadyOpen) {
                                    if (docMax == 0) {
                                        docMax = ((MainActivity)mContext).getDocMax();
                                    }

                                    // The cast keeps the low 32 bits of the sum. Example: wall
                                    // clock 1000 ms, thread time 3 ms and base 2 give 1000 << 16 =
                                    // 65,536,000 plus 3 << 8 = 768 plus 2, so 65,536,770.
                                    // mViewIdBase grows after each create attempt.
                                    final int viewID = (int) ((System.currentTimeMillis() << 16) + (SystemClock.currentThreadTimeMillis() <<8) + mViewIdBase);
                                    if (!stopThread) {
                                        new AsyncTask<Void, Void, Void> () {
                                            @Override
                                            protected void onPreExecute() {
                                                // Runs on the UI thread before the background
                                                // create. When the open list is already at docMax,
                                                // its last document is closed and removed to make
                                                // room, and the new file is recorded in DocDataMng
                                                // under viewID before the manager creates it.
                                                if (mDocOpenList.size() >= docMax) {
                                                    DocItem item = mDocOpenList.get(mDocOpenList.size() - 1);
                                                    mDocManager.ExitOpenDoc(item.getViewId(), 0);
                                                    mDocDataMng.removeDocOpenByViewId(item.getViewId());// 删除要关闭的主讲文件
                                                }
                                                mDocDataMng.addPhoneDocOpen(docItem, viewID);
                                                stopThread = true;
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                String docName = docItem.getName();
                                                mDocManager.NewCreateDoc(viewID, docName, FileOperator.getWordCount(docName), docItem.getRealFileCount(), docItem.getPages(), (int)docItem.getFilePwd(), docItem.getFileID(), docItem.getSerIp(), docItem.getPicWidth(), docItem.getPicHeight());
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {
                                                stopThread = false;
                                            }
                                        }.execute();
                                    }
                                    mViewIdBase++;
                                    ((MainActivity)mContext).showSelectDocImg(treeViewAdapter.getElements(), 1, pos, 0);
                                }else{
                                    // The file is already open, so its existing entry is found by
                                    // file id and selected instead of created again.
                                    final DocItem item = getDoc(docItem.getFileID());
                                    if (item == null) return;
                                    if (!stopThread) {
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected void onPreExecute() {
                                                stopThread = true;
                                                super.onPreExecute();
                                            }

                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                mDocManager.ExitOpenDoc(item.getViewId(), 1);
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {
                                                stopThread = false;
                                            }
                                        }.execute();
                                    }
                                    ((MainActivity)mContext).showReCreatDocImg(item);
                                }
                            }
                            treeViewAdapter.notifyDataSetChanged();
                            ((MainActivity)mContext).docRadioEnable();
                        }
                    }
                }
            }
        }

        // Linear search of mDocOpenList by file id, comparing bytes over each open item's id
        // length; returns null when nothing matches.
        private DocItem getDoc(byte[] fileid) {
            Iterator<DocItem> iterator = mDocOpenList.iterator();
            while (iterator.hasNext()) {
                boolean equal = true;
                DocItem item = iterator.next();
                byte[] srcId = item.getFileID();
                for (int i = 0; i < srcId.length; i++) {
                    if(srcId[i] != fileid[i]) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    return item;
                }
            }
            return null;
        }

        // Replaces the library view with the folder's children: each item of the adapter's full
        // data whose root id starts with the folder's file id goes into docElement, then the first
        // page is loaded and the back button and navigation bar appear.
        private void clickFolder(DocItem docItem) {
            getNextPageDocList.clear();
            docElement.clear();

            byte[] fileID = docItem.getFileID();
            boolean flag = false;
            ArrayList<DocItem> elementsData = treeViewAdapter.getElementsData();
            for (DocItem e : elementsData) {
                byte[] rootID = e.getRootID();
                // A mismatched byte ends the check for this item, so flag stays true only when
                // every compared byte matched.
                for (int j = 0; j < fileID.length; j++) {
                    if(fileID[j] == rootID[j]) {
                        flag = true;
                    }else{
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    docElement.add(e);
                }
            }
            docElementSize = docElement.size();
            getDataLibDoc(false);

            iv_remark.setVisibility(View.VISIBLE);
            headNavigation.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener docClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    dismiss();
                    break;
                case R.id.btn_doc_type:
                    switchDocType();
                    break;
                case R.id.iv_remark:
                    clickBack();
                    break;
            }
        }

    };

    /**
     * Counter added into each new view id.
     */
    private int mViewIdBase = 0;
    /**
     * Receives manager events. Every message updates docMax from param2, and MainActivity's value
     * as well while it is still 0; event indexes DocManagerState, so a value outside the enum's
     * range throws.
     */
    private Handler mDocManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bun = msg.getData();
            int value = bun.getInt("event");
            if (((MainActivity) mContext).getDocMax() == 0) {
                ((MainActivity) mContext).setDocMax(bun.getInt("param2"));
            }
            docMax = bun.getInt("param2");
            DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState.values()[value];
            switch (cmd) {
                case STATE_REFRESHFILE:
                    headNavigation.setVisibility(View.GONE);
                    iv_remark.setVisibility(View.GONE);
                    mDocItemList = (ArrayList<DocItem>) bun.getSerializable("mDocItemList");
                    // An empty or missing list leaves the dialog unchanged. The progress dialog, and
                    // after a pull the pull header, are then left for the task's onPostExecute,
                    // where they are closed.
                    if (mDocItemList != null && mDocItemList.size() > 0) {
                        getDocLibListElements(mDocItemList);
                        // A first load from the mode button switches the view to the library and
                        // builds a TreeViewAdapter over the first page. A pull refresh instead
                        // resets the existing adapter over the new first page and closes the pull
                        // header.
                        if (!btnOrRefresh) {
                            mTitleTip.setText(R.string.doc_lib_str);
                            mDirType.mBtnDoc.setText(R.string.doc_open_str);
                            mDirType.mDocType = mDirType.STATUS_DOC_OPEN;
                            tv_remark.setText("白板文件列表");
                            mDocList.setFootViewIsMore(null, 0);
                            loadDocLib();
                        } else {
                            // refresh
                            pd.cancel();
                            // The foot offers more rows only while fewer items are shown than the
                            // level holds.
                            if (getNextPageDocList.size() >= docElementSize) {
                                mDocList.setFootViewIsOver();
                            }else{
                                mDocList.setFootViewIsMore(null, 0);
                            }
                            treeViewAdapter.reset(getNextPageDocList);
                            treeViewAdapter.notifyDataSetChanged();
                            if (btnOrRefresh) {
                                mDocList.completeRefreshing();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the open documents again and redraws the library list; does nothing until the library
     * adapter exists.
     */
    public void refreshLibDoc() {
        if (treeViewAdapter != null) {
            mDocOpenList = mDocDataMng.getDocOpen();
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the open-document list from DocDataMng, clearing the backing list first because
     * getDataOpenDoc appends.
     */
    public void refreshDoc() {
        if (mDocAdapter != null) {
            mDocOpenList = mDocDataMng.getDocOpen();
            Log.w("tag", "mDocAdapter mDocOpenList = " + mDocOpenList.size());
            getOpenDocData.clear();
            getDataOpenDoc(false);
        }
    }

    /**
     * Moves one folder up: collects every item whose root id equals rootIDs, which is the content
     * of the parent level. If rootIDs has zero first and last bytes the top level is assumed and
     * the navigation bar hides; otherwise getHeadBar names the level and moves rootIDs up for the
     * next back press.
     */
    private void clickBack() {
        getNextPageDocList.clear();
        docElement.clear();
        boolean flag = false;
        for (int i = 0; i < docElementData.size(); i++) {
            DocItem docItem = docElementData.get(i);
            byte[] rootID = docItem.getRootID();
            for (int j = 0; j < rootIDs.length; j++) {
                if(rootIDs[j] == rootID[j]) {
                    flag = true;
                }else{
                    flag = false;
                    break;
                }
            }
            if (flag) {
                docElement.add(docItem);
            }
        }
        if (rootIDs[0] == 0 && rootIDs[rootIDs.length - 1] == 0) {
            tv_remark.setText("白板文件列表");
            iv_remark.setVisibility(View.GONE);
            headNavigation.setVisibility(View.GONE);
            atRoot = true;
        }else{
            getHeadBar();
        }
        // 默认显示前20项
        docElementSize = docElement.size();
        getDataLibDoc(false);
    }

    /**
     * Finds the item whose file id matches rootIDs, shows its name and replaces rootIDs with that
     * item's root id. Example: with folders A, B inside A and C inside B, back from C lists B's
     * contents, shows B and leaves A's id; the next back lists A's contents, shows A and leaves
     * A's root id.
     */
    private void getHeadBar() {
        boolean flag = false;
        for (int i = 0; i < docElementData.size(); i++) {
            DocItem docItem = docElementData.get(i);
            byte[] fileID = docItem.getFileID();
            for (int j = 0; j < rootIDs.length; j++) {
                if(fileID[j] == rootIDs[j]) {
                    flag = true;
                }else{
                    flag = false;
                    break;
                }
            }
            if (flag) {
                rootIDs = docItem.getRootID();
                tv_remark.setText(docItem.getName());
            }
        }
    }

    /**
     * Toggles the views. Going to open documents rebuilds DocAdapter. Going to the library either
     * sends a fresh file request in conference mode, leaving the view switch to the handler, or
     * reuses docElementData from the last refresh and marks the foot finished.
     */
    private void switchDocType() {
        if (mDirType.mDocType == mDirType.STATUS_DOC_OPEN) {
            mDocList.setCanPullRefresh(true);
            headNavigation.setVisibility(View.GONE);
            mTitleTip.setText(R.string.doc_open_str);
            mDirType.mBtnDoc.setText(R.string.doc_lib_str);
            loadDocOpen(1);
            mDirType.mDocType = mDirType.STATUS_DOC_LIB;
        } else {
            if (!((MainActivity) mContext).getAuthorityManagement()) {
                mDocList.setCanPullRefresh(false);
            } else{
                mDocList.setCanPullRefresh(true);
            }
            if(((MainActivity)mContext).getConfMode()) {
                // Marks the coming reply as a first load so the handler switches the view.
                btnOrRefresh = false;
                if (!stopThread) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            pd.setTitle("加载数据...");
                            pd.show();
                            pd.setContentView(R.layout.refresh_loading_dialog);
                            stopThread = true;
                            if (mDocLibManager == null) {
                                mDocLibManager = DocShareManager.getInstance();
                                // The handler is registered when the manager is first fetched, so
                                // refresh replies are not delivered twice. onStop removes it, and
                                // onStart adds it again.
                                mDocLibManager.addHandler(mDocManagerHandler);
                            }
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            mDocLibManager.RequestRefreshFile();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            pd.cancel();
                            stopThread = false;
                        }
                    }.execute();
                }
            }else{
                if (docElement == null || docElementData == null) {
                    docElement = new ArrayList<>();
                    docElementData = new ArrayList<>();
                }
                if (getNextPageDocList == null) {
                    getNextPageDocList = new ArrayList<>();
                }
                getNextPageDocList.clear();
                mTitleTip.setText(R.string.doc_lib_str);
                mDirType.mBtnDoc.setText(R.string.doc_open_str);
                mDirType.mDocType = mDirType.STATUS_DOC_OPEN;
                loadDocLib();
                mDocList.setFootViewIsOver();
            }
        }
    }

    /**
     * Creates and installs a new DocAdapter over getOpenDocData. Type 1 clears the list first;
     * type 0 appends, which onCreate uses while the list is still new and empty.
     */
    private void loadDocOpen(int type) {
        if (getOpenDocData == null) {
            getOpenDocData = new ArrayList<>();
        }
        if (type == 1) getOpenDocData.clear();
        getOpenDocData.addAll(mDocDataMng.getDocOpen());

        mDocAdapter = new DocAdapter(mContext, getOpenDocData, SelectDocDir.this);
        mDocList.setAdapter(mDocAdapter);
        // With 20 or fewer open documents the foot is marked finished.
        if (page >= getOpenDocData.size()) {
            mDocList.setFootViewIsOver();
        }
    }

    /**
     * Load the opened file data
     * @param isPull
     */
    private void getDataOpenDoc(boolean isPull) {
        getOpenDocData.addAll(mDocDataMng.getDocOpen());
        if (page >= getOpenDocData.size()) {
            mDocList.setFootViewIsOver();
        }else{
            mDocList.setFootViewIsMore(null, 0);
        }
        mDocAdapter.reset(getOpenDocData);
        mDocAdapter.notifyDataSetChanged();
        if(isPull) {
            mDocList.completeRefreshing();
        }
    }

    /**
     * Load the whiteboard file data
     * @param isPull
     */
    private void getDataLibDoc(boolean isPull) {
        if (getNextPageDocList == null) {
            getNextPageDocList = new ArrayList<>();
        }
        if(isPull) {
            if (!stopThread) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        pd.setTitle("加载数据...");
                        pd.show();
                        pd.setContentView(R.layout.refresh_loading_dialog);
                        stopThread = true;
                        if (mDocLibManager == null) {
                            mDocLibManager = DocShareManager.getInstance();
                            mDocLibManager.addHandler(mDocManagerHandler);
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        mDocLibManager.RequestRefreshFile();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        pd.cancel();
                        mDocList.completeRefreshing();
                        stopThread = false;
                    }
                }.execute();
            }
        }else{
            if (page <= docElement.size()) {
                for (int i = 0; i < page; i++) {
                    getNextPageDocList.add(docElement.get(0));
                    // Returns 0 unless the first item is not a folder and the second has dir type
                    // 2, in which case names are ordered by reverse String order.
                    Collections.sort(getNextPageDocList, new Comparator<DocItem>() {
                        @Override
                        public int compare(DocItem arg0, DocItem arg1) {
                            int i = 0;
                            Log.w("tag", "111 arg1.getDirType() = " + arg1.getDirType());
                            if (arg0.getDirType() != 1) {
                                if (arg1.getDirType() == 2) {
                                    Log.w("tag", "arg1.getDirType() = " + arg1.getDirType());
                                    i = arg1.getName().compareTo(arg0.getName());
                                }
                            }
                            return i;
                        }

                    });
                    docElement.remove(0);
                }
            }else{
                int size = docElement.size();
                for (int i = 0; i < size; i++) {
                    getNextPageDocList.add(docElement.get(0));
                    docElement.remove(0);
                }
            }
            if (getNextPageDocList.size() >= docElementSize) {
                mDocList.setFootViewIsOver();
            }else{
                mDocList.setFootViewIsMore(null, 0);
            }
            treeViewAdapter.reset(getNextPageDocList);
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Installs a new TreeViewAdapter over the shown page and the full item set; docElementSize
     * decides whether the foot offers more.
     */
    private void loadDocLib() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        treeViewAdapter = new TreeViewAdapter(mContext, getNextPageDocList, docElementData, inflater, SelectDocDir.this);
        mDocList.setAdapter(treeViewAdapter);
        if (getNextPageDocList.size() >= docElementSize) {
            mDocList.setFootViewIsOver();
        }else{
            mDocList.setFootViewIsMore(null, 0);
        }
    }

    /**
     * Does nothing when count is 0 or less; otherwise the library held in DocDataMng is replaced.
     */
    private void getDocLibList(String names, int count) {
        if (count > 0) {
            mDocDataMng.clearDocLib();
            // The limit makes split return at most count parts, so the last name keeps any spaces
            // that remain. pages holds count entries, and each one is fetched by index from the
            // manager.
            String [] name = names.split(" ", count);
            int [] pages = new int[count];
            for (int i = 0; i < count; i++) {
                pages[i] = mDocManager.GetFilePages(i);
            }
            mDocDataMng.addDocLib(name, pages);
        }
    }

    /**
     * Rebuilds docElement and docElementData from a refresh reply, then fills the first page with
     * setNextPageDocList. Both lists are emptied first, so items from an earlier reply never mix
     * in.
     */
    private void getDocLibListElements(ArrayList<DocItem> mDocItemList) {
        if (docElement == null || docElementData == null) {
            docElement = new ArrayList<>();
            docElementData = new ArrayList<>();
        }
        if (docElement != null || docElement.size() > 0) {
            docElement.clear();
        }
        if (docElementData != null || docElementData.size() > 0) {
            docElementData.clear();
        }
        Iterator<DocItem> iterator = mDocItemList.iterator();

        while (iterator.hasNext()) {
            DocItem item = iterator.next();

            // 判断是否是头部文件夹，是则添加
            // Only items whose root id is all zero bytes go into the top-level list. Every item
            // goes into docElementData, which the folder navigation searches.
            if (isRoot(item)) {
                rootIDs = item.getRootID();
                docElement.add(item);
            }
            docElementData.add(item);
        }
        setNextPageDocList(docElement);

    }

    /**
     * True when every byte of the root id is zero, and also for an empty root id, because the loop
     * then never runs.
     */
    private boolean isRoot(DocItem item) {
        boolean equal = true;
        byte[] rootID = item.getRootID();
        for (int i = 0; i < rootID.length; i++) {
            if(rootID[i] != 0) {
                equal = false;
                break;
            }
        }
        return equal;
    }

    /**
     * Null until the first STATE_REFRESHFILE message arrives.
     */
    public List<DocItem> getListItem() {
        return mDocItemList;
    }

    /**
     * True when the first character is an ASCII letter, A to Z or a to z; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean IsEnglish(String s) {
        char c = s.charAt(0);
        if((c >= 65 && c <= 90)|| (c >= 97 && c <= 122))
            return true;
        else
            return false;
    }
    /**
     * mDocType holds STATUS_DOC_LIB while the open-document list shows and STATUS_DOC_OPEN while
     * the library shows. mBtnDoc is the toggle button, whose label names the other view.
     */
    static class DirType {
        public static final int STATUS_DOC_OPEN = 0;
        public static final int STATUS_DOC_LIB = 1;
        public int mDocType;
        public Button mBtnDoc;
    }


}
