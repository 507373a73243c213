/**
 * Restricts every class in this package to use inside its own library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.fenriro.sdk.internal.utils;

import androidx.annotation.RestrictTo;
