package com.fenriro.sdk.types;

import androidx.annotation.Keep;

/**
 * One pointer of a touch: its position in view coordinates and its pointer id, which also keys
 * the touch maps that InputManager receives.
 */
@Keep
public final class Touch {

    final float x;

    final float y;

    final long id;

    public Touch(float x,
                 float y,
                 long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public long getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "Touch{" +
                "x=" + x + "," +
                "y=" + y + "," +
                "id=" + id +
                "}";
    }

}
