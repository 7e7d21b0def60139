/*
 * Dialog preference that edits one integer in the range minValue to maxValue through a seek bar, a
 * text field and minus/plus buttons, kept in sync. The listener classes call back into
 * applySeekProgress, decrement, increment and applyTextInput. onBindDialogView sets up the editing
 * state (currentValue, currentText) and the view fields. onDialogClosed saves on OK, then
 * resetViews clears that state. The seek bar's progress is the offset from minValue.
 */
package jp.solretia.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.solretia.common.AndroidVersion;
import jp.solretia.common.R;

public class NumberPickerPreference extends DialogPreference {

  protected String summaryFormat = null;
  protected String comment = null;
  protected int minValue = 0;
  protected int maxValue = 65535;
  /**
   * value holds the saved setting and is -1 until loaded. currentValue and currentText hold the
   * uncommitted dialog state and are -1 and null while no dialog is bound.
   */
  protected int value = -1;
  protected int currentValue = -1;
  protected String currentText = null;
  protected SeekBar seekBar = null;
  protected EditText editText = null;
  protected Button minusButton = null;
  protected Button plusButton = null;
  protected TextView commentView = null;
  /**
   * Non-null only during showDialog on SDK below 11, when getContext returns a Theme_Dialog
   * wrapper instead.
   */
  protected Context context = null;

  public NumberPickerPreference(Context context) {
    this(context, null);
  }

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // サマリーフォーマットを取得
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
    summaryFormat = typedArray.getString(R.styleable.NumberPickerPreference_summaryFormat);
    comment = typedArray.getString(R.styleable.NumberPickerPreference_comment);
    // Missing or negative attributes fall back to 0 and 0xFFFF. If min still exceeds max, both are
    // reset, so minValue 10 with maxValue 5 gives 0 to 65535.
    minValue = typedArray.getInt(R.styleable.NumberPickerPreference_minValue, -1);
    if(minValue < 0) minValue = 0;
    maxValue = typedArray.getInt(R.styleable.NumberPickerPreference_maxValue, -1);
    if(maxValue < 0) maxValue = 0xFFFF;      // unsigned short MAX value
    if(minValue > maxValue) {
      minValue = 0;
      maxValue = 0xFFFF;
    }

    typedArray.recycle();

    // 各種メンバを初期化
    value = -1;
    currentValue = -1;
    currentText = null;
    seekBar = null;
    editText = null;
    minusButton = null;
    plusButton = null;
    commentView = null;

