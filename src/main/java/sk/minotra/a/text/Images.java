package sk.minotra.a.text;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Helper class for creating image and sprite objects
 */
public final class Images {
    /**
     * Just a simpler invocation of Image.createImage, doesn't need to handle exceptions
     */
    public static Image loadImage(final String file) {
        Image image = null;
        try {
            image = Image.createImage(file);
        } catch (Throwable t) {
        }

        return image;
    }

    /**
     * Create a new sprite object from image, setting the width and height of the sprite to 1/3 of the image.
     */
    public static Sprite createSprite(final Image img, int column, int row) {
        Sprite spr = null;
        try {
            int width = img.getWidth() / 3;
            int height = img.getHeight() / 3;
            spr = new Sprite(img, width, height);
        } catch (Exception t) {
        }
        return spr;
    }
}
