/*
 * Binds library items to doc_item rows for SelectDocDir's list, with a folder or file mark chosen
 * by dirType. At each bind it asks DocDataMng whether the item's file id is open, so the close
 * button follows the opened list. Row close clicks go back to SelectDocDir with the row's position
 * in elements.
 */
package com.ralritia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudhuawang.R;

import java.util.ArrayList;

/**
 * A page of the whiteboard library: a row each with a mark that tells a folder from a file, the
 * name, and on an opened file a close button.
 */
public class TreeViewAdapter extends BaseAdapter {
    private ArrayList<DocItem> elements;
    /**
     * A second list held beside the shown rows; here it is only handed back through
     * getElementsData.
     */
    private ArrayList<DocItem> elementsData;
    private LayoutInflater inflater;
    private SelectDocDir mSelectDocDir;

    public TreeViewAdapter(Context context, ArrayList<DocItem> elements, ArrayList<DocItem> elementsData,
                           LayoutInflater inflater, SelectDocDir selectDocDir) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
        mSelectDocDir = selectDocDir;
    }

    public ArrayList<DocItem> getElements() {
        return elements;
    }

    public ArrayList<DocItem> getElementsData() {
        return elementsData;
    }

    /**
     * Only swaps the reference; the list view redraws from it on its next notifyDataSetChanged.
     */
    public void reset(ArrayList<DocItem> elements) {
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.doc_item, parent, false);
        }
        // position counts rows of elements only; the list view's header is not included.
        DocItem item = elements.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_mark)).setImageResource(
                item.getDirType() == 1 ? R.drawable.ic_folder : R.drawable.ic_file);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        View btnDel = convertView.findViewById(R.id.btn_del);
        // Set on every bind, both ways, because a recycled row may carry the other state; the
        // lookup compares file id bytes.
        btnDel.setVisibility(DocDataMng.getInstance().hasPhoneItemInOpenDoc(item.getFileID())
                ? View.VISIBLE : View.GONE);
        // Replaced on each bind, so a recycled row reports its current position.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDocDir.onDelDocClick(position);
            }
        });
        return convertView;
    }
}
