/*
 * Tests the library's iterable decorators, the replicating input stream and the blob repository,
 * under Robolectric so the repository has an application context. Each test builds a tiny input
 * and checks the exact order or bytes produced.
 */
package cz.solmetro.amber;

import android.app.Application;
import android.content.Context;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.io.ReplicatedInputStream;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobRepository;
import cz.solmetro.amber.iterable.Filtered;
import cz.solmetro.amber.iterable.FirstOf;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Joined;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.iterable.Skipped;
import cz.solmetro.amber.iterable.Sorted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreTest {

    @Test
    public void firstOfAndSkippedSplitAndJoinedRestores() {
        Iterable<Integer> items = new IterableOf<>(1, 2, 3, 4);
        // FirstOf(2) keeps 1, 2 and Skipped(2) drops them, leaving 3, 4; several decorators
        // iterate the same items object, so it must be iterable more than once.
        assertEquals(Arrays.asList(1, 2), new ListOf<>(new FirstOf<>(2, items)));
        assertEquals(Arrays.asList(3, 4), new ListOf<>(new Skipped<>(2, items)));
        // The inner Joined concatenates [1, 2], an empty list and [3, 4]; the outer one puts 0 in
        // front, giving 0 to 4, so the empty part adds nothing.
        assertEquals(
                Arrays.asList(0, 1, 2, 3, 4),
                new ListOf<>(new Joined<>(0, new Joined<Integer>(
                        new FirstOf<>(2, items), Collections.<Integer>emptyList(), new Skipped<>(2, items)))));
    }

    @Test
    public void sortedIsStableAndFilteredMappedKeepsOrder() {
        Iterable<String> words = new IterableOf<>("bb", "a2", "cc", "a1");
        // Only the first letter is compared, so "a2" stays before "a1".
        assertEquals(
                Arrays.asList("a2", "a1", "bb", "cc"),
                new ListOf<>(new Sorted<String>((x, y) -> Character.compare(x.charAt(0), y.charAt(0)), words)));
        // Filtered keeps "a2" and "a1" in input order and Mapped upper-cases each, giving A2, A1.
        assertEquals(
                Arrays.asList("A2", "A1"),
                new ListOf<>(new Mapped<>(String::toUpperCase, new Filtered<>(w -> w.startsWith("a"), words))));
    }

    @Test
    public void replicatedInputStreamCopiesReadAndSkippedBytes() throws Exception {
        byte[] data = "0123456789".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Every byte that passes through, whether read or skipped, is expected to land in copy.
        try (InputStream stream = new ReplicatedInputStream(new ByteArrayInputStream(data), copy)) {
            assertEquals('0', stream.read());
            // One byte read plus three skipped leaves six, so the bulk read gets 6 of the 10
            // requested and the next read hits end of stream.
            assertEquals(3, stream.skip(3));
            byte[] rest = new byte[10];
            assertEquals(6, stream.read(rest, 0, 10));
            assertEquals(-1, stream.read());
        }
        // Checked after the try block has closed the stream; all ten bytes, including the skipped
        // 1, 2, 3, must be there.
        assertArrayEquals(data, copy.toByteArray());
    }

    @Test
    public void repositorySavesListsReplacesAndDeletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The repository receives its context through a supplier lambda.
        BlobRepository repository = new BlobRepository(() -> context);
        repository.save(new ByteArrayInputStream("b".getBytes(StandardCharsets.UTF_8)), "b.txt");
        repository.save(new ByteArrayInputStream("old".getBytes(StandardCharsets.UTF_8)), "a.txt");
        // Saving a.txt again replaces its content instead of adding a third article.
        repository.save(new ByteArrayInputStream("new".getBytes(StandardCharsets.UTF_8)), "a.txt");

        Article[] articles = repository.articles();
        assertEquals(2, articles.length);
        // a.txt comes first although b.txt was saved first, so articles are expected in name
        // order.
        assertEquals("a.txt", articles[0].name());
        try (InputStream content = articles[0].get()) {
            byte[] buffer = new byte[10];
            // One read into a 10-byte buffer is expected to return all three bytes of "new".
            assertEquals("new", new String(buffer, 0, content.read(buffer), StandardCharsets.UTF_8));
        }

        repository.deleteAll();
        assertEquals(0, repository.articles().length);
        // After deleteAll both the listing and exists report nothing left.
        assertFalse(repository.exists("b.txt"));
    }
}
