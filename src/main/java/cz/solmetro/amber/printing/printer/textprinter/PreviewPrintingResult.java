/*
 * A printing result whose description holds the generated text. For a successful result with
 * non-empty text, getResultView draws that text into a bitmap in a black monospaced font and shows
 * it in a zoomable TouchImageView. Otherwise the default result view is used.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.widget.TouchImageView;

@SuppressWarnings("ClassExplicitlyExtendsObject")
public class PreviewPrintingResult extends DefaultPrintingResult {
    public PreviewPrintingResult(PrintingResultType type, String description) {
        super(type, description);
    }

    @Override
    public View getResultView(Context context) {
        if (isSuccess() && !TextUtils.isEmpty(getDescription())) {
            Bitmap image = textAsBitmap(getDescription());

            TouchImageView view = new TouchImageView(context);
            view.setImageBitmap(image);
            view.setZoom(1, (float) 0.5, (float) 0.5, ImageView.ScaleType.CENTER_INSIDE);
            return view;
        }

        return super.getResultView(context);
    }

    public Bitmap textAsBitmap(String text) {
        Rect bounds = new Rect();
        TextPaint paint = new TextPaint() {
            {
                setColor(Color.BLACK);
                setTextAlign(Paint.Align.LEFT);
                // The size is in pixels, the unit Paint.setTextSize takes.
                setTextSize(13f);
                setAntiAlias(true);
                setTypeface(Typeface.MONOSPACE);
            }
        };
        // The bounds measure the whole string as one run, and their width is used as the layout's
        // wrap width.
        paint.getTextBounds(text, 0, text.length(), bounds);

        StaticLayout textLayout = new StaticLayout(text, paint, bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // width ends as the widest laid-out line, truncated to int. Together with the layout
        // height it sizes the bitmap. A new ARGB_8888 bitmap starts fully transparent, so only the
        // black text shows.
        int width = -1;
        for (int i = 0; i < textLayout.getLineCount(); ++i) {
            if (width < textLayout.getLineWidth(i))
                width = (int) textLayout.getLineWidth(i);
        }

        Bitmap image = Bitmap.createBitmap(width,
                textLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        textLayout.draw(canvas);

        return image;
    }
}
