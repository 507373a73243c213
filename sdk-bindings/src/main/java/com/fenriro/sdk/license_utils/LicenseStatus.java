package com.fenriro.sdk.license_utils;

import androidx.annotation.Keep;

/** Status of the license (LicenseManager.isExpired). */
@Keep
public enum LicenseStatus {
}
