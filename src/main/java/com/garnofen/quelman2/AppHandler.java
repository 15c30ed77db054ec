/*
 * Message handler that passes the data Bundle of each message it handles to the refresh method of
 * the AppActivity given at construction.
 */
package com.garnofen.quelman2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AppHandler extends Handler {

    private AppActivity activity=null;

    public AppHandler(AppActivity param) {
        activity=param;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data=msg.getData();
        activity.refresh(data);
    }
}
