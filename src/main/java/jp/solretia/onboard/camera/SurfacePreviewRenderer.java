/*
 * A preview back-end that puts a SurfaceView at index 0 of the parent, behind its other children,
 * and gives that view's SurfaceHolder to a MediaPlayer. The player and the surface arrive
 * independently. attachPlayer and surfaceCreated each set the display only when the other side is
 * already present, and detachPlayer and surfaceDestroyed clear it, so either order works.
 * updateLayout resizes the SurfaceView and keeps it centered.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import jp.solretia.common.AndroidVersion;

public class SurfacePreviewRenderer extends PreviewRenderer implements SurfaceHolder.Callback {

    /*--------------------------------------------------------------------*/
    /* Fields                                                             */
    /*--------------------------------------------------------------------*/
    protected SurfaceView surfaceView = null;
    protected MediaPlayer player = null;
    protected SurfaceHolder surfaceHolder = null;

    /*--------------------------------------------------------------------*/
    /* Constructor                                                        */
    /*--------------------------------------------------------------------*/

    protected SurfacePreviewRenderer(Context context_, ViewGroup parent_) {
        super(context_, parent_);

        surfaceView = new SurfaceView(context_);
        parent_.addView(surfaceView,0);
        SurfaceHolder holder_ = surfaceView.getHolder();
        if (AndroidVersion.sdkInt < 11) {
            SurfaceHolderWorkaround workaround_ = new SurfaceHolderWorkaround(this);
            workaround_.applyBufferType(holder_);
        }
        holder_.addCallback(this);
        // The cast needs the parent to be a FrameLayout, which gives the added view
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams surfaceLayout_ = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
        // Fills the parent until the first updateLayout call sets a computed size.
        surfaceLayout_.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceLayout_.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceLayout_.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(surfaceLayout_);

        player = null;
        surfaceHolder = null;
    }

    /*--------------------------------------------------------------------*/
    /* PreviewRenderer                                                    */
    /*--------------------------------------------------------------------*/

    protected void start() {
    }

    /**
     * start and stop do nothing; attaching the display follows the surface callbacks instead.
     */
    protected void stop() {
    }

    protected void updateLayout(int videoLeft_, int videoTop_, int videoWidth_, int videoHeight_,
                                int viewWidth_, int viewHeight_, int rotation_) {
        int layoutWidth_ = videoWidth_, layoutHeight_ = videoHeight_;
        // Compares aspect ratios by cross-multiplying and shrinks one side. For video 1920x1080 in
        // view 800x600, 1152000 >= 864000, so the width becomes 1080*800/600 = 1440, giving
        // 1440x1080. The result has the view's ratio at the video's pixel scale.
        if ((videoWidth_ * viewHeight_) >= (videoHeight_ * viewWidth_)) {
            layoutWidth_ = (videoHeight_ * viewWidth_) / viewHeight_;
        }
        else {
            layoutHeight_ = (videoWidth_ * viewHeight_) / viewWidth_;
        }

        FrameLayout.LayoutParams layoutParams_ = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // LayoutParams are re-applied only when something differs, so an unchanged result triggers
        // no new layout pass.
        if ((layoutParams_.width != layoutWidth_) || (layoutParams_.height != layoutHeight_) ||
                (layoutParams_.gravity != Gravity.CENTER)) {
            layoutParams_.width = layoutWidth_;
            layoutParams_.height = layoutHeight_;
            layoutParams_.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(layoutParams_);
        }
    }

    @Override
    protected void attachPlayer(MediaPlayer player_) {
        // Only one player is held; a second attach while one is held is ignored.
        if (player == null) {
            player = player_;
            if (surfaceHolder != null) {
                // Without a surface yet, surfaceCreated connects the display later.
                player.setDisplay(surfaceHolder);
            }
        }
    }

    @Override
    protected void detachPlayer(MediaPlayer player_) {
        // Only the held player is detached; any other player passed in is ignored.
        if (player == player_) {
            if (surfaceHolder != null) {
                player.setDisplay(null);
            }
            player = null;
        }
    }

    /*--------------------------------------------------------------------*/
    /* SurfaceHolder.Callback                                             */
    /*--------------------------------------------------------------------*/

    @Override
    public void surfaceChanged(SurfaceHolder holder_, int format_, int width_, int height_) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewView.surfaceChanged");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder_) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewView.surfaceCreated");
        }

        // Keeps the first holder; until this runs, surfaceHolder is null and attachPlayer cannot
        // set a display.
        if (surfaceHolder == null) {
            surfaceHolder = holder_;
            if (player != null) {
                player.setDisplay(surfaceHolder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder_) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewView.surfaceDestroyed");
        }
        // Clears the display only for the holder that is held, so the player never keeps a
        // destroyed surface.
        if (surfaceHolder == holder_) {
            if (player != null) {
                player.setDisplay(null);
            }
            surfaceHolder = null;
        }
    }
}
