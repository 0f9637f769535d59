/* Stand-in for PageIndicatorView (com.rd), which is not served: how the selected dot is drawn. */
package com.rd.animation.type;

public enum AnimationType {
    NONE, THIN_WORM
}
