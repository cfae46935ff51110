/*
 * Callback for a rotation from one angle to another, with a type value.
 */
package com.soltetor.tzsciencemuseum.widget;

interface OnRotateListener {

    void onRotate(float fromDegrees, float toDegrees, float type);
}
