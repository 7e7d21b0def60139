/*
 * Builds the table for API 11 to 14: seven entries, where index 0 holds 0 and indices 1 to 6 map
 * to themselves.
 */
package jp.solretia.onboard.camera;

import android.annotation.TargetApi;

//===========================================================================================
//設定値の変換テーブルを作成
//===========================================================================================

//3.0以降の設定値の変換テーブルを作成

public class ValueTableApi11 extends ValueTableFactory {

	protected ValueTableApi11() { }
	
	//テーブルの構築
	@Override
	@TargetApi(11)
	public int[] getValueTable() {
		int[] oTempValueTable  = new int[7];
		// Index 0 is left at Java's default of 0.
		oTempValueTable[1] = 1;
		oTempValueTable[2] = 2;
		oTempValueTable[3] = 3;
		oTempValueTable[4] = 4;
		oTempValueTable[5] = 5;
		oTempValueTable[6] = 6;
		return oTempValueTable;
	}
	
}
