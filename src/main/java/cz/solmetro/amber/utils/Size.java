/*
 * Immutable pair of int dimensions with value equality, so equal sizes can serve as map keys and
 * be stored by Java serialization.
 */
package cz.solmetro.amber.utils;

import java.io.Serializable;

/**
 * Width and height, e.g. of an image in pixels.
 */
public class Size implements Serializable {

    private static final long serialVersionUID = 4215306781290419743L;

    private final int _width;
    private final int _height;

    public Size(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Accepts subclasses, since instanceof is used.
        if (!(other instanceof Size)) {
            return false;
        }
        Size size = (Size) other;
        return _width == size._width && _height == size._height;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes; e.g. 2x3 gives 31 * 2 + 3 = 65.
        return 31 * _width + _height;
    }

    @Override
    public String toString() {
        // Width and height joined by x, e.g. 640x480.
        return _width + "x" + _height;
    }
}
