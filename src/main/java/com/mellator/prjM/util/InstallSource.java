package com.mellator.prjM.util;

/**
 * Where a package was installed from, as BillingUtils.getInstallSource tells it.
 */
public enum InstallSource {
    GOOGLE,
    AMAZON,
    OTHER
}
