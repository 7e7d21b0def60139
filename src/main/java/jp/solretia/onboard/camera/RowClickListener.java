/*
 * Row click handler for ListActivity that passes the clicked view's String tag to toggleItem; a
 * null tag is passed on unchanged.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final ListActivity activity;

    RowClickListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View item) {
        // The view's tag must be a String or null; any other tag type throws ClassCastException.
        String tag = (String) item.getTag();
        activity.toggleItem(tag);
    }
}