    // レイアウト情報取得
    setDialogLayoutResource(R.layout.preference_numberpicker);
  }

  protected int clamp(int number) {
    // number を minValue から maxValue の範囲に制限する
    if(number < minValue) {
      number = minValue;
    }
    if(number > maxValue) {
      number = maxValue;
    }
    return number;
  }

  protected void resetViews() {
    // 編集中の値とビューの参照を破棄する
    currentValue = -1;
    currentText = null;
    seekBar = null;
    editText = null;
    minusButton = null;
    plusButton = null;
    commentView = null;
  }

  protected void applyTextInput(CharSequence s, int start, int before, int count) {
    // Matching currentText skips text this class wrote itself: clamped, seek and button updates
    // set currentText before setText, so those edits do not loop back here.
    if(!s.toString().equals(currentText)) {
      // 入力値をバインド代行
      int newValue = minValue;
      // Empty input counts as minValue but leaves the field empty, so the user can clear it and
      // type a new number.
      if(s.length() > 0) {
        try {
          newValue = Integer.parseInt(s.toString());
        } catch(NumberFormatException e) {
          // 数字じゃなかったので復元させる
          editText.setText(currentText);
          // Non-numeric or int-overflowing text restores the last valid text and reselects the
          // replaced span, from start to start plus before.
          editText.setSelection(start, start + before);

          return;
        }
      }

      // Example: with range 0 to 100, typing 150 clamps to 100, rewrites the field as 100 and puts
      // the cursor at its end.
      if((newValue < minValue) || (newValue > maxValue)) {
        // 範囲内に補正する
        currentValue = clamp(newValue);
        currentText = Integer.toString(currentValue);
        seekBar.setProgress(currentValue - minValue);
        editText.setText(currentText);
        editText.setSelection(currentText.length());
      }
      else {
        // 補正が要らなければそのまま持ってく
        currentText = s.toString();
        currentValue = newValue;
        seekBar.setProgress(currentValue - minValue);
      }
    }
  }

  protected void applySeekProgress(int progress) {
    // シークバーの progress は minValue からの差分とする
    editText.clearFocus();
    // Example: minValue 10 and progress 5 give 15. The text is rewritten only when the value
    // actually changes.
    int newValue = minValue + progress;
    if(newValue != currentValue) {
      currentValue = newValue;
      currentText = Integer.toString(currentValue);
      editText.setText(currentText);
      editText.setSelection(currentText.length());
    }
  }

  protected void decrement() {
    // 数値を 1 減らす
    editText.clearFocus();
    // Does nothing at minValue; otherwise the seek bar and the text move together to the new
    // value.
    if(currentValue > minValue) {
      currentValue--;
      currentText = Integer.toString(currentValue);
      seekBar.setProgress(currentValue - minValue);
      editText.setText(currentText);
      editText.setSelection(currentText.length());
    }
  }

  protected void increment() {
    // 数値を 1 増やす
    editText.clearFocus();
    // Does nothing at maxValue, so repeated taps stop at the upper bound.
    if(currentValue < maxValue) {
      currentValue++;
      currentText = Integer.toString(currentValue);
      seekBar.setProgress(currentValue - minValue);
      editText.setText(currentText);
      editText.setSelection(currentText.length());
    }
  }

  /**
   * A null summaryFormat shows the bare number and an empty format leaves the summary unchanged.
   * Otherwise the clamped value is formatted, e.g. "%d px" with 42 gives 42 px.
   */
  protected void updateSummary(int value) {
    // 数値から サマリーを取得して summary に設定
    value = clamp(value);
    if(summaryFormat == null) {
      setSummary(Integer.toString(value));
    }
    else if(summaryFormat.length() > 0) {
      setSummary(String.format(summaryFormat, value));
    }
  }

  /**
   * The summary is refreshed on every call, but persistInt and notifyChanged run only when the
   * value differs. The stored value itself is not clamped here.
   */
  public void setValue(int value) {
    updateSummary(value);
    if(value != this.value) {
      this.value = value;
      persistInt(this.value);
      notifyChanged();
    }
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    // ビューの取得
    currentValue = clamp(value);
    currentText = Integer.toString(currentValue);
    seekBar = (SeekBar)view.findViewById(R.id.seek_content);
    editText = (EditText)view.findViewById(R.id.text_content);
    minusButton = (Button)view.findViewById(R.id.button_minus);
    plusButton = (Button)view.findViewById(R.id.button_plus);
    commentView = (TextView)view.findViewById(R.id.text_comment);

    // イベントハンドラ登録
    seekBar.setOnSeekBarChangeListener(new SeekListener(this));
    editText.addTextChangedListener(new TextChangeListener(this));
    minusButton.setOnClickListener(new MinusClickListener(this));
    plusButton.setOnClickListener(new PlusClickListener(this));

    // 値のバインディング
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);
    editText.setText(currentText);
    editText.setSelection(currentText.length());
    // The comment view is shown only for a non-empty comment; otherwise its visibility is left as
    // the layout set it.
    if((comment != null) && !comment.equals("")) {
      commentView.setText(comment);
      commentView.setVisibility(View.VISIBLE);
    }

    // フォーカスをクリアする
    editText.clearFocus();
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // The value is clamped again before saving. The views are released whether OK or cancel closed
    // the dialog.
    int value = currentValue;
    if(value < minValue) {
      value = minValue;
    }
    if(value > maxValue) {
      value = maxValue;
    }

    // OKボタンが押された?
    if(positiveResult) {
      // 値を保存
      if(callChangeListener(value)) {
        setValue(value);
      }
    }

    // ビューの参照を破棄
    resetViews();
  }

  @Override
  protected Object onGetDefaultValue(TypedArray typedArray, int index) {
    // デフォルト値を取得
    String text = typedArray.getString(index);
    int value = -1;
    try {
      // A missing or non-numeric default gives -1, because parseInt throws NumberFormatException
      // for both null and bad text.
      value = Integer.parseInt(text);
    }
    catch(NumberFormatException e) {
    }

    return value;
  }

  @Override
  protected void onSetInitialValue(boolean restore, Object defaultValue) {
    // 保存データを読み込みし、設定値取得
    int value = -1;
    if(restore) {
      try {
        // Falls back to -1 when nothing is saved, and a value saved as another type throws
        // ClassCastException, which also leaves -1. Assigning this.value first means the setValue
        // below only refreshes the summary and does not persist again.
        value = this.getPersistedInt(-1);
      } catch(ClassCastException e) {
      }
      this.value = value;
    }
    else {
      if((defaultValue != null) && (defaultValue instanceof Integer)) {
        value = (Integer)defaultValue;
      }
      // A default is clamped, so no default gives minValue. setValue then persists it whenever it
      // differs from the current value.
      value = clamp(value);
    }

    setValue(value);
  }

  @Override
  public Context getContext() {
    return (context == null) ? super.getContext() : context;
  }

  @Override
  protected void showDialog(Bundle state) {
    // 後で元に戻す
    if(AndroidVersion.sdkInt < 11) {
      context = new ContextThemeWrapper(super.getContext(), android.R.style.Theme_Dialog);
    }

    // ダイアログの表示
    super.showDialog(state);
    // The dialog exists only after super.showDialog, so its window is widened to full width here.
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // 元に戻す
    if(AndroidVersion.sdkInt < 11) {
      context = null;
    }
  }

}
