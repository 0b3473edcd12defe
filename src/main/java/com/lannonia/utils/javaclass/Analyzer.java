/*
 * Collects which J2ME optional APIs a MIDlet's compiled classes use and which referenced classes
 * could not be placed. checkClass walks every CONSTANT_Class entry in a class's constant pool and
 * runs its descriptor through one shared Scanner, which is handed this object as its
 * IScannerCallback. reportUsedApi records API codes in usedApis, and a ScannerError marks the
 * descriptor as unknown unless its name was registered with addInternalMIDletClass. Results build
 * up across checkClass calls until reset. Internal classes must be registered before the classes
 * are scanned, because the check happens during the scan.
 */
package com.lannonia.utils.javaclass;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;

public class Analyzer implements IScannerCallback
{
    public static final int J2ME_API_MIN = 1;          // Smallest index in usedApis

    /**
     * These codes index usedApis, so each must lie between J2ME_API_MIN and J2ME_API_MAX - 1;
     * adding a code means raising J2ME_API_MAX.
     */
    public static final int J2ME_API_JSR184_MOBILE_3D = 1;
    public static final int J2ME_API_INTERNET = 2;
    public static final int J2ME_API_JSR75_FILE = 3;
    public static final int J2ME_API_JSR75_PIM = 4;
    public static final int J2ME_API_JSR120_WMA = 5;
    public static final int J2ME_API_JSR135_MMAPI = 6;
    public static final int J2ME_API_JSR234_AMMS = 7;
    public static final int J2ME_API_JSR82_BLUETOOTH = 8;
    public static final int J2ME_API_JSR82_BLUETOOTH_OBEX = 9;
    public static final int J2ME_API_JSR256_SENSORS = 10;
    public static final int J2ME_API_JSR226_SVG = 11;          //SVG
    public static final int J2ME_API_JSR179_LOCATION = 12;     //LBS
    public static final int J2ME_API_JSR229_PAYMENT = 13;
    public static final int J2ME_API_IDEN_AUDIO_SPECTRUM = 14;
    public static final int J2ME_API_IDEN_CALL_LOG_TIMERS = 15;
    public static final int J2ME_API_IDEN_CUSTOMER_CARE = 16;
    public static final int J2ME_API_IDEN_DEVICE_CONTROL = 17;
    public static final int J2ME_API_IDEN_DRM = 18;
    public static final int J2ME_API_IDEN_HELPER_MIDLET = 19;
    public static final int J2ME_API_IDEN_WALLPAPER = 20;
    public static final int J2ME_API_IDEN_CPM_LOGGER = 21;
    public static final int J2ME_API_IDEN_MATH = 22;
    public static final int J2ME_API_IDEN_METADATA = 23;
    public static final int J2ME_API_IDEN_IMAGE_LIBRARY = 24;
    public static final int J2ME_API_IDEN_MORPHING_KEYS = 25;
    public static final int J2ME_API_IDEN_MRM = 26;
    public static final int J2ME_API_IDEN_MULTIMEDIA_EXT = 27;
    public static final int J2ME_API_IDEN_OTA_UTILS = 28;
    public static final int J2ME_API_IDEN_SYSTEM_EVENTS = 29;
    public static final int J2ME_API_IDEN_T9 = 30;
    public static final int J2ME_API_IDEN_UTILS = 31;
    public static final int J2ME_API_IDEN_VOICE_NOTE = 32;
    public static final int J2ME_API_IDEN_ZIP = 33;

    public static final int J2ME_API_IDEN_EXTRA_MIDP = 34;
    public static final int J2ME_API_IDEN_ALARM_CLOCK = 35;
    public static final int J2ME_API_IDEN_MP3_HELPER = 36;
    public static final int J2ME_API_IDEN_PHONE_AUDIO_CAPTURE = 37;
    public static final int J2ME_API_IDEN_BGM = 38;
    public static final int J2ME_API_IDEN_BLUETOOTH = 39;
    public static final int J2ME_API_IDEN_BLUETOOTH_AUDIO = 40;
    public static final int J2ME_API_IDEN_BLUETOOTH_OBEX = 41;
    public static final int J2ME_API_IDEN_BLUETOOTH_BPP = 42;
    public static final int J2ME_API_IDEN_CALL_HANDLING = 43;
    public static final int J2ME_API_IDEN_CRYPTO = 44;
    public static final int J2ME_API_IDEN_EXTERNAL_DISPLAY = 45;
    public static final int J2ME_API_IDEN_LICENSE_INFO = 46;
    public static final int J2ME_API_IDEN_LNF = 47;
    public static final int J2ME_API_IDEN_RTP = 48;
    public static final int J2ME_API_IDEN_PIM_SYNC = 49;
    public static final int J2ME_API_IDEN_LOCATION = 50;       //LBS
    public static final int J2ME_API_IDEN_RECENT_CALLS = 51;
    public static final int J2ME_API_IDEN_RESOURCE_BUNDLE = 52;
    public static final int J2ME_API_IDEN_SECURITY = 53;
    public static final int J2ME_API_IDEN_SPEECH = 54;
    public static final int J2ME_API_IDEN_VIDEO_THUMBNAIL = 55;
    public static final int J2ME_API_IDEN_MIDI = 56;
    public static final int J2ME_API_MAX = 57;          // Largest index in usedApis + 1
    public static final int SCANNER_OK = 0;
    public static final int SCANNER_STANDARD_CLASS = 1;
    public static final int SCANNER_NON_OBJECT = 2;

