/*
 * Provides a serializable List that forwards every standard method to an inner list and adds query
 * shortcuts (first, where, sum, minBy, convert and others) that hand this list to CollectionUtils.
 * It can be filled empty, by wrapping a given list, or row by row from a database Cursor.
 * setAsReadOnly swaps the inner list for an unmodifiable view, and replaceLowValues merges small
 * items into one replacement item.
 */
package cz.solmetro.amber.collections;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CollectionBase<E> implements java.util.List<E>, Serializable {

	private static final long serialVersionUID = -8735653566648961710L;
	/**
	 * Not final, because setAsReadOnly replaces it with a wrapper.
	 */
	private List<E> _innerList;

	public CollectionBase() {
		super();
		_innerList = new ArrayList<E>();
	}			

	/**
	 * The given list is kept by reference, not copied, so changes made through either reference
	 * show in both; only null gets a fresh empty list.
	 */
	public CollectionBase(List<E> innerList) {
		super();
		if (innerList == null) {
			_innerList = new ArrayList<E>();
		} else {
			_innerList = innerList;
		}
	}

	/**
	 * Moves the cursor from its first row to past its last, calling the convertor once per row; an
	 * empty cursor makes moveToFirst return false, so the collection stays empty.
	 */
	public CollectionBase(Cursor cursor, ICursorConvertor<E> convertor) {
		this();
		
		boolean hasNext = cursor.moveToFirst();
        while(hasNext) {
        	E result = convertor.convert(cursor);
        	this.add(result);
        	hasNext = cursor.moveToNext();
        }
	}
	
	public boolean add(E object) {
		return _innerList.add(object);
	}

	public void add(int location, E object) {
		_innerList.add(location, object);
	}

	public boolean addAll(Collection<? extends E> collection) {
		return _innerList.addAll(collection);
	}

	public boolean addAll(int location, Collection<? extends E> collection) {
		return _innerList.addAll(location, collection);
	}

	public void clear() {
		_innerList.clear();
	}

	public boolean contains(Object object) {
		return _innerList.contains(object);
	}

	public boolean containsAll(Collection<?> collection) {
		return _innerList.containsAll(collection);
	}

	public E get(int location) {
		return _innerList.get(location);
	}

	public int indexOf(Object object) {
		return _innerList.indexOf(object);
	}

	public boolean isEmpty() {
		return _innerList.isEmpty();
	}

	public Iterator<E> iterator() {
		return _innerList.iterator();
	}

	public int lastIndexOf(Object object) {
		return _innerList.lastIndexOf(object);
	}

	public ListIterator<E> listIterator() {
		return _innerList.listIterator();
	}

	public ListIterator<E> listIterator(int location) {
		return _innerList.listIterator(location);
	}

	public E remove(int location) {
		return _innerList.remove(location);
	}

	public boolean remove(Object object) {
		return _innerList.remove(object);
	}

	public boolean removeAll(Collection<?> collection) {
		return _innerList.removeAll(collection);
	}

	public boolean retainAll(Collection<?> collection) {
		return _innerList.retainAll(collection);
	}

	public E set(int location, E object) {
		return _innerList.set(location, object);
	}

	public int size() {
		return _innerList.size();
	}

	public List<E> subList(int start, int end) {
		return _innerList.subList(start, end);
	}

	public Object[] toArray() {
		return _innerList.toArray();
	}

	public <T> T[] toArray(T[] array) {
		return _innerList.toArray(array);
	}

	// some shortcuts 
	public E first() {
		// Returns null on an empty collection rather than throwing.
		return CollectionUtils.first(this);
	}
	
	/**
	 * After this, add, remove, set and clear throw UnsupportedOperationException. A list passed to
	 * the constructor can still be changed through the caller's own reference, and those changes
	 * show here.
	 */
	public void setAsReadOnly() {
		_innerList = Collections.unmodifiableList(_innerList);
	}
	
	public <PARAM> void foreach(PARAM parameter, CollectionPerformer<E, PARAM> performer) {
		for(E current : _innerList)
			performer.apply(current, parameter);
	}
	
	public E first(CollectionQuery<E, Boolean> query) {
		return CollectionUtils.first(this, query);
	}
	
	public boolean contains(CollectionQuery<E, Boolean> query) {
		return CollectionUtils.contains(this, query);
	}
	
	public int count(CollectionQuery<E, Boolean> query) {
		return CollectionUtils.count(this, query);
	}
	
	public double sum(CollectionQuery<E, Double> query) {
		return CollectionUtils.sum(this, query);
	}
	
	public E minBy(Comparator<? super E> comparator) {
		return CollectionUtils.minBy(this, comparator);
	}
	
	public E maxBy(Comparator<? super E> comparator) {
		return CollectionUtils.maxBy(this, comparator);
	}
	
	public Integer min(CollectionQuery<E, Integer> query) {
		return CollectionUtils.min(this, query);
	}
	
	public Integer max(CollectionQuery<E, Integer> query) {
		return CollectionUtils.max(this, query);
	}
	
	/**
	 * Returns a new CollectionBase that holds the same element references; this collection is left
	 * unchanged.
	 */
	public CollectionBase<E> where(CollectionQuery<E, Boolean> query) {
		return CollectionUtils.where(this, query);
	}
	
	public <PARAM> CollectionBase<E> where(CollectionParamQuery<E, PARAM, Boolean> query, PARAM parameter) {
		return CollectionUtils.where(this, query, parameter);
	}

	public E minBy(CollectionQuery<E, Integer> query) {
		return CollectionUtils.minBy(this, query);
	}

	public E maxBy(CollectionQuery<E, Integer> query) {
		return CollectionUtils.maxBy(this, query);
	}

	public E single() {
		return CollectionUtils.single(this);
	}

	public E singleOrNull() {
		return CollectionUtils.singleOrNull(this);
	}

	public <RESULT> CollectionBase<RESULT> convert(CollectionQuery<E, RESULT> query) {
		return CollectionUtils.convert(this, query);
	}

	public int indexOf(CollectionQuery<E, Boolean> query) {
		return CollectionUtils.indexOf(this, query);
	}

	/**
	 * Example with values 50, 30, 15, 3, 2 and a threshold of 5: the sum is 100, so 3 and 2 are at
	 * 3% and 2% and count as low. They are removed and one item built from their sum 5 is appended
	 * at the end. A single low item is left as is. If the sum is 0, every percentage stays 0, so
	 * every item is below any positive threshold.
	 */
	public void replaceLowValues(CollectionQuery<E, Double> selector, ILowValuesReplacement<E> replacement) {
		if (replacement == null)
			return;
		// The total is taken before anything is removed, so every percentage is relative to the
		// original contents.
		double sum = sum(selector);
		
		CollectionBase<E> low = new CollectionBase<E>();
		
		for (E item : this) {
			Double value = selector.apply(item);
			Double percentage = 0.0;
			if (sum != 0 && value != 0) {
				percentage = (value * 100) / sum;
			}
			if (percentage < replacement.getPercentage()) {
				low.add(item);
			}
		}
		
		// More than one low item is needed, so the merge never just swaps one item for its own
		// copy.
		if(low.size() > 1) {
			removeAll(low);
			E replacementValue = replacement.createReplacementValue(low.sum(selector));
			// When the factory returns null, the low items are only removed and nothing takes
			// their place.
			if (replacementValue != null)
				add(replacementValue);
		}
	}
	
	@Override
	public String toString() {
		return _innerList.toString();
	}
}
