/*
 * Builds the two-entry table for API 8 to 10: index 0 holds the default 0 and index 1 maps to 1.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;

//===========================================================================================
//設定値の変換テーブルを作成
//===========================================================================================

//2.2以降の設定値の変換テーブルを作成

public class ValueTableApi8 extends ValueTableFactory {

	protected ValueTableApi8() { }
	
	//テーブルの構築
	@Override
	@TargetApi(11)
	public int[] getValueTable() {
		int[] oTempValueTable  = new int[2];
		oTempValueTable[1] = 1;
		return oTempValueTable;
	}
	
}
