package com.haohuiyi.meeting;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The app's dialogs: no window title, since each layout draws its own.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set on the window; Android throws if
        // it comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
