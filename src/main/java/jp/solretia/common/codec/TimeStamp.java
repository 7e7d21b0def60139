/*
 * Holds a point in time as UTC milliseconds together with a Calendar in a chosen time zone, so one
 * instant can be read as packed yyyyMMddHHmmssSSS, yyyyMMdd, HHmmssSSS or single fields. Instances
 * start at the current time through forUtc, and setters return this for chaining. millis and the
 * calendar are updated together. Long.MIN_VALUE in millis marks an unset time, which setMillis and
 * setFromPacked produce on bad input; the getters then return 0 or -1 instead of reading the
 * calendar.
 */
package jp.solretia.common.codec;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 時間を表すクラス
 */
public final class TimeStamp {
  /**
   * タイムゾーンID
   */
  private String timeZoneId;

  /**
   * カレンダ
   */
  private Calendar calendar;
  
  /**
   * ミリ秒
   */
  private long millis;
  
  /**
   * コンストラクタ
   * @param tz タイムゾーンID
   */
  private TimeStamp(String tz) {
    // 時間取得インスタンス生成
    this.calendar = Calendar.getInstance(
        (tz != null) ? TimeZone.getTimeZone(tz) : TimeZone.getDefault());
    this.timeZoneId = tz;
    this.millis = this.calendar.getTimeInMillis(); // 現在の時間
  }

  /**
   * 標準時間帯を使うタイムスタンプインスタンスを生成する
   * 
   * @return TimeStamp
   */
  public static TimeStamp forUtc() {
    // GMT serves as the zone ID here; setTimeZone can change the zone later.
    return new TimeStamp("GMT");
  }

  /**
   * UTCミリ秒を設定する
   * 
   * @param l ミリ秒
   * @return 自インスタンス
   */
  public TimeStamp setMillis(long l) {
    // The sentinel is set first, so passing Long.MIN_VALUE clears the time. The calendar then
    // keeps its old instant but is no longer read.
    this.millis = Long.MIN_VALUE;
    if (l != Long.MIN_VALUE) {
      this.calendar.setTimeInMillis(l); // カレンダー時間をセット
      // millis is read back from the calendar so both always hold the same instant.
      this.millis = this.calendar.getTimeInMillis(); // 現在の時間
    }
    return this;
  }

  /**
   * タイムゾーンを設定する
   * 
   * @param tz タイムゾーンID
   * @return 自インスタンス
   */
  public TimeStamp setTimeZone(String tz) {
    // Only the zone changes: millis keeps the same instant, while the field getters and toPacked
    // then read it in the new zone. Null selects the JVM default.
    this.calendar.setTimeZone(
        (tz != null) ? TimeZone.getTimeZone(tz) : TimeZone.getDefault());
    this.timeZoneId = tz;
    return this;
  }

  /**
   * ミリ秒を取得する
   * 
   * @return ミリ秒
   */
  public long getMillis() {
    return this.millis;
  }

  /**
   * 集約値よりタイムスタンプを設定する
   * 
   * <li>yyyyMMddHHmmssSSS
   * 
   * @param l 集約値
   * @return 自インスタンス
   */
  public TimeStamp setFromPacked(long l) {
    this.millis = Long.MIN_VALUE;
    // Zero or negative input leaves the time unset. Otherwise the value splits into a date part
    // and a 9-digit time part, interpreted in the calendar's zone. Example: 20010203040506007
    // gives year 2001, month 2, day 3, hour 4, minute 5, second 6 and 7 ms.
    if (l > 0) {
      int date = (int)(l / 1000000000L);
      int time = (int)(l % 1000000000L);
      int year   = date / 10000;
      int month  = (date / 100) % 100;
      int day    = date % 100;
      int hour   = (time / 10000000) % 100;
      int minute = (time / 100000) % 100;
      int second = (time / 1000) % 100;
      int sss    = time % 1000;
      this.calendar.set(Calendar.YEAR, year);
      // Calendar months count from 0, so month 1 is stored as 0; toPacked adds the 1 back.
      this.calendar.set(Calendar.MONTH, month - 1);
      this.calendar.set(Calendar.DATE, day);
      this.calendar.set(Calendar.HOUR_OF_DAY, hour);
      this.calendar.set(Calendar.MINUTE, minute);
      this.calendar.set(Calendar.SECOND, second);
      this.calendar.set(Calendar.MILLISECOND, sss);
      // With the default lenient Calendar, out-of-range fields such as day 32 roll into the next
      // month rather than throwing.
      this.millis = this.calendar.getTimeInMillis();
    }
    return this;
  }

