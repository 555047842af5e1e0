/*
 * Pairs a list item with the MultiAdapterItemType that inflates and fills its row. Both values are
 * set in the constructor and are only read afterwards.
 */
package cz.solmetro.amber.ui.base;

public class MultiAdapterItem<T, HOLDER> {

    private MultiAdapterItemType<T, HOLDER> _type;
    private T _item;

    public MultiAdapterItem(MultiAdapterItemType<T, HOLDER> type, T item) {
        _type = type;
        _item = item;
    }

    public T getItem() {
        return _item;
    }

    public MultiAdapterItemType<T, HOLDER> getType() {
        return _type;
    }
}
