/*
 * List preference whose dialog has no OK button: tapping an item saves it at once. The summary is
 * kept set to the entry name of the current value. A styled layout attribute can supply a custom
 * row layout for the items. selectedIndex is shared with ChoiceClickListener, which writes the
 * tapped index before onDialogClosed reads it.
 */
package jp.solretia.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.R;

public class ListPreference extends android.preference.ListPreference {

  /**
   * 0 means the platform's default single-choice rows; any other value is a row layout id passed
   * to ArrayAdapter.
   */
  protected int layoutResource = 0;
  /**
   * Non-null only during showDialog on SDK below 11, when getContext returns a Theme_Dialog
   * wrapper instead.
   */
  protected Context context = null;
  protected int selectedIndex = 0;

  public ListPreference(Context context) {
    this(context, null);
  }

  public ListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // レイアウトリソース指定
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
    layoutResource = typedArray.getResourceId(R.styleable.ListPreference_layout, 0);
    typedArray.recycle();
  }

  /**
   * Finds value in entryValues and shows the entry at the same index. Example: values {1, 2} with
   * entries {One, Two} and value 2 give One's neighbour Two. A null value, missing arrays, no
   * match or a too-short entries array leave the summary unchanged.
   */
  protected void updateSummary(String value) {
    // value から サマリーを取得して summary に設定
    if(value != null) {
      // リソースの配列を取得
      CharSequence[] valueList = getEntryValues();
      CharSequence[] nameList = getEntries();
      if((valueList == null) || (nameList == null)) {
        return;
      }

      // サマリーを取得
      CharSequence summary = null;
      for(int i = 0; i < valueList.length; i++) {
        if(valueList[i].toString().equals(value)) {
          if(nameList.length > i) {
            summary = nameList[i];
          }
          break;
        }
      }

      // サマリーを設定
      if(summary != null) {
        setSummary(summary);
      }
    }
  }

  @Override
  public void setEntries(int entriesResId) {
    // Each array setter refreshes the summary, because the displayed name depends on both arrays.
    super.setEntries(entriesResId);
    updateSummary(getValue());
  }

  @Override
  public void setEntries(CharSequence[] entries) {
    super.setEntries(entries);
    updateSummary(getValue());
  }

  @Override
  public void setEntryValues(int entryValuesResId) {
    super.setEntryValues(entryValuesResId);
    updateSummary(getValue());
  }

  @Override
  public void setEntryValues(CharSequence[] entryValues) {
    super.setEntryValues(entryValues);
    updateSummary(getValue());
  }

  @Override
  protected void showDialog(Bundle state) {
    // 後で元に戻す
    if(AndroidVersion.sdkInt < 11) {
      context = new ContextThemeWrapper(super.getContext(), android.R.style.Theme_Dialog);
    }

    // ダイアログの表示
    super.showDialog(state);

    // 元に戻す
    if(AndroidVersion.sdkInt < 11) {
      context = null;
    }
  }

  @Override
  public void setValue(String value) {
    // The summary is refreshed before super.setValue stores the new value.
    updateSummary(value);
    super.setValue(value);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    CharSequence[] nameList = getEntries();
    CharSequence[] valueList = getEntryValues();

    // リソースのチェック
    if((nameList == null) || (valueList == null)) {
      throw new IllegalStateException(
        "ListPreference requires an entries array and an entryValues array.");
    }

    // 設定値取得
    String value = getValue();
    // findIndexOfValue gives -1 for an unknown value, so no item starts checked.
    selectedIndex = findIndexOfValue(value);

    // チェックするアイテムを指定
    DialogInterface.OnClickListener listener = new ChoiceClickListener(this);

    // With layoutResource 0 the platform rows are used; otherwise an ArrayAdapter builds rows from
    // the custom layout. Either way the positive button is removed below, since
    // ChoiceClickListener confirms on tap.
    if(layoutResource == 0) {
      builder.setSingleChoiceItems(nameList, selectedIndex, listener);
    }
    else {
      ArrayAdapter adapter = new ArrayAdapter(getContext(), layoutResource, nameList);
      builder.setSingleChoiceItems(adapter, selectedIndex, listener);
    }

    // デフォルトのOKボタンを削除
    builder.setPositiveButton(null, null);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // OKボタンが押された?
    if(positiveResult && (selectedIndex >= 0)) {
      // リソースの配列を取得
      CharSequence[] valueList = getEntryValues();
      // Saves only after a positive close with a valid index, and callChangeListener can still
      // veto the new value.
      if(valueList != null) {
        // 選択値取得
        String value = valueList[selectedIndex].toString();

        // 選択値を保存
        if(callChangeListener(value)) {
          setValue(value);
        }
      }
    }
  }

  @Override
  public Context getContext() {
    // Returns the themed wrapper while showDialog has set one, otherwise the normal preference
    // context.
    return (context == null) ? super.getContext() : context;
  }

}
