package au.com.welvavan.evie.Models;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.Views.HeaderView;

/**
 * A full-width image as high as its width times aspectRatio (none when 0), used for page headers
 * and banners; the parallax offset shifts it up as the page scrolls.
 */
public class ScalableImageView extends ImageView implements HeaderView {

    public float aspectRatio;

    public ScalableImageView(Context context) {
        super(context);
        // CENTER_CROP fills the forced height without stretching, cropping what does not fit.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or negative ratios measure normally. With width 1080 and ratio 0.333 the height is
        // 359, since the cast truncates 359.64.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * aspectRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setParallaxOffset(int offset) {
        // Negated, so scrolling down by offset pixels moves the image up by the same amount.
        setTranslationY(-offset);
    }
}
