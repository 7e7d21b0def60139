/*
 * Sends taps on the mode button to the frame, which enters auto mode or switches the map mode.
 */
package jp.solretia.onboard.camera;

import android.view.View;

// モードボタンリスナ
class ModeButtonListener implements View.OnClickListener {
    final OnboardMapFrame owner;
    ModeButtonListener(OnboardMapFrame owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.onModeButtonClick();
    }
}