  /**
   * 集約値を取得する
   * 
   * <li>yyyyMMddHHmmssSSS
   * 
   * @return 集約値
   */
  public long toPacked() {
    // Reverses setFromPacked. The date part is scaled by 10^9 in long arithmetic so it fits, and
    // an unset time gives 0, which setFromPacked maps back to unset.
    return this.millis == Long.MIN_VALUE ? 0L :
      ((long)(this.calendar.get(Calendar.YEAR) * 10000 +
             (this.calendar.get(Calendar.MONTH) + 1) * 100 +
             (this.calendar.get(Calendar.DAY_OF_MONTH)) * 1)) * 1000000000L +
      (long)(this.calendar.get(Calendar.HOUR_OF_DAY) * 10000000 +
             this.calendar.get(Calendar.MINUTE) * 100000 +
             this.calendar.get(Calendar.SECOND) * 1000 +
             this.calendar.get(Calendar.MILLISECOND) * 1);
  }
  
  /**
   * 時間をミリ秒単位で加減算する
   * 
   * @param l ミリ秒
   * @return 自インスタンス
   */
  public TimeStamp addMillis(long l) {
    // An unset time stays unset. Otherwise the instant moves and the calendar is resynchronised,
    // so the fields show the new time in the current zone.
    if (this.millis != Long.MIN_VALUE) {
      this.millis += l;
      this.calendar.setTimeInMillis(this.millis); // カレンダー時間をセット
      this.millis = this.calendar.getTimeInMillis(); // 現在の時間
    }
    return this;
  }

  /**
   * 日付の集約値を取得する
   * 
   * <li>yyyyMMdd
   * 
   * @return yyyyMMdd
   */
  public int getDate() {
    int rv = 0;
    if (this.millis != Long.MIN_VALUE) {
      rv = this.calendar.get(Calendar.YEAR) * 10000 +
             (this.calendar.get(Calendar.MONTH) + 1) * 100 +
             this.calendar.get(Calendar.DAY_OF_MONTH) * 1;
    }
    return rv;
  }

  /**
   * <この時間 - 引数の時間>となるミリ秒を返す
   * 
   * つまり
   * <li>< 0 … 引数の時間のほうが未来
   * <li>= 0 … 二つの時間が同じ
   * <li>> 0 … この時間のほうが未来
   * 
   * @param time 比較する時間
   * @return ミリ秒
   */
  public long diffMillis(long time) {
    // time is a raw millisecond value, such as another instance's getMillis, where Long.MIN_VALUE
    // means unset, as it does here.
    if (this.millis != Long.MIN_VALUE && time != Long.MIN_VALUE) {
      return this.millis - time;
    } else if (this.millis != Long.MIN_VALUE) {
      return Long.MAX_VALUE; // 自分の時間が有効で他が無効の場合自分を未来とみなす
    } else if (time == Long.MIN_VALUE) {
      return 0; // 両方sentinelの場合同値とみなす
    }
    return Long.MIN_VALUE; // 自分の時間が無効で他が有効の場合自分を過去とみなす
  }

  /**
   * 時刻部分の集約値を取得する
   * 
   * <li>HHmmssSSS
   * 
   * @return HHmmssSSS
   */
  public int getTimePacked() {
    // Returns -1 when unset because 0 is a valid time, midnight. getYear, getMonth and getDay use
    // 0 instead, since those fields are never 0 for a set time.
    return this.millis == Long.MIN_VALUE ? -1 :
           this.calendar.get(Calendar.HOUR_OF_DAY) * 10000000 +
           this.calendar.get(Calendar.MINUTE) * 100000 +
           this.calendar.get(Calendar.SECOND) * 1000 +
           this.calendar.get(Calendar.MILLISECOND) * 1;
  }

  /**
   * 年を取得する
   * @return 年
   */
  public int getYear() {
    return this.millis == Long.MIN_VALUE ? 0 : this.calendar.get(Calendar.YEAR);
  }

  /**
   * 月を取得する
   * @return 月
   */
  public int getMonth() {
    return this.millis == Long.MIN_VALUE ? 0 : (this.calendar.get(Calendar.MONTH) + 1);
  }

  /**
   * 日を取得する
   * @return 日
   */
  public int getDay() {
    return this.millis == Long.MIN_VALUE ? 0 : this.calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * 時を取得する
   * @return 時
   */
  public int getHour() {
    return this.millis == Long.MIN_VALUE ? -1 : this.calendar.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * 分を取得する
   * @return 分
   */
  public int getMinute() {
    return this.millis == Long.MIN_VALUE ? -1 : this.calendar.get(Calendar.MINUTE);
  }

  /**
   * 秒を取得する
   * @return 秒
   */
  public int getSecond() {
    return this.millis == Long.MIN_VALUE ? -1 : this.calendar.get(Calendar.SECOND);
  }
}
