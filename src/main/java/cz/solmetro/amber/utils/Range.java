/*
 * Models an interval between two comparable bounds, where a null bound leaves that side unbounded,
 * and answers containment, overlap and ordering questions. includes(T) is the basic test.
 * includes(Range) and overlaps build on it by testing the other range's ends, and a null end there
 * matches only a null end on the same side here. compareTo sorts by lower bound, with an unbounded
 * lower bound first, then by upper bound, with an unbounded upper bound last. equals and hashCode
 * compare the bounds, treating null as equal to null.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.collections.CollectionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Generic Range for use in comparing Ranges of values, including overlapping ranges.
 * 
 * @param <T>
 *            The class of the bounds of the range
 */
public class Range<T extends Comparable<? super T>> implements Comparable<Range<? extends T>>, Serializable
{
	private static final long serialVersionUID = -1803055234735039429L;
	
	private final T _from;
	private final T _to;

    public Range(final T from, final T to)
	{
		checkParameters(from, to);
		_from = from;
		_to = to;
	}

	/**
	 * Takes the bounds of the other range as they are.
	 */
	public Range(final Range<T> other)
	{
		_from = other._from;
		_to = other._to;
	}

	/**
	 * Uses Collections Utils to determine low and high values in the list for the Range.
	 * 
	 * @param values
	 */
	public Range(final List<T> values)
	{
		this(CollectionUtils.minBy(values), CollectionUtils.maxBy(values));
	}

	public T getFrom()
	{
		return _from;
	}

	public T getTo()
	{
		return _to;
	}

	public boolean isOpenInterval()
	{
        return _from == null || _to == null;
	}

	public boolean isOpenBothInterval()
	{
        return _from == null && _to == null;
	}
	
	public boolean includes(final T target)
	{
		if(target == null)
        {
            throw new IllegalArgumentException("object cannot be null");
        }
		// Both bounds are inclusive: 1..5 includes 1 and 5, and null..5 includes every value up to
		// 5.
		if ((_from == null || target.compareTo(_from) >= 0) && (_to == null || target.compareTo(_to) <= 0))
        {
            return true;
        }
		
		return false;
	}
	
	public boolean includes(final Range<T> range)
	{
		// 1..10 includes 2..5, and null..10 includes null..5. 1..10 does not include null..5,
		// because an unbounded end matches only an unbounded end on the same side.
		if ((range._from == null && _from == null || range._from != null && includes(range._from))
				&& (range._to == null && _to == null || range._to != null && includes(range._to)))
        {
            return true;
        }
		
		return false;
	}
	
	public boolean overlaps(final Range<T> range)
	{
		// True when either end of the other range lies in this range or is unbounded together with
		// the same end here, or when the other range fully surrounds this range.
		if ((range._from == null && _from == null || range._from != null && includes(range._from))
				|| (range._to == null && _to == null || range._to != null && includes(range._to))
				|| range.includes(this))
        {
            // 1..5 and 4..9 overlap through 4. 3..4 overlaps 1..9 only through the last test,
            // because 1..9 includes all of 3..4.
            return true;
        }
		
		return false;
	}

    @Override
	public int compareTo(final Range<? extends T> other)
	{
        if (_from == null && other._from != null)
        {
            return -1;
        }

        if (_from != null && other._from == null)
        {
            return 1;
        }

		// Compares lower bounds only when both exist; reaching here with both null counts as
		// equal.
		final int low = _from != null && other._from != null ? _from.compareTo(other._from) : 0;

        if (low != 0)
        {
            return low;
        }

        // At equal lower bounds an unbounded upper end sorts last, so 1..null comes after 1..9.
        if (_to == null && other._to != null)
        {
            return 1;
        }

        if (_to != null && other._to == null)
        {
            return -1;
        }

        if (_to == null && other._to == null)
        {
            return 0;
        }

		return _to.compareTo(other._to);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof Range))
        {
            return false;
        }

		final Range<?> other = (Range<?>) obj;
		// Accepts a Range with any type argument and compares both bounds, with null equal to
		// null.
		return equals(_from, other._from) && equals(_to, other._to);
	}

	@Override
	public int hashCode()
	{
		// Hashes the lower bound, or the upper bound when the lower one is null. This agrees with
		// equals, since equal ranges share both bounds.
		final Comparable<? super T> hashElement = _from != null ? _from : _to;
		return hashElement == null ? 0 : hashElement.hashCode();
	}

	@Override
	public String toString()
	{
		// An unbounded side prints as null, e.g. "null - 5".
		return String.format("%s - %s", _from, _to);
	}

	private static boolean equals(final Object obj1, final Object obj2)
	{
        if (obj1 == null && obj2 == null)
        {
            return true;
        }

        if (obj1 == null || obj2 == null)
        {
            return false;
        }

        return obj1.equals(obj2);
	}
	
	private void checkParameters(final T from, final T to)
	{
        if (_from != null && _to != null && _from.compareTo(_to) > 0)
        {
            throw new IllegalArgumentException("Paramater 'from' must be less or equal to parameter 'to'");
        }
	}
}
