/*
 * Returns a fixed two-byte command with no parameters, allocated anew on each call.
 */
package cz.solmetro.amber.printing.printer.cashino.generator;

import java.io.IOException;

final class SetChineseCharacterPattern implements Command {
    @Override
    public byte[] asBytes() throws IOException {
        return new byte[]{ 0x1C, 0x26 };
    }
}
