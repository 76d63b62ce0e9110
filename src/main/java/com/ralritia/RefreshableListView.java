/*
 * Builds the header from refresh_header and the footer from list_footer, and turns touch moves
 * into header height. A down at the list's top arms a pull. Moves then open the header by half the
 * finger's travel. An up past the header's content height fires OnRefreshListener and holds the
 * header open until completeRefreshing. Footer clicks are kept from the item listener and go to
 * OnExplainListener only while setFootViewIsMore is in force.
 */
package com.ralritia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudhuawang.R;

/**
 * A ListView whose first row is a header that a pull down from the top opens, to refresh, and whose
 * last row is a footer that loads the next page while it offers more.
 */
public class RefreshableListView extends ListView {
    private View mHeader;
    private TextView mHeaderTip;
    private TextView mFootTip;
    /**
     * Read from the tip's layout params, so the layout must give it a fixed height; it is both the
     * closed offset and the distance a pull must reach.
     */
    private int mHeaderContentHeight;
    /**
     * -1 means no pull is armed; the y of any down is 0 or more.
     */
    private float mDownY = -1;
    private int mPull;
    private boolean mCanPullRefresh = true;
    /**
     * While true, touches go straight to the list, so a second refresh cannot start before
     * completeRefreshing.
     */
    private boolean mRefreshing;
    private boolean mFootMore;
    private OnRefreshListener mOnRefreshListener;
    private OnExplainListener mOnExplainListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnExplainListener {
        void onExplain();
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = View.inflate(context, R.layout.refresh_header, null);
        mHeaderTip = mHeader.findViewById(R.id.tv_refresh);
        mHeaderContentHeight = mHeaderTip.getLayoutParams().height;
        // Closes the header before it is added, so the list starts with it hidden.
        setHeaderHeight(0);
        // false keeps the header unselectable, so it never reaches performItemClick as a row.
        addHeaderView(mHeader, null, false);
        mFootTip = (TextView) View.inflate(context, R.layout.list_footer, null);
        addFooterView(mFootTip);
        setFootViewIsOver();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnExplainListener(OnExplainListener listener) {
        mOnExplainListener = listener;
    }

    public void setCanPullRefresh(boolean canPullRefresh) {
        mCanPullRefresh = canPullRefresh;
    }

    /**
     * @param height the header's height; 0 closes it
     */
    public void setHeaderHeight(int height) {
        // Top padding is height minus content height: with 50, height 0 gives -50, pushing the
        // header out of sight, and 50 gives 0, showing it whole.
        mHeader.setPadding(0, height - mHeaderContentHeight, 0, 0);
    }

    public void completeRefreshing() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * The footer offers more: it shows text, else the string textId, else "加载更多".
     */
    public void setFootViewIsMore(CharSequence text, int textId) {
        mFootMore = true;
        mFootTip.setText(text != null ? text : textId != 0 ? getContext().getText(textId) : "加载更多");
    }

    public void setFootViewIsOver() {
        mFootMore = false;
        mFootTip.setText("没有更多了");
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Rows other than the footer take the list's normal path.
        if (view != mFootTip) {
            return super.performItemClick(view, position, id);
        }
        if (mFootMore && mOnExplainListener != null) {
            mOnExplainListener.onExplain();
        }
        // The footer's click is always consumed, so OnItemClickListener never sees it, even after
        // setFootViewIsOver.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanPullRefresh && !mRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The closed header is 0 high: the list is at its top while its first row is.
                    View top = getChildAt(0);
                    mDownY = getFirstVisiblePosition() <= 1 && (top == null || top.getTop() >= 0) ? ev.getY() : -1;
                    mPull = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY >= 0) {
                        // Integer halving: a 60 px drag gives 30; upward drags clamp to 0.
                        mPull = Math.max(0, (int) (ev.getY() - mDownY) / 2);
                        setHeaderHeight(mPull);
                        mHeaderTip.setText(mPull >= mHeaderContentHeight ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Example: a 200 px drag gives 100, past a content height of 50, so refresh
                    // starts; a 60 px drag gives 30 and the header closes.
                    if (mDownY >= 0 && mPull >= mHeaderContentHeight && mOnRefreshListener != null) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderContentHeight);
                        mHeaderTip.setText("正在刷新...");
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    mDownY = -1;
                    break;
            }
        }
        // The event always reaches ListView too, so scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }
}
