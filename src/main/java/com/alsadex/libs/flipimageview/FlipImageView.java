package com.alsadex.libs.flipimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsadex.miptvshow.R;

/**
 * The favourite star: an image with a checked and an unchecked look. It does not toggle itself;
 * whoever handles its clicks calls setChecked.
 */
public class FlipImageView extends ImageView {

    private boolean checked;

    public FlipImageView(Context context) {
        this(context, null);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.star_off);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * With animate, the new look turns in around the vertical axis.
     */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        setImageResource(checked ? R.drawable.star_on : R.drawable.star_off);
        if (animate) {
            setRotationY(90);
            animate().rotationY(0).setDuration(150);
        }
    }
}
