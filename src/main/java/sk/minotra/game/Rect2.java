/*
 * Mutable integer rectangle stored as left, top, width and height, with right and bottom derived
 * as left + width and top + height. Widgets use it for bounds, clipping and pointer hit tests;
 * union changes the rectangle in place, while intersection returns a new one.
 */
package sk.minotra.game;

public final class Rect2 {
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;

    public Rect2() {
    }

    public Rect2(int left,int top,int width,int height){
    	this.left = left;
    	this.top = top;
    	this.width = width;
    	this.height = height;
    }
    
    public Rect2(Rect2 r) {
        left = r.left;
        top = r.top;
        width = r.width;
        height = r.height;
    }

    public final int getRight() {
        return left + width;
    }

    /**
     * Right and bottom are read before left and top change, since getRight and getBottom depend on
     * them. Example: (0,0,10,10) united with (5,5,10,10) becomes (0,0,15,15).
     */
    public final void union(Rect2 r) {
        if (r == null)
            return;

        final int right = Math.max(getRight(), r.getRight());
        final int bottom = Math.max(getBottom(), r.getBottom());

        left = Math.min(left, r.left);
        top = Math.min(top, r.top);
        width = right - left;
        height = bottom - top;
    }

    public final int getCenterX() {
        return left + (width / 2);
    }

    public final int getCenterY() {
        return top + (height / 2);
    }

    public final int getBottom() {
        return (top + height);
    }

    public final boolean intersects(Rect2 aRect) {
        if (aRect == null)
            return false;

        // Edges that only touch do not count: (0,0,10,10) and (10,0,5,5) give false because right
        // 10 <= left 10.
        if ((getBottom() <= aRect.top) || (top >= aRect.getBottom()) || (getRight() <= aRect.left)
                || (left >= aRect.getRight())) {
            return false;
        }

        return true;
    }

    public final boolean contains(int x, int y) {
        // Both edges are inclusive, so a rectangle at left 0 with width 10 accepts x from 0 to 10.
        return x >= left && x <= getRight() && y >= top && y <= getBottom();
    }

    public final Rect2 intersection(Rect2 aRect) {
        if (!intersects(aRect))
            return null;

        Rect2 intersectRect = new Rect2();

        intersectRect.left = Math.max(left, aRect.left);
        intersectRect.top = Math.max(top, aRect.top);
        // Example: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5).
        intersectRect.width = (Math.min((left + width), (aRect.left + aRect.width)) - intersectRect.left);
        intersectRect.height = (Math.min((top + height), (aRect.top + aRect.height)) - intersectRect.top);

        return intersectRect;
    }

    public final boolean sameAs(Rect2 r) {
        return r != null && left == r.left && top == r.top && width == r.width && height == r.height;
    }
}
