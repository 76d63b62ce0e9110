/*
 * Checks DocDataMng's ordering, lookup and removal, FileOperator.getWordCount, and the pull
 * threshold of RefreshableListView, each on its own data.
 */
package com.ralritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the dialog rests on: the opened list, a name's width and the pull's distance. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void openedListIsNewestFirstAndFoundByFileId() {
        DocDataMng mng = DocDataMng.getInstance();
        // The manager is a process-wide singleton, so earlier tests may have left items in it.
        mng.getDocOpen().clear();
        DocItem first = new DocItem("a", 2, new byte[]{1, 2}, new byte[2], 1, 1, 0, "127.0.0.1", 0, 0);
        DocItem second = new DocItem("b", 2, new byte[]{1, 3}, new byte[2], 1, 1, 0, "127.0.0.1", 0, 0);
        mng.addPhoneDocOpen(first, 11);
        mng.addPhoneDocOpen(second, 12);
        // second was added last, so it sits at index 0.
        assertEquals(List.of(second, first), mng.getDocOpen());
        assertEquals(11, first.getViewId());
        assertTrue(mng.hasPhoneItemInOpenDoc(new byte[]{1, 2}));
        assertFalse(mng.hasPhoneItemInOpenDoc(new byte[]{1, 4}));
        // The lookup leaves the list as it was.
        assertEquals(2, mng.getDocOpen().size());
        mng.removeDocOpenByViewId(12);
        assertEquals(List.of(first), mng.getDocOpen());
    }

    @Test
    public void wordCountIsGbkWidth() {
        // Four CJK characters count 2 each, and a, b, '.', t count 1 each: 8 + 4 = 12.
        assertEquals(12, FileOperator.getWordCount("会议ab记录.t"));
    }

    @Test
    public void onlyALongEnoughPullRefreshes() {
        RefreshableListView list = new RefreshableListView(RuntimeEnvironment.getApplication(), null);
        int[] refreshes = {0};
        list.setOnRefreshListener(() -> refreshes[0]++);
        // An adapter is needed so the header and footer go into the wrapping adapter that header()
        // reads.
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0));
        pull(list, 60);
        assertEquals(0, refreshes[0]);
        // A 60 px drag halves to 30, under the content height, so the header closes; -50 shows
        // that height is 50.
        assertEquals(-50, header(list).getPaddingTop());
        pull(list, 200);
        assertEquals(1, refreshes[0]);
        // 200 halves to 100, at least 50, so the header is held fully open at padding 0.
        assertEquals(0, header(list).getPaddingTop());
        list.completeRefreshing();
        assertEquals(-50, header(list).getPaddingTop());
    }

    private static View header(RefreshableListView list) {
        // Position 0 of the wrapping adapter is the header view itself.
        return list.getAdapter().getView(0, null, list);
    }

    private static void pull(RefreshableListView list, int distance) {
        // Down at y 10, then move and up at 10 plus distance, with the list at its top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }
}
