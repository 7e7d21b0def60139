package jp.solretia.common;

import android.view.ViewGroup;

/**
 * LayoutParamsに与えるサイズ
 */
public class Dimens {
	/** 親に合わせる */
	public static final int fullSize = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int fill = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int fillSize = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int frameSize = ViewGroup.LayoutParams.MATCH_PARENT;
	/** ダイアログのウインドウ */
	public static final int width = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	/** 表の行 */
	public static final int rowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
}
