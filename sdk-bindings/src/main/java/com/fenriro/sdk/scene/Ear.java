/*
 * Immutable pair of a Vec3 translation and a visibility flag, with getters and a toString of the
 * form Ear{translate=...,visible=...}.
 */
package com.fenriro.sdk.scene;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
@SuppressWarnings("ALL")
public final class Ear
{

    /*package*/ final Vec3 translate;
    /*package*/ final boolean visible;

    /**
     * translate is stored as given; the constructor does not check it for null.
     */
    public Ear(@NonNull Vec3 translate, boolean visible) {
        this.translate = translate;
        this.visible = visible;
    }

    public @NonNull Vec3 getTranslate() {
        return this.translate;
    }

    public boolean getVisible() {
        return this.visible;
    }

    @Override
    public String toString() {
        return "Ear{" +
                "translate=" + this.translate +
                "," + "visible=" + this.visible +
        "}";
    }

}
