/*
 * Turns a print template into a CPCL command stream and sends it to a Zebra mobile printer over
 * Bluetooth. generate creates a CpclBuilder and passes this printer and the builder to each
 * section's receive. The generateSection overloads then write each kind of section. print adds the
 * page start and print commands, checks the Bluetooth preconditions, connects only when needed and
 * writes the bytes. The connection is kept between print calls and is dropped only by
 * onPrintingFinished after a failure. A static flag makes connect wait while a connection is
 * marked in progress.
 */
package cz.solmetro.amber.printing.printer.zebra;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Pair;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.BluetoothConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.BarCodePrintSection;
import cz.solmetro.amber.printing.section.CharLinePrintSection;
import cz.solmetro.amber.printing.section.CharsPrintSection;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ImagePrintSection;
import cz.solmetro.amber.printing.section.JournalDownloadSection;
import cz.solmetro.amber.printing.section.PrintIntervalFPDSection;
import cz.solmetro.amber.printing.section.ReceiptCopySection;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.amber.printing.section.ReportCopySection;
import cz.solmetro.amber.printing.section.ReportSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.section.StateRestorationPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.printing.utils.CpclBuilder;
import cz.solmetro.amber.utils.Size;
import cz.solmetro.amber.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Zebra mobile printers.
 *
 */
public class ZebraMobilePrinter extends PrinterBase implements BluetoothPrinter, IPrintGenerator<CpclBuilder> {

	/**
	 * Pixel shift per alignment correction step, applied only to table value cells.
	 */
	private static final int TABLE_CELL_MARGIN = 2;
	/**
	 * Static, so shared by every instance. connect sets it after a connection opens, and only
	 * disconnect clears it. While it is true, connect waits in 500 ms steps.
	 */
	private static boolean _printInProgress = false;


	private final BluetoothConfig btConfig;
	/**
	 * Used only as a "connected" marker. print calls connect only while it is null, and disconnect
	 * resets it.
	 */
	private ZebraPrinter _printer;
	/**
	 * The connection the CPCL bytes are written to. connect sets it before opening, so it stays
	 * set even if open throws.
	 */
	private Connection _printerConnection;
	/**
	 * Printable width used for lines, images and table cells, and set on every builder.
	 */
	private int _pageWidth;
	/**
	 * _font and _fontSize measure text for lines, tables and copy labels. Only the constructor
	 * assigns them (MANHATTAN, size index 0).
	 */
	private ZebraMobileFont _font;
	private int _fontSize = 0;

	/**
	 * Creates Zebra mobile printer.
	 * 
	 * @param context application or activity context
	 * @param btConfig bluetooth configuration
	 * @param pageWidth page width
	 */
	public ZebraMobilePrinter(Context context, BluetoothConfig btConfig, int pageWidth) {
		super(context);
		this.btConfig = btConfig;
		_pageWidth = pageWidth;
		_font = ZebraMobileFont.MANHATTAN;
		_fontSize = 0;
	}

	@Override
	public String name() {
		return getContext().getString(R.string.zebra_mobile_device_type_label);
	}

	@Override
	public BluetoothConfig bluetoothConfig() {
		return btConfig;
	}

	/**
	 * Returns a new list on each call: the Bluetooth config first, then a test page config.
	 */
	@Override
	public List<PrinterConfig> configs() {
		List<PrinterConfig> list = new ArrayList<PrinterConfig>();
		list.add(bluetoothConfig());
		list.add(new PrinterTestPageConfig());
		return list;
	}
	
	@Override
	public boolean onActivityCreate() {
		BluetoothAdapter.getDefaultAdapter();
		
		return super.onActivityCreate();
	}
	
	/**
	 * Waits 300 ms and disconnects only when printing failed. After a success the connection stays
	 * open for the next print.
	 */
	@Override
	public void onPrintingFinished(boolean success) {
		if (!success) {
			sleep(300);
			disconnect();
		}
	}

