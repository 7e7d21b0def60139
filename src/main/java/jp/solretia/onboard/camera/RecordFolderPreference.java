/*
 * DialogPreference that lets the user choose a storage volume and type a folder name, and stores
 * both as one string of the form "path|folder". The constructor builds the list of choices once:
 * the volumes from StorageInfo.listStorages, followed by two fixed entries whose paths are "*1"
 * and "*2". It also inflates a single dialog view that every showing reuses.
 * onPrepareDialogBuilder rebuilds one table row per list entry, so row i matches entry i;
 * showDialog checks the row for the stored path, highlightStorage moves the check, and
 * onDialogClosed writes the result back through setValue.
 */
package jp.solretia.onboard.camera;

import android.preference.Preference;
import android.os.Parcel;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import jp.solretia.common.AndroidVersion;
import jp.solretia.common.codec.GrowableArray;

/**
 * 録画フォルダー選択ダイアログ用プリファレンス。
 */
public class RecordFolderPreference extends DialogPreference {

	// 現在選択されたストレージ
	protected String storagePath = "";
	/**
	 * Folder part of the stored value; getValue joins it to storagePath with '|'.
	 */
	protected String folderName = "";
	// 選択可能なストレージ一覧
	protected GrowableArray storages;
	// ダイアログの表示要素
	protected View dialogView = null;
	/**
	 * Holds one row per storages entry, in the same order, and is rebuilt each time the dialog is
	 * prepared.
	 */
	protected ViewGroup storageTable = null;
	/**
	 * Index into storages of the checked row, or -1 for none; it is reset to -1 whenever the
	 * dialog closes.
	 */
	protected int selectedIndex = -1;
	protected EditText folderEdit = null;

	// 互換性の為、独自Contextの使用をサポート
	protected Context overrideContext = null;

	// ------------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------------

	/**
	 * コンストラクタ①
	 * @param context Context
	 */
	public RecordFolderPreference(Context context) {
		// 引数２つのコンストラクタに流す
		this(context, null);
	}

	/**
	 * コンストラクタ②
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	@SuppressLint("InflateParams")
	public RecordFolderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// パッケージのリソースを取得
		Resources res = context.getResources();

		// 存在するストレージ一覧を取得
		storages = new GrowableArray(StorageInfo.class);
		// The real volumes come first, so the two fixed entries appended below sit at the last two
		// indices.
		StorageInfo [] si = StorageInfo.listStorages(context);
		storages.addAll(si);

		// 固定選択項目を挿入
		StorageInfo siAuto1 = new StorageInfo();
		// The fixed entries get only a path and a label; their sizes stay 0 and writable stays
		// false from reset. The dialog and the summary test for the '*1' and '*2' paths to show
		// them without size details and to keep them selectable.
		siAuto1.path = "*1";
		siAuto1.label = res.getString(R.string.recordfolder_storage_auto1_description);
		storages.add(siAuto1);
		StorageInfo siAuto2 = new StorageInfo();
		siAuto2.path = "*2";
		siAuto2.label = res.getString(R.string.recordfolder_storage_auto2_description);
		storages.add(siAuto2);

		// Honeycomb以降ならデフォルトContextを、それ以外ならTheme_Dialogを適用したContextでViewを生成する
		dialogView = LayoutInflater.from(((AndroidVersion.sdkInt >= 11)?
				context:new ContextThemeWrapper(context, android.R.style.Theme_Dialog))).
				inflate(R.layout.preference_recordfolder, null);

		// Viewの参照を取得
		storageTable = (ViewGroup)dialogView.findViewById(R.id.tableStorage);
		selectedIndex = -1;
		folderEdit = (EditText)dialogView.findViewById(R.id.editFolder);
	}

	/**
	 * 現在のstoragePathに対応するインデックスを取得
	 * @return int
	 */
	public int findSelectedIndex()
	{
		return indexOfStorage(storagePath);
	}

