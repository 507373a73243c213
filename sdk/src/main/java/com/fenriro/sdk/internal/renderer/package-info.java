/**
 * Marks the renderer package as internal to this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.fenriro.sdk.internal.renderer;

import androidx.annotation.RestrictTo;
