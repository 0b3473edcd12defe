package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Layer that shows one frame of an image cut into equal frames, row by
 * row.
 */
public class Sprite extends Layer {

    private Image image;
    private int columns;
    private int frameCount;
    private int frame;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(frameWidth, frameHeight);
        if (frameWidth <= 0 || frameHeight <= 0
                || image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }
        this.image = image;
        columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
    }

    public void setFrame(int sequenceIndex) {
        if (sequenceIndex < 0 || sequenceIndex >= frameCount) {
            throw new IndexOutOfBoundsException();
        }
        frame = sequenceIndex;
    }

    public final void paint(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // Show the frame alone: clip to it, and draw the image shifted so
        // that the frame lands on the sprite's position
        int left = Math.max(cx, x);
        int top = Math.max(cy, y);
        int right = Math.min(cx + cw, x + width);
        int bottom = Math.min(cy + ch, y + height);
        if (right > left && bottom > top) {
            g.setClip(left, top, right - left, bottom - top);
            g.drawImage(image, x - (frame % columns) * width, y - (frame / columns) * height,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
