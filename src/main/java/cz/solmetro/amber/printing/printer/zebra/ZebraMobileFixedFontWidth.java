/*
 * Gives each fixed-width font one character width per size index, ignoring the character itself.
 * Sizes past the last index fall back to the last index and log a warning.
 */
package cz.solmetro.amber.printing.printer.zebra;

/**
 * Zebra mobile fixed width fonts.
 *
 */
public enum ZebraMobileFixedFontWidth implements ZebraMobileFontWidth {

	STANDARD(8, 16, 8, 16, 32, 16, 32),
	OCR_A(20, 20),
	MICR(28),
	WARWICK(12, 12);

	
	private int[] _widths;
	
	private ZebraMobileFixedFontWidth(int... widths){
		_widths = widths;
	}
	
	@Override
	public int getCharWidth(int size, char c) {
		int sizeOfFont = ZebraMobileFont.fixFontSizeIfNeeded(size, _widths.length, this.getClass().getName());
		return _widths[sizeOfFont];
	}
}