	/**
	 * An empty builder returns SUCCESS without touching Bluetooth. A ConnectionException gives
	 * FAIL with the localized message followed by the exception text. Any other exception is
	 * logged and its message is returned.
	 */
	@Override
	public IPrintingResult print(IPrintTemplate printTemplate) {
		try {
			CpclBuilder builder = generate(printTemplate);
			
			if (builder.isEmpty()) {
				return new DefaultPrintingResult(PrintingResultType.SUCCESS, "");
			} else {
				// The CPCL is completed before the MAC and adapter checks, using the height the
				// sections accumulated.
				builder.start(0, 200, 200, builder.getPageHeight(), 1);
				builder.print();
				
				// An empty MAC address means no device was chosen, so the method fails before
				// trying to connect.
				if (btConfig.macAddress().equals("")) {
					return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.printing_error_bt_device_not_specified));
				}
				
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					return new DefaultPrintingResult(PrintingResultType.FAIL, getContext().getString(R.string.bluetooth_is_not_enabled));
				}

				// Reuses the held connection. connect may block while the shared in-progress flag
				// is set.
				if (_printer == null) {
					_printer = connect();
				}

				if (_printer != null) {
					// The raw CPCL bytes go straight to the connection. The ZebraPrinter object
					// itself is not used to print.
					byte[] byteArray = builder.toByteArray();
					_printerConnection.write(byteArray);
					sleep(200);
				} 
				
