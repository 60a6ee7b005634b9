package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin progress bar for a download: shown while running, filled to the current percentage.
 */
public class ANProgressLoadingView extends View {

    private final Paint paint = new Paint();
    private int current;

    public ANProgressLoadingView(Context context) {
        super(context);
        paint.setColor(0xFFE8722C);
        setBackgroundColor(0xFFD2D2D2);
        setVisibility(GONE);
    }

    /** Shows the bar, empty, while running; hides it otherwise. */
    public void setRunning(boolean running) {
        // Starting and stopping both clear the progress, so each run starts empty.
        current = 0;
        setVisibility(running ? VISIBLE : GONE);
        invalidate();
    }

    public void setCurrent(int percent) {
        current = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width given; 4 dp tall unless the parent sets the height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(DeviceUtils.dpToPx(4, getContext()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. 40 on a 1000 px bar fills 400 px; values outside 0–100 are not clamped.
        canvas.drawRect(0, 0, getWidth() * current / 100f, getHeight(), paint);
    }
}
