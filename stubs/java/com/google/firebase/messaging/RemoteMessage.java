// Stand-in for Firebase Cloud Messaging: one received message, built by the delivering side.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage
{
    private final String m_from;
    private final Map<String, String> m_data;
    private final Notification m_notification;

    /**
     * notification is null for a message that carries data only.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification)
    {
        m_from = from;
        m_data = data;
        m_notification = notification;
    }

    public String getFrom()
    {
        return m_from;
    }

    public Map<String, String> getData()
    {
        return m_data;
    }

    public Notification getNotification()
    {
        return m_notification;
    }

    public static class Notification
    {
        private final String m_title;
        private final String m_body;

        public Notification(String title, String body)
        {
            m_title = title;
            m_body = body;
        }

        public String getTitle()
        {
            return m_title;
        }

        public String getBody()
        {
            return m_body;
        }
    }
}
