/**
 * Restricts this camera package's APIs to use within this library only.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.fenriro.sdk.internal.camera;

import androidx.annotation.RestrictTo;
