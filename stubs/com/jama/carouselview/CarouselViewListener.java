// Stand-in for the CarouselView library's listener: binds each page.
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
