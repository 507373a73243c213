/*
 * Setters for a drawable's scale, position, offset and rotation in radians.
 */
package com.fenriro.sdk.internal.gl;

public interface Scalable {
    void setScale(float x, float y);

    void setPosition(float posX, float posY);

    void setOffset(float offsetX, float offsetY);

    void setRotation(float radAngle);
}
