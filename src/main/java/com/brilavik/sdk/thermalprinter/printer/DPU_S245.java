package com.brilavik.sdk.thermalprinter.printer;

/**
 * Mobile Printer class for DPU-S245 printer.
 */
public class DPU_S245 extends MobilePrinter {
  /** The maximum width supported for the print raster bit image() method in dots. */
  private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;

  /** The maximum height supported for the print raster bit image() method in dots. */
  private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;

  /** Max print span for the DPU-S245 is 384 dots. */
  private static final int MAX_PRINT_SPAN = 384;

  /** Minimum CPU ID that supports code page fonts on the DPU-S245. */
  private static final int CPU_ID_CODE_PAGE_FONTS = 9;

  /**
   * Builds a DPU-S245 with the superclass defaults, then fixes the raster image limits at 2400 by
   * 2400 dots and the print span at 384 dots.
   */
  public DPU_S245 (int printAreaWidth, int resolutionX, int resolutionY, int paperWidth) {
    super(printAreaWidth, resolutionX, resolutionY, paperWidth);
    setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
    setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
    setMaxPrintSpan(MAX_PRINT_SPAN);
    // Code page fonts are enabled only from CPU ID 9 on this model, while the DPU-S445 starts at
    // 7.
    setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
  }

  /**
   * Same model limits as the four-argument constructor; density values pass straight to the
   * superclass.
   */
  public DPU_S245 (int printAreaWidth, int resolutionX, int resolutionY, int paperWidth, int densityX, int densityY) {
     super(printAreaWidth, resolutionX, resolutionY, paperWidth, densityX, densityY);
      setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
      setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
      setMaxPrintSpan(MAX_PRINT_SPAN);
      setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
   }
}
