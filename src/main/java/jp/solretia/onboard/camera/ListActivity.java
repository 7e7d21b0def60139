/*
 * Abstract Android screen that lists recordings in a table, kept in step with a polling
 * controller. In list mode, finished recordings can be played; in delete mode, they can be checked
 * and removed after a confirmation dialog. Polled RecordList data enters through updateRecords,
 * which merges it into the records array in descending start-time order. refreshList then reuses,
 * moves, inflates or drops table rows to match that array, so row index equals record index.
 * Polling runs only when a controller exists, handleMessage has enabled it, onCreate has finished
 * and the activity is resumed. Mode, the all-delete flag and the records are saved in the instance
 * Bundle as Parcelable RecordItem objects.
 */
package jp.solretia.onboard.camera;

import android.os.Parcelable;
import android.os.Parcel;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import jp.solretia.common.ControllerCallback;
import jp.solretia.common.codec.GrowableArray;
import jp.solretia.common.codec.TimeStamp;

/**
 * 記録一覧画面のActivity
 * 
 * 
 */
public abstract class ListActivity extends Activity implements
        ControllerCallback {

    // アプリケーション共通情報
    protected BaseApplication app = null;

    // 設定管理機能
    protected PreferenceStore store = null;

    // 限界値表示用の設定値
    protected CameraSettings limitState = null;

    // 設定変更の通知を受け取るBroadcastReceiver
    protected BroadcastReceiver prefReceiver = null;

    // 初期化完了フラグ
    protected boolean ready = false;

    // レジューム状態を持っているかのフラグ
    protected boolean foreground = false;

    // 更新通知用ポーリング機能
    protected ListActivityController poller = null;

    // 更新通知用ポーリング機能の動作フラグ
    protected boolean pollingActive = false;

    // 画面内のGUI要素
    protected View rootView = null; // ListActivity全体
    /**
     * Filled by refreshList with the combined size of both files of every listed record, shown in
     * gigabytes.
     */
    protected TextView sizeText = null; // サイズ表示テキスト
    protected TextView limitText = null; // 限界値表示テキスト
    /**
     * Position 0 is list mode and 1 is delete mode; refreshList sets the selection from
     * deleteMode, so the spinner follows the flag rather than the reverse.
     */
    protected Spinner modeSpinner = null; // モード切替スピナー
    protected CheckBox allDeleteBox = null; // 全削除チェックボックス
    protected Button deleteButton = null; // 削除ボタン
    /**
     * Each child is a TableRow tagged with its record key. After refreshList the child order
     * matches records, which toggleItemCheck relies on when it picks a row by index.
     */
    protected TableLayout listTable = null; // 一覧表示テーブル
    protected TextView noDataText = null; // データ無し表示テキスト
    protected boolean deleteMode = false; // 削除モードフラグ(true:削除モード有効，false:削除モード無効)
    protected boolean allDelete = false; // 全削除フラグ(true:全削除ON，false:全削除OFF)

    // 画面に一覧表示する内容
    protected GrowableArray records = null;

    /**
     * 設定値を限界値の表示に反映させる
     * 
     */
    protected void updateLimitText() {
        // Settings are copied from the store again on every call, so a changed limit shows up when
        // this runs. A recordLimit of zero or below shows the no-limit text instead of a number.
        store.copyTo(limitState);
        Resources resources = getResources();
        if (limitState.recordLimit > 0) {
            limitText.setText(String.format(
                    resources.getString(R.string.text_listactivity_limit),
                    limitState.recordLimit));
        } else {
            // The no-limit string is passed through String.format with no arguments, so it is used
            // as it stands apart from format escapes.
            limitText.setText(String.format(resources
                    .getString(R.string.text_listactivity_nolimit)));
        }
    }

    /**
     * モードスピナーの変更を元に、画面表示の内容を反映させる
     * 
     * @param position モードスピナーで選択された位置(0:Listモード，1:Deleteモード)
     * @param itemId モードスピナーで選択された項目のID
     */
    protected void onModeChanged(int position, long itemId) {
        // A negative position, such as no selection, is ignored. Work is done only when the chosen
        // mode differs from deleteMode, so reselecting the current mode changes nothing.
        if (position >= 0) {
            boolean newDeleteMode = (position == 1);
            if (deleteMode != newDeleteMode) {
                deleteMode = newDeleteMode;
                // Switching mode in either direction drops all reservations: only deleteState 1 is
                // reset to 0, so items with a negative deleteState keep their value.
                allDelete = false;
                if (records != null) {
                    // 全記録の削除フラグをOFFにする
                    for (int i = 0; i < records.size(); i++) {
                        RecordItem item = (RecordItem) records.get(i);
                        if (item.deleteState == 1) {
                            item.deleteState = 0;
                        }
                    }
                }
                // 画面を更新する
                refreshList();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches on msg.what: 1 re-reads the limit, 2 enables polling and 3 disables it. Any
        // other value is ignored.
        switch (msg.what) {
        case 1: // 限界値の表示を更新する
            updateLimitText();
            break;

        case 2: // タスクを再開する
            resumeTask();
            break;

        case 3: // タスクを一時停止する
            pauseTask();
            break;

        }
    }

    /**
     * カメラ状態を受け取る（何もしない）
     * 
     * @param state 最新のカメラ状態
     */
    protected void onCameraState(CameraState state) {
    }

    /**
     * 記録一覧ポーリングの内容を記録一覧に反映させる
     * 
     * @param other ポーリングした記録一覧の内容
     */
    protected void updateRecords(RecordList other) {

        // update records whether anything changed, so refreshList runs only when needed. The first
        // call always refreshes, even for an empty poll, so the no-data text appears.
        boolean update = false;
        if (records == null) {
            records = new GrowableArray(RecordItem.class);
            update = true;
        }

        // 記録一覧の内容更新処理
        for (int i = 0; i < other.records.size(); i++) {
            // Items are matched by their key. The changed-content test below uses the
            // same field pairing as the copy further down and as confirmDelete.
            RecordListEntry newer = (RecordListEntry) other.records.get(i);
            // Linear search by key for each polled entry; the whole merge is proportional to the
            // product of both list sizes.
            int findIndex = -1;
            RecordItem find = null;
            for (int j = 0; j < records.size(); j++) {
                RecordItem cur = (RecordItem) records.get(j);
                if (cur.key.equals(newer.key)) {
                    find = cur;
                    findIndex = j;
                    break;
                }
            }
            // 新しいアイテムか内容が変化したアイテムを更新する
            if (find == null
                    || find.recording != newer.recording
                    || find.errorCode != newer.errorCode
                    || find.continued != newer.continued
                    || find.startTime != newer.startTime
                    || find.duration != newer.duration
                    || !find.controlFilePath.equals(newer.controlFilePath)
                    || find.controlFileSize != newer.controlFileSize
                    || !find.videoFilePath.equals(newer.videoFilePath)
                    || find.videoFileSize != newer.videoFileSize) {
                // 挿入位置を求める（開始時刻の降順）
                int index;
                // Finds the first slot whose startTime is at or below the new one, skipping the
                // item's own slot, which keeps records sorted by descending start time. A new item
                // goes ahead of existing items with an equal start time.
                for (index = 0; index < records.size(); index++) {
                    if (findIndex >= 0 && index == findIndex) {
                        continue;
                    }
                    RecordItem other1 = (RecordItem) records.get(index);
                    if (other1.startTime <= newer.startTime) {
                        break;
                    }
                }
                // Removing the old slot shifts later items down by one, so the index is corrected
                // first. Example: start times [50,40,30], the item at 0 changes to 35; the loop
                // skips 0 and stops at index 2 (30 <= 35); the index becomes 1; removing index 0
                // gives [40,30]; inserting at 1 gives [40,35,30].
                if (findIndex >= 0 && index > findIndex) {
                    index--;
                }
                // 位置が変わる場合は既存アイテムを取り除く
                if (findIndex >= 0 && index != findIndex) {
                    records.remove(findIndex);
                }
                // Only new items start unreserved. Existing items keep their deleteState because
                // the copy below never touches that field.
                if (find == null) {
                    find = new RecordItem();
                    find.key = new String(newer.key);
                    find.deleteState = 0;
                }
                find.recording = newer.recording;
                find.errorCode = newer.errorCode;
                find.continued = newer.continued;
                find.startTime = newer.startTime;
                find.duration = newer.duration;
                // Path strings are copied into new String objects, like the key above, rather than
                // shared with the polled entry.
                find.controlFilePath = new String(newer.controlFilePath);
                find.controlFileSize = newer.controlFileSize;
                find.videoFilePath = new String(newer.videoFilePath);
                find.videoFileSize = newer.videoFileSize;
                if (findIndex < 0 || index != findIndex) {
                    records.insert(index, find);
                }
                update = true;
            }
        }
        // 古い記録一覧を削除する
        for (int i = 0; i < records.size(); i++) {
            RecordItem cur = (RecordItem) records.get(i);
            RecordListEntry find = null;
            for (int j = 0; j < other.records.size(); j++) {
                RecordListEntry newer = (RecordListEntry) other.records.get(j);
                if (newer.key.equals(cur.key)) {
                    find = newer;
                    break;
                }
            }
            // 一覧に無くなったアイテムを取り除く
            if (find == null) {
                records.remove(i);
                i--;
                update = true;
            }
        }

        // The table is rebuilt only if the first pass inserted or changed something or the second
        // pass removed something.
        if (update) {
            refreshList();
        }
    }

    /**
     * 全削除のON/OFFを切り替える
     * 
     * @param newAllDelete 全削除フラグ(true:全削除ON，false:全削除OFF)
     */
    protected void setAllDelete(boolean newAllDelete) {
        // Calling with the current value does nothing, so a checkbox callback that echoes the same
        // state causes no refresh.
        if (allDelete != newAllDelete) {
            allDelete = newAllDelete;
            // 実際に全選択または全解除する
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    RecordItem item = (RecordItem) records.get(i);
                    // The test looks only at deleteState, not at the recording flag, so every
                    // record with a non-negative state is set to 1 or 0. Negative states are left
                    // untouched.
                    if (item.deleteState >= 0) { // 実際に削除可能であること
                        item.deleteState = (allDelete) ? 1 : 0;
                    }
                }
            }
            // チェック状態の変化を反映させる
            refreshList();
        }
    }

    /**
     * ポーリングによる情報更新タスクを再開する
     * 
     */
    protected void resumeTask() {
        // pollingActive is set whenever a controller exists, but it is applied only once ready is
        // true. If the screen is not in the foreground, the controller is paused so that onResume
        // can resume it later through the flag.
        if (poller != null) {
            pollingActive = true;
        }
        if (poller != null && pollingActive && ready) {
            if (foreground) {
                // 記録一覧をポーリングする
                poller.resume();
            } else {
                // ポーリングを止める
                poller.pause();
            }
        }
    }

    /**
     * 記録を再生する
     * 
     * @param key 再生する記録のキー
     */
    protected void openRecord(String key) {
        // Looks the record up by key. An unknown key, or a record that is still being recorded,
        // starts nothing.
        RecordItem foundItem = null;
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                RecordItem item = (RecordItem) records.get(i);
                if (item.key.equals(key)) {
                    foundItem = item;
                    break;
                }
            }
        }
        if (foundItem != null && !foundItem.recording) {
            Intent intent = new Intent(this, app.getPlayerClass());
            // FLAG_ACTIVITY_SINGLE_TOP makes Android deliver the intent to an existing player
            // instance at the top of the task instead of creating another one. The player class is
            // supplied by the application object.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key", foundItem.key);
            intent.putExtra("control_filepath", foundItem.controlFilePath);
            intent.putExtra("video_filepath", foundItem.videoFilePath);
            startActivity(intent);
        }
    }

    /**
     * ポーリングによる情報更新タスクを一時停止する
     * 
     */
    protected void pauseTask() {
        // Only clears the flag; the controller is not paused here. With the flag cleared, onPause
        // and onResume skip the controller, and resumeTask will not act until it runs again.
        if (poller != null) {
            pollingActive = false;
        }
    }

    /**
     * 1つの記録をチェックON/OFFする
     * 
     * @param key 記録のキー
     */
    protected void toggleItem(String key) {
        // Delegates unchanged to toggleItemCheck.
        toggleItemCheck(key);
    }

    /**
     * 1つの記録をチェックON/OFFする
     * 
     * @param key 記録のキー
     */
    protected void toggleItemCheck(String key) {
        RecordItem foundItem = null;
        TableRow foundRow = null;
        // Outside delete mode, a row click changes nothing.
        if (deleteMode) { // 削除モード有効
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    RecordItem item = (RecordItem) records.get(i);
                    if (item.key.equals(key)) {
                        foundItem = item;
                        // The row is taken by the same index as the record, which holds because
                        // refreshList leaves table children in records order.
                        foundRow = (TableRow) listTable.getChildAt(i);
                        break;
                    }
                }
            }
            if (foundItem != null && !foundItem.recording
                    && foundItem.deleteState >= 0) {
                // XOR with 1 flips 0 to 1 and 1 to 0. The guard above keeps negative states and
                // recording items from ever being flipped. Only this row's checkbox is updated,
                // with no full refresh.
                foundItem.deleteState ^= 1;
                CheckBox checkBox = (CheckBox) foundRow
                        .findViewById(ViewIds.checkDelete);
                checkBox.setChecked(foundItem.deleteState == 1);
            }
        }
    }

    /**
     * アクティビティを終了する
     * 
     */
    protected void closeActivity() {
        // アクティビティを終了する
        finish();
    }

    /**
     * 記録一覧画面を更新する
     * 
     */
    protected void refreshList() {
        Resources resources = getResources();
        LayoutInflater inflater = LayoutInflater.from(this);
        // INVISIBLE rather than GONE keeps the space of the all-delete box and delete button in
        // list mode, so the layout does not shift when the mode changes.
        if (!deleteMode) { // 削除モード無効
            // GUI表示を更新する
            modeSpinner.setSelection(0); // "List Mode"
            allDeleteBox.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        } else { // 削除モード有効
            // GUI表示を更新する
            modeSpinner.setSelection(1); // "Delete Mode"
            allDeleteBox.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        allDeleteBox.setChecked(allDelete);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                RecordItem item = (RecordItem) records.get(i);
                // 内容行の生成・更新を行う
                TableRow row = null;
                // Reconciles table children with records at index i. A row whose tag equals the
                // key is reused as it is. A row whose key is no longer in records is removed, and
                // the loop re-reads index i. Otherwise the row for this key is looked up by tag
                // and moved to i; if none exists, row stays null and a new one is inflated below.
                while (listTable.getChildCount() > i) {
                    row = (TableRow) listTable.getChildAt(i);
                    String tag = (String) row.getTag();
                    if (tag.equals(item.key)) {
                        break;
                    }
                    // 削除された行を取り除く
                    boolean found = false;
                    for (int j = 0; j < records.size(); j++) {
                        RecordItem other = (RecordItem) records.get(j);
                        if (other.key.equals(tag)) {
                            found = true;
                            break;
                        }
                    }
                    // After removeViewAt the next child shifts into slot i, so continue examines
                    // it without advancing i.
                    if (!found) {
                        listTable.removeViewAt(i);
                        row = null;
                        continue;
                    }
                    // 該当する行を現在位置へ移動する
                    row = (TableRow) listTable.findViewWithTag(item.key);
                    if (row != null) {
                        listTable.removeView(row);
                        listTable.addView(row, i);
                    }
                    break;
                }
                // The row is inflated without attaching, then added at index i. The key is set as
                // the tag on the row, play button and checkbox, so each click listener can tell
                // which record it belongs to.
                if (row == null) {
                    row = (TableRow) inflater.inflate(
                            LayoutIds.listactivity_tablerow, listTable, false);
                    ImageButton playButton = (ImageButton) row
                            .findViewById(ViewIds.buttonPlay);
                    CheckBox checkBox = (CheckBox) row
                            .findViewById(ViewIds.checkDelete);
                    row.setTag(item.key);
                    playButton.setTag(item.key);
                    checkBox.setTag(item.key);
                    row.setOnClickListener(new RowClickListener(this));
                    playButton
                            .setOnClickListener(new RowPlayClickListener(this));
                    checkBox.setOnClickListener(new RowCheckClickListener(this));
                    listTable.addView(row, i);
                }
                TextView dateTimeText = (TextView) row
                        .findViewById(ViewIds.textDateTime);
                TextView durationText = (TextView) row
                        .findViewById(ViewIds.textDuration);
                TextView fileSizeText = (TextView) row
                        .findViewById(ViewIds.textFileSize);
                TextView errorText = (TextView) row
                        .findViewById(ViewIds.textError);
                ImageButton playButton = (ImageButton) row
                        .findViewById(ViewIds.buttonPlay);
                CheckBox checkBox = (CheckBox) row
                        .findViewById(ViewIds.checkDelete);
                // 日時を設定する
                if (!item.recording) { // 記録中でない
                    // Finished records show a start and an end time. The end is the start plus
                    // duration in milliseconds, and the year is cut to two digits (for example
                    // 2024 gives 24).
                    TimeStamp startTime = TimeStamp.forUtc()
                            .setFromPacked(item.startTime).setTimeZone(null);
                    TimeStamp endTime = (TimeStamp.forUtc()
                            .setFromPacked(item.startTime))
                            .addMillis(item.duration).setTimeZone(null);
                    dateTimeText
                            .setText(String
                                    .format(resources
                                            .getString(R.string.text_listactivity_datetime),
                                            startTime.getYear() % 100,
                                            startTime.getMonth(),
                                            startTime.getDay(),
                                            startTime.getHour(),
                                            startTime.getMinute(),
                                            startTime.getSecond(),
                                            endTime.getHour(),
                                            endTime.getMinute(),
                                            endTime.getSecond()));
                } else {
                    // A record still being recorded has no end yet, so only its start is
                    // formatted, using a separate string resource.
                    TimeStamp startTime = TimeStamp.forUtc()
                            .setFromPacked(item.startTime).setTimeZone(null);
                    dateTimeText
                            .setText(String
                                    .format(resources
                                            .getString(R.string.text_listactivity_datetime_recording),
                                            startTime.getYear() % 100,
                                            startTime.getMonth(),
                                            startTime.getDay(),
                                            startTime.getHour(),
                                            startTime.getMinute(),
                                            startTime.getSecond()));
                }
                // 記録時間を設定する
                durationText
                        .setText(String.format(resources
                                .getString(R.string.text_listactivity_duration),
                                item.duration / 1000 / 3600,
                                (item.duration / 1000 / 60) % 60,
                                (item.duration / 1000) % 60));
                // サイズを設定する
                double calcSize = (double) (item.controlFileSize + item.videoFileSize);
                // The duration above is split from milliseconds into hours, minutes and seconds
                // (3723000 gives 1, 2, 3). The combined file size then picks GB, MB or KB, with
                // two decimals truncated, not rounded: 1610612736 bytes is 1.5 GB, giving 150,
                // which prints as 1 and 50.
                if (calcSize >= (1024 * 1024 * 1024)) {
                    calcSize /= (1024.0 * 1024.0 * 1024.0);
                    fileSizeText
                            .setText(String
                                    .format(resources
                                            .getString(R.string.text_listactivity_filesizegb),
                                            (int) (calcSize * 100.0) / 100,
                                            (int) (calcSize * 100.0) % 100));
                } else if (calcSize >= (1024 * 1024)) {
                    calcSize /= (1024.0 * 1024.0);
                    fileSizeText
                            .setText(String
                                    .format(resources
                                            .getString(R.string.text_listactivity_filesizemb),
                                            (int) (calcSize * 100.0) / 100,
                                            (int) (calcSize * 100.0) % 100));
                } else {
                    // Anything below one megabyte, including zero bytes, is shown in kilobytes; 0
                    // bytes gives 0 and 0.
                    calcSize /= 1024.0;
                    fileSizeText
                            .setText(String
                                    .format(resources
                                            .getString(R.string.text_listactivity_filesizekb),
                                            (int) (calcSize * 100.0) / 100,
                                            (int) (calcSize * 100.0) % 100));
                }
                // Defaults to an empty message in white, which is what recording items and error
                // code 2 keep.
                String errorMessage = "";
                String errorColor = "#ffffff";
                // Codes not listed in the switch leave the message empty and the color white, but
                // the continued check below still applies to them.
                if (!item.recording && item.errorCode != 2) { // 記録中でない
                    switch (item.errorCode) {
                    case 0:
                    case 1: // 記録が中止された
                        errorMessage += resources
                                .getString(R.string.text_listactivity_error_abort);
                        errorColor = "#ff8080";
                        break;

                    case 21: // コントロールデータの書き込みに失敗した
                        errorMessage += resources
                                .getString(R.string.text_listactivity_error_write_controldata);
                        errorColor = "#ff8080";
                        break;

                    case 22: // 十分な空きスペースが無い
                        errorMessage += resources
                                .getString(R.string.text_listactivity_error_no_freespace);
                        errorColor = "#ff8080";
                        break;

                    case 31: // Recorder側で不明なエラーが発生した
                        errorMessage += resources
                                .getString(R.string.text_listactivity_error_recorder_unknown);
                        errorColor = "#ff8080";
                        break;

                    case 32: // Recorderのサーバエラー
                        errorMessage += resources
                                .getString(R.string.text_listactivity_error_recorder_server);
                        errorColor = "#ff8080";
                        break;

                    case 41: // Recorder側で不明な事象が発生した
                        errorMessage += resources
                                .getString(R.string.text_listactivity_info_recorder_unknown);
                        errorColor = "#ff8080";
                        break;

                    case 42: // ビデオデータの記録時間が限界値を超えた
                        errorMessage += resources
                                .getString(R.string.text_listactivity_info_recorder_duration_over);
                        errorColor = "#ff8080";
                        break;

                    case 43: // ビデオデータのファイルサイズが限界値を超えた
                        errorMessage += resources
                                .getString(R.string.text_listactivity_info_recorder_filesize_over);
                        errorColor = "#ff8080";
                        break;
                    }
                    // A continued record appends its text after any error text, and grey replaces
                    // the red chosen above.
                    if (item.continued) { // 記録継続中
                        errorMessage += resources
                                .getString(R.string.text_listactivity_recording_continue);
                        errorColor = "#808080";
                    }
                }
                errorText.setText(errorMessage);
                // The color strings are #rrggbb literals, which Color.parseColor accepts.
                errorText.setTextColor(Color.parseColor(errorColor));
                // チェック状態を更新する
                checkBox.setChecked(item.deleteState == 1);
                // レイアウトを設定する
                if (item.recording || item.deleteState < 0) { // 記録中か削除対象外である
                    row.setClickable(false);
                    playButton.setVisibility(View.INVISIBLE);
                    checkBox.setVisibility(View.INVISIBLE);
                } else { // 記録中でないかつ削除対象である
                    if (!deleteMode) {
                        row.setClickable(false);
                        playButton.setVisibility(View.VISIBLE);
                        checkBox.setVisibility(View.INVISIBLE);
                    } else {
                        row.setClickable(true);
                        playButton.setVisibility(View.INVISIBLE);
                        checkBox.setVisibility(View.VISIBLE);
                    }
                }
            }
            // 余った行を削除する
            while (listTable.getChildCount() > records.size()) {
                listTable.removeViewAt(records.size());
            }
            // 一覧があれば，テーブルを表示する
            if (records.size() > 0) {
                listTable.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                listTable.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            // 合計サイズを更新する
            double calcSize = 0;
            // Total size is shown in gigabytes with three decimals truncated. Example: records
            // totalling 1.5 GB give 1500, which prints as 1 and 500.
            for (int i = 0; i < records.size(); i++) {
                RecordItem item = (RecordItem) records.get(i);
                calcSize += (double) (item.controlFileSize + item.videoFileSize);
            }
            calcSize /= (1024.0 * 1024.0 * 1024.0);
            sizeText.setText(String.format(
                    resources.getString(R.string.text_listactivity_size),
                    (int) (calcSize * 1000.0) / 1000,
                    (int) (calcSize * 1000.0) % 1000));
        } else {
            // 記録一覧をクリアする
            listTable.removeAllViews();
            // GUIを無効化する
            listTable.setVisibility(View.GONE);
            // With records null (nothing polled or restored yet), neither the table nor the
            // no-data text is shown. This differs from an empty list, which shows the no-data
            // text.
            noDataText.setVisibility(View.GONE);
            sizeText.setText("");
        }
    }

    /**
     * 削除モードで削除確認を行う
     * 
     */
    protected void confirmDelete() {
        // Nothing happens outside delete mode.
        if (deleteMode) { // 削除モード有効
            // Builds RecordListEntry copies of the reserved items, using the same field pairing
            // that updateRecords reads. The confirm listener therefore gets the full data of each
            // record.
            RecordList deleteRecords = new RecordList();
            if (records != null) {
                // 削除リストを作成する
                for (int i = 0; i < records.size(); i++) {
                    RecordItem item = (RecordItem) records.get(i);
                    if (item.deleteState == 1) {
                        RecordListEntry other = new RecordListEntry();
                        other.key = new String(item.key);
                        other.recording = item.recording;
                        other.errorCode = item.errorCode;
                        other.continued = item.continued;
                        other.startTime = item.startTime;
                        other.duration = item.duration;
                        other.controlFilePath = new String(item.controlFilePath);
                        other.controlFileSize = item.controlFileSize;
                        other.videoFilePath = new String(item.videoFilePath);
                        other.videoFileSize = item.videoFileSize;
                        deleteRecords.records.add(other);
                    }
                }
            }
            // No dialog appears when nothing is reserved, so pressing delete with no checks does
            // nothing.
            if (deleteRecords.records.size() > 0) {
                // 削除確認ダイアログを作成する
                ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this,
                        StyleIds.DialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
                builder.setTitle(R.string.title_cameraactivity);
                builder.setMessage(R.string.message_delete);
                builder.setPositiveButton(android.R.string.ok,
                        new ConfirmDeleteListener(this, deleteRecords));
                builder.setNegativeButton(android.R.string.cancel,
                        new CancelClickListener(this));
                builder.create().show();
            }
        }
    }

    @Override
    public void finish() {
        // prefReceiver is unregistered and then nulled, so the same check in onDestroy skips it
        // and it is not unregistered twice.
        if (this.prefReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.unregisterReceiver(this.prefReceiver);
            this.prefReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onCreate");
        }
        // The settings store is initialised and copied into limitState before super.onCreate, so
        // limit values exist before any view or callback uses them.
        app = (BaseApplication) getApplication();
        store = app.getStorageManager();
        store.init();
        limitState = new CameraSettings();
        store.copyTo(limitState);
        super.onCreate(savedInstanceState);
        // プリファレンス変更受信設定
        this.prefReceiver = new RecordListPreferenceReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.solretia.onboard.camera.action.PREFERENCE_CHANGE");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(this.prefReceiver, filter);
        // 初期化する
        ready = false;
        foreground = false;
        // 記録一覧更新用ポーリング処理の作成
        poller = new ListActivityController(this, 3, this);
        pollingActive = false;
        // ポーリングの開始
        poller.connect();
        // レイアウトを設定する
        setContentView(LayoutIds.listactivity);
        // PortraitかLandscapeかでコンテンツレイアウトを追加する
        Configuration config = getResources().getConfiguration();
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this,
                StyleIds.AppBaseThemeLight);
        LayoutInflater inflater = LayoutInflater.from(themeWrapper);
        // The mode controls are inflated into the portrait or landscape frame of the base layout.
        // Any orientation other than landscape uses the portrait layout.
        switch (config.orientation) {
        case Configuration.ORIENTATION_PORTRAIT: {
            inflater.inflate(LayoutIds.listactivity_mode_portrait,
                    (ViewGroup) findViewById(ViewIds.frameModeForPortrait));
            break;
        }
        case Configuration.ORIENTATION_LANDSCAPE: {
            inflater.inflate(LayoutIds.listactivity_mode_landscape,
                    (ViewGroup) findViewById(ViewIds.frameModeForLandscape));
            break;
        }
        default: {
            inflater.inflate(LayoutIds.listactivity_mode_portrait,
                    (ViewGroup) findViewById(ViewIds.frameModeForPortrait));
            break;
        }
        }
        // 各種GUI要素を取得
        rootView = (View) findViewById(ViewIds.frameListActivity);
        sizeText = (TextView) rootView
                .findViewById(ViewIds.textSize);
        limitText = (TextView) rootView.findViewById(ViewIds.textLimit);
        modeSpinner = (Spinner) rootView
                .findViewById(ViewIds.spinnerMode);
        allDeleteBox = (CheckBox) rootView
                .findViewById(ViewIds.checkAllDelete);
        deleteButton = (Button) rootView
                .findViewById(ViewIds.buttonDelete);
        listTable = (TableLayout) rootView
                .findViewById(ViewIds.tableList);
        noDataText = (TextView) rootView
                .findViewById(ViewIds.textNoData);
        // 画面の状態変数を初期化する
        deleteMode = false;
        allDelete = false;
        records = null;
        // 前回の状態を復元する(回転時など)
        if (savedInstanceState != null) {
            // Called directly here so the flags and records are set before listeners attach.
            // Android later calls onRestoreInstanceState again after onStart, which sets the same
            // values once more.
            onRestoreInstanceState(savedInstanceState);
        }
        // GUIの挙動を変更する
        modeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));
        allDeleteBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        // アプリケーションへコールバックを登録する
        app.addListener(this);
        // 画面を更新する
        updateLimitText();
        // ready becomes true last, which lets resumeTask act on the controller from now on.
        ready = true;
    }

    @Override
    protected void onDestroy() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onDestroy");
        }
        // ready is cleared first and the callback is removed, so late messages no longer reach
        // resumeTask's controller path.
        ready = false;
        // アプリケーションからコールバックを解除する
        app.removeListener(this);
        // 記録一覧のクリア
        records = null;
        // 各種の動作状態の変数をクリアする
        deleteMode = false;
        allDelete = false;
        // ポーリングの停止・削除
        if (poller != null) {
            // The controller is disconnected and dropped. pollingActive is cleared with it, so
            // onPause and onResume have nothing to act on.
            poller.disconnect();
            poller = null;
            pollingActive = false;
        }
        // 初期化する
        ready = false;
        foreground = false;
        // Covers destruction without finish(), for example on rotation, where the receiver is
        // still registered.
        if (this.prefReceiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.unregisterReceiver(this.prefReceiver);
            this.prefReceiver = null;
        }
        super.onDestroy();
        // References are cleared only after super.onDestroy returns.
        limitState = null;
        app = null;
        store = null;
    }

    @Override
    public void onLowMemory() {
        // Adds nothing beyond the framework behaviour.
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onPause");
        }
        // foreground is cleared before pausing, so a later resumeTask pauses the controller rather
        // than resuming it.
        foreground = false;
        if (poller != null && pollingActive) {
            // ポーリングを一時停止する
            poller.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 動作モードと削除チェック状態を復元する
        deleteMode = savedInstanceState.getBoolean("deleteMode", deleteMode);
        allDelete = savedInstanceState.getBoolean("allDelete", allDelete);
        // 記録一覧の内容を復元する
        records = null;
        // records stays null when the key is absent, which onSaveInstanceState produces for a null
        // list.
        if (savedInstanceState.containsKey("recordList")) {
            records = new GrowableArray(RecordItem.class);
            records.addAll(savedInstanceState
                    .getParcelableArray("recordList"));
        }
    }

    @Override
    protected void onResume() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onResume");
        }
        super.onResume();
        // foreground is set after super.onResume. refreshList runs even when records is null,
        // which clears the table and hides the list views.
        foreground = true;
        if (poller != null && pollingActive) {
            // ポーリングを再開する
            poller.resume();
        }
        // 画面を更新する
        refreshList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 動作モードと削除チェック状態を保存する
        outState.putBoolean("deleteMode", deleteMode);
        outState.putBoolean("allDelete", allDelete);
        // 記録一覧の内容を保存する
        outState.remove("recordList");
        if (records != null) {
            // The cast succeeds only if toArray returns an array whose runtime type is
            // RecordItem[]; otherwise Java throws ClassCastException.
            outState.putParcelableArray("recordList", (RecordItem[]) records
                    .toArray());
        }
    }

    @Override
    protected void onStart() {
        // Only logs when debug logging is on; no state changes here or in onStop.
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onStart");
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (BaseApplication.debugLogging) {
            Log.d("Debug", "ListActivity.onStop");
        }
        super.onStop();
    }


