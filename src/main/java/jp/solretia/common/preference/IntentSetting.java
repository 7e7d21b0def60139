/*
 * A SettingController that carries an Intent instead of a fragment. The header and screen builders
 * open this intent directly when an item's controller has this type. Subclasses assign intent, and
 * the constructor passes null for both superclass arguments.
 */
package jp.solretia.common.preference;

import android.content.Intent;

public class IntentSetting extends SettingController {
    //----------------------------------------------------------------------
    // 変数
    //----------------------------------------------------------------------

    // インテント
    protected Intent intent;

    // ----------------------------------------------------------------------
    // アクセサ
    // ----------------------------------------------------------------------

    // インテント
    public Intent getIntent() {
        // Returns null until a subclass assigns intent.
        return intent;
    }

    //----------------------------------------------------------------------
    // コンストラクター
    //----------------------------------------------------------------------

    protected IntentSetting() {
        super(null,null);
    }
}
