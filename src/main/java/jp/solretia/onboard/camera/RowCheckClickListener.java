/*
 * Check-box handler for ListActivity rows. It passes the clicked view's tag to toggleItemCheck, so
 * every checkable view must carry its item's tag.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class RowCheckClickListener implements View.OnClickListener {
    final ListActivity activity;

    RowCheckClickListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View item) {
        // The tag must be a String or null and names the item whose check is toggled.
        String tag = (String) item.getTag();
        activity.toggleItemCheck(tag);
    }
}
