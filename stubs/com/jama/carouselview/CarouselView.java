// Stand-in for the CarouselView library, which no reachable registry serves: the pages side by side, scrolling.
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jama.carouselview.enums.IndicatorAnimationType;
import com.jama.carouselview.enums.OffsetType;

public class CarouselView extends HorizontalScrollView {

    private int resource;
    private int size;
    private CarouselViewListener carouselViewListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setIndicatorAnimationType(IndicatorAnimationType indicatorAnimationType) {
    }

    public void setCarouselOffset(OffsetType offsetType) {
    }

    public void setCarouselViewListener(CarouselViewListener carouselViewListener) {
        this.carouselViewListener = carouselViewListener;
    }

    /**
     * The library shows pages through a RecyclerView that binds them as they scroll into view.
     * This stub inflates and binds every page at once.
     */
    public void show() {
        LinearLayout pages = new LinearLayout(getContext());
        for (int i = 0; i < size; i++) {
            View page = LayoutInflater.from(getContext()).inflate(resource, pages, false);
            carouselViewListener.onBindView(page, i);
            pages.addView(page);
        }
        addView(pages);
    }
}
