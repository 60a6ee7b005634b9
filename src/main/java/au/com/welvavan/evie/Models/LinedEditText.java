package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A note's text box ruled like a notepad: a line under each line of text, down to its bottom.
 */
public class LinedEditText extends EditText {

    private final Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFB0C4DE);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // This draws enough rules to fill the box when the text is short, e.g. 300 px tall with 30
        // px lines gives 10, and max(1, …) avoids dividing by zero.
        int lines = Math.max(getLineCount(), getHeight() / Math.max(1, lineHeight));
        int baseline = getLineBounds(0, null);
        for (int i = 0; i < lines; i++) {
            // Each rule sits 2 px below a text baseline, so it runs under the letters.
            canvas.drawLine(getPaddingLeft(), baseline + 2, getWidth() - getPaddingRight(), baseline + 2, paint);
            baseline += lineHeight;
        }
        // The rules are drawn first so the text paints over them.
        super.onDraw(canvas);
    }
}