				return new DefaultPrintingResult(PrintingResultType.SUCCESS, getContext().getString(R.string.print_finished));
			}
			
		} catch (ConnectionException ce) {
			LogMessage.logInfo(ZebraMobilePrinter.class.getSimpleName(), ce.getMessage());
			String _message = String.format("%s (%s)", getContext().getString(R.string.printing_error_connection_unsuccessful), ce.getMessage());
			return new DefaultPrintingResult(PrintingResultType.FAIL, _message);			
		} catch (Exception e) {
			LogMessage.logException(ZebraMobilePrinter.class.getSimpleName(), e);
			return new DefaultPrintingResult(PrintingResultType.FAIL, e.getMessage());
		}
	}

	@Override
	public CpclBuilder generate(IPrintTemplate printTemplate) {
		CpclBuilder builder = new CpclBuilder();
		builder.onFeed(CpclBuilder.OnFeedType.IGNORE);
		builder.pageWidth(_pageWidth);
		builder.encoding(CpclBuilder.EncodingType.ASCII);
		
		List<IPrintSection> sections = printTemplate.getPrintSections(getContext());
		for (IPrintSection section : sections) {
			section.receive(this, builder);
		}
		
		return builder;
	}
	
	@Override
	public void generateSection(CharsPrintSection printSection, CpclBuilder builder) {
		// Strips carriage returns and bold tags, then prints each line at the section's own font
		// size rather than _fontSize. For example, "a\r\n<bold>b</bold>" prints "a" and "b". split
		// drops trailing empty lines, so "a\n\n" prints only "a", while empty text prints one
		// empty line.
		String text = printSection.getText(getContext()).toString();
		text = text.replaceAll("\\r", "");				// remove carriage return
		text = text.replaceAll("<bold>", "");			// remove bold tags
		text = text.replaceAll("</bold>", "");
		
		String[] splitted = text.split("\\n");			// splitted text
		for (String line : splitted) {
			line = getModifiedText(line);
			builder.text(line, printSection.getFontSize());
		}
	}

	@Override
	public void generateSection(CharLinePrintSection printSection, CpclBuilder builder) {
		char lineCharacter = printSection.getSymbol();
		// Fills the page with as many copies of the symbol as fit, rounding down. For example,
		// width 12 on a 576 page gives 48 characters. A zero width throws ArithmeticException.
		int fontWidth = _font.getWidthInPixel(_fontSize, lineCharacter);
		int documentWidth = _pageWidth;
		int countChars = documentWidth / fontWidth;
		String line = TextUtils.repeat(lineCharacter, countChars);
		
		builder.text(line, _fontSize);
	}

	@Override
	public void generateSection(SeparatorPrintSection printSection, CpclBuilder builder) {
		// The section's type decides how the separator is generated and gets this printer as the
		// target.
		printSection.getType().generateSeparator(this, printSection, builder);
	}

	@Override
	public void generateThinSeparator(SeparatorPrintSection printSection, CpclBuilder builder) {
		// Thin separators are 1 wide and thick ones 3 wide; both span from x 0 to the page width.
		generateLineSeparator(1, builder);
	}

	@Override
	public void generateThickSeparator(SeparatorPrintSection printSection, CpclBuilder builder) {
		generateLineSeparator(3, builder);
	}

	private void generateLineSeparator(int width, CpclBuilder builder) {
		builder.line(0, _pageWidth, width, 0, 8);
	}

	@Override
	public void generateSection(TablePrintSection printSection, CpclBuilder builder) {
		printTableLine(printSection, builder);
		printTableData(printSection, builder);
		printTableLine(printSection, builder);		
	}

	@Override
	public void generateSection(ImagePrintSection printSection, CpclBuilder builder) {
		// x offset is 0 for LEFT, page width minus image width for RIGHT, and half of that for
		// CENTER. For example, a 200-wide image on a 576 page starts at 376 or 188. A wider image
		// gives a negative start.
		InputStream imageInputStream = printSection.getImageStream();
		TextAlignment textAlignment = printSection.getAlignment();
		Size imageSize = printSection.getImageSize();
		
		int start = 0;
		
		if (printSection.getAlignment() != TextAlignment.LEFT) {
			int imageWidth = imageSize.getWidth();
			if (textAlignment == TextAlignment.RIGHT) {
				start = _pageWidth - imageWidth; // print image to right
			} else if (textAlignment == TextAlignment.CENTER) {
				start = (_pageWidth - imageWidth)/2; // print image to center
			}
		}		

		// If reading fails, the partly filled stream is still sent.
		builder.pcx(start, convertInputStreamToByteArray(imageInputStream));
	}

	@Override
	public void generateSection(DepositWithdrawalSection printSection, CpclBuilder builder) {
		printSection.getCustomPrintTemplate().receive(this, builder);
	}

	@Override
	public void generateSection(DepositWithdrawalCopySection printSection, CpclBuilder builder) {
		// generate nothing
	}

	@Override
	public void generateSection(ReceiptSection printSection, CpclBuilder builder) {
		printSection.getCustomPrintTemplate().receive(this, builder);
	}

	@Override
	public void generateSection(ReceiptCopySection printSection, CpclBuilder builder) {
		// The copy label goes above and below the fiscal template only when the section asks for
		// it. ReportCopySection always adds both labels.
		if (printSection.isTextCopyPrinted()) {
			builder.text(getContext().getString(R.string.print_copy), _fontSize);
		}
		printSection.getCustomFiscalTemplate().receive(this, builder);
		if (printSection.isTextCopyPrinted()) {
			builder.text(getContext().getString(R.string.print_copy), _fontSize);
		}
	}

	@Override
	public void generateSection(ReportSection printSection, CpclBuilder builder) {
		printSection.getCustomPrintTemplate().receive(this, builder);
	}

	@Override
	public void generateSection(ReportCopySection printSection, CpclBuilder builder) {
		builder.text(getContext().getString(R.string.print_copy), _fontSize);
		printSection.getCustomFiscalTemplate().receive(this, builder);
		builder.text(getContext().getString(R.string.print_copy), _fontSize);
	}

	/**
	 * Barcode, journal, date/time, day-begin, variable, interval and state-restoration sections
	 * produce no CPCL on this printer.
	 */
	@Override
	public void generateSection(BarCodePrintSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(JournalDownloadSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(SetDateTimeSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(DayBeginSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(GetVariableSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(PrintIntervalFPDSection printSection, CpclBuilder builder) {
	}

	@Override
	public void generateSection(StateRestorationPrintSection printSection, CpclBuilder builder) {
	}

	// --- private/helping methods --- //

	/**
	 * Method to create BluetoothConnection and get the printer instance from Zebra factory. 
	 * 
	 * @return ZebraPrinter
	 * @throws ConnectionException connection exception
	 */
	private ZebraPrinter connect() throws ConnectionException, ZebraPrinterLanguageUnknownException {
		// Opens the connection and sets the flag only after open and the factory lookup succeed,
		// so a failed attempt leaves the flag as it was.
		while (_printInProgress) {
			sleep(500);
		}
		_printerConnection = null;
		_printerConnection = new BluetoothConnection(this.btConfig.macAddress());
		_printerConnection.open();

		// The Zebra SDK factory queries the printer over the open connection to determine its
		// control language. It throws ZebraPrinterLanguageUnknownException when it cannot, which
		// print reports as a generic failure.
		ZebraPrinter printer = ZebraPrinterFactory.getInstance(_printerConnection);
		_printInProgress = true;

		return printer;
	}

	/**
	 * Disconnects printer connection.
	 */
	private void disconnect() {
		// If close throws, _printerConnection keeps its value, but the finally block still clears
		// the shared flag so a later connect can proceed.
		try {
			_printer = null;
			if (_printerConnection != null) {
				_printerConnection.close();
			}
			_printerConnection = null;
		} catch (ConnectionException e) {
			// errors on close are ignored
		} finally {
			_printInProgress = false;
		}
	}

	private void printTableLine(TablePrintSection section, CpclBuilder builder) {
		if (section.getPrintLines()) {
			generateLineSeparator(1, builder);				
		}
	}
	
	private void printTableData(TablePrintSection section, CpclBuilder builder) {
		// Converts relative widths to pixels for each table line. It then prints optional titles
		// and one text line per table line for each row. getLine assigns columns to lines, and the
		// cells on a line are placed left to right.
		int tableLinesCount = section.lineCount();
		List<Integer> totalCellsWidth = section.totalRelativeWidth(0);	// total relative width of each table line
		List<List<Integer>> pageWidthCells = new ArrayList<List<Integer>>();
		
		for (int i = 0; i < tableLinesCount; i++) {
			List<Integer> totalLineCellsWidth = new ArrayList<Integer>();
			
			for (TablePrintSection.TableColumn column : section.getColumns(i)) {
				// Multiplies before dividing, so small weights aren't truncated to zero. For
				// example, weights 1 and 3 on a 576 page give 144 and 432. A line whose total
				// relative width is zero throws ArithmeticException.
				int relativeWidth = column.getRelativeWidth() * _pageWidth / totalCellsWidth.get(i);
				totalLineCellsWidth.add(relativeWidth);
			}
			
			pageWidthCells.add(totalLineCellsWidth);
		}
		
		// Print titles with specific alignment
		if (section.getPrintTitles()) {
			for (int i = 0; i < tableLinesCount; i++) {
				List<Pair<String, Integer>> textToPrint = new ArrayList<Pair<String, Integer>>();
				// The x offset accumulates the widths of cells already placed. The n-th matching
				// column uses the n-th width computed from getColumns(i), so both lists must keep
				// the same column order.
				int increaseInXposition = 0;
				int totalCellsInLine = 0;
				
				for (int j = 0; j < section.getColumns().size(); j++) {
					if(section.getColumns().get(j).getLine() == i) {
						String text = getModifiedText(section.getColumns().get(j).getTitle().toString());
						TextAlignment textAlignment = section.getColumns().get(j).getTextAlignment();
						int xPosition = increaseInXposition;
						
						if (textAlignment == TextAlignment.LEFT) {
						} else {
							// For a 144-wide cell and 40-wide text, RIGHT adds 104 and CENTER adds
							// 52. Text wider than the cell gives a negative offset.
							int textWidth = _font.getWidthInPixel(_fontSize, text);
							if (textAlignment == TextAlignment.RIGHT) {
								xPosition += (pageWidthCells.get(i).get(totalCellsInLine) - textWidth);
							} else if (textAlignment == TextAlignment.CENTER) {
								xPosition += (pageWidthCells.get(i).get(totalCellsInLine) - textWidth) / 2;
							}
						}

						Pair<String, Integer> pair = new Pair<String, Integer>(text, xPosition);
						textToPrint.add(pair);
						
						increaseInXposition += pageWidthCells.get(i).get(totalCellsInLine);
						totalCellsInLine ++;
					}
				}
				
				// All cells of one table line go to the builder in a single call, each with its
				// own x position.
				builder.text(textToPrint);
			}
			
			// The rule under the titles is also controlled by the print-lines flag.
			printTableLine(section, builder);
		}
		
		// Print values with specific alignment
		for (TablePrintSection.TableRow row : section.getRows()) {
			for (int lineCount = 0; lineCount < tableLinesCount; lineCount++) {
				List<Pair<String, Integer>> textToPrint = new ArrayList<Pair<String, Integer>>();
				int increaseInXposition = 0;
				int totalCellsInLine = 0;
				
				for (int cellCount = 0; cellCount < section.getColumns().size(); cellCount++) {
					if (section.getColumns().get(cellCount).getLine() == lineCount) {
						// Values are indexed by the column's position in the full column list, so
						// each row needs one value for every column on every line.
						String text = getModifiedText(row.getValues()[cellCount].toString());
						TextAlignment textAlignment = section.getColumns().get(cellCount).getTextAlignment();
						int xPosition = increaseInXposition;
						if (textAlignment == TextAlignment.LEFT) {
						} else {
							int textWidth = _font.getWidthInPixel(_fontSize, text);
							if (textAlignment == TextAlignment.RIGHT) {
								xPosition += (pageWidthCells.get(lineCount).get(totalCellsInLine) - textWidth);
							} else if (textAlignment == TextAlignment.CENTER) {
								xPosition += (pageWidthCells.get(lineCount).get(totalCellsInLine) - textWidth) / 2;
							}
						}
						// Unlike titles, values are shifted by the alignment's correction index
						// times TABLE_CELL_MARGIN.
						xPosition = xPosition + textAlignment.getCorrectionIndex() * TABLE_CELL_MARGIN;
						
						Pair<String, Integer> pair = new Pair<String, Integer>(text, xPosition);
						textToPrint.add(pair);
						
						increaseInXposition += pageWidthCells.get(lineCount).get(totalCellsInLine);
						totalCellsInLine ++;
					}
				}
				
				builder.text(textToPrint);
			}
		}
	}
	
	/** Get text to print. Modified text = text without accents, with &lt;size=x&gt; and &lt;/size&gt; tags removed
	 * 
	 * 
	 * @param text text to print
	 * @return modified text
	 */
	private String getModifiedText(String text) {
		String noAccentText = TextUtils.removeAccents(text);
		// Removes any "<size=...>" opening tag and "</size>", so "<size=2>Tea</size>" becomes
		// "Tea".
		noAccentText = noAccentText.replaceAll("<size=[^>]+>|</size>", "");
		
		return noAccentText;
	}
	
	/** Convert inputStream to stream
	 * 
	 * @param inputStream stream to read from
	 * @return byte array stream
	 */
	private ByteArrayOutputStream convertInputStreamToByteArray(InputStream inputStream) {
		// A null or failing input is logged, and the empty or partly filled stream is returned
		// instead of an exception. The input is closed in every case.
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			readStream(inputStream, outputStream);
		} catch (Exception e) {
			LogMessage.logException(ZebraMobilePrinter.class.getSimpleName() + ".convertInputStreamToByteArray", e);
		} finally {
			closeStream(inputStream);
		}

		return outputStream;
	}
	
	/** Read data from input stream to output stream
	 * 
	 * @param inputStream stream to read from
	 * @param outputStream stream to write to
	 * @throws IOException stream exception
	 */
	private void readStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[2048];
		int len;

		// read returns -1 at the end of the stream, and only the len bytes actually read are
		// copied.
		while (-1 != (len = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, len);
		}
	}
	
	/**
	 * Close stream.
	 * 
	 * @param inputStream stream to close
	 */
	private void closeStream(InputStream inputStream) {
		// Errors from close are ignored.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	private void sleep(int timeInMillis) {
		// An interrupt ends the wait early. The stack trace is printed and the method returns
		// normally.
		try {Thread.sleep(timeInMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
}
