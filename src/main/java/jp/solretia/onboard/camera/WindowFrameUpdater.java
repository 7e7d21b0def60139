/*
 * Runnable that adds FLAG_LAYOUT_NO_LIMITS to the recorder's window parameters and reapplies them
 * to its window container. It then stores the container's visible display frame as the recorder's
 * origin and surface size, and calls updateWindowLayout.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

class WindowFrameUpdater implements Runnable {
    final VideoRecorder controller;

    WindowFrameUpdater(VideoRecorder recorder) {
        controller = recorder;
    }

    @Override
    public void run() {
        // Any exception in these steps is swallowed. A failure before the frame is read leaves the
        // recorder's origin and size unchanged, though the flag stays set.
        try {
            WindowManager wm = (WindowManager)controller.context.getSystemService(Context.WINDOW_SERVICE);
            // The flag is ORed in, so other flags are kept and repeated runs add nothing more.
            controller.windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            wm.updateViewLayout(controller.windowContainer, controller.windowParams);

            Rect bounds = new Rect();
            controller.windowContainer.getWindowVisibleDisplayFrame(bounds);
            int x = bounds.left;
            int y = bounds.top;
            // Rect edges become origin plus size. For example, bounds (0,48)-(1080,1920) give
            // origin 0,48 and a size of 1080x1872.
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;

            controller.originX = x;
            controller.originY = y;
            controller.surfaceWidth = width;
            controller.surfaceHeight = height;

            controller.updateWindowLayout();
        }
        catch (Exception e) {
        }
    }
}
