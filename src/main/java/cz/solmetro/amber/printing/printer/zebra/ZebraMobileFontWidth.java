package cz.solmetro.amber.printing.printer.zebra;

/**
 * Base interface for all variant of Zebra fonts.
 *
 */
public interface ZebraMobileFontWidth {

	/**
	 * Return width of specific char.
	 * @param size size of font
	 * @param c char value
	 * @return width of char in pixels
	 */
	int getCharWidth(int size, char c);
}
