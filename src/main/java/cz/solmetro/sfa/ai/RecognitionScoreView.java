/*
 * Custom view that fills its whole canvas with a semi-transparent blue, then writes one "title:
 * confidence" line per recognition result, stacked down from the top.
 */
package cz.solmetro.sfa.ai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/** Draws the recognition results as lines of text over a colored background. */
public class RecognitionScoreView extends View implements ResultsView {
  private static final float TEXT_SIZE_DIP = 14;
  private List<Classifier.Recognition> results;
    /**
     * Converts 14 dp to pixels for the display's density, so a density of 2.0 gives 28 px text.
     */
    private final float textSizePx =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_DIP, getResources().getDisplayMetrics());
    private final Paint fgPaint;
    private final Paint bgPaint;

  public RecognitionScoreView(final Context context, final AttributeSet set) {
    super(context, set);

    fgPaint = new Paint();
    fgPaint.setTextSize(textSizePx);

    bgPaint = new Paint();
    bgPaint.setColor(0xcc4285f4);
  }

  @Override
  public void setResults(final List<Classifier.Recognition> results) {
    this.results = results;
    // postInvalidate lets results be set from a non-UI thread, and the redraw happens later on the
    // UI thread.
    postInvalidate();
  }

  @Override
  public void onDraw(final Canvas canvas) {
    final int x = 10;
    // The first baseline sits 1.5 text heights down and each later line moves down by the same
    // step, so with 28 px text the lines fall at 42, 84 and 126.
    int y = (int) (fgPaint.getTextSize() * 1.5f);

    canvas.drawPaint(bgPaint);

    // Reads the field once so that one list is drawn even if setResults swaps the reference during
    // the draw.
    final List<Classifier.Recognition> results = this.results;
    // Before the first setResults call only the background is painted.
    if (results != null) {
      for (final Classifier.Recognition recog : results) {
        canvas.drawText(recog.getTitle() + ": " + recog.getConfidence(), x, y, fgPaint);
        y += (int) (fgPaint.getTextSize() * 1.5f);
      }
    }
  }
}
