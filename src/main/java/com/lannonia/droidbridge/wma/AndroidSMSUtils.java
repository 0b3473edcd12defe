package com.lannonia.droidbridge.wma;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility singleton to facilitate sending and receiving SMS messages.
 */
public class AndroidSMSUtils {

    private static final String SMS_SEND_ACTION = "com.lannonia.droidbridge.AndroidSMSUtils.SMS_SEND";
    private static final String SMS_SEND_EXTRA_INDEX = "com.lannonia.droidbridge.AndroidSMSUtils.INDEX";
    private static final String SMS_PATTERN = "sms://(\\+?\\d+)?(:(\\d+))?";

    private static Pattern smsPattern = null;
    private static AndroidSMSUtils instance = new AndroidSMSUtils();

    private Activity activity;
    private MIDLetManager manager;

    private TreeMap<Integer, SMSSendWaitInfo> smsSendMap;
    private int smsSendMapIndex;
    private BroadcastReceiver smsSendBroadcastReceiver;

    /**
     * Recipient address and port holder
     */
    public static class AddressAndPort {
        public String address;
        public short port;
    }

    /**
     * Implemented by class wishing to receive notification of a message send
     * operation
     */
    public interface ISendNotification {
        /**
         * Notify listener that message was sent
         * 
         * @param resultCode
         *                Information on status of send operation
         */
        void notifySent(int resultCode);
    }

    private static class SMSSendWaitInfo {
        public AndroidSMSConnection sender;
        public ISendNotification sink;
    }

    private AndroidSMSUtils() {
        smsSendMap = new TreeMap<Integer, SMSSendWaitInfo>();
    }

    /**
     * Extracts the recipient address and port from an sms URL
     * 
     * @param smsURL
     *                SMS URL to parse
     * @return Address and port structure
     */
    public static AndroidSMSUtils.AddressAndPort extractAddressAndPort(
            String smsURL) {
        AndroidSMSUtils.AddressAndPort ret = new AndroidSMSUtils.AddressAndPort();

        if (smsPattern == null)
            smsPattern = Pattern.compile(SMS_PATTERN);

        if (smsURL == null)
            throw new IllegalArgumentException("null SMS URL");
        Matcher matcher = smsPattern.matcher(smsURL);
        if (!matcher.find())
            throw new IllegalArgumentException("Cannot match SMS URL pattern");

        ret.address = matcher.group(1);
        String portStr = matcher.group(3);
        if (portStr != null && portStr.length() > 0) {
            ret.port = (short) Integer.parseInt(portStr);
        } else {
            ret.port = 0;
        }

        return ret;
    }

    /**
     * Returns the number of segments the payload will be broken in to for text
     * or data payloads of length len
     * 
     * @param len
     *                Payload length
     * @param port
     *                Port for message
     * @return number of segments, 0 if the payload does not fit in one segment
     */
    public static int numSegmentsForDataMessage(int len, int port) {
        if (port == 0) {
            if (len <= 160)
                return 1;
        } else {
            // the port addressing header reduces the capacity
            if (len <= 152)
                return 1;
        }
        // payloads needing more than one segment are not supported
        return 0;
    }

    /**
     * Obtain the singleton instance
     * 
     * @return instance of the AndroidSMSUtils object
     */
    public static AndroidSMSUtils getInstance() {
        return instance;
    }

    /**
     * Closes the specified connection. Any outstanding send notification
     * requests are notified of closing.
     * 
     * @param connection
     *                Connection to be closed
     */
    public void closeMessageConnection(AndroidSMSConnection connection) {
        ArrayList<SMSSendWaitInfo> closeList = new ArrayList<SMSSendWaitInfo>();
        synchronized (smsSendMap) {
            Set<Integer> keys = smsSendMap.keySet();
            // iterate over a copy since entries are removed from the map
            for (Integer key : new ArrayList<Integer>(keys)) {
                SMSSendWaitInfo info = smsSendMap.get(key);
                if (info.sender == connection) {
                    closeList.add(info);
                    removeFromSmsSendMap(key);
                }
            }
        }
        for (int i = 0; i < closeList.size(); i++) {
            SMSSendWaitInfo info = closeList.get(i);
            info.sink.notifySent(0);
        }
    }

    /**
     * Registers a listener for an SMS message send notification
     * 
     * @param connection
     *                Connection awaiting notification
     * @param handler
     *                Class to notify of message send
     * 
     * @return PendingIntent object suitable for use with SmsManager
     */
    public PendingIntent registerForSendNotification(
            AndroidSMSConnection connection, ISendNotification handler) {
        synchronized (smsSendMap) {
            if (smsSendMap.size() == 0) {
                // the running MIDlet's activity, taken while no send receiver is registered
                manager = MIDLetManager.getInstance();
                activity = manager.getActivity();
            }
            int index = smsSendMapIndex++;
            Intent intent = new Intent(SMS_SEND_ACTION);
            intent.putExtra(SMS_SEND_EXTRA_INDEX, index);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
                    index, intent, 0);
            if (smsSendMap.size() == 0) {
                smsSendBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleSmsSendBroadcastReceiver(context, intent, this);
                    }

                };
                IntentFilter filter = new IntentFilter(SMS_SEND_ACTION);
                activity.registerReceiver(smsSendBroadcastReceiver, filter,
                        null, manager.getExtraHandler());
            }
            SMSSendWaitInfo info = new SMSSendWaitInfo();
            info.sender = connection;
            info.sink = handler;
            smsSendMap.put(new Integer(index), info);
            return pendingIntent;
        }
    }

    private void handleSmsSendBroadcastReceiver(Context context, Intent intent,
            BroadcastReceiver receiver) {
        int resultCode = receiver.getResultCode();
        int index = intent.getIntExtra(SMS_SEND_EXTRA_INDEX, -1);
        if (index >= 0) {
            SMSSendWaitInfo info = null;
            synchronized (smsSendMap) {
                Integer key = new Integer(index);
                info = smsSendMap.get(key);
                if (info != null)
                    removeFromSmsSendMap(key);
            }
            if (info != null)
                info.sink.notifySent(resultCode);
        }
    }

    private void removeFromSmsSendMap(Integer key) {
        smsSendMap.remove(key);
        if (smsSendMap.size() == 0) {
            activity.unregisterReceiver(smsSendBroadcastReceiver);
            smsSendBroadcastReceiver = null;
        }
    }
}
