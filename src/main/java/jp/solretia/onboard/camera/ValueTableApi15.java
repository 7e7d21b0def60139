/*
 * Builds the table for API 15 and up: eight entries, index 0 holds 0, indices 1 and 2 map to
 * themselves, 3 maps to 7, and 4 to 7 map to 3 to 6.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;

//===========================================================================================
//設定値の変換テーブルを作成
//===========================================================================================

//4.04以降の設定値の変換テーブルを作成

public class ValueTableApi15 extends ValueTableFactory {

	protected ValueTableApi15() { }
	
	//テーブルの構築
	@Override
	@TargetApi(15)
	public int[] getValueTable() {
		int[] oTempValueTable  = new int[8];
		oTempValueTable[1] = 1;
		oTempValueTable[2] = 2;
		oTempValueTable[3] = 7;
		oTempValueTable[4] = 3;
		oTempValueTable[5] = 4;
		oTempValueTable[6] = 5;
		oTempValueTable[7] = 6;
		return oTempValueTable;
	}
	
}
