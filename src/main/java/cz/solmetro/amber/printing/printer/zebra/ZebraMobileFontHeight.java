/*
 * Maps each font's size index to a pixel height. Sizes past the last entry fall back to it, so
 * OCR_A size 3 logs a warning and gives 24.
 */
package cz.solmetro.amber.printing.printer.zebra;

/**
 * Zebra mobile fonts heights.
 *
 */
public enum ZebraMobileFontHeight {
	STANDARD(9, 9, 18, 18, 18, 36, 36), 
	SCRIPT(48), 
	OCR_A(12, 24), 
	UNISON(47, 94, 45, 90, 180, 270, 360, 450),
	MANHATTAN(24, 48, 46, 92),
	MICR(27),
	WARWICK(24, 48);
	
	private int[] _heights;
	
	private ZebraMobileFontHeight(int... heights){
		_heights = heights;
	}
	
	public int getFontHeight(int size){
		int sizeOfFont = ZebraMobileFont.fixFontSizeIfNeeded(size, _heights.length, this.getClass().getName());
		return _heights[sizeOfFont];
	}

}
