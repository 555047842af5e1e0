/*
 * Accumulates printer commands in an in-memory byte stream, one CRLF-terminated line per call. A
 * running vertical position starts at 20. Text and line calls advance it, so successive rows stack
 * downward. Font, size and line height are plain state that is read at each text call. start() can
 * be called last: it puts a header line in front of everything written so far, and getPageHeight()
 * supplies a height that matches the content. Write failures are logged and swallowed, so builder
 * calls do not throw on IO errors.
 */
package cz.solmetro.amber.printing.utils;

import android.util.Pair;

import cz.solmetro.amber.entities.LogMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class CpclBuilder
{
	private int _font = 5;
	private int _size = 0;
	private int _lineHeight = 30;

	/**
	 * Y coordinate for the next text row or line. It is advanced by text() and line(), and read by
	 * pcx() and getPageHeight().
	 */
	private int _actualVerticalPosition = 20;
	/**
	 * Not final because start() replaces it with a new stream.
	 */
	private ByteArrayOutputStream _printStream = new ByteArrayOutputStream();

	public boolean isEmpty()
	{
		return _printStream.size() == 0;
	}

	public int getFont()
	{
		return _font;
	}

	public CpclBuilder setFont(int font)
	{
		_font = font;
		return this;
	}

	public int getSize()
	{
		return _size;
	}

	public CpclBuilder setSize(int size)
	{
		_size = size;
		return this;
	}

	public int getLineHeight()
	{
		return _lineHeight;
	}

	public CpclBuilder setLineHeight(int lineHeight)
	{
		_lineHeight = lineHeight;
		return this;
	}

	public int getPageHeight()
	{
		// Adds a 50-unit margin below the current position. Example: after three single-row text
		// calls at the default height of 30, the position is 20+90=110, so the height is 160.
		return _actualVerticalPosition + 50;
	}

	public CpclBuilder start(int position, int offset, int width, int height, int quantity)
	{
		// The header is written to a fresh stream and the existing body is copied after it,
		// because a ByteArrayOutputStream can only append. Each call adds another header in front.
		String s = String.format("! %s %s %s %s %s\r\n", position, offset, width, height, quantity);
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();

		writeToStream(tmp, s);
		writeToStream(tmp, _printStream.toByteArray());
		_printStream = tmp;
		return this;
	}

	public CpclBuilder print()
	{
		writeToPrintStream("PRINT\r\n");
		return this;
	}

	public CpclBuilder pageWidth(int width)
	{
		String s = String.format("PAGE-WIDTH %s\r\n", width);
		writeToPrintStream(s);
		return this;
	}

	public CpclBuilder onFeed(OnFeedType feed)
	{
		String s = String.format("ON-FEED %s\r\n", feed.getPrinterText());
		writeToPrintStream(s);
		return this;
	}

	public CpclBuilder encoding(EncodingType encoding)
	{
		String s = String.format("ENCODING %s\r\n", encoding.getPrinterText());
		writeToPrintStream(s);
		return this;
	}

	public CpclBuilder text(String text, int offSet)
	{
		// This overload puts offSet in the second field and a fixed 0 in the third, unlike the
		// list overload, which writes _size and each pair's X.
		String s = String.format("TEXT %s %s 0 %s %s\r\n", _font, offSet, _actualVerticalPosition, text);
		writeToPrintStream(s);
		// A positive offSet advances two line heights instead of one. With a height of 30, the
		// position goes from 20 to 80 rather than 50.
		_actualVerticalPosition += _lineHeight * (offSet > 0 ? 2 : 1);
		return this;
	}

	// text, X
	public CpclBuilder text(List<Pair<String, Integer>> data)
	{
		// A null or empty list writes nothing and leaves the vertical position unchanged.
		if (data == null || data.size() == 0)
		{
			return this;
		}

		for (Pair<String, Integer> pair : data)
		{
			// All pairs share the same Y, so they form one row of columns. pair.second is the X
			// coordinate and pair.first is the printed text.
			String s = String.format("TEXT %s %s %s %s %s\r\n", _font, _size, pair.second, _actualVerticalPosition, pair.first);
			writeToPrintStream(s);
		}

		// The position advances once per row, not once per pair.
		_actualVerticalPosition += _lineHeight;

		return this;
	}

	public CpclBuilder line(int startX, int endX, int thickness)
	{
		return line(startX, endX, thickness, 0, 0);
	}

	public CpclBuilder line(int startX, int endX, int thickness, int offSet, int verticalOffSet)
	{
		// offSet moves the drawn line below the current position. The position then moves by
		// offSet plus verticalOffSet: at position 100, offSet 5 and verticalOffSet 10 draw at Y
		// 105 and leave the position at 115.
		int adjustedHeight = _actualVerticalPosition + offSet;

		// Start and end Y are the same value, so the line is always horizontal.
		String s = String.format("LINE %s %s %s %s %s\r\n", startX, adjustedHeight, endX, adjustedHeight, thickness);
		writeToPrintStream(s);
		_actualVerticalPosition += offSet + verticalOffSet;
		return this;
	}

	public CpclBuilder pcx(int x, ByteArrayOutputStream image)
	{
		// Uses the current vertical position but does not advance it.
		return pcx(x, _actualVerticalPosition, image);
	}

	public CpclBuilder pcx(int x, int y, ByteArrayOutputStream image)
	{
		// A null image writes nothing, not even the PCX command.
		if (image == null)
		{
			return this;
		}

		writeToPrintStream(String.format("PCX %s %s\r\n", x, y));
		// The raw image bytes follow the command line directly, with no CRLF appended.
		writeToPrintStream(image.toByteArray());
		return this;
	}

	public byte[] toByteArray()
	{
		return _printStream.toByteArray();
	}

	@Override
	public String toString()
	{
		return _printStream.toString();
	}

	private void writeToPrintStream(String text)
	{
		writeToStream(_printStream, text);
	}

	private void writeToPrintStream(byte[] data)
	{
		writeToStream(_printStream, data);
	}

	private void writeToStream(OutputStream stream, String text)
	{
		// String.getBytes() uses the platform default charset, regardless of any ENCODING command
		// written earlier.
		writeToStream(stream, text.getBytes());
	}

	private void writeToStream(OutputStream stream, byte[] data)
	{
		try
		{
			stream.write(data);
		}
		catch (IOException e)
		{
			// IO failures are logged and not rethrown, so the builder call returns normally.
			LogMessage.logException(e);
		}
	}

	/**
	 * Values for the ON-FEED command; each carries the exact text written after the keyword.
	 */
	public enum OnFeedType
	{
		IGNORE("IGNORE"), FEED("FEED"), REPRINT("REPRINT");

		private final String _printerText;

		OnFeedType(String printerText)
		{
			_printerText = printerText;
		}

		public String getPrinterText()
		{
			return _printerText;
		}
	}

	/**
	 * Values for the ENCODING command; note that UTF8 is written as UTF-8.
	 */
	public enum EncodingType
	{
		ASCII("ASCII"), UTF8("UTF-8"), GB18030("GB18030");

		private final String _printerText;

		EncodingType(String printerText)
		{
			_printerText = printerText;
		}

		public String getPrinterText()
		{
			return _printerText;
		}
	}
}
