/*
 * Copies every element of an Iterable into a private ArrayList once, at construction, and answers
 * every List call by delegating to that copy. Later changes to the source are not seen here.
 * Changes made through this list never reach the source, though both hold the same element
 * references.
 */
package cz.solmetro.amber.common.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class IterableAsList<T> implements List<T> {

    /**
     * The snapshot is the only state, and every method reads or writes it. So this list can be
     * changed and, like ArrayList, is not synchronized.
     */
    private final List<T> cache;

    /**
     * Iterates the source eagerly, so a single-pass iterable is used up here and an endless one
     * never finishes. A null iterable throws NullPointerException from the for-each. Iteration
     * order, duplicates and null elements are all kept.
     */
    public IterableAsList(Iterable<T> iterable) {
        this.cache = new ArrayList<>();
        for (T elem : iterable) {
            cache.add(elem);
        }
    }

    @Override
    public void add(int i, T t) {
        cache.add(i, t);
    }

    @Override
    public boolean add(T t) {
        return cache.add(t);
    }

    @Override
    public boolean addAll(int i, Collection<? extends T> collection) {
        return cache.addAll(i, collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return cache.addAll(collection);
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public boolean contains(Object o) {
        return cache.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return cache.containsAll(collection);
    }

    @Override
    public T get(int i) {
        return cache.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return cache.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // Iterators come straight from the ArrayList. They fail fast with
        // ConcurrentModificationException if the list is structurally changed while iterating.
        return cache.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return cache.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return cache.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int i) {
        return cache.listIterator(i);
    }

    @Override
    public T remove(int i) {
        return cache.remove(i);
    }

    @Override
    public boolean remove(Object o) {
        return cache.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return cache.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return cache.retainAll(collection);
    }

    @Override
    public T set(int i, T t) {
        return cache.set(i, t);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public List<T> subList(int i, int i1) {
        // The view is backed by the cache, so writes through it change this list. A structural
        // change to this list made outside the view makes the view unusable, as with ArrayList.
        return cache.subList(i, i1);
    }

    @Override
    public Object[] toArray() {
        return cache.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] t1s) {
        return cache.toArray(t1s);
    }
}
