/*
 * A FrameLayout that owns an optional preview renderer and forwards lifecycle, player and geometry
 * changes to it. The constructor builds a SurfacePreviewRenderer below SDK 14 and a PreviewViewV14
 * otherwise, and only when enabled. The view size, video rectangle and rotation are cached in
 * fields. Each setter acts only on a real change, and pushes all cached values to the renderer
 * together once every width and height is positive. When disabled, the renderer stays null and
 * calls only update the fields.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import jp.solretia.common.AndroidVersion;

public class CameraPreviewLayout extends FrameLayout {

    /**
     * Guards every renderer call, because renderer is null whenever this is false.
     */
    protected boolean enabled = false;
    protected PreviewRenderer renderer = null;
    protected MediaPlayer mediaPlayer = null;
    protected int videoLeft = 0;
    protected int videoTop = 0;
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected int rotation = 0;

    protected CameraPreviewLayout(Context context_, boolean enabled_) {
        super(context_);
        enabled = enabled_;
        renderer = null;
        if (enabled) {
            // The renderer adds its own view into this layout during construction, so it must be
            // built after super().
            if (AndroidVersion.sdkInt < 14) {
                renderer = new SurfacePreviewRenderer(context_, this);
            }
            else {
                renderer = new PreviewViewV14(context_, this);
            }
        }
        mediaPlayer = null;
        videoLeft = 0;
        videoTop = 0;
        videoWidth = 0;
        videoHeight = 0;
        viewWidth = 0;
        viewHeight = 0;
        rotation = 0;
    }

    protected void start() {
        if (enabled) {
            renderer.start();
        }
    }

    protected void setViewSize(int viewWidth_, int viewHeight_) {
        // Unchanged sizes return at once, so repeated calls with the same size cost nothing.
        if ((viewWidth != viewWidth_) || (viewHeight != viewHeight_)) {
            viewWidth = viewWidth_;
            viewHeight = viewHeight_;
            // Layout is pushed only with all four sizes positive; SurfacePreviewRenderer divides
            // by the view width or height, so zero must never reach it.
            if ((videoWidth > 0) && (videoHeight > 0) && (viewWidth > 0) && (viewHeight > 0)) {
                if (enabled) {
                    renderer.updateLayout(videoLeft, videoTop, videoWidth, videoHeight, viewWidth, viewHeight, rotation);
                }
            }
        }
    }

    protected void setVideoRect(int videoLeft_, int videoTop_, int videoWidth_, int videoHeight_) {
        if ((videoLeft != videoLeft_) || (videoTop != videoTop_) ||
            (videoWidth != videoWidth_) || (videoHeight != videoHeight_)) {
            videoLeft = videoLeft_;
            videoTop = videoTop_;
            videoWidth = videoWidth_;
            videoHeight = videoHeight_;
            // Re-applying each child's own LayoutParams makes it request a new layout against the
            // new video rectangle.
            for (int childIndex_ = 0; childIndex_ < getChildCount(); childIndex_++) {
                View child_ = getChildAt(childIndex_);
                child_.setLayoutParams(child_.getLayoutParams());
            }
            if ((videoWidth > 0) && (videoHeight > 0) && (viewWidth > 0) && (viewHeight > 0)) {
                if (enabled) {
                    renderer.updateLayout(videoLeft, videoTop, videoWidth, videoHeight, viewWidth, viewHeight, rotation);
                }
            }
        }
    }

    protected void stop() {
        if (enabled) {
            renderer.stop();
        }
    }

    protected void setMediaPlayer(MediaPlayer player_) {
        // The old player is detached before the swap, so passing the same player again detaches it
        // and then reattaches it.
        if ((mediaPlayer != null) && (enabled)) {
            renderer.detachPlayer(mediaPlayer);
        }
        mediaPlayer = player_;
        if ((mediaPlayer != null) && (enabled)) {
            renderer.attachPlayer(mediaPlayer);
        }
    }

    protected void setRotation(int rotation_) {
        if (rotation != rotation_) {
            rotation = rotation_;
            // Same positive-size rule as the other setters; until both sizes are known, the new
            // rotation is only stored.
            if ((videoWidth > 0) && (videoHeight > 0) &&
                (viewWidth > 0) && (viewHeight > 0)) {
                if (enabled) {
                    renderer.updateLayout(videoLeft, videoTop, videoWidth, videoHeight, viewWidth, viewHeight, rotation);
                }
            }
        }
    }
}
