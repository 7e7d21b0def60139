/*
 * Forwards every toggle of a compound button to ListActivity.setAllDelete, passing the new checked
 * state.
 */
package jp.solretia.onboard.camera;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ListActivity activity;

    CheckedChangeListener(final ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton switch_, boolean checked) {
        activity.setAllDelete(checked);
    }
}
