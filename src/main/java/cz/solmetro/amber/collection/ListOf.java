/*
 * Builds a list by reading a whole Iterable or Iterator once, at construction, into a private
 * ArrayList. Every List method then forwards to that copy, so later changes to the source are not
 * seen, and edits to this list do not reach the source.
 */
package cz.solmetro.amber.collection;

import cz.solmetro.amber.iterable.IterableOf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ListOf<E> implements List<E> {

	private final List<E> cache = new ArrayList<E>();
	
	public ListOf(Iterator<E> iterator) {
		// The iterator is wrapped so that both constructors share the single copying loop below.
		this(new IterableOf<E>(iterator));
	}
	
	/**
	 * Reads the source to its end right away, in source order, so an endless source never finishes
	 * constructing.
	 */
	public ListOf(Iterable<E> iterable) {
		for (E e : iterable) {
			cache.add(e);
		}
	}
	
	@Override
	public void add(int index, E element) {
		cache.add(index, element);
	}

	@Override
	public boolean add(E e) {
		return cache.add(e);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		return cache.addAll(index, c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return cache.addAll(c);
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
	public boolean containsAll(Collection<?> c) {
		return cache.containsAll(c);
	}

	@Override
	public E get(int index) {
		return cache.get(index);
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
	public Iterator<E> iterator() {
		// The iterator comes from the ArrayList, so changing the list outside it while iterating
		// makes it throw ConcurrentModificationException.
		return cache.iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		return cache.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		return cache.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return cache.listIterator(index);
	}

	@Override
	public E remove(int index) {
		return cache.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		return cache.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return cache.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return cache.retainAll(c);
	}

	@Override
	public E set(int index, E element) {
		return cache.set(index, element);
	}

	@Override
	public int size() {
		return cache.size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		// Per the ArrayList contract this is a view backed by the cache, not a copy, so edits
		// through it change this list.
		return cache.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return cache.toArray();
	}

	@Override
	public <T1> T1[] toArray(T1[] a) {
		return cache.toArray(a);
	}
}
