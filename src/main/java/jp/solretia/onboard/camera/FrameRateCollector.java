/*
 * Merges the camera's supported preview frame rates into a GrowableArray of numbers kept in
 * ascending order, dropping duplicates and every rate above 30.
 */
package jp.solretia.onboard.camera;

import android.hardware.Camera;

import java.util.List;

import jp.solretia.common.codec.GrowableArray;

class FrameRateCollector {
    public void collectFrameRates(GrowableArray frameRates, Camera.Parameters params) {
        List<Integer> rates = params.getSupportedPreviewFrameRates();
        if (rates == null) {
            return;
        }
        for (Integer frameRate : rates) {
            int x = (int) frameRate;
            // A rate above 30 is skipped outright, so a camera listing only 60 adds nothing.
            if (x > 30) {
                continue;
            }
            int i = 0;
            boolean found = false;
            // Stored values are read back through getLong and narrowed to int. The scan stops at
            // the first entry not below x, so 24 into {15,30} goes in at index 1.
            while (i < frameRates.size()) {
                int y = (int) frameRates.getLong(i);
                if (x < y) {
                    found = false;
                    break;
                }
                if (x == y) {
                    found = true;
                    break;
                }

                i = i + 1;
            }

            if (!found) {
                frameRates.insert(i, x);
            }
        }
    }
}
