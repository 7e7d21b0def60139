/*
 * Routes Messages to registered ControllerCallback listeners through a map from each listener to
 * its own Handler, guarded by locking the map. A listener must be added before anything is sent to
 * it, because send calls look it up and return false when it is missing. removeListener and
 * dispose unregister listeners and purge their pending messages.
 */
package jp.solretia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * アプリケーション全体のメッセージ配信
 * Each registered listener gets its own Handler on the main looper, so messages can be sent from
 * any thread and removed per (listener, what). Messages for a listener that is not registered are
 * dropped.
 */
public class EventDispatcher {

	private final HashMap<ControllerCallback, Handler> handlers = new HashMap<ControllerCallback, Handler>();

	public void addListener(final ControllerCallback listener) {
		synchronized (handlers) {
			// Adding the same listener again keeps its first Handler, so messages already queued
			// on it are not lost.
			if (!handlers.containsKey(listener)) {
				handlers.put(listener, new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						listener.handleMessage(msg);
						// Returning true marks the message as handled, so the Handler's own
						// handleMessage is not also called.
						return true;
					}
				}));
			}
		}
	}

	public void removeListener(ControllerCallback listener) {
		Handler handler;
		synchronized (handlers) {
			handler = handlers.remove(listener);
		}
		// The Handler is purged after the lock is released; a message already being handled is not
		// recalled.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void dispose() {
		synchronized (handlers) {
			for (Handler handler : handlers.values()) {
				handler.removeCallbacksAndMessages(null);
			}
			handlers.clear();
		}
	}

	public Message obtainMessage(int what) {
		// The message has no target yet; Handler.sendMessage sets the target to the listener's
		// Handler when it posts.
		return Message.obtain(null, what);
	}

	public Message obtainMessage(int what, Object obj) {
		return Message.obtain(null, what, obj);
	}

	public boolean sendMessage(ControllerCallback target, Message msg) {
		Handler handler = handlerOf(target);
		// Returns false when the target is not registered, and the message is then not posted.
		return handler != null && handler.sendMessage(msg);
	}

	public boolean sendEmptyMessage(ControllerCallback target, int what) {
		// A delay of 0 posts the message to run as soon as the main looper reaches it.
		return sendEmptyMessageDelayed(target, what, 0);
	}

	public boolean sendEmptyMessageDelayed(ControllerCallback target, int what, long delayMillis) {
		Handler handler = handlerOf(target);
		return handler != null && handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeMessages(ControllerCallback target, int what) {
		Handler handler = handlerOf(target);
		if (handler != null) {
			// Removes only this listener's pending messages with this what; other listeners'
			// queues are untouched.
			handler.removeMessages(what);
		}
	}

	private Handler handlerOf(ControllerCallback target) {
		synchronized (handlers) {
			return handlers.get(target);
		}
	}
}
