package com.brilavik.sdk.thermalprinter.printer;

/**
 * Mobile Printer class for DPU-S445 printer.
 */
public class DPU_S445 extends MobilePrinter {
  /** The maximum width supported for the print raster bit image() method in dots. */
  private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;

  /** The maximum height supported for the print raster bit image() method in dots. */
  private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;

  /** Max print span for the DPU-S445 is 832 dots. */
  private static final int MAX_PRINT_SPAN = 832;

  /** Minimum CPU ID that supports code page fonts on the DPU-S445. */
  private static final int CPU_ID_CODE_PAGE_FONTS = 7;

  /**
   * Builds a DPU-S445 with the same 2400 by 2400 raster image limit as the DPU-S245 but a wider
   * 832-dot print span.
   */
  public DPU_S445 (int printAreaWidth, int resolutionX, int resolutionY, int paperWidth) {
    super(printAreaWidth, resolutionX, resolutionY, paperWidth);

    setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
    setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
    setMaxPrintSpan(MAX_PRINT_SPAN);
    // The model limits are set after super returns, so they replace any values the superclass
    // constructor set.
    setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
  }

  /**
   * Same limits as the four-argument constructor, with density given to the superclass.
   */
  public DPU_S445 (int printAreaWidth, int resolutionX, int resolutionY, int paperWidth, int densityX, int densityY) {
    super(printAreaWidth, resolutionX, resolutionY, paperWidth, densityX, densityY);

    setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
    setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
    setMaxPrintSpan(MAX_PRINT_SPAN);
    setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
  }
}
