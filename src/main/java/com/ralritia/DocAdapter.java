/*
 * Binds the opened-document list to doc_item rows showing each name, and sends a row's close click
 * to SelectDocDir.onDelButtonClick with that row's position.
 */
package com.ralritia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloudhuawang.R;

import java.util.List;

/**
 * The opened documents: a row each with the name and a close button.
 */
public class DocAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list itself, not a copy; reset swaps the reference, and the list view redraws
     * from it on its next notifyDataSetChanged.
     */
    private List<DocItem> mList;
    private SelectDocDir mSelectDocDir;

    public DocAdapter(Context context, List<DocItem> list, SelectDocDir selectDocDir) {
        mContext = context;
        mList = list;
        mSelectDocDir = selectDocDir;
    }

    public void reset(List<DocItem> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old name and listener until both are set again below.
            convertView = View.inflate(mContext, R.layout.doc_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).getName());
        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now, counted within mList and not the list view's header.
        convertView.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDocDir.onDelButtonClick(position);
            }
        });
        return convertView;
    }
}
