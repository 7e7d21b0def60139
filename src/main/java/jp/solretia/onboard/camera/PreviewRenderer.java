/*
 * Abstract base for the preview back-ends that CameraPreviewLayout drives; it keeps the Context,
 * and each subclass receives the parent layout and implements start/stop, layout updates and
 * player attach/detach.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;

public abstract class PreviewRenderer {

    protected Context context = null;

    protected PreviewRenderer(Context context_, ViewGroup parent_) {
        context = context_;
    }

    protected abstract void start();

    protected abstract void stop();

    protected abstract void updateLayout(int videoLeft_, int videoTop_, int videoWidth_, int videoHeight_,
                                         int previewWidth_, int previewHeight_, int rotation_);

    protected abstract void attachPlayer(MediaPlayer player_);

    protected abstract void detachPlayer(MediaPlayer player_);
}
