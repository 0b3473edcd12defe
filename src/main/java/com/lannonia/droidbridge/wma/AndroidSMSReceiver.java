package com.lannonia.droidbridge.wma;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.gsm.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Singleton for registering consumers of received SMS messages and storing
 * received messages until they are pulled.
 */
public class AndroidSMSReceiver {
	private HashSet<Integer> receiverPorts;
	private HashSet<Integer> externalReceiverPorts;
	private TreeMap<Integer, SMSReceiverInfo> receiversMap;
	private IntentFilter textSmsFilter;
	private BroadcastReceiver smsBroadcastReceiver;
	private IntentFilter dataSmsFilter;
	private BroadcastReceiver dataSmsBroadcastReceiver;
	private Context mContext;
	private Handler mHandler;
	private SQLiteDatabase smsDb;
	private DBHelper dbHelper;

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String DATA_SMS_RECEIVED_ACTION = "android.intent.action.DATA_SMS_RECEIVED";
	private static final String RECEIVER_SMS_DB_NAME = "receivedSMS.db";
	private static final String RECEIVER_SMS_DB_MSG_TABLE = "rsms";
	private static final String RECEIVER_SMS_DB_PDU_TABLE = "pdus";
	private static final int RECEIVER_SMS_DB_VERSION = 1;
	private static final String RECEIVER_SMS_DB_COLUMN_ID = "id";
	private static final String RECEIVER_SMS_DB_COLUMN_PORT = "port";
	private static final String RECEIVER_SMS_DB_COLUMN_PDU = "pdu";

	private static AndroidSMSReceiver sInstance;

	private static class SMSReceiverInfo {
		public short port;
		public AndroidSMSConnection receiver;
		public IReceiveNotification sink;
	}

	/**
	 * Implemented by a class interested in receive notification of received SMS
	 * messages.
	 */
	public interface IReceiveNotification {
		/**
		 * Notifies that an SMS message has been received on the specified port
		 * 
		 * @param port
		 *            Port that corresponds to the received message
		 */
		void notifyReceived(short port);
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper() {
			super(mContext, RECEIVER_SMS_DB_NAME, null,
					RECEIVER_SMS_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createReceivedSMSDatabaseTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// versions not implemented
		}
	}

