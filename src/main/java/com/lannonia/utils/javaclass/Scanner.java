package com.lannonia.utils.javaclass;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer for the class descriptors of a constant pool ("[I", "Ljava/lang/String;",
 * "[Ljavax/microedition/m3g/World;"). yylex returns Analyzer.SCANNER_NON_OBJECT for a
 * primitive type and Analyzer.SCANNER_STANDARD_CLASS for a class of CLDC / MIDP; for a
 * class of an optional API it reports the API's code to the callback and returns
 * Analyzer.SCANNER_OK; any other class throws ScannerError, getTypeNamePos then
 * giving where its name starts in the descriptor.
 */
public class Scanner
{
	/** Package or class name prefixes of the optional APIs, longest first within a family. */
	private static final Object[][] OPTIONAL_APIS = {
		{ "javax/microedition/m3g/", Analyzer.J2ME_API_JSR184_MOBILE_3D },
		{ "javax/microedition/io/file/", Analyzer.J2ME_API_JSR75_FILE },
		{ "javax/microedition/io/HttpConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/HttpsConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/SocketConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/ServerSocketConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/SecureConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/DatagramConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/io/UDPDatagramConnection;", Analyzer.J2ME_API_INTERNET },
		{ "javax/microedition/pim/", Analyzer.J2ME_API_JSR75_PIM },
		{ "javax/wireless/messaging/", Analyzer.J2ME_API_JSR120_WMA },
		{ "javax/microedition/media/", Analyzer.J2ME_API_JSR135_MMAPI },
		{ "javax/microedition/amms/", Analyzer.J2ME_API_JSR234_AMMS },
		{ "javax/bluetooth/", Analyzer.J2ME_API_JSR82_BLUETOOTH },
		{ "javax/obex/", Analyzer.J2ME_API_JSR82_BLUETOOTH_OBEX },
		{ "javax/microedition/sensor/", Analyzer.J2ME_API_JSR256_SENSORS },
		{ "javax/microedition/m2g/", Analyzer.J2ME_API_JSR226_SVG },
		{ "javax/microedition/location/", Analyzer.J2ME_API_JSR179_LOCATION },
		{ "javax/microedition/payment/", Analyzer.J2ME_API_JSR229_PAYMENT },
		{ "com/garnera/iden/customercare/", Analyzer.J2ME_API_IDEN_CUSTOMER_CARE },
		{ "com/garnera/iden/device/", Analyzer.J2ME_API_IDEN_DEVICE_CONTROL },
		{ "com/garnera/iden/math/", Analyzer.J2ME_API_IDEN_MATH },
		{ "com/garnera/iden/multimedia/", Analyzer.J2ME_API_IDEN_MULTIMEDIA_EXT },
		{ "com/garnera/iden/util/", Analyzer.J2ME_API_IDEN_UTILS },
		{ "com/garnera/iden/zip/", Analyzer.J2ME_API_IDEN_ZIP },
		{ "com/motorola/iden/position/", Analyzer.J2ME_API_IDEN_LOCATION },
	};

	/** Packages of CLDC and MIDP, which every device has, and the vendor API the runtime holds. */
	private static final String[] STANDARD_PACKAGES = {
		"java/lang/", "java/io/", "java/util/",
		"javax/microedition/io/", "javax/microedition/lcdui/", "javax/microedition/midlet/",
		"javax/microedition/rms/", "javax/microedition/pki/", "com/siemens/mp/",
	};

	private Reader mReader;
	private IScannerCallback mCallback;
	private int mTypeNamePos;

	public Scanner(Reader in, IScannerCallback callback)
	{
		mReader = in;
		mCallback = callback;
	}

	public void reset(Reader in)
	{
		mReader = in;
		mTypeNamePos = 0;
	}

	public int getTypeNamePos()
	{
		return mTypeNamePos;
	}

	public int yylex() throws IOException
	{
		StringBuilder desc = new StringBuilder();
		int c;
		while ((c = mReader.read()) >= 0) {
			desc.append((char) c);
		}
		int pos = 0;
		while (pos < desc.length() && desc.charAt(pos) == '[') {
			pos++;
		}
		mTypeNamePos = pos;
		if (pos >= desc.length() || desc.charAt(pos) != 'L') {
			if (pos < desc.length() && "BCDFIJSZV".indexOf(desc.charAt(pos)) >= 0) {
				return Analyzer.SCANNER_NON_OBJECT;
			}
			throw new ScannerError("bad descriptor " + desc);
		}
		mTypeNamePos = ++pos;
		String name = desc.substring(pos);
		for (int i = 0; i < OPTIONAL_APIS.length; i++) {
			if (name.startsWith((String) OPTIONAL_APIS[i][0])) {
				mCallback.reportUsedApi(((Integer) OPTIONAL_APIS[i][1]).intValue());
				return Analyzer.SCANNER_OK;
			}
		}
		for (int i = 0; i < STANDARD_PACKAGES.length; i++) {
			if (name.startsWith(STANDARD_PACKAGES[i])) {
				return Analyzer.SCANNER_STANDARD_CLASS;
			}
		}
		throw new ScannerError("unknown class " + name);
	}
}
