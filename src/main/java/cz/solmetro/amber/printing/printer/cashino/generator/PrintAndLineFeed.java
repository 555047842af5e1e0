package cz.solmetro.amber.printing.printer.cashino.generator;

import java.io.IOException;

final class PrintAndLineFeed
		implements Command {
	@Override
	public byte[] asBytes()
			throws IOException {
		return new byte[] { 0x0A };
	}
}
