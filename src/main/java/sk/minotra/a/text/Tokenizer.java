package sk.minotra.a.text;

/**
 * Splits a string into tokens separated by a delimiter that may be longer than one char.
 */
public final class Tokenizer {
    /**
     * Create new Tokenizer.
     */
    public Tokenizer(final String stream, final String delim) {
        text = stream;
        delimiter = delim;
    }

    /**
     * Check if the stream has more tokens.
     */
    public final boolean hasMoreTokens() {
        return (text != null);
    }

    /**
     * Get the next token from stream.
     */
    public final String nextToken() {
        String ret = null;
        int index = text.indexOf(delimiter);
        if (index != -1) {
            ret = text.substring(0, index);
            text = text.substring(index + delimiter.length());
        } else {
            ret = text;
            text = null;
        }
        return ret;
    }


    private String text = null;
    private String delimiter = null;
}
