/*
 * Turns marked-up text into a Vector of positioned ValueItems for a rectangle. The text is split
 * into lines at '\n'. In each line, "[R…]" tags switch the current renderer, "[I…]" tags insert a
 * registered image, "[A…]" tags are skipped, and plain text becomes one item per space-separated
 * word. placeElement flows each item right of the previous one, separated by the gap, and wraps to
 * the area's left edge below the lowest item placed so far. Each new line also forces a wrap. The
 * chosen renderer lives in a field, so it carries over between lines and between calls to layout.
 */
package sk.minotra.a.text;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import sk.minotra.game.BoundsProvider;
import sk.minotra.game.Rect2;
import sk.minotra.game.ValueItem;
import sk.minotra.game.Widget;

/**
 * A class responsible for line breaking of complex (formatted) string.
 */
public final class TextLayout {

    /**
     * Returns 0 for an empty vector. The value is the maximum over every item so far, not just the
     * current row, so a wrap clears the tallest item.
     */
    private static int maxBottom(final Vector v) {
        int maxBottom = 0;
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            final Widget x = (Widget) e.nextElement();
            if (maxBottom < x.getBounds().getBottom()) {
                maxBottom = x.getBounds().getBottom();
            }
        }
        return maxBottom;
    }

    private static String stripBrackets(final String tag) {
        // Drops the first and last characters, which are the brackets.
        return tag.substring(1, tag.length() - 1);
    }


    /**
     * Split the text where the "\n" character is.
     */
    private static Vector splitLines(final char[] data) {
        // "ab\n\ncd" gives "ab", " " and "cd"; an empty line becomes a single space so it still
        // produces items.
        final Vector ret = new Vector();
        int from = 0;
        for (int i = 0, len = data.length; i < len; i++) {
            // The last character ends the final line even without a trailing newline. If that
            // character is itself '\n', it ends the line without being included.
            if (data[i] == '\n' || i == len - 1) {
                final int end = data[i] == '\n' ? i : len;
                if (end - from == 0) {
                    ret.addElement(" ");
                } else {
                    ret.addElement(new String(data, from, end - from));
                }
                from = i + 1;
            }
        }
        return ret;
    }

    private static ValueItem makeElement(final BoundsProvider provider, final Object value) {
        final ValueItem item = new ValueItem(provider, false);
        item.setValue(value);
        return item;
    }


    // current formatting
    private Hashtable renderers = new Hashtable();
    /**
     * Registered names are stored uppercased to match the uppercased tags.
     */
    private Hashtable images = new Hashtable();
    /**
     * Starts as null and keeps its value across lines and across calls to layout.
     */
    private BoundsProvider renderer = null;

    /**
     * Parse one segment of the text line.
     */
    private void layoutSegment(final Vector items, final String segment, final Rect2 area) {
        String tmp = segment;
        // The first item of each line always wraps to a new row, even if it would fit after the
        // previous one.
        boolean firstItem = true;

        // iterate over the segment
        while (tmp.length() > 0) {
            int openParen = tmp.indexOf('[');
            int closeParen = tmp.indexOf(']');

            // A tag is recognised only when the remaining text starts with '[' and a ']' follows;
            // otherwise the text up to the next '[' is treated as words.
            if (openParen == 0 && closeParen > 0) {
                // special tag, special processing needed
                final String instruction = tmp.substring(0, closeParen + 1).toUpperCase();
                if (instruction.startsWith("[R")) {
                    // renderer
                    final String rendererName = new Tokenizer(stripBrackets(instruction.toUpperCase()), ",").nextToken();
                    renderer = (BoundsProvider) renderers.get(rendererName);
                } else if (instruction.startsWith("[I")) {
                    // image
                    final String imageName = new Tokenizer(stripBrackets(instruction.toUpperCase()), ",").nextToken();
                    // An unregistered image name gives null content, but an item is still created
                    // and placed.
                    final Image content = (Image) images.get(imageName);
                    final ValueItem element = makeElement(renderer, content);
                    placeElement(items, element, area, firstItem);
                    items.addElement(element);
                    firstItem = false;
                } else if (instruction.startsWith("[A")) {
                    // tag is recognized but not handled
                }

                // Processing continues right after the ']', or stops if the tag ends the line.
                if (closeParen < tmp.length() - 1) {
                    tmp = tmp.substring(closeParen + 1);
                } else {
                    tmp = "";
                }
            } else {
                // plain words up to the next tag (or the whole rest when there is none)
                String data = tmp.substring(0, openParen > 0 ? openParen : tmp.length());
                // Words are split on single spaces, so consecutive or lone spaces yield
                // empty-string tokens, and each of them also becomes an item.
                final Tokenizer tok = new Tokenizer(data, " ");
                while (tok.hasMoreTokens()) {
                    final ValueItem element = makeElement(renderer, tok.nextToken());
                    placeElement(items, element, area, firstItem);
                    items.addElement(element);
                    firstItem = false;

                }
                // Processing resumes at the next '[', which is then handled as a tag on the next
                // pass.
                if (openParen > 0) {
                    tmp = tmp.substring(openParen);
                } else {
                    tmp = "";
                }
            }
        }

    }

    /**
     * Horizontal pixels left between neighbouring items on a row.
     */
    private int gap = 5;

    /**
     * Given the last element in the collection, decide if you need to place the new element below, or next to it.
     */
    private void placeElement(final Vector items, final Widget element, final Rect2 area, final boolean firstItem) {
        final BoundsProvider p = element.getContext();
        // The very first item goes at the area's top-left corner.
        if (items.isEmpty()) {
            element.setBounds(new Rect2(area.left, area.top, p.getPreferredBounds(element).width, p.getPreferredBounds(element).height));
        } else {
            final int newLeft = ((Widget) items.lastElement()).getBounds().getRight() + gap;
            // The item stays on the row only if it ends strictly left of the area's right edge.
            // With the last item ending at 60, a gap of 5 and a right edge of 100, a width of 30
            // fits because 95 < 100, while a width of 35 wraps.
            if (p.getPreferredBounds(element).width + newLeft < area.getRight() && !firstItem) {
                // line end not reached, place next to last element
                int newTop = ((Widget) items.lastElement()).getBounds().top;
                // The item shares the top of the previous item, not the row's tallest top.
                element.setBounds(new Rect2(newLeft, newTop, p.getPreferredBounds(element).width, p.getPreferredBounds(element).height));
            } else {
                // line end reached, place below last element
                element.setBounds(new Rect2(area.left, maxBottom(items), p.getPreferredBounds(element).width, p.getPreferredBounds(element).height));
            }
        }
    }

    /**
     * Lay out the text into a vector of positioned widgets; returns null when nothing was produced.
     */
    public final Vector layout(final String text, final Rect2 area) {
        final Vector ret = new Vector();
        // Each line is laid out into the same vector, so placement continues from the previous
        // line's items.
        final Vector elements = splitLines(text.toCharArray());

        for (int i = 0; i < elements.size(); i++) {
            layoutSegment(ret, (String) elements.elementAt(i), area);
        }
        // Text that produces no items, such as an empty string, returns null rather than an empty
        // vector.
        return ret.size() == 0 ? null : ret;
    }


    public final void setGap(final int gap) {
        this.gap = gap;
    }

    public final void registerRenderer(final String name, final BoundsProvider r) {
        // The name must equal the key a tag yields, letter included: register "Rbold" for the tag
        // "[Rbold]".
        renderers.put(name.toUpperCase(), r);
    }

    public final void registerImage(final String name, final Image image) {
        // The same rule applies to images: the name needs the leading I, as in "Ilogo" for the tag
        // "[Ilogo]".
        images.put(name.toUpperCase(), image);
    }


}
