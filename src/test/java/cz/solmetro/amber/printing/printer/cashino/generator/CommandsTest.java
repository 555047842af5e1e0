/*
 * Checks that Commands.asBytes joins each added command's bytes in the order they were added, that
 * a command added twice is emitted twice, and that Chars drops the bold tags and writes the
 * remaining text as UTF-8 after the code format command.
 */
package cz.solmetro.amber.printing.printer.cashino.generator;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandsTest {

    @Test
    public void joinsCommandBytesInOrderWithTagsStripped() throws Exception {
        Commands commands = new Commands();
        commands.add(new InitializePrinter());
        commands.add(new SelectChineseCodeFormat(new SelectChineseCodeFormat.UTF8()));
        commands.add(new Chars("<bold>Účet</bold> 12"));
        PrintAndLineFeed feed = new PrintAndLineFeed();
        commands.add(feed);
        commands.add(feed);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The fixed command bytes come first, in the order the two commands were added.
        expected.write(new byte[] { 0x1b, 0x40, 0x1b, 0x39, 0x01 });
        // Ú and č take two bytes each in UTF-8, so the seven characters of "Účet 12" become nine
        // bytes.
        expected.write("Účet 12".getBytes(StandardCharsets.UTF_8));
        // The single feed instance was added twice, so it gives two bytes.
        expected.write(new byte[] { 0x0a, 0x0a });

        assertArrayEquals(expected.toByteArray(), commands.asBytes());
    }
}
