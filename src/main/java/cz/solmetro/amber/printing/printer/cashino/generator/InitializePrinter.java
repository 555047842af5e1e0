package cz.solmetro.amber.printing.printer.cashino.generator;

import java.io.IOException;

final class InitializePrinter
		implements Command {
	@Override
	public byte[] asBytes()
			throws IOException {
		return new byte[] { 0x1b, 0x40 };
	}
}
