/*
 * Collects Command objects and concatenates their bytes in insertion order into one array.
 */
package cz.solmetro.amber.printing.printer.cashino.generator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The print job for a Cashino PTP printer: the commands in the order they were added, sent as
 * one byte stream. The same command object may be added more than once; its bytes are then
 * repeated.
 */
public final class Commands
		implements Command {
	private final List<Command> commands = new ArrayList<Command>();

	public void add(Command command) {
		this.commands.add(command);
	}

	@Override
	public byte[] asBytes()
			throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (Command command : this.commands) {
			// An IOException from any command stops the loop and propagates, so no partial array
			// is returned; an empty list yields an empty array.
			raw.write(command.asBytes());
		}
		return raw.toByteArray();
	}
}
