/*
 * Replaces PdfDocument's native methods when running under Robolectric. startPage hands out a
 * PdfDocument.Page that draws on a new RecordingCanvas, and finishPage stores that page's info and
 * canvas. writeTo passes the finished canvases to PdfWriter, which builds the whole file in memory
 * and then copies it to the stream. Only one page may be open at a time, and writeTo refuses to
 * run while one is. The static text method reads back the text layer that PdfWriter writes, so
 * tests can check words and their order without a PDF library.
 */
package cz.solmetro.amber.printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Stand-in for the platform's native PDF backend (Skia), which Robolectric does not have: without
 * it PdfDocument counts as closed from the start. Each page is drawn, at three times its size,
 * into a bitmap by the real canvas code; writeTo writes a PDF 1.4 file with one page of the page's
 * size for each finished page, showing that bitmap, plus the drawn texts as an invisible text
 * layer (Helvetica, WinAnsi; other letters lose their accents) at the places they were drawn, so
 * that the text can be searched and copied as in a PDF from the real backend.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** Bitmap pixels per PDF point. */
    private static final int SCALE = 3;

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<RecordingCanvas> finished = new ArrayList<>();
    private PdfDocument.Page current;
    private RecordingCanvas currentCanvas;

    @Implementation
    protected long nativeCreateDocument() {
        // No native resource is allocated, so nativeClose below has nothing to free.
        return 1;
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // The open-page check runs before the null check, so calling startPage(null) while a page
        // is open reports the unfinished page.
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentCanvas = new RecordingCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        try {
            // Page has no public constructor, so it is built by reflection, and any reflective
            // failure surfaces as an IllegalStateException.
            Constructor<PdfDocument.Page> constructor = PdfDocument.Page.class
                    .getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            constructor.setAccessible(true);
            current = constructor.newInstance(currentCanvas, pageInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Only the page from the latest startPage can be finished. Finishing the same page a
        // second time fails because current has been set to null.
        if (page == null || page != current) {
            throw new IllegalStateException("invalid page");
        }
        // pages and finished grow together, so index i refers to the same page in both lists.
        pages.add(page.getInfo());
        finished.add(currentCanvas);
        current = null;
        currentCanvas = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // The list is read-only, but pages finished later still show through it.
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (current != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        // With no finished pages, the written PDF has an empty Kids array and a Count of 0.
        new PdfWriter(finished).write(out);
    }

    /**
     * The text layer of a PDF this stand-in wrote, one line per drawn text, top of the first page
     * first.
     */
    public static String text(byte[] pdf) {
        // Decoding as windows-1252 turns each byte back into the character that contents encoded.
        String content = new String(pdf, Charset.forName("windows-1252"));
        // The pattern matches a literal string followed by " Tj" and a newline. Inside the string,
        // each character is either a backslash with the character after it or anything other than
        // a backslash or ')', so an escaped parenthesis does not end the match.
        Matcher text = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\) Tj\n").matcher(content);
        StringBuilder out = new StringBuilder();
        while (text.find()) {
            // The replacement removes the escaping backslashes, so "a\)b" becomes "a)b".
            out.append(text.group(1).replaceAll("\\\\(.)", "$1")).append('\n');
        }
        return out.toString();
    }

    /** Canvas over a bitmap three times the page size that keeps the texts drawn on it. */
    static final class RecordingCanvas extends Canvas {

        /**
         * These are page sizes in points, while the bitmap is SCALE times larger.
         */
        final int pageWidth;
        final int pageHeight;
        final Bitmap bitmap;
        /**
         * texts and places are parallel lists. places.get(i) holds x, the baseline y and the text
         * size for texts.get(i), all in page units.
         */
        final List<String> texts = new ArrayList<>();
        final List<float[]> places = new ArrayList<>();

        RecordingCanvas(int pageWidth, int pageHeight) {
            // Math.max keeps a zero-sized page at a 1x1 bitmap, because createBitmap rejects zero
            // sizes. A page 272 points wide gets a bitmap 816 pixels wide.
            this(pageWidth, pageHeight, Bitmap.createBitmap(Math.max(1, pageWidth * SCALE),
                    Math.max(1, pageHeight * SCALE), Bitmap.Config.ARGB_8888));
        }

        private RecordingCanvas(int pageWidth, int pageHeight, Bitmap bitmap) {
            super(bitmap);
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.bitmap = bitmap;
            // Undrawn areas stay white, so they come out as 255 in the gray image.
            bitmap.eraseColor(Color.WHITE);
            // After this scale, drawing in page units fills the bitmap. A point drawn at (10, 20)
            // lands on pixel (30, 60).
            scale(SCALE, SCALE);
        }

        @Override
        public int getWidth() {
            // Reporting the page size means layout code measures in points and not in bitmap
            // pixels.
            return pageWidth;
        }

        @Override
        public int getHeight() {
            return pageHeight;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            texts.add(text);
            // The recorded coordinates are the caller's page coordinates, before the canvas scale,
            // with y measured from the top of the page.
            places.add(new float[] { x, y, paint.getTextSize() });
        }
    }

    /** Writes pages as PDF objects: catalog, page tree, then page, contents, image for each. */
    private static final class PdfWriter {

        private final List<RecordingCanvas> canvases;
        private final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        /**
         * Objects are written in number order 1, 2, 3, 4 and so on, so the offset of object n sits
         * at index n-1. The xref table depends on that order.
         */
        private final List<Integer> offsets = new ArrayList<>();

        PdfWriter(List<RecordingCanvas> canvases) {
            this.canvases = canvases;
        }

        void write(OutputStream out) throws IOException {
            ascii("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            int pageCount = canvases.size();
            // objects: 1 catalog, 2 pages, 3 font, then 3 per page (page, contents, image)
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pageCount; i++) {
                // Page i is object 4+3i, so two pages give "4 0 R 7 0 R " before the trim.
                kids.append(4 + 3 * i).append(" 0 R ");
            }
            object(1, "<< /Type /Catalog /Pages 2 0 R >>");
            object(2, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
            object(3, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
            for (int i = 0; i < pageCount; i++) {
                RecordingCanvas page = canvases.get(i);
                // Page i uses object number for the page, number+1 for its contents and number+2
                // for its image. The second page (i = 1) uses objects 7, 8 and 9.
                int number = 4 + 3 * i;
                object(number, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.pageWidth + " " + page.pageHeight
                        + "] /Resources << /Font << /F1 3 0 R >> /XObject << /Im1 " + (number + 2) + " 0 R >> >> /Contents "
                        + (number + 1) + " 0 R >>");
                stream(number + 1, "", contents(page));
                // The image keeps the full bitmap resolution, and the cm operator in contents
                // scales it down to the page.
                byte[] gray = gray(page.bitmap);
                stream(number + 2, "/Type /XObject /Subtype /Image /Width " + page.bitmap.getWidth() + " /Height "
                        + page.bitmap.getHeight() + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /FlateDecode ",
                        deflate(gray));
            }
            int xref = pdf.size();
            // The count is one more than the number of objects, because the xref table includes
            // the free entry for object 0.
            ascii("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                // Each entry is padded to a fixed width of ten digits, so every xref line has the
                // same length.
                ascii(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            ascii("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            pdf.writeTo(out);
        }

        /** The page image over the whole page, then the texts in render mode 3 (invisible). */
        private byte[] contents(RecordingCanvas page) {
            Charset winAnsi = Charset.forName("windows-1252");
            CharsetEncoder encoder = winAnsi.newEncoder();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The cm operator stretches the unit-square image over the whole page, and q and Q
            // keep that transform away from the text. 3 Tr makes the text that follows invisible.
            byte[] head = String.format(Locale.US, "q %d 0 0 %d 0 0 cm /Im1 Do Q\nBT 3 Tr\n", page.pageWidth, page.pageHeight)
                    .getBytes(StandardCharsets.US_ASCII);
            content.write(head, 0, head.length);
            for (int i = 0; i < page.texts.size(); i++) {
                float[] place = page.places.get(i);
                StringBuilder line = new StringBuilder();
                // PDF y grows from the bottom, so y becomes pageHeight minus the baseline: a
                // baseline at 40 on a page 300 high is written as 260. Locale.US keeps '.' as the
                // decimal separator.
                line.append(String.format(Locale.US, "/F1 %.2f Tf 1 0 0 1 %.2f %.2f Tm (", place[2], place[0],
                        page.pageHeight - place[1]));
                byte[] prefix = line.toString().getBytes(StandardCharsets.US_ASCII);
                content.write(prefix, 0, prefix.length);
                for (char c : page.texts.get(i).toCharArray()) {
                    // encodable maps every character to one that windows-1252 can encode, so each
                    // character becomes exactly one byte.
                    byte[] b = String.valueOf(encodable(encoder, c)).getBytes(winAnsi);
                    // '(', ')' and '\' would end or corrupt the literal string, so they get a
                    // backslash in front.
                    if (b[0] == '(' || b[0] == ')' || b[0] == '\\') {
                        content.write('\\');
                    }
                    content.write(b, 0, b.length);
                }
                byte[] suffix = ") Tj\n".getBytes(StandardCharsets.US_ASCII);
                content.write(suffix, 0, suffix.length);
            }
            byte[] tail = "ET\n".getBytes(StandardCharsets.US_ASCII);
            content.write(tail, 0, tail.length);
            return content.toByteArray();
        }

        /** The character, else its letter without the accent, else '?'. */
        private static char encodable(CharsetEncoder encoder, char c) {
            if (encoder.canEncode(c)) {
                return c;
            }
            // NFD splits an accented letter into its base letter and a combining mark. 'Č' is not
            // in windows-1252, so it becomes 'C'. A character with no decomposition that cannot be
            // encoded, such as a Cyrillic letter, becomes '?'.
            char base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
            return encoder.canEncode(base) ? base : '?';
        }

        private static byte[] gray(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] gray = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // The unsigned shift takes the top byte of the ARGB value as alpha.
                int alpha = (p >>> 24) & 0xff;
                // Luminance uses integer weights of 0.299, 0.587 and 0.114, so pure red (255, 0,
                // 0) gives 76. Blending over white, alpha 0 gives 255, opaque black gives 0 and
                // black with alpha 128 gives 127.
                int luminance = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
                // over white paper
                gray[i] = (byte) ((luminance * alpha + 255 * (255 - alpha)) / 255);
            }
            return gray;
        }

        private static byte[] deflate(byte[] data) {
            // The large bitmaps are mostly white, so the best compression level shrinks them a
            // lot.
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            // The output can exceed the 64 KiB buffer, so deflate is called until it reports
            // finished. end then releases the deflater's native memory.
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                out.write(buffer, 0, n);
            }
            deflater.end();
            return out.toByteArray();
        }

        private void object(int number, String body) {
            // The offset is recorded before the object is written, so it points at the "n 0 obj"
            // line.
            offsets.add(pdf.size());
            ascii(number + " 0 obj\n" + body + "\nendobj\n");
        }

        private void stream(int number, String dictionary, byte[] data) {
            offsets.add(pdf.size());
            // Length counts only the data bytes, not the newline that comes before endstream.
            ascii(number + " 0 obj\n<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
            pdf.write(data, 0, data.length);
            ascii("\nendstream\nendobj\n");
        }

        private void ascii(String text) {
            // ISO-8859-1 turns each character below 256 into exactly one byte, so pdf.size() stays
            // a true byte offset for the xref table.
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            pdf.write(bytes, 0, bytes.length);
        }
    }
}