	/**
	 * 指定文字列に対応するストレージインデックスを取得
	 * @param path 検索対象文字列
	 * @return int
	 */
	public int indexOfStorage(String path)
	{
		// Linear search by exact path. It returns the first match, or -1 for null or for a path
		// not in the list, such as a stored volume that listStorages did not report.
		int index = -1;
		if (path != null) {
			for (int i = 0; i < storages.size(); ++i) {
				StorageInfo si = (StorageInfo)storages.get(i);
				if (si.path.equals(path)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * サマリの設定
	 * @param devPath ストレージ状態
	 * @param foldName フォルダ状態
	 */
	protected void updateSummary(String devPath, String foldName) {
		String devLabel = null;
		String foldLabel = null;

		// ストレージ側を整形
		int index = indexOfStorage(devPath);
		if (index >= 0) {
			StorageInfo si = (StorageInfo)storages.get(index);
			// Fixed entries show only their label; real volumes show 'label(path)', or just the
			// path when the label is empty.
			if (si.path.equals("*1") || si.path.equals("*2"))
				devLabel = si.label;
			else
				devLabel = (!si.label.equals(""))?si.label + "(" + si.path + ")":si.path;
		} else {
			// 該当ストレージがない場合には空欄で表示
			devLabel = null;
		}
		// nullチェック
		if (devLabel == null)
			devLabel = "";

		foldLabel = foldName;
		if (foldLabel == null)
			foldLabel = "";

		String summary = "";
		// A storage index of -1 gives an empty storage part, so folder 'Movies' alone yields ' /
		// Movies', and two nulls yield ' / '.
		summary += devLabel + " / " + foldLabel;
		setSummary(summary);
	}

	protected void selectStorage(StorageInfo info)
	{
		// 設定
		highlightStorage(info);
	}

	// ------------------------------------------------------------------------------
	// Getter
	// ------------------------------------------------------------------------------

	/**
	 * 値を取得する
	 * @return String
	 */
	public String getValue() {
		// For example, '/mnt/sdcard' and 'DCIM' give '/mnt/sdcard|DCIM'; before any value is set,
		// both parts are empty and the result is '|'.
		return storagePath + "|" + folderName;
	}

	/**
	 * 値を設定する
	 * @param value String
	 */
	public void setValue(String value) {
		// A value that is null or has no '|' is ignored, leaving the fields, summary and stored
		// value unchanged. The split is at the first '|', so '/a|b|c' gives storage '/a' and
		// folder 'b|c'.
		if ((value != null) && (value.indexOf("|") >= 0)) {
			String devPath = value.substring(0,value.indexOf("|"));
			String foldName = value.substring(value.indexOf("|")+1);

			// サマリーを更新
			updateSummary(devPath,foldName);
			this.storagePath = devPath;
			this.folderName = foldName;

			// 値を保存
			persistValue(devPath,foldName);
		}
	}

	// ------------------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------------------
	/**
	 * ストレージ部分の選択ハイライトを変更する
	 * @param info ハイライトするストレージ
	 */
	protected void highlightStorage(StorageInfo info)
	{
		// Matching is by path, not by identity. An unknown path gives -1, which only clears the
		// old check.
		int index = -1;
		for (int i = 0; i < storages.size(); ++i) {
			StorageInfo si = (StorageInfo)storages.get(i);
			if (si.path.equals(info.path)) {
				index = i;
				break;
			}
		}

		// Nothing changes when that row is already selected. The row-count checks skip the radio
		// update when the table has not yet been built up to that index.
		if (index != selectedIndex) {
			if ((selectedIndex >= 0) && (storageTable.getChildCount() > selectedIndex)) {
				ViewGroup vg = (ViewGroup)storageTable.getChildAt(selectedIndex);
				RadioButton rb = (RadioButton)vg.findViewById(R.id.checkSelect);
				rb.setChecked(false);
			}
			selectedIndex = index;
			if ((selectedIndex >= 0) && (storageTable.getChildCount() > selectedIndex)) {
				ViewGroup vg = (ViewGroup)storageTable.getChildAt(selectedIndex);
				RadioButton rb = (RadioButton)vg.findViewById(R.id.checkSelect);
				rb.setChecked(true);
			}
		}
	}

	/**
	 * 値を保存する
	 * @param devPath ストレージ
	 * @param foldName フォルダ名
	 * @return boolean
	 */
	protected boolean persistValue(String devPath,String foldName)
	{
		// Writes the same 'path|folder' form that getValue returns and setValue parses.
		return persistString(devPath + "|" + foldName);
	}

	// ------------------------------------------------------------------------------
	// Dialog Lifecycle Methods
	// ------------------------------------------------------------------------------

	/**
	 * コンテキスト取得②
	 */
	@Override
	public Context getContext() {
		// The themed wrapper is returned only while showDialog has set it on older platforms, so
		// the inflater in onPrepareDialogBuilder builds rows in the dialog theme.
		return (overrideContext == null)?super.getContext():overrideContext;
	}

	/**
	 * ダイアログ設定処理
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Both stay null on cancel, so a negative result saves nothing.
		String devPath = null;
		String foldName = null;

		// ダイアログ終了時にキャッチしたイベントに応じて処理を変更
		if (positiveResult) {
			devPath = storagePath;
			foldName = folderName;
			// With no row chosen, the previous storage part is kept; on OK the folder part always
			// comes from the edit box.
			if (selectedIndex >= 0) {
				// 選択ストレージを更新
				StorageInfo si = (StorageInfo)storages.get(selectedIndex);
				devPath = si.path;
			}

			// フォルダ名を更新
			foldName = folderEdit.getText().toString();
		}

		// 値を保存
		if ((devPath != null) && (foldName != null)) {
			String value = devPath + "|" + foldName;
			// The change listener can veto the new value; the value is applied and persisted only
			// when the listener returns true.
			if (callChangeListener(value)) {
				// 値を保存
				setValue(value);
			}
		}

		// 使い回すのでツリーから外しておく
		ViewParent parent = dialogView.getParent();
		if (parent != null) {
			if (parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(dialogView);
			}
		}

		// 選択状態をクリア
		selectedIndex = -1;
	}

	/**
	 * デフォルト値取得
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// attrs.xmlに定義された要素の取得
		return a.getString(index);
	}

	/**
	 * ダイアログ設定
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// 使い回すのでツリーから外しておく
		ViewParent parent = dialogView.getParent();
		if (parent != null) {
			if (parent instanceof ViewGroup) {
				((ViewGroup)parent).removeView(dialogView);
			}
		}

		// 登録
		builder.setView(dialogView);

		// Resources and the inflater come from getContext, so they follow overrideContext while
		// showDialog has it set.
		Resources res = getContext().getResources();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// テーブルをクリア
		storageTable.removeAllViews();

		// Rows are rebuilt in storages order, so row position equals list index; highlightStorage,
		// showDialog and state restore all rely on this.
		for (int i = 0; i < storages.size(); ++i) {
			StorageInfo info = (StorageInfo)storages.get(i);

			// 行要素を挿入
			// HACK: root引数をnullとするとLinearLayout.LayoutParamsの
			//       weightが無効化されるので、別の要素を指定して
			//       無効化されるのを回避する
			ViewGroup rowView = (ViewGroup)inflater.inflate(R.layout.preference_recordfolder_storage_tablerow,storageTable,false);

			TextView textStorage = (TextView)rowView.findViewById(R.id.textStorage);
			ViewGroup frameStorageInfo = (ViewGroup)rowView.findViewById(R.id.frameStorageInfo);
			TextView textCapacity = (TextView)rowView.findViewById(R.id.textCapacity);
			TextView textFree = (TextView)rowView.findViewById(R.id.textFree);
			TextView textCanWrite = (TextView)rowView.findViewById(R.id.textCanWrite);
			RadioButton checkSelect = (RadioButton)rowView.findViewById(R.id.checkSelect);

			String storageLabel = null;
			String capacityLabel = "";
			String freeLabel = "";
			String canWriteMsg = "";

			// テーブルに追加
			storageTable.addView(rowView);

			// HACK: root引数をnullにするとLayoutParamsが無効化されるので、
			//         layoutParamsの設定を行う
			ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rowView.setLayoutParams(layoutParams);
			}

			// タグに情報を紐づけ
			rowView.setTag(info);
			checkSelect.setTag(info);

			// クリックリスナを設定
			rowView.setOnClickListener(new SelectFolderListener(this));
			checkSelect.setOnClickListener(new SelectRadioListener(this));

			// コントロールの値を設定
			if ( info.path.equals("*1") || info.path.equals("*2") ) {
				// 自動選択ストレージ
				storageLabel = info.label;
			}
			else {
				// 通常ストレージ
				storageLabel = (!info.label.equals(""))?info.label + "(" + info.path + ")":info.path;
				// サイズと可用空間を表示
				{
					// Sizes under 1000 bytes print raw, such as '512 B'. Larger sizes move up a
					// unit once they reach 1000 of the current unit, so 1000 to 1023999 bytes show
					// in KB. For example, 32,000,000,000 bytes is below 1073741824000, so it is
					// divided by 1073741824, giving about 29.80 GB.
					if (info.totalSpace < 1000) {
						capacityLabel = info.totalSpace + " B";
					} else {
						double spd = 0.0;
						String unit = null;
						String fmt = null;
						String num = null;

						if (info.totalSpace < 1024000L) {
							spd = info.totalSpace / 1024.0;
							unit = "KB";
						} else if (info.totalSpace < 1048576000L) {
							spd = info.totalSpace / (1024.0 * 1024.0);
							unit = "MB";
						} else if (info.totalSpace < 1073741824000L) {
							spd = info.totalSpace / (1024.0 * 1024.0 * 1024.0);
							unit = "GB";
						} else {
							spd = info.totalSpace / (1024.0 * 1024.0 * 1024.0 * 1024.0);
							unit = "TB";
						}

						// The format resource depends on magnitude: 99.95 and above uses format1,
						// 9.995 up to that uses format2, and smaller values use format3. The 29.80
						// from the example takes format2.
						if (spd >= 99.95)
							fmt = res.getString(R.string.recordfolder_storage_capacity_format1);
						else if (spd >= 9.995)
							fmt = res.getString(R.string.recordfolder_storage_capacity_format2);
						else
							fmt = res.getString(R.string.recordfolder_storage_capacity_format3);
						num = String.format(fmt, spd);

						capacityLabel = num + " " + unit;
					}
				}
				{
					// Free space uses the same thresholds and units as the capacity above, but
					// with the free_format strings.
					if (info.freeSpace < 1000) {
						freeLabel = info.freeSpace + " B";
					} else {
						double spd = 0.0;
						String unit = null;
						String fmt = null;
						String num = null;

						if (info.freeSpace < 1024000L) {
							spd = info.freeSpace / 1024.0;
							unit = "KB";
						} else if (info.freeSpace < 1048576000L) {
							spd = info.freeSpace / (1024.0 * 1024.0);
							unit = "MB";
						} else if (info.freeSpace < 1073741824000L) {
							spd = info.freeSpace / (1024.0 * 1024.0 * 1024.0);
							unit = "GB";
						} else {
							spd = info.freeSpace / (1024.0 * 1024.0 * 1024.0 * 1024.0);
							unit = "TB";
						}

						if (spd >= 99.95)
							fmt = res.getString(R.string.recordfolder_storage_free_format1);
						else if (spd >= 9.995)
							fmt = res.getString(R.string.recordfolder_storage_free_format2);
						else
							fmt = res.getString(R.string.recordfolder_storage_free_format3);
						num = String.format(fmt, spd);

						freeLabel = num + " " + unit;
					}
				}
				// 書き込み可否を表示
				canWriteMsg = res.getString(
						(info.writable)?R.string.recordfolder_storage_canwrite_ok:R.string.recordfolder_storage_canwrite_ng);
			}

			// ラベルを設定
			textStorage.setText(storageLabel);
			// Fixed entries hide the details frame and blank its texts, because their size fields
			// were never filled.
			if (info.path.equals("*1") || info.path.equals("*2")) {
				frameStorageInfo.setVisibility(View.GONE);
				textCapacity.setText("");
				textFree.setText("");
				textCanWrite.setText("");
			} else {
				frameStorageInfo.setVisibility(View.VISIBLE);
				textCapacity.setText(capacityLabel);
				textFree.setText(freeLabel);
				textCanWrite.setText(canWriteMsg);
			}
			// 選択状態を反映
			checkSelect.setChecked(false);

			// 書き込めないストレージは選択不可にする
			if ( info.path.equals("*1") || info.path.equals("*2") || 
					info.writable ) {
				// Real volumes that failed the write test cannot be clicked; the fixed entries
				// always can, even though their writable field is false.
				rowView.setClickable(true);
				checkSelect.setClickable(true);
			} else {
				rowView.setClickable(false);
				checkSelect.setClickable(false);
			}
		}
	}

	/**
	 * ダイアログ状態の復元
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// 適切なステート情報が渡されてきた場合には復元処理を行う
		if ((state != null) && (state.getClass().equals(SavedState.class))) {
			// Reached only when the state's class is exactly SavedState; any other state goes to
			// the superclass untouched.
			SavedState ss = (SavedState)state;
			super.onRestoreInstanceState(ss.getSuperState());

			// 設定を反映
			setValue(ss.storagePath);

			// ラジオボックスを復元
			for (int i = 0; i < storageTable.getChildCount(); ++i) {
				// Every radio button is cleared first, then the saved index is checked again if
				// that row exists.
				ViewGroup vg = (ViewGroup)storageTable.getChildAt(i);
				RadioButton rb = (RadioButton)vg.findViewById(R.id.checkSelect);
				rb.setChecked(false);
			}
			selectedIndex = ss.selectedIndex;
			if ((selectedIndex >= 0) && (storageTable.getChildCount() > selectedIndex)) {
				ViewGroup vg = (ViewGroup)storageTable.getChildAt(selectedIndex);
				RadioButton rb = (RadioButton)vg.findViewById(R.id.checkSelect);
				rb.setChecked(true);
			}

			// テキストボックスを復元
			folderEdit.onRestoreInstanceState(ss.editState);

		} else {
			// 受け取ったステート情報がおかしい場合はスーパークラスに処理を委譲
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * ダイアログ状態の保存
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();
		// The storagePath slot receives the full 'path|folder' string from getValue, which
		// setValue splits again on restore.
		SavedState ss = new SavedState(state);

		// 現在の設定値を退避
		ss.storagePath = getValue();

		// ラジオボタンの選択状態
		ss.selectedIndex = selectedIndex;

		// テキストボックスの状態
		ss.editState = folderEdit.onSaveInstanceState();

		return ss;
	}

	/**
	 * 初期値の設定
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the persisted string is read with the current value as its default, so
		// with nothing stored the result is '|' and both parts become empty. Otherwise the XML
		// default goes through setValue, which also persists it; a null default is ignored.
		if (restoreValue) {
			// 選択状態が復元された場合には保存された値からステートを復元する
			setValue((String)getPersistedString(getValue()));
		} else {
			// デフォルト値を反映する
			setValue((String)defaultValue);
		}
	}

	/**
	 * ダイアログの表示
	 */
	@Override
	protected void showDialog(Bundle state) {
		// Honeycombよりも前の場合にはContextをすりかえて表示する
		if (AndroidVersion.sdkInt < 11) {
			// HACK: Theme_DialogでViewを構築して表示する
			overrideContext = new ContextThemeWrapper(super.getContext(), android.R.style.Theme_Dialog);
		}

		// ダイアログの表示
		super.showDialog(state);

		// 選択状態の反映
		selectedIndex = findSelectedIndex();
		// onPrepareDialogBuilder unchecked every row while building, so the check for the stored
		// path is applied after super.showDialog; an unknown path leaves no row checked.
		if ((selectedIndex >= 0) && (storageTable.getChildCount() > selectedIndex)){
			ViewGroup vg = (ViewGroup)storageTable.getChildAt(selectedIndex);
			RadioButton rb = (RadioButton)vg.findViewById(R.id.checkSelect);
			rb.setChecked(true);
		}

		// The edit box is refilled from the stored folder each time, which drops any text left
		// from a cancelled dialog.
		folderEdit.setText(folderName);

		// Honeycombよりも前の場合にContextをもとに戻す
		if (AndroidVersion.sdkInt < 11) {
			// Cleared right after showing, so later getContext calls return the normal context
			// again.
			overrideContext = null;
		}
	}

/**
 * Parcel layout is the superclass state, the 'path|folder' string, the selected index, then the
 * edit box state's class name followed by the state itself. The reading constructor must follow
 * the same order.
 */
static class SavedState extends Preference.BaseSavedState {

    public static final Creator CREATOR = new SavedStateCreator();

    String storagePath;		// 設定値(ストレージ|フォルダ名)
    int selectedIndex;		// ラジオボタンの選択インデックス
    Parcelable editState;	// 編集ボックスの状態

    public SavedState(Parcel source) {
        super(source);
        storagePath = source.readString();
        selectedIndex = source.readInt();
        editState = null;

        // クラス名からクラスローダーを探し、存在すれば復元する
        try {
            // The class name written before the state supplies the class loader for
            // readParcelable. If that class cannot be found, editState stays null and the state is
            // not read.
            String clazzName = source.readString();
            Class<?> cls = Class.forName(clazzName);
            ClassLoader cl = cls.getClassLoader();
            editState = source.readParcelable(cl);
        } catch (ClassNotFoundException e) {}
    }

    /**
     * Used when saving; onSaveInstanceState fills the fields afterwards.
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(storagePath);
        dest.writeInt(selectedIndex);

        // 編集ボックスのクラス名を保存後、チャンクを出力
        dest.writeString(editState.getClass().getName());
        dest.writeParcelable(editState, flags);
    }
}
}
