/*
 * Prefers the camera's supported video sizes over profile sizes and merges them into the same list
 * of {width, height} pairs, sorted by height, then width. The parent's CamcorderProfile sizes are
 * collected only when no video size was inserted.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

import jp.solretia.common.codec.GrowableArray;

class VideoSizeCollector extends VideoProfileSizeCollector {
    /**
     * getSupportedVideoSizes exists from API 11, and this annotation declares that level for lint.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void collectProfileSizes(GrowableArray sizes, Camera.Parameters params) {
        // found records whether any size was newly inserted, not whether the camera listed any. If
        // every video size was already present, or the list is null, the profile sizes are added
        // as well.
        boolean found = false;

        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        if (videoSizes != null) {
            for (Camera.Size size : videoSizes) {
                int i = 0;
                boolean matched = false;
                while (i < sizes.size()) {
                    int[] x = (int[]) sizes.get(i);
                    // The same height-first scan as in the parent applies. For example, 1920x1080
                    // into {1280x720} passes index 0 and is appended at index 1.
                    if (size.height < x[1]) {
                        matched = false;
                        break;
                    }
                    if (size.height == x[1]) {
                        if (size.width < x[0]) {
                            matched = false;
                            break;
                        }
                        if (size.width == x[0]) {
                            matched = true;
                            break;
                        }
                    }
                    i = i + 1;
                }

                if (!matched) {
                    int[] newSize = {size.width, size.height};
                    sizes.insert(i, newSize);
                    found = true;
                }
            }
        }

        // 動画サイズを追加できなかった場合はプロファイルから集める
        if (!found) {
            super.collectProfileSizes(sizes, params);
        }
    }
}
