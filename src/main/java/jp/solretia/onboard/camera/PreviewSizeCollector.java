/*
 * Merges the camera's supported preview sizes into a GrowableArray of {width, height} int pairs.
 * The array is sorted ascending by height, then width, and each size is added only if not already
 * present.
 */
package jp.solretia.onboard.camera;

import android.hardware.Camera;

import java.util.List;

import jp.solretia.common.codec.GrowableArray;

class PreviewSizeCollector {
    public void collectPreviewSizes(GrowableArray sizes, Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        if (previewSizes == null) {
            return;
        }
        for (Camera.Size size : previewSizes) {
            int i = 0;
            boolean found = false;
            while (i < sizes.size()) {
                int[] x = (int[]) sizes.get(i);
                // Width sits at index 0 and height at index 1, and height is compared first. For
                // example, 1280x720 into {640x480, 1920x1080} passes index 0, stops at index 1 and
                // is inserted there.
                if (size.height < x[1]) {
                    found = false;
                    break;
                }
                if (size.height == x[1]) {
                    if (size.width < x[0]) {
                        found = false;
                        break;
                    }
                    if (size.width == x[0]) {
                        found = true;
                        break;
                    }
                }
                i = i + 1;
            }

            if (!found) {
                // A fresh two-int array is built for each size because entries are int pairs, not
                // Camera.Size objects.
                int[] newSize = {size.width, size.height};
                sizes.insert(i, newSize);
            }
        }
    }
}
