/*
 * Play handler for a ListActivity row. Each click hands the view's String tag to openRecord,
 * passing null when no tag is set.
 */
package jp.solretia.onboard.camera;

import android.view.View;

class RowPlayClickListener implements View.OnClickListener {
    final ListActivity activity;

    RowPlayClickListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View item) {
        // The tag must be a String or null and names the record to open.
        String tag = (String) item.getTag();
        activity.openRecord(tag);
    }
}
