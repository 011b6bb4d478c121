/*
 * The width, height and orientation of a screen, held as plain ints.
 */
package protocol;

public final class ScreenSize {
    public int width;
    public int height;
    public int orientation;
}
