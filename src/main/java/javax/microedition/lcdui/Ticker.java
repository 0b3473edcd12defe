package javax.microedition.lcdui;

/**
 * A line of text that runs across a screen. The Android side listens to
 * text changes through {@link OnTextChangedListener}.
 */
public class Ticker {

    public interface OnTextChangedListener {
        void onTextChanged(String str);
    }

    private String text;
    private OnTextChangedListener listener;

    public Ticker(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        text = str;
    }

    public String getString() {
        return text;
    }

    public void setString(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        text = str;
        if (listener != null) {
            listener.onTextChanged(str);
        }
    }

    public void setListener(OnTextChangedListener l) {
        listener = l;
    }
}