/**
 * 記録一覧に表示するデータ。<br>
 * RecordListEntryをListActivity用に拡張したデータ
 * 
 */
public static class RecordItem implements Parcelable {
    /**
     * Parcel用のcreator
     * 
     */
    public static final Parcelable.Creator CREATOR = new RecordItemCreator();

    /**
     * Every field except deleteState mirrors RecordListEntry and is copied in updateRecords and
     * back in confirmDelete. deleteState exists only on this screen.
     */
    String key; // キー
    boolean recording; // 記録中フラグ
    int errorCode; // エラーコード
    boolean continued; // 記録継続フラグ
    /**
     * A packed time value, read by TimeStamp.setFromPacked and compared directly to keep records
     * in descending order.
     */
    long startTime; // 記録を開始した時刻
    /**
     * Milliseconds: used with addMillis and divided by 1000 to get seconds.
     */
    long duration; // 記録時間
    String controlFilePath; // コントロールデータの完全パス
    long controlFileSize; // コントロールデータの容量
    String videoFilePath; // ビデオデータの完全パス
    long videoFileSize; // ビデオデータの容量
    int deleteState; // 削除状態（0:未選択，1:削除予約済み，負:削除不可）

    /**
     * コンストラクタ
     * 
     */
    public RecordItem() {
        // reset leaves the key and paths as empty strings, not null, so the equals calls in the
        // merge can run on a fresh item.
        reset();
    }

