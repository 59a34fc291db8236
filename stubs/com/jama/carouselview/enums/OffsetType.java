// Stand-in for the CarouselView library's page offsets; the stand-in lays pages from the start.
package com.jama.carouselview.enums;

public enum OffsetType { CENTER }
