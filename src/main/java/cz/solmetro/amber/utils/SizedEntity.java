package cz.solmetro.amber.utils;

/**
 * Sized entity wrapper.
 *
 * @param <T>
 */
public class SizedEntity<T> {

    /**
     * Size may be null; width and height then read as 0.
     */
    private final T _entity;
    private final Size _size;

    /**
     * Class constructor.
     * @param entity
     * @param size
     */
    public SizedEntity(T entity, Size size) {
        _entity = entity;
        _size = size;
    }

    /**
     * Class constructor.
     * @param entity
     * @param width
     * @param height
     */
    public SizedEntity(T entity, int width, int height) {
        this(entity, new Size(width, height));
    }

    public T getEntity() {
        return _entity;
    }

    public Size getSize() {
        return _size;
    }

    public int getWidth() {
        // A null size gives 0, for example new SizedEntity(e, null).getWidth() returns 0.
        return _size == null ? 0 : _size.getWidth();
    }

    public int getHeight() {
        return _size == null ? 0 : _size.getHeight();
    }
}