    /**
     * Indexed by API code; getUsedApis skips slot 0.
     */
    private boolean usedApis[];
    private int numClasses;
    private Scanner scanner;
    /**
     * Both sets stay null until their first add, and the readers treat null as empty.
     */
    private HashSet<String> unknownClasses;
    private HashSet<String> internalClasses;

    public Analyzer()
    {
        reset();
    }
    /**
     * Creates a new Scanner bound to this callback; its input is supplied per constant-pool entry
     * by scanner.reset in checkClass.
     */
    public void reset()
    {
        usedApis = new boolean[J2ME_API_MAX];
        internalClasses = null;
        unknownClasses = null;
        numClasses = 0;
        scanner = new Scanner( null, this );
    }
    public ArrayList<Integer> getUsedApis()
    {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Walks from J2ME_API_MIN upward, so codes come back in ascending order, each once however
        // often it was reported.
        for ( int i = J2ME_API_MIN; i < J2ME_API_MAX; ++i )
        {
            if ( usedApis[i] )
            {
                result.add( new Integer( i ) );
            }
        }
        return result;
    }
    /**
     * The array follows HashSet iteration order, so its order is unspecified; it is empty when
     * nothing was unknown.
     */
    public String[] getUnknownClasses()
    {
        String result[];
        if ( unknownClasses == null )
        {
            result = new String[0];
        }
        else
        {
            result = new String[unknownClasses.size()];
            unknownClasses.toArray( result );
        }
        return result;
    }
    public int getNumClasses()
    {
        return numClasses;
    }

    public void checkClass( String name, ClassReader cr )
    {
        // Counted even when the class has no class references.
        ++numClasses;
        String className;
        int size = cr.getConstPoolSize();
        // Constant pool indices start at 1, and size is the pool count, so valid indices run from
        // 1 to size - 1.
        for ( int i = 1; i < size; ++i )
        {
            // tag 7 is a CONSTANT_Class entry in the constant pool
            if ( cr.getConstPoolEntryTag( i ) == ClassReader.CONSTANT_Class )
            {
                String descStr = cr.getConstPoolClassDesc( i );
                scanner.reset( new StringReader( descStr ) );
                try
                {
                    // A normal return from yylex records nothing here; only a ScannerError leads
                    // to the unknown-class path below.
                    scanner.yylex();
                }
                catch ( IOException e )
                {
                    //should not occur in string reader
                }
                catch ( ScannerError e )
                {
                    // The unknown name is the descriptor's tail from the position the scanner
                    // reports; repeats collapse in the set, but the warning is printed on every
                    // occurrence.
                    className = descStr.substring( scanner.getTypeNamePos() );
                    if ( !isInternalMIDletClass( className ) )
                    {
                        System.out.println( "Warning: unknown class " + className );
                        addUnknownClass( className );
                    }
                }
            }
        }
    }

    public void reportUsedApi( int apiCode )
    {
        // apiCode must lie between 0 and J2ME_API_MAX - 1, or the array store throws
        // ArrayIndexOutOfBoundsException; reporting the same code again changes nothing.
        usedApis[apiCode] = true;
    }

    public void addInternalMIDletClass( String name )
    {
        if ( internalClasses == null )
        {
            internalClasses = new HashSet<String>();
        }
        // ';' is appended so the name matches the descriptor tail cut out in checkClass:
        // registering "com/x/Foo" matches only a tail of exactly "com/x/Foo;".
        internalClasses.add( name + ";" );
    }
    private boolean isInternalMIDletClass( String name )
    {
        return internalClasses == null ? false : internalClasses.contains( name );
    }
    private void addUnknownClass( String name )
    {
        if ( unknownClasses == null )
        {
            unknownClasses = new HashSet<String>();
        }
        unknownClasses.add( name );
    }
}
