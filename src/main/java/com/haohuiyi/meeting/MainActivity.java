package com.haohuiyi.meeting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudhuawang.R;
import com.haohuiyi.meeting.sdk.DocShareManager;
import com.ralritia.DocItem;
import com.ralritia.DocItemClick;
import com.ralritia.SelectDocDir;

import java.util.Arrays;
import java.util.List;

/**
 * The meeting's main screen: a button that opens SelectDocDir, the document radio button and the
 * document pane. The screen that joins a meeting sets the two extras.
 */
public class MainActivity extends Activity implements DocItemClick {
    public static final String EXTRA_CONF_MODE = "confMode";
    public static final String EXTRA_AUTHORITY = "authorityManagement";
    /**
     * The only layout value that shows the document pane; every other value hides it.
     */
    public static final int LAYOUT_DOC = 4;
    private boolean mConfMode;
    private boolean mAuthorityManagement;
    /**
     * Stays 0 until setDocMax is called.
     */
    private int mDocMax;
    private RadioButton mDocRadio;
    private TextView mDocPane;
    private DocItem mCurrentDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both extras read false when the starting intent lacks them.
        mConfMode = getIntent().getBooleanExtra(EXTRA_CONF_MODE, false);
        mAuthorityManagement = getIntent().getBooleanExtra(EXTRA_AUTHORITY, false);
        mDocRadio = findViewById(R.id.rb_doc);
        mDocPane = findViewById(R.id.doc_pane);
        findViewById(R.id.btn_select_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is both the dialog's context and its DocItemClick, so OnSelectItem
                // below hears each selection.
                new SelectDocDir(MainActivity.this, MainActivity.this).show();
            }
        });
    }

    public boolean getAuthorityManagement() {
        return mAuthorityManagement;
    }

    public boolean getConfMode() {
        return mConfMode;
    }

    public int getDocMax() {
        return mDocMax;
    }

    public void setDocMax(int docMax) {
        mDocMax = docMax;
    }

    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches the main screen to the layout named by layout: LAYOUT_DOC shows the document pane.
     */
    public void setLayoutView(int type, int layout, short[] userids, int index) {
        mDocPane.setVisibility(layout == LAYOUT_DOC ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the document at pos of list, or the last one past its end; with none left, clears the pane.
     */
    public void showSelectDocImg(List<DocItem> list, int type, int pos, int page) {
        // Math.min keeps a pos past the end on the last item: pos 5 of 3 items shows item 2. A
        // negative pos is not clamped, so list.get throws.
        showDoc(list.isEmpty() ? null : list.get(Math.min(pos, list.size() - 1)), page);
    }

    public void showReCreatDocImg(DocItem item) {
        showDoc(item, 0);
    }

    /**
     * The document at pos is being closed: when the pane shows it, the pane is cleared.
     */
    public void clearSaveCanvas(List<DocItem> list, int pos) {
        // Arrays.equals compares the ids' bytes, not array identity. A pos at or past the end
        // leaves the pane as it is.
        if (mCurrentDoc != null && pos < list.size()
                && Arrays.equals(list.get(pos).getFileID(), mCurrentDoc.getFileID())) {
            showDoc(null, 0);
        }
    }

    public void docRadioEnable() {
        mDocRadio.setEnabled(true);
    }

    @Override
    public void OnSelectItem(int pos, DocItem item, DocShareManager manager) {
        // Only records the item; the pane text changes only through showDoc.
        mCurrentDoc = item;
    }

    private void showDoc(DocItem item, int page) {
        mCurrentDoc = item;
        // The page is counted from 0: page 0 shows "name  第1页". A null item empties the text.
        mDocPane.setText(item == null ? "" : item.getName() + "  第" + (page + 1) + "页");
    }
}
