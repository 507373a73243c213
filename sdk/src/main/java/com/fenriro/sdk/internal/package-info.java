/**
 * Marks the internal package as restricted to use inside this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.fenriro.sdk.internal;

import androidx.annotation.RestrictTo;
