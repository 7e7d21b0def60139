/*
 * Sends taps on the zoom-out button to the frame, which lowers the zoom by one level.
 */
package jp.solretia.onboard.camera;

import android.view.View;

// ズームアウトボタンリスナ
class ZoomOutButtonListener implements View.OnClickListener {
    final OnboardMapFrame owner;
    ZoomOutButtonListener(OnboardMapFrame owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.zoomOut();
    }
}