	private AndroidSMSReceiver(Context appContext) {
		receiverPorts = new HashSet<Integer>();
		externalReceiverPorts = new HashSet<Integer>();
		receiversMap = new TreeMap<Integer, SMSReceiverInfo>();
		mContext = appContext;

		dbHelper = new DBHelper();
		smsDb = dbHelper.getWritableDatabase();

		HandlerThread thread = new HandlerThread("SMSReceiver");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	public static AndroidSMSReceiver getInstance(Context context) {
		if (sInstance == null) {
			Context appContext = context.getApplicationContext();
			sInstance = new AndroidSMSReceiver(appContext);
		}

		return sInstance;
	}

	private void createReceivedSMSDatabaseTable(SQLiteDatabase db) {
		String cmdMsgTbl = "CREATE TABLE " + RECEIVER_SMS_DB_MSG_TABLE + " ("
				+ RECEIVER_SMS_DB_COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RECEIVER_SMS_DB_COLUMN_PORT + " INTEGER)";

		db.execSQL(cmdMsgTbl);

		String cmdPduTbl = "CREATE TABLE " + RECEIVER_SMS_DB_PDU_TABLE + " ("
				+ RECEIVER_SMS_DB_COLUMN_ID + " INTEGER, "
				+ RECEIVER_SMS_DB_COLUMN_PDU + " COLLATE BINARY)";

		db.execSQL(cmdPduTbl);
	}

	/**
	 * Registers a new port with an associated SMS consumer and receive
	 * notification sink.
	 * 
	 * @param port
	 *            Port to register
	 * @param connection
	 *            SMS consumer
	 * @param sink
	 *            Notification sink
	 * @throws IOException
	 *             if the port is already in use
	 */
	public void registerPort(short port, AndroidSMSConnection connection,
			IReceiveNotification sink) throws IOException {
		Integer portIndex = new Integer(port);
		synchronized (this) {
			SMSReceiverInfo info = null;
			if (receiverPorts.contains(portIndex)) {
				info = receiversMap.get(portIndex);
				if (info != null && info.receiver != null) {
					throw new IOException("port is already in use");
				}
			}
			receiverPorts.add(portIndex);
			if (info == null) {
				info = new SMSReceiverInfo();
			}
			info.port = port;
			info.receiver = connection;
			info.sink = sink;
			receiversMap.put(portIndex, info);
			if (!externalReceiverPorts.contains(portIndex)) {
				registerAndroidSMSReceiver(port);
			}
		}
	}

	/**
	 * Unregisters a port and removes the associated SMS consumer and receive
	 * notification sink.
	 * 
	 * @param port
	 *            Port to unregister
	 */
	public void unregisterPort(short port) {
		Integer portIndex = new Integer(port);
		synchronized (this) {
			receiverPorts.remove(portIndex);
			receiversMap.remove(portIndex);
			if (receiverPorts.isEmpty()) {
				if (smsBroadcastReceiver != null) {
					mContext.unregisterReceiver(smsBroadcastReceiver);
					smsBroadcastReceiver = null;
					textSmsFilter = null;
				}
				if (dataSmsBroadcastReceiver != null) {
					mContext.unregisterReceiver(dataSmsBroadcastReceiver);
					dataSmsBroadcastReceiver = null;
					dataSmsFilter = null;
				}
			}
		}
	}

	/**
	 * Retrieves the number of pending messages for the specified port
	 * 
	 * @param port
	 *            Port to check for pending messages
	 * @return Number of pending messages
	 */
	public int getNumPendingMessages(short port) {
		synchronized (this) {
			String query = "SELECT * FROM " + RECEIVER_SMS_DB_MSG_TABLE
					+ " WHERE " + RECEIVER_SMS_DB_COLUMN_PORT + " = " + port;

			Cursor c = smsDb.rawQuery(query, null);
			try {
				return c.getCount();
			} finally {
				c.close();
			}
		}
	}

	private void registerAndroidSMSReceiver(short port) {
		if (port == 0) {
			if (smsBroadcastReceiver == null) {
				smsBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						handleReceivedSMSMessage(intent);
					}
				};

				textSmsFilter = new IntentFilter(SMS_RECEIVED_ACTION);
				mContext.registerReceiver(smsBroadcastReceiver, textSmsFilter,
						null, mHandler);
			}
		} else {
			if (dataSmsBroadcastReceiver == null) {
				dataSmsBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						handleReceivedSMSMessage(intent);
					}
				};
			} else {
				// registered for the ports before: registered again below with this port added
				mContext.unregisterReceiver(dataSmsBroadcastReceiver);
			}
			if (dataSmsFilter == null) {
				dataSmsFilter = new IntentFilter(DATA_SMS_RECEIVED_ACTION);
				dataSmsFilter.addDataScheme("sms");
			}
			dataSmsFilter.addDataAuthority("*", String.valueOf(port & 0xFFFF));
			mContext.registerReceiver(dataSmsBroadcastReceiver, dataSmsFilter,
					null, mHandler);
		}
	}

	private void handleReceivedSMSMessage(Intent intent) {
		short port = 0;

		Uri uri = intent.getData();
		if (uri != null)
			port = (short) uri.getPort();

		Bundle bundle = intent.getExtras();
		Object[] pdusData = (Object[]) bundle.get("pdus");

		synchronized (this) {
			// Fill in initial values and persist msg record
			ContentValues msgValues = new ContentValues();
			msgValues.put(RECEIVER_SMS_DB_COLUMN_PORT, port);
			smsDb.beginTransaction();
			try {
				long msgid = smsDb.insert(RECEIVER_SMS_DB_MSG_TABLE, null,
						msgValues);
				for (int i = 0; i < pdusData.length; i++) {
					byte[] pdu = (byte[]) pdusData[i];
					ContentValues pduValues = new ContentValues();
					pduValues.put(RECEIVER_SMS_DB_COLUMN_ID, msgid);
					pduValues.put(RECEIVER_SMS_DB_COLUMN_PDU, pdu);
					smsDb.insert(RECEIVER_SMS_DB_PDU_TABLE, null, pduValues);
				}
				smsDb.setTransactionSuccessful();
			} finally {
				smsDb.endTransaction();
			}
		}
		notifyReceivedSMS(port);
	}

	private void notifyReceivedSMS(short port) {
		Integer portIdx = new Integer(port);
		SMSReceiverInfo info;
		synchronized (this) {
			info = receiversMap.get(portIdx);
		}
		if (info != null) {
			info.sink.notifyReceived(port);
		}
	}

	/**
	 * Class that encapsulates a received SMS message, possibly assembled from
	 * several PDUs, to follow the receive/pull paradigm of a typical server
	 * socket
	 */
	public class ReceivedSMS {
		public String address;
		public Date timestamp;
		public byte[] data;
		public String text;
		public short port;
	}

	/**
	 * Pulls the next pending received SMS message for the specified port and
	 * removes it from storage
	 * 
	 * @param port
	 *            Port to check for pending messages
	 * @return Pending SMS message, or null if there is none
	 */
	public ReceivedSMS receive(short port) {
		Object[] pdusData = null;
		long msgid;
		synchronized (this) {
			String query = "SELECT * FROM " + RECEIVER_SMS_DB_MSG_TABLE
					+ " WHERE " + RECEIVER_SMS_DB_COLUMN_PORT + " = " + port;

			Cursor msgCursor = smsDb.rawQuery(query, null);
			try {
				if (msgCursor.moveToFirst()) {
					msgid = msgCursor.getLong(msgCursor
							.getColumnIndex(RECEIVER_SMS_DB_COLUMN_ID));
				} else {
					return null;
				}
			} finally {
				msgCursor.close();
			}
			String pduQuery = "SELECT * FROM " + RECEIVER_SMS_DB_PDU_TABLE
					+ " WHERE " + RECEIVER_SMS_DB_COLUMN_ID + " = " + msgid;

			Cursor c = smsDb.rawQuery(pduQuery, null);
			try {
				if (c.moveToFirst()) {
					pdusData = new Object[c.getCount()];
					for (int i = 0; i < pdusData.length; i++) {
						pdusData[i] = c.getBlob(c
								.getColumnIndex(RECEIVER_SMS_DB_COLUMN_PDU));
						c.moveToNext();
					}
				}
			} finally {
				c.close();
			}
			smsDb.beginTransaction();
			try {
				String deleteMsg = "DELETE FROM "
						+ RECEIVER_SMS_DB_MSG_TABLE + " WHERE "
						+ RECEIVER_SMS_DB_COLUMN_ID + " = " + msgid;
				smsDb.execSQL(deleteMsg);

				String deletePDU = "DELETE FROM "
						+ RECEIVER_SMS_DB_PDU_TABLE + " WHERE "
						+ RECEIVER_SMS_DB_COLUMN_ID + " = " + msgid;
				smsDb.execSQL(deletePDU);
				smsDb.setTransactionSuccessful();
			} finally {
				smsDb.endTransaction();
			}
		}

		if (pdusData == null) {
			return null;
		}
		
		ReceivedSMS smsData = new ReceivedSMS();
		StringBuffer smsTextBuffer = null;
		ByteArrayOutputStream smsDataStream = null;

		for (int i = 0; i < pdusData.length; i++) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdusData[i]);

			if (i == 0) {
				if (message.getOriginatingAddress() != null)
					smsData.address = "sms://"
							+ message.getOriginatingAddress();
				smsData.timestamp = new Date(message.getTimestampMillis());
				if (message.getMessageBody() != null && !isEightBitData((byte[]) pdusData[i])) {
					smsTextBuffer = new StringBuffer();
					smsTextBuffer.append(message.getMessageBody());
				} else {
					smsDataStream = new ByteArrayOutputStream();
					try {
						smsDataStream.write(message.getUserData());
					} catch (IOException e) {
					}
				}
				smsData.port = port;
			} else {
				if (smsTextBuffer != null && message.getMessageBody() != null)
					smsTextBuffer.append(message.getMessageBody());
				if (smsDataStream != null && message.getUserData() != null) {
					try {
						smsDataStream.write(message.getUserData());
					} catch (IOException e) {
					}
				}
			}
		}
		if (smsTextBuffer != null)
			smsData.text = smsTextBuffer.toString();
		if (smsDataStream != null)
			smsData.data = smsDataStream.toByteArray();

		return smsData;
	}

	/**
	 * Whether an SMS-DELIVER PDU holds 8-bit data, which some platforms decode as text too.
	 */
	private static boolean isEightBitData(byte[] pdu) {
		// the originating address length (in digits) follows the SMSC address and the first octet
		int oa = (pdu[0] & 0xff) + 2;
		int dcs = pdu[oa + 2 + ((pdu[oa] & 0xff) + 1) / 2 + 1] & 0xff;
		return ((dcs & 0x8c) == 0x04) || ((dcs & 0xf4) == 0xf4);
	}

	/**
	 * Registers a port for external receive handling
	 * 
	 * @param port
	 *            Port to register
	 */
	public synchronized void registerExternalSMSReceiver(short port) {
		externalReceiverPorts.add(new Integer(port));
	}

	/**
	 * Reports a received SMS message
	 * 
	 * @param intent
	 *            Intent for the received SMS message
	 */
	public void reportSMSReceived(Intent intent) {
		handleReceivedSMSMessage(intent);
	}
}
