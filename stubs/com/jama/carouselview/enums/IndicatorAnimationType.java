// Stand-in for the CarouselView library's indicator animations; the stand-in draws no indicator.
package com.jama.carouselview.enums;

public enum IndicatorAnimationType { THIN_WORM }
