/*
 * Callback that receives a data Bundle; AppHandler calls it once for each message it handles.
 */
package com.garnofen.quelman2;

import android.os.Bundle;

public interface AppActivity {
    void refresh(Bundle data);
}
