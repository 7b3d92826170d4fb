/*
 * Callback that receives a rotation step in degrees and the gesture's focus point.
 */
package com.dralevo.core.view;

interface RotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
