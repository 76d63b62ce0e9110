/*
 * Callback for a picked document: position, item and DocShareManager.
 */
package com.ralritia;

import com.haohuiyi.meeting.sdk.DocShareManager;

public interface DocItemClick {
    void OnSelectItem(int pos, DocItem item, DocShareManager manager);
}
