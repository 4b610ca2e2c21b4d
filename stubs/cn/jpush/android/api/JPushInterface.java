// Replaces the JPush SDK's local notifications, which no registry serves: each one is shown by the
// NotificationManager at its broadcast time, from a message on the main looper keyed by its id.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	private static final String CHANNEL_ID = "local_notifications";

	private static Context m_context;
	private static NotificationManager m_manager;
	private static Handler m_handler;

	public static void init(Context context) {
		m_context = context.getApplicationContext();
		m_manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			m_manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		}
		m_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				JPushLocalNotification ln = (JPushLocalNotification) msg.obj;
				Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? new Notification.Builder(m_context, CHANNEL_ID) : new Notification.Builder(m_context);
				m_manager.notify(msg.what, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
						.setContentTitle(ln.getTitle()).setContentText(ln.getContent()).build());
				return true;
			}
		});
	}

	/**
	 * The context argument is ignored here, unlike in JPush, which works through the context it is
	 * given; this stub uses the context saved by init, so init must run first, and a newer
	 * notification replaces a pending one with the same id.
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		int id = (int) notification.getNotificationId();
		m_handler.removeMessages(id);
		m_handler.sendMessageDelayed(m_handler.obtainMessage(id, notification),
				notification.getBroadcastTime() - System.currentTimeMillis());
	}

	public static void removeLocalNotification(Context context, long notificationId) {
		m_handler.removeMessages((int) notificationId);
		m_manager.cancel((int) notificationId);
	}

	public static void clearLocalNotifications(Context context) {
		m_handler.removeCallbacksAndMessages(null);
		m_manager.cancelAll();
	}
}
