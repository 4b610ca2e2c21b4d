// Part of the replacement for the JPush SDK's local notifications (see JPushInterface): one notification.
package cn.jpush.android.data;

public class JPushLocalNotification {

	/**
	 * The builder id is never read here; in JPush it picks a registered notification builder.
	 */
	private long m_builderId;
	private String m_title;
	private String m_content;
	private long m_notificationId;
	private long m_broadcastTime;

	public void setBuilderId(long builderId) {
		m_builderId = builderId;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getTitle() {
		return m_title;
	}

	public void setContent(String content) {
		m_content = content;
	}

	public String getContent() {
		return m_content;
	}

	public void setNotificationId(long notificationId) {
		m_notificationId = notificationId;
	}

	public long getNotificationId() {
		return m_notificationId;
	}

	public void setBroadcastTime(long broadcastTime) {
		m_broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return m_broadcastTime;
	}
}
