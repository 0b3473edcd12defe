package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

/**
 * A visual element of a game with a position and a size.
 */
public abstract class Layer {

    int x;
    int y;
    int width;
    int height;

    Layer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public abstract void paint(Graphics g);
}
