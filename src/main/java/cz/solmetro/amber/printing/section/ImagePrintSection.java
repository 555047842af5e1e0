/*
 * Holds an image stream together with its alignment and an optional size, and passes them to the
 * generator's overload for this class. The shorter constructors chain down to the full one,
 * defaulting to left alignment and no size.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.Size;

import java.io.InputStream;

/**
 * Print section containing image.
 */
public class ImagePrintSection implements IPrintSection {
    /**
     * The stream is only held here; nothing in this class reads, resets or closes it.
     */
    private InputStream _imageStream;
    private TextAlignment _alignment;
    private Size _imageSize;

    public ImagePrintSection(InputStream imageStream) {
        this(imageStream, TextAlignment.LEFT);
    }

    public ImagePrintSection(InputStream imageStream, TextAlignment alignment) {
        this(imageStream, alignment, null);
    }

    public ImagePrintSection(InputStream imageStream, TextAlignment alignment, Size imageSize) {
        // Any alignment other than LEFT needs a known image size. A non-left image built without
        // one fails here with a RuntimeException that carries no message; a left image may have a
        // null size.
        if (alignment != TextAlignment.LEFT && imageSize == null) {
            throw new RuntimeException();
        }
        _imageStream = imageStream;
        _alignment = alignment;
        _imageSize = imageSize;
    }

    public InputStream getImageStream() {
        return _imageStream;
    }

    public TextAlignment getAlignment() {
        return _alignment;
    }

    public Size getImageSize() {
        return _imageSize;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
