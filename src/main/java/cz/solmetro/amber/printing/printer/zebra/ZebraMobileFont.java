package cz.solmetro.amber.printing.printer.zebra;

import cz.solmetro.amber.entities.LogMessage;

/**
 * Zebra mobile fonts.
 *
 */
public enum ZebraMobileFont {
	STANDARD(0, ZebraMobileFontHeight.STANDARD, ZebraMobileFixedFontWidth.STANDARD), 
	OCR_A(2, ZebraMobileFontHeight.OCR_A, ZebraMobileFixedFontWidth.OCR_A),				// Font letter width by font size: 20, 20
	MANHATTAN(5, ZebraMobileFontHeight.MANHATTAN, ZebraMobileProportionalFontWidths.MANHATTAN),
	MICR(6, ZebraMobileFontHeight.MICR, ZebraMobileFixedFontWidth.MICR),
	WARWICK(7, ZebraMobileFontHeight.WARWICK, ZebraMobileFixedFontWidth.WARWICK);
	
	/**
	 * Fix size of font. 
	 * Sizes of font are zero-based indexes. Method will return
	 * maxSize (count decreased by 1) if font size is bigger.
	 * 
	 * @param size size of font
	 * @param count count of font sizes
	 * @param fontName name of font
	 * @return sized font size
	 */
	public static int fixFontSizeIfNeeded(int size, int count, String fontName) {
		// Only the upper bound is clamped: a size above count - 1 logs a warning and returns the
		// last index, e.g. size 5 with count 2 gives 1.
		int maxSize = count - 1;
		// Sizes at or below maxSize are returned unchanged, negative ones included.
		if (size > maxSize) {
			LogMessage.logWarning("cz.solmetro.amber.printing", "Size of font is not defined (font=" + fontName + ", size=" + size + "), maximum size " + maxSize + " is used.");
			return maxSize;
		} else {
			return size;
		}
	}
	
	
	private final int _fontNumber;
	private final ZebraMobileFontHeight _heightsInPixel;
	private final ZebraMobileFontWidth _widthsInPixel;
	
	private ZebraMobileFont(int number, ZebraMobileFontHeight heights, ZebraMobileFontWidth widths){
		_fontNumber = number;
		_heightsInPixel = heights;
		_widthsInPixel = widths;
		
		// Runs once per constant while the enum is initialised, so a missing heights or widths
		// table fails class loading instead of the first print.
		checkConfiguration();
	}
	
	public int getFontNumber(){
		return _fontNumber;
	}
	
	public int getHeightInPixel(int size){
		return _heightsInPixel.getFontHeight(size);
	}
	
	public int getWidthInPixel(int size, char c){
		return _widthsInPixel.getCharWidth(size, c);
	}

	/**
	 * Sums the per-character widths at one size; an empty string gives 0.
	 */
	public int getWidthInPixel(int size, String text){
		int width = 0;
		for(int i=0;i<text.length();i++){
			width += getWidthInPixel(size, text.charAt(i));
		}
		return width;
	}
	
	private void checkConfiguration(){
		if (_heightsInPixel == null){
			throw new RuntimeException("Heights of font " + this.name() + " is not defined");
		}
		if (_widthsInPixel == null){
			throw new RuntimeException("Widths of font " + this.name() + " is not defined");
		}
	}
}
