/*
 * Wraps one Notification.Builder per notification. create makes a new builder, each setter passes
 * its value straight through to it, and build returns the finished Notification, so all setters
 * must run before build.
 */
package jp.solretia.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * 通知の組み立て (Notification.Builderを使う)
 */
public class NotificationBuilder {

	private final Notification.Builder builder;

	private NotificationBuilder(Context context) {
		builder = new Notification.Builder(context);
	}

	public static NotificationBuilder create(Context context) {
		return new NotificationBuilder(context);
	}

	public void setIcon(int icon) {
		builder.setSmallIcon(icon);
	}

	public void setWhen(long when) {
		builder.setWhen(when);
	}

	public void setOngoing(boolean ongoing) {
		builder.setOngoing(ongoing);
	}

	public void setTicker(CharSequence ticker) {
		builder.setTicker(ticker);
	}

	public void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
		// Sets title, text and tap intent in one call, taking the same arguments as
		// Notification.setLatestEventInfo.
		builder.setContentTitle(title).setContentText(text).setContentIntent(intent);
	}

	public Notification build() {
		return builder.build();
	}
}
