/*
 * Passes each selection change of an adapter view to ListActivity.onModeChanged as the selected
 * position and row id.
 */
package jp.solretia.onboard.camera;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ListActivity activity;

    ItemSelectedListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.onModeChanged(pos, id);
    }

    /**
     * Losing the selection does nothing, so the activity keeps its last mode.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
