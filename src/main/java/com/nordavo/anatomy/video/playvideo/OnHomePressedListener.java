/*
 * Callback contract for a short press and a long press of the home key.
 */
package com.nordavo.anatomy.video.playvideo;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
