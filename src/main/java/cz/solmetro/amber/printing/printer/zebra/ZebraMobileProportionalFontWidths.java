/*
 * Looks up the width of one character for a proportional mobile-printer font at a given size
 * index. Each enum constant holds one width table per size index. For MANHATTAN, indices 0 and 1
 * share one table instance and indices 2 and 3 share another. getCharWidth first passes the size
 * through ZebraMobileFont.fixFontSizeIfNeeded and then asks the chosen table. Each table fills its
 * HashMap once, in its constructor, through a subclass hook. A character missing from the map logs
 * a warning and gets that table's fallback width.
 */
package cz.solmetro.amber.printing.printer.zebra;

import cz.solmetro.amber.entities.LogMessage;

import java.util.HashMap;
import java.util.Map;

public enum ZebraMobileProportionalFontWidths implements ZebraMobileFontWidth
{
	/**
	 * Array position is the size index. Because getInstance returns the same object on repeated
	 * calls, both ManhattanFontWidths01 entries point to one map, and both ManhattanFontWidths23
	 * entries point to another.
	 */
	MANHATTAN(new SpecificProportionalFontWidths[] { 
			ManhattanFontWidths01.getInstance(),
			ManhattanFontWidths01.getInstance(),
			ManhattanFontWidths23.getInstance(),
			ManhattanFontWidths23.getInstance() 
			});

	/**
	 * Set once by the constructor, so the array length is the number of size indices this constant
	 * supports.
	 */
	private SpecificProportionalFontWidths[] _widths = null;
	
