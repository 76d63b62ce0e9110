/*
 * Starts MainActivity with chosen extras and opens the dialog through btn_select_doc. It then
 * clicks buttons, rows and the footer or pulls the list. It checks the rows, texts, the main
 * screen's document pane and the messages logged under the DocShareManager tag. setUp builds a
 * library in a temporary folder and makes AsyncTask work run inline, so after idle() every reply
 * has reached the views. Rows are read through the list's HeaderViewListAdapter, which puts the
 * pull header at 0 and the footer last.
 */
package com.ralritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cloudhuawang.R;
import com.haohuiyi.meeting.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the dialog does, one test each, run from MainActivity through the DocShareManager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectDocDirTest {
    @Rule
    public TemporaryFolder lib = new TemporaryFolder();
    private MainActivity activity;
    private SelectDocDir dialog;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run on the calling thread, so a click's work is done once idle() drains the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The opened list lives in a singleton and would carry over from earlier tests.
        DocDataMng.getInstance().getDocOpen().clear();
        // The library's root is this test's temporary folder, as the row asserts show by listing
        // its files.
        System.setProperty("docshare.lib", lib.getRoot().getPath());
        // Open limit for these tests; the eviction test lowers it to 2.
        System.setProperty("docshare.max", "4");
        // top level: B.txt, a.txt, dir and f00..f19.txt (23 items); dir holds c.txt and sub/deep.txt
        file("B.txt");
        file("a.txt");
        file("dir/c.txt");
        file("dir/sub/deep.txt");
        for (int i = 0; i < 20; i++) {
            file(String.format("f%02d.txt", i));
        }
    }

    @Test
    public void startDrawsMainScreen() {
        start(true, true);
        assertTrue(activity.findViewById(R.id.btn_select_doc).isShown());
        // The document radio stays disabled and the pane hidden until a document is opened.
        assertFalse(activity.findViewById(R.id.rb_doc).isEnabled());
        assertEquals(View.GONE, pane().getVisibility());
    }

    @Test
    public void buttonOpensDialogOnOpenedDocuments() {
        start(true, true);
        assertTrue(dialog.isShowing());
        // The dialog starts on the opened documents, titled so, with the switch button offering
        // the library; none are open yet.
        assertEquals(activity.getString(R.string.doc_open_str), text(R.id.txtTitle));
        assertEquals(activity.getString(R.string.doc_lib_str), text(R.id.btn_doc_type));
        assertEquals(List.of(), rows());
        assertEquals("没有更多了", footer().getText().toString());
    }

    @Test
    public void switchButtonShowsLibraryAndBack() {
        start(true, true);
        click(R.id.btn_doc_type);
        // Entering the library sends a refresh request.
        assertTrue(serverLog().contains("RequestRefreshFile"));
        List<String> rows = rows();
        // Only 20 of the 23 top-level items form the first page; the footer offers the rest.
        assertEquals(20, rows.size());
        // a.txt comes before B.txt, while plain String order puts upper case first, so the rows
        // are sorted another way.
        assertTrue(rows.indexOf("a.txt") < rows.indexOf("B.txt"));
        assertEquals("白板文件列表", text(R.id.tv_remark));
        assertEquals(activity.getString(R.string.doc_lib_str), text(R.id.txtTitle));
        assertEquals(activity.getString(R.string.doc_open_str), text(R.id.btn_doc_type));
        assertEquals("加载更多", footer().getText().toString());
        // Switching back shows the opened list again, still empty.
        click(R.id.btn_doc_type);
        assertEquals(activity.getString(R.string.doc_open_str), text(R.id.txtTitle));
        assertEquals(List.of(), rows());

        // Without conference mode the library stays empty and no request is sent; the one counted
        // comes from the first start above, since the log collects across the test.
        start(false, true);
        click(R.id.btn_doc_type);
        assertEquals(activity.getString(R.string.doc_lib_str), text(R.id.txtTitle));
        assertEquals(List.of(), rows());
        assertEquals(1, count(serverLog(), "RequestRefreshFile"));
    }

    @Test
    public void footerLoadsNextPageUntilNoMore() {
        start(true, true);
        click(R.id.btn_doc_type);
        // One footer click adds the last 3 rows and the footer turns to no more.
        clickFooter();
        assertEquals(23, rows().size());
        assertEquals("没有更多了", footer().getText().toString());
        // Clicking the no-more footer loads nothing.
        clickFooter();
        assertEquals(23, rows().size());
    }

    @Test
    public void foldersOpenAndBackClimbsOneLevel() {
        start(true, true);
        click(R.id.btn_doc_type);
        // A folder row opens the folder in place: c.txt and the sub folder.
        clickRow("dir");
        assertEquals(List.of("c.txt", "sub"), rows());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.headNavigation).getVisibility());
        clickRow("sub");
        assertEquals(List.of("deep.txt"), rows());
        assertEquals("sub", text(R.id.tv_remark));
        // iv_remark climbs one level, from sub back to dir.
        click(R.id.iv_remark);
        assertEquals(List.of("c.txt", "sub"), rows());
        assertEquals("dir", text(R.id.tv_remark));
        // From dir it returns to the top, where the navigation bar is hidden and the remark shows
        // the library title.
        click(R.id.iv_remark);
        assertEquals(20, rows().size());
        assertEquals("白板文件列表", text(R.id.tv_remark));
        assertEquals(View.GONE, dialog.findViewById(R.id.headNavigation).getVisibility());
    }

    @Test
    public void fileRowOpensDocumentEvictsOldestAndReshowsOpenOne() {
        // With a limit of 2, the third open must close one document.
        System.setProperty("docshare.max", "2");
        start(true, true);
        click(R.id.btn_doc_type);
        clickRow("a.txt");
        // Opened items go first, so index 0 holds a.txt's new view id.
        assertTrue(serverLog().contains("NewCreateDoc " + openViewId(0) + " a.txt len=5"));
        assertEquals(View.VISIBLE, pane().getVisibility());
        assertTrue(pane().getText().toString().startsWith("a.txt"));
        assertTrue(activity.findViewById(R.id.rb_doc).isEnabled());
        clickRow("B.txt");
        // Read before the third open: with newest first, index 1 is a.txt, the oldest.
        int oldest = openViewId(1);
        clickRow("f00.txt");
        // Opening f00.txt past the limit exits a.txt's view with mode=0 and drops it from the
        // list.
        assertTrue(serverLog().contains("ExitOpenDoc " + oldest + " mode=0"));
        assertEquals(List.of("f00.txt", "B.txt"), openNames());
        // Clicking a file already open does not open it again: its view is exited with mode=1, the
        // list keeps its order and the pane shows it.
        clickRow("B.txt");
        assertTrue(serverLog().contains("ExitOpenDoc " + openViewId(1) + " mode=1"));
        assertEquals(List.of("f00.txt", "B.txt"), openNames());
        assertTrue(pane().getText().toString().startsWith("B.txt"));
    }

    @Test
    public void openedRowSelectsDocumentAndCloses() {
        start(true, true);
        // openFiles leaves the dialog on the opened list with B.txt first and a.txt second.
        openFiles("a.txt", "B.txt");
        clickRow("a.txt");
        // Picking an opened row logs mode=1 for its view, shows it in the pane and dismisses the
        // dialog.
        assertTrue(serverLog().contains("ExitOpenDoc " + openViewId(1) + " mode=1"));
        assertTrue(pane().getText().toString().startsWith("a.txt"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeButtonOfOpenedRowClosesDocument() {
        start(true, true);
        openFiles("a.txt", "B.txt");
        int viewId = openViewId(1);
        // Row 1 is a.txt; its close button exits with mode=0, and the pane falls back to B.txt,
        // the one left.
        row(1).findViewById(R.id.btn_del).performClick();
        idle();
        assertTrue(serverLog().contains("ExitOpenDoc " + viewId + " mode=0"));
        assertEquals(List.of("B.txt"), rows());
        assertTrue(pane().getText().toString().startsWith("B.txt"));
        // Closing the last opened document clears the pane to empty text.
        row(0).findViewById(R.id.btn_del).performClick();
        idle();
        assertEquals(List.of(), rows());
        assertEquals("", pane().getText().toString());
    }

    @Test
    public void closeButtonOfLibraryRowClosesOpenFile() {
        start(true, true);
        click(R.id.btn_doc_type);
        int b = rows().indexOf("B.txt");
        // The library row's close button shows only while its file is open; row() binds a fresh
        // view each time, so it reflects the current state.
        assertEquals(View.GONE, row(b).findViewById(R.id.btn_del).getVisibility());
        clickRow("B.txt");
        int viewId = openViewId(0);
        // The library row's close button also closes the opened file, here B.txt with mode=0.
        row(b).findViewById(R.id.btn_del).performClick();
        idle();
        assertTrue(serverLog().contains("ExitOpenDoc " + viewId + " mode=0"));
        assertEquals(List.of(), openNames());
        assertEquals(View.GONE, row(b).findViewById(R.id.btn_del).getVisibility());
        assertEquals("", pane().getText().toString());
    }

    @Test
    public void pullReloadsOpenedDocumentsAndLibrary() throws Exception {
        start(true, true);
        // Two switches load the library once and return to the opened list.
        click(R.id.btn_doc_type);
        click(R.id.btn_doc_type);
        // Item 0 of getListItem is B.txt; adding it straight to the manager leaves the rows
        // unchanged until a pull.
        DocDataMng.getInstance().addPhoneDocOpen(dialog.getListItem().get(0), 7);
        assertEquals(List.of(), rows());
        // A pull on the opened view rereads the manager's list.
        pull(200);
        assertEquals(List.of("B.txt"), rows());

        click(R.id.btn_doc_type);
        file("A0.txt");
        // The new file shows only after the pull; the count of 3 is the two switches into the
        // library plus this pull.
        pull(200);
        assertEquals(3, count(serverLog(), "RequestRefreshFile"));
        assertTrue(rows().contains("A0.txt"));

        // a reply with no items still ends the progress dialog and the pull, so the next pull is taken
        System.setProperty("docshare.lib", lib.newFolder("empty").getPath());
        // The root now points at an empty folder, so the reply has no items.
        pull(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pull(200);
        // 3 earlier requests plus these two pulls make 5.
        assertEquals(5, count(serverLog(), "RequestRefreshFile"));
    }

    @Test
    public void withoutPresenterRightsClicksAreRefused() {
        // Opened before the dialog starts, so the opened list shows it.
        DocItem open = new DocItem("x.txt", 2, new byte[]{1}, new byte[]{0}, 1, 1, 0, "127.0.0.1", 0, 0);
        DocDataMng.getInstance().addPhoneDocOpen(open, 9);
        start(true, false);
        clickRow("x.txt");
        // Without presenter rights a row click only shows this toast; the pane stays hidden.
        assertEquals("请先申请主讲权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pane().getVisibility());
        ShadowToast.reset();
        row(0).findViewById(R.id.btn_del).performClick();
        assertEquals("请先申请主讲权限", ShadowToast.getTextOfLatestToast());
        // The close button is refused too, and the opened list is unchanged.
        assertEquals(List.of(open), DocDataMng.getInstance().getDocOpen());
        click(R.id.btn_doc_type);
        pull(200);
        // The switch sent the one request and the pull none; no document was exited.
        assertEquals(1, count(serverLog(), "RequestRefreshFile"));
        assertFalse(serverLog().contains("ExitOpenDoc"));
    }

    @Test
    public void closeButtonDismissesDialog() {
        start(true, true);
        click(R.id.btn_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hostCallsShowChanges() {
        start(true, true);
        click(R.id.btn_doc_type);
        // 26 matches the 23 top-level items plus c.txt, sub and deep.txt, though only 20 rows
        // show.
        assertEquals(26, dialog.getListItem().size());
        DocDataMng.getInstance().addPhoneDocOpen(dialog.getListItem().get(0), 7);
        dialog.refreshLibDoc();
        // After refreshLibDoc, B.txt's close button shows now that it is open.
        assertEquals(View.VISIBLE, row(rows().indexOf("B.txt")).findViewById(R.id.btn_del).getVisibility());
        // setCanPullRefresh stops pulls, so the count stays at the switch's 1; setPullRefresh lets
        // the next pull through.
        dialog.setCanPullRefresh();
        pull(200);
        assertEquals(1, count(serverLog(), "RequestRefreshFile"));
        dialog.setPullRefresh();
        pull(200);
        assertEquals(2, count(serverLog(), "RequestRefreshFile"));

        click(R.id.btn_doc_type);
        // Item 1 is a.txt, opened after B.txt so it comes first; refreshDoc shows both without a
        // pull.
        DocDataMng.getInstance().addPhoneDocOpen(dialog.getListItem().get(1), 8);
        dialog.refreshDoc();
        assertEquals(List.of("a.txt", "B.txt"), rows());
        assertTrue(SelectDocDir.IsEnglish("Abc"));
        assertFalse(SelectDocDir.IsEnglish("中文"));
    }

    private void start(boolean confMode, boolean rights) {
        // Extras as MainActivity reads them: conference mode and presenter rights.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CONF_MODE, confMode)
                .putExtra(MainActivity.EXTRA_AUTHORITY, rights);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The button's click creates the dialog; getLatestDialog picks it up after the looper
        // runs.
        activity.findViewById(R.id.btn_select_doc).performClick();
        idle();
        dialog = (SelectDocDir) ShadowDialog.getLatestDialog();
    }

    private void openFiles(String... names) {
        click(R.id.btn_doc_type);
        for (String name : names) {
            clickRow(name);
        }
        click(R.id.btn_doc_type);
    }

    private void file(String path) throws Exception {
        File f = new File(lib.getRoot(), path);
        f.getParentFile().mkdirs();
        // Two lines of text; folders on the path are made first.
        Files.writeString(f.toPath(), "page 1\npage 2\n");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private RefreshableListView list() {
        return (RefreshableListView) dialog.findViewById(R.id.doc_list);
    }

    private HeaderViewListAdapter adapter() {
        return (HeaderViewListAdapter) list().getAdapter();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Skips position 0, the pull header, and the last position, the footer.
        for (int i = 1; i < adapter().getCount() - 1; i++) {
            names.add(((DocItem) adapter().getItem(i)).getName());
        }
        return names;
    }

    /** A row's view as the list makes it: position 0 is the header. */
    private View row(int index) {
        // getView with no recycled view binds a fresh row on each call.
        return adapter().getView(index + 1, null, list());
    }

    private void clickRow(String name) {
        // Adapter position is the row index plus one for the header; the same value is passed as
        // the id.
        int position = rows().indexOf(name) + 1;
        list().performItemClick(row(position - 1), position, position);
        idle();
    }

    private TextView footer() {
        return (TextView) adapter().getView(adapter().getCount() - 1, null, list());
    }

    private void clickFooter() {
        // The footer is the wrapping adapter's last position.
        list().performItemClick(footer(), adapter().getCount() - 1, 0);
        idle();
    }

    private void pull(int distance) {
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        // Idled so the work a pull starts reaches the views.
        idle();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private TextView pane() {
        return activity.findViewById(R.id.doc_pane);
    }

    private int openViewId(int index) {
        return DocDataMng.getInstance().getDocOpen().get(index).getViewId();
    }

    private List<String> openNames() {
        List<String> names = new ArrayList<>();
        for (DocItem item : DocDataMng.getInstance().getDocOpen()) {
            names.add(item.getName());
        }
        return names;
    }

    private String serverLog() {
        StringBuilder log = new StringBuilder();
        // Only messages logged under the DocShareManager tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DocShareManager")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static int count(String text, String word) {
        // Limit -1 keeps trailing empty pieces, so a word at the very end still counts:
        // "x\nx\n".split("x", -1) gives 3 pieces, 2 matches.
        return text.split(word, -1).length - 1;
    }
}
