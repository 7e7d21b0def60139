package jp.solretia.onboard.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Reports where this view is visible on screen to the owning VideoRecorder and asks it to relayout
 * only when that area changes.
 */
public class PreviewVisibilityView extends View {

	//親VideoRecorder
	final VideoRecorder owner;
	

	//コンストラクタ
	protected PreviewVisibilityView(VideoRecorder parent, Context context) {
		super(context);
		owner = parent;
	}


	// このViewが表示されるWindow上の領域を更新
	protected void updateVisibleRect() {
		
		Rect r = new Rect();
		boolean visible = getGlobalVisibleRect(r);
		int newLeft = r.left;
		int newTop = r.top;
		int newWidth = r.right - r.left;
		int newHeight = r.bottom - r.top;
		// An empty or hidden area, or one clipped fully out of the window, becomes all zeros, so
		// the owner always sees one value for "nothing visible".
		if( !visible || newWidth <= 0 || newHeight <= 0 ) {
			newLeft = 0;
			newTop = 0;
			newWidth = 0;
			newHeight = 0;
		}
		// Pushing only real changes keeps repeated layout passes from calling updateWindowLayout
		// again.
		if( owner.targetX != newLeft ||
			owner.targetY != newTop ||
			owner.targetWidth != newWidth || 
			owner.targetHeight != newHeight ) {
			owner.targetX = newLeft;
			owner.targetY = newTop;
			owner.targetWidth = newWidth;
			owner.targetHeight = newHeight;
			owner.updateWindowLayout();
		}
	}

	// レイアウトが確定時に表示位置を更新
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateVisibleRect();
	}

	// サイズ変更時に表示位置を更新
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateVisibleRect();
	}

}
