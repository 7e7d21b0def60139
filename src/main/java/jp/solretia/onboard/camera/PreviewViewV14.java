/*
 * Shows a MediaPlayer's video on a TextureView added to the given container. The player and the
 * view's surface can arrive in either order: attachPlayer and onSurfaceTextureAvailable each give
 * the player the Surface once both exist. detachPlayer and onSurfaceTextureDestroyed each clear
 * the player's output surface. updateLayout fits the view to the video's aspect ratio and rotates
 * it.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;


// 再生中の映像をTextureViewに表示する。
@TargetApi(14)
public class PreviewViewV14 extends PreviewRenderer implements TextureView.SurfaceTextureListener {
    protected TextureView textureView = null;   // プレビューを描画するView
    protected MediaPlayer mediaPlayer = null;   // プレビューを再生するオブジェクト
    protected SurfaceTexture surfaceTexture = null;     // TextureViewのSurfaceTexture
    protected Surface surface = null;       // MediaPlayerの出力先Surface

    // プレビューを表示する。
    protected PreviewViewV14(Context context, ViewGroup container) {
        super(context, container);

        // TextureViewを初期化
        textureView = new TextureView(this.context);
        // At index 0 the TextureView is drawn first, beneath the container's other children.
        container.addView(textureView, 0);
        // Registering the listener routes the surface lifecycle callbacks below to this object.
        textureView.setSurfaceTextureListener(this);

        // The cast expects the container to be a FrameLayout. Until updateLayout sets a fitted
        // size, the view fills the parent and is centered.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);

        mediaPlayer = null;
        surfaceTexture = null;
        surface = null;
    }

    //  プレビューを開始する。
    @Override
    protected void start() {
    }

    // プレビューのサイズと回転を更新する。
    @Override
    protected void updateLayout(int originX, int originY, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, int previewOrientation) {

        int scaledWidth;
        int scaledHeight;
        // An odd orientation means a quarter turn, so the box is swapped before fitting. For
        // example, orientation 1 on a 1920x1080 surface fits into 1080x1920.
        int rotation = previewOrientation % 2;
        if (rotation == 0) {
            scaledWidth = surfaceWidth;
            scaledHeight = surfaceHeight;
        } else {
            scaledWidth = surfaceHeight;
            scaledHeight = surfaceWidth;
        }

        // 縦横比を保ったまま収まるサイズを求める
        if (scaledWidth * videoHeight >= scaledHeight * videoWidth) {
            scaledWidth = scaledHeight * videoWidth / videoHeight;
        } else {
            scaledHeight = scaledWidth * videoHeight / videoWidth;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // The params are only reapplied when something changed, since setLayoutParams requests a
        // new layout pass.
        if (params.width != scaledWidth || params.height != scaledHeight || params.gravity != Gravity.CENTER) {
            params.width = scaledWidth;
            params.height = scaledHeight;
            params.gravity = Gravity.CENTER;
            textureView.setLayoutParams(params);
        }

        // Rotation turns about the view's center, the default pivot, so the fitted box keeps its
        // place; orientation 1 gives 90 degrees.
        textureView.setRotation(90.0f * previewOrientation);
    }

    // MediaPlayerを関連付ける。
    @Override
    protected void attachPlayer(MediaPlayer player) {
        // A second player is ignored while one is attached. The Surface is set now only if the
        // texture already exists; otherwise onSurfaceTextureAvailable sets it.
        if (mediaPlayer == null) {
            mediaPlayer = player;
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    //  プレビューを停止する。
    @Override
    protected void stop() {
    }

    // MediaPlayerの関連付けを解除する。
    @Override
    protected void detachPlayer(MediaPlayer player) {
        // Only the currently attached player is detached, and any other player passed in is
        // ignored.
        if (mediaPlayer == player) {
            if (surface != null) {
                mediaPlayer.setSurface(null);
            }
            mediaPlayer = null;
        }
    }

    //<editor-fold desc="TextureView.SurfaceTextureListener">
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Logs only while the application-wide debug flag is on.
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewViewV14.onSurfaceTextureAvailable");
        }

        // Only the first texture is kept. A Surface is wrapped around it and given to a player
        // that is already attached.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            this.surface = new Surface(this.surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(this.surface);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewViewV14.onSurfaceTextureSizeChanged");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "PlayActivity.PreviewViewV14.onSurfaceTextureDestroyed");
        }

        // Only the kept texture is handled. The player's output is cleared before the Surface is
        // released and the fields are nulled, which lets a later texture be accepted.
        if (surfaceTexture == surface) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            surfaceTexture = null;
            this.surface.release();
            this.surface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    //</editor-fold>
}
