package com.jalvotra.mypubli.jdk;

import android.os.Handler;
import android.os.Message;

/**
 * Brings PubliView's timer-thread polls back to the UI thread: every message refreshes the view.
 */
class ViewHandler extends Handler {

    private PubliView view=null;

    public ViewHandler(PubliView param) {
        view=param;
    }

    /**
     * Ignores what and args. Any message refreshes the view on this handler's looper.
     */
    @Override
    public void handleMessage(Message msg) {
        view.refresh();
    }
}