	private ZebraMobileProportionalFontWidths(SpecificProportionalFontWidths[] widths)
	{
		_widths = widths;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCharWidth(int size, char character)
	{
		// The returned size is used directly as an array index, so it must fall in 0..length-1
		// (0..3 for MANHATTAN) or the lookup throws ArrayIndexOutOfBoundsException. For example,
		// size 0 with 'A' reads the 01 table and gives 18; size 2 with 'A' reads the 23 table and
		// gives 30.
		size = ZebraMobileFont.fixFontSizeIfNeeded(size, _widths.length, this.getClass().getName());
		return _widths[size].getCharWidth(character);
	}
	
	/**
	 * Base for one size's table: the map is built once per instance and is only read afterwards.
	 */
	private static abstract class SpecificProportionalFontWidths
	{
		private final Map<Character, Integer> _charMap = new HashMap<>();

		public SpecificProportionalFontWidths()
		{
			// This calls the subclass override before the subclass constructor body and field
			// initializers run. An override must therefore write only to the passed map and must
			// not rely on subclass instance fields. The static final constants used by these
			// subclasses are safe.
			this.fillCharacterMap(_charMap);
		}
		
		public int getCharWidth(char character)
		{
			// Both tables cover exactly the 95 printable ASCII characters from space to tilde. Any
			// other char, for example 'é' or a newline, takes the else branch.
			if (_charMap.containsKey(character))
			{
				return _charMap.get(character);
			}
			else
			{
				// The warning is logged on every lookup of an unmapped character, not just once
				// per character.
				LogMessage.logWarning("cz.solmetro.amber.printing", "Width of character is not specified (char=" + character +
						", class=" + this.getClass().getName() + ").");
				// The fallback is 12 for sizes 0 and 1 and 21 for sizes 2 and 3.
				return this.getUndefinedFontWidth();
			}
		}
		
		protected abstract void fillCharacterMap(Map<Character, Integer> charMap);
		protected abstract int getUndefinedFontWidth();
	}
	
	private static class ManhattanFontWidths01 extends SpecificProportionalFontWidths
	{
		private static ManhattanFontWidths01 _instance = null;

		/**
		 * Lazily creates the single shared instance. The enum's static initialisation calls this
		 * first, while building MANHATTAN.
		 */
		public static ManhattanFontWidths01 getInstance()
		{
			if (_instance == null)
			{
				_instance = new ManhattanFontWidths01();
			}

			return _instance;
		}
		
		@Override
		protected void fillCharacterMap(Map<Character, Integer> charMap)
		{
			charMap.put(' ', 6);
			charMap.put('!', 8);
			charMap.put('\"', 12);
			charMap.put('#', 13);
			charMap.put('$', 12);
			charMap.put('%', 19);
			charMap.put('&', 21);
			charMap.put('\'', 7);
			charMap.put('(', 8);
			charMap.put(')', 8);
			charMap.put('*', 13);
			charMap.put('+', 14);
			charMap.put(',', 10);
			charMap.put('-', 16);
			charMap.put('.', 10);
			charMap.put('/', 7);
			charMap.put('0', 12);
			charMap.put('1', 12);
			charMap.put('2', 12);
			charMap.put('3', 12);
			charMap.put('4', 12);
			charMap.put('5', 12);
			charMap.put('6', 12);
			charMap.put('7', 12);
			charMap.put('8', 12);
			charMap.put('9', 12);
			charMap.put(':', 8);
			charMap.put(';', 8);
			charMap.put('<', 14);
			charMap.put('=', 14);
			charMap.put('>', 14);
			charMap.put('?', 12);
			charMap.put('@', 23);
			charMap.put('A', 18);
			charMap.put('B', 16);
			charMap.put('C', 18);
			charMap.put('D', 18);
			charMap.put('E', 17);
			charMap.put('F', 15);
			charMap.put('G', 19);
			charMap.put('H', 19);
			charMap.put('I', 10);
			charMap.put('J', 12);
			charMap.put('K', 19);
			charMap.put('L', 16);
			charMap.put('M', 24);
			charMap.put('N', 18);
			charMap.put('O', 19);
			charMap.put('P', 15);
			charMap.put('Q', 19);
			charMap.put('R', 18);
			charMap.put('S', 14);
			charMap.put('T', 16);
			charMap.put('U', 18);
			charMap.put('V', 18);
			charMap.put('W', 24);
			charMap.put('X', 18);
			charMap.put('Y', 18);
			charMap.put('Z', 17);
			charMap.put('[', 8);
			charMap.put('\\', 7);
			charMap.put(']', 8);
			charMap.put('^', 10);
			charMap.put('_', 12);
			charMap.put('`', 8);
			charMap.put('a', 12);
			charMap.put('b', 13);
			charMap.put('c', 11);
			charMap.put('d', 14);
			charMap.put('e', 11);
			charMap.put('f', 8);
			charMap.put('g', 12);
			charMap.put('h', 14);
			charMap.put('i', 7);
			charMap.put('j', 7);
			charMap.put('k', 15);
			charMap.put('l', 7);
			charMap.put('m', 21);
			charMap.put('n', 14);
			charMap.put('o', 13);
			charMap.put('p', 14);
			charMap.put('q', 14);
			charMap.put('r', 11);
			charMap.put('s', 10);
			charMap.put('t', 8);
			charMap.put('u', 14);
			charMap.put('v', 12);
			charMap.put('w', 18);
			charMap.put('x', 12);
			charMap.put('y', 12);
			charMap.put('z', 11);
			charMap.put('{', 10);
			charMap.put('|', 5);
			charMap.put('}', 10);
			charMap.put('~', 10);
		}

		/**
		 * Equal to this table's digit width, so unknown characters are measured like '0' through
		 * '9'.
		 */
		private static final int UNDEFINED_WIDTH = 12;
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected int getUndefinedFontWidth()
		{
			return UNDEFINED_WIDTH;
		}
	}
	
	private static class ManhattanFontWidths23 extends SpecificProportionalFontWidths
	{
		private static ManhattanFontWidths23 _instance = null;

		public static ManhattanFontWidths23 getInstance()
		{
			if (_instance == null)
			{
				_instance = new ManhattanFontWidths23();
			}

			return _instance;
		}
		
		@Override
		protected void fillCharacterMap(Map<Character, Integer> charMap)
		{
			charMap.put(' ', 12);
			charMap.put('!', 14);
			charMap.put('\"', 17);
			charMap.put('#', 21);
			charMap.put('$', 21);
			charMap.put('%', 35);
			charMap.put('&', 33);
			charMap.put('\'', 10);
			charMap.put('(', 14);
			charMap.put(')', 14);
			charMap.put('*', 21);
			charMap.put('+', 24);
			charMap.put(',', 11);
			charMap.put('-', 14);
			charMap.put('.', 11);
			charMap.put('/', 12);
			charMap.put('0', 21);
			charMap.put('1', 21);
			charMap.put('2', 21);
			charMap.put('3', 21);
			charMap.put('4', 21);
			charMap.put('5', 21);
			charMap.put('6', 21);
			charMap.put('7', 21);
			charMap.put('8', 21);
			charMap.put('9', 21);
			charMap.put(':', 12);
			charMap.put(';', 12);
			charMap.put('<', 24);
			charMap.put('=', 24);
			charMap.put('>', 24);
			charMap.put('?', 19);
			charMap.put('@', 39);
			charMap.put('A', 30);
			charMap.put('B', 28);
			charMap.put('C', 28);
			charMap.put('D', 30);
			charMap.put('E', 26);
			charMap.put('F', 23);
			charMap.put('G', 30);
			charMap.put('H', 31);
			charMap.put('I', 15);
			charMap.put('J', 17);
			charMap.put('K', 30);
			charMap.put('L', 26);
			charMap.put('M', 37);
			charMap.put('N', 30);
			charMap.put('O', 30);
			charMap.put('P', 23);
			charMap.put('Q', 30);
			charMap.put('R', 28);
			charMap.put('S', 23);
			charMap.put('T', 25);
			charMap.put('U', 30);
			charMap.put('V', 30);
			charMap.put('W', 40);
			charMap.put('X', 30);
			charMap.put('Y', 30);
			charMap.put('Z', 26);
			charMap.put('[', 14);
			charMap.put('\\', 12);
			charMap.put(']', 14);
			charMap.put('^', 20);
			charMap.put('_', 21);
			charMap.put('`', 14);
			charMap.put('a', 20);
			charMap.put('b', 22);
			charMap.put('c', 18);
			charMap.put('d', 22);
			charMap.put('e', 19);
			charMap.put('f', 14);
			charMap.put('g', 20);
			charMap.put('h', 22);
			charMap.put('i', 12);
			charMap.put('j', 12);
			charMap.put('k', 21);
			charMap.put('l', 11);
			charMap.put('m', 33);
			charMap.put('n', 22);
			charMap.put('o', 21);
			charMap.put('p', 22);
			charMap.put('q', 22);
			charMap.put('r', 15);
			charMap.put('s', 16);
			charMap.put('t', 13);
			charMap.put('u', 22);
			charMap.put('v', 21);
			charMap.put('w', 30);
			charMap.put('x', 21);
			charMap.put('y', 21);
			charMap.put('z', 18);
			charMap.put('{', 20);
			charMap.put('|', 8);
			charMap.put('}', 20);
			charMap.put('~', 22);
		}

		/**
		 * Equal to this table's digit width of 21, so unknown characters are measured like a
		 * digit.
		 */
		private static final int UNDEFINED_WIDTH = 21;
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected int getUndefinedFontWidth()
		{
			return UNDEFINED_WIDTH;
		}
	}
}