    /**
     * Parcelから復元した場合のコンストラクタ
     * 
     * @param in Parcelの記録
     */
    RecordItem(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them, or every later value
        // is misread; booleans travel as a single byte.
        this.key = in.readString();
        this.recording = in.readByte() != 0;
        this.errorCode = in.readInt();
        this.continued = in.readByte() != 0;
        this.startTime = in.readLong();
        this.duration = in.readLong();
        this.controlFilePath = in.readString();
        this.controlFileSize = in.readLong();
        this.videoFilePath = in.readString();
        this.videoFileSize = in.readLong();
        this.deleteState = in.readInt();
    }

    /**
     * クリアする
     * 
     */
    public void reset() {
        // Same defaults as a new item: unreserved, not recording, error code 0, empty strings.
        this.key = "";
        this.recording = false;
        this.errorCode = 0;
        this.continued = false;
        this.startTime = 0;
        this.duration = 0;
        this.controlFilePath = "";
        this.controlFileSize = 0;
        this.videoFilePath = "";
        this.videoFileSize = 0;
        this.deleteState = 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // deleteState is written too, so reserved checks survive a rotation through the saved
        // Bundle.
        dest.writeString(this.key);
        dest.writeByte((byte) (this.recording ? 1 : 0));
        dest.writeInt(this.errorCode);
        dest.writeByte((byte) (this.continued ? 1 : 0));
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
        dest.writeString(this.controlFilePath);
        dest.writeLong(this.controlFileSize);
        dest.writeString(this.videoFilePath);
        dest.writeLong(this.videoFileSize);
        dest.writeInt(this.deleteState);
    }

}
}
