/*
 * Sends taps on the zoom-in button to the frame, which raises the zoom by one level.
 */
package jp.solretia.onboard.camera;

import android.view.View;

// ズームインボタンリスナ
class ZoomInButtonListener implements View.OnClickListener {
    final OnboardMapFrame owner;
    ZoomInButtonListener(OnboardMapFrame owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.zoomIn();
    }
}
