/*
 * Item click handler for the ListPreference dialog that selects and confirms a choice in one tap.
 */
package jp.solretia.common.preference;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {

  final ListPreference preference;

  ChoiceClickListener(ListPreference preference) {
    this.preference = preference;
  }

  // OnClickListener methods

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 選択値取得
    preference.selectedIndex = which;

    // OKボタンが押されたものとして処理する
    preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    // Dismissing after the positive click makes onDialogClosed see a positive result and save the
    // tapped entry.
    dialog.dismiss();
  }
}
