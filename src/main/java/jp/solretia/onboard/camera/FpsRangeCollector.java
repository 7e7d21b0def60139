/*
 * Merges the camera's supported preview fps ranges into a GrowableArray of int pairs. The array
 * stays sorted ascending by minimum, then by maximum, and a range already present is skipped.
 */
package jp.solretia.onboard.camera;

import android.hardware.Camera;

import java.util.List;

import jp.solretia.common.codec.GrowableArray;

class FpsRangeCollector {
    public void collectFpsRanges(GrowableArray ranges, Camera.Parameters params) {
        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        if (fpsRanges == null) {
            return;
        }
        // Each range is placed by a linear scan, and the order only holds if the array is sorted
        // on entry. If the camera returns null, the array is left as it is.
        for (int[] range : fpsRanges) {
            int i = 0;
            boolean found = false;
            // The scan stops at the first entry that sorts after the range, or at one equal to it,
            // so i is the insert position. For example, [15,30] into {[10,30],[30,30]} stops at
            // i=1.
            while (i < ranges.size()) {
                int[] x = (int[]) ranges.get(i);
                if (range[0] < x[0]) {
                    found = false;
                    break;
                }
                if (range[0] == x[0]) {
                    if (range[1] < x[1]) {
                        found = false;
                        break;
                    }
                    if (range[1] == x[1]) {
                        found = true;
                        break;
                    }
                }
                i = i + 1;
            }

            if (!found) {
                ranges.insert(i, range);
            }
        }
    }
}
