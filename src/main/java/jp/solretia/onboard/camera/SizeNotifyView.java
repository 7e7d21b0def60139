/*
 * A plain View that tells registered listeners whenever its size changes or it is laid out with
 * changed bounds. Listeners are kept in a GrowableArray. Registration and both notification hooks
 * take the same lock on that array. A resize can fire both onSizeChanged and onLayout, so a
 * listener may be called more than once for one change.
 */
package jp.solretia.onboard.camera;

import android.content.Context;
import android.view.View;
import jp.solretia.common.codec.GrowableArray;

public class SizeNotifyView extends View {

    /*--------------------------------------------------------------------*/
    /* Fields                                                             */
    /*--------------------------------------------------------------------*/

    /** サイズ変更のリスナ */
    protected GrowableArray sizeListeners = new GrowableArray(SizeChangeListener.class);

    /*--------------------------------------------------------------------*/
    /* Constructor                                                        */
    /*--------------------------------------------------------------------*/

    protected SizeNotifyView(Context context_) {
        super(context_);
        // Makes sure the listener array starts empty.
        sizeListeners.clear();
    }

    @Override
    protected void onLayout(boolean changed_,int left_,int top_,int right_,int bottom_) {
        super.onLayout(changed_, left_, top_, right_, bottom_);
        // Notifies only when the layout reports changed bounds; a layout pass with unchanged
        // bounds stays silent.
        if (changed_) {
            synchronized (sizeListeners) {
                for (int index_ = 0; index_ < sizeListeners.size(); index_++) {
                    ((SizeChangeListener)sizeListeners.get(index_)).onViewSizeChanged(this);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int width_, int height_, int oldWidth_, int oldHeight_) {
        super.onSizeChanged(width_,height_,oldWidth_,oldHeight_);
        // Fires on every size change, including the first one from 0x0.
        synchronized (sizeListeners) {
            for (int index_ = 0; index_ < sizeListeners.size(); index_++) {
                ((SizeChangeListener) sizeListeners.get(index_)).onViewSizeChanged(this);
            }
        }
    }

    /*--------------------------------------------------------------------*/
    /* Size-change listeners                                              */
    /*--------------------------------------------------------------------*/

    /** サイズ変更リスナを追加 */
    public void setOnSizeChangeListener(SizeChangeListener listener_) {
        synchronized (sizeListeners) {
            // A listener already in the array is not added again, so it is called once per
            // notification.
            if (!sizeListeners.contains(listener_)) {
                sizeListeners.add(listener_);
            }
        }
    }
}
