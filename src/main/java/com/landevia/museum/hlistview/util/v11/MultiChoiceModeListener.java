/*
 * Adds a per-row callback to an action mode, reporting a row's position, id and new checked state.
 */
package com.landevia.museum.hlistview.util.v11;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface MultiChoiceModeListener extends ActionMode.Callback {
    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
