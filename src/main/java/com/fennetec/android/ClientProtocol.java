/*
 * Declares static JNI bindings for a push-messaging protocol, and the native library is loaded
 * once when the class is first initialized. Every call except CreateConnection, GetRespCmd and
 * GetErrmsg takes an int socket descriptor, and all but GetErrmsg return an int code that
 * GetErrmsg turns into text.
 */
package com.fennetec.android;

public class ClientProtocol {
    // native push protocol bindings backed by libpushprotocol
    public static native int CreateConnection();
    public static native int Heartbeat(int socketFd, long localSn);
    public static native int Init(int socketFd, String server_host, int server_port);
    public static native int Register(int socketFd, String app_key, String device_token, String channel_uid); // register device
    public static native int Login(int socketFd, long sn, String device_token);
    public static native int ReportInfo(int socketFd, long sn, byte osType, String InfoReportData);
    public static native int SendMsg(int socketFd, long sn, String payload);
    public static native int MsgResp(int socketFd, int msgSn, long serverSn, byte status, long localSn);
    public static native int Recv(int socketFd, byte[] buffer, int maxLen);
    public static native int GetChannel(int socketFd, long sn, String channelApikey, String device_id);
    public static native int GetRespCmd(int errorCode); 
    public static native int Deinit(int socketFd);
    public static native String GetErrmsg(int errorCode);

    static {
        // If the library cannot be found, class initialization fails and none of these methods can
        // be used.
        System.loadLibrary("pushprotocol");
    }
}
