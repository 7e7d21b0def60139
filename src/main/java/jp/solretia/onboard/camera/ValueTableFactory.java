/*
 * Picks a table builder by platform level and returns its table; this base class is used below API
 * 8 and returns an empty table.
 */
package jp.solretia.onboard.camera;

import jp.solretia.common.AndroidVersion;

//===========================================================================================
//設定値の変換テーブルを作成
//===========================================================================================

//設定値の変換テーブルを作成

public class ValueTableFactory {

	protected ValueTableFactory() { }

	//テーブル作成
	protected static int[] createValueTable(  ) {
		
		ValueTableFactory vf;
		// Levels are checked from the highest down, so API 13 lands on ValueTableApi11 and gets 7
		// entries; lengths may be 8, 7, 2 or 0, so callers must bounds-check.
		if( AndroidVersion.sdkInt >= 15 ) {
			vf = new ValueTableApi15();
		}
		else if( AndroidVersion.sdkInt >= 11 ) {
			vf = new ValueTableApi11();
		}
		else if( AndroidVersion.sdkInt >= 8 ) {
			vf = new ValueTableApi8();
		}
		else {
			vf = new ValueTableFactory();
		}
		return vf.getValueTable();
	}
	
	//テーブルの作成本体
	protected int[] getValueTable() {
		int[] oTempValueTable = new int[0];
		return oTempValueTable;
	}
	
}
