/*
 * Checks how BillingUtils.getInstallSource maps a package's installer to InstallSource:
 * com.android.vending to GOOGLE, com.amazon.venezia to AMAZON, and any other installer or none to
 * OTHER.
 */
package com.mellator.prjM.util;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest {

    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();

    /**
     * Each call registers the same package anew with the given installer and asks getInstallSource
     * about it.
     */
    private InstallSource installedBy(String installer) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.app";
        Shadows.shadowOf(packageManager).installPackage(packageInfo);
        packageManager.setInstallerPackageName(packageInfo.packageName, installer);
        return BillingUtils.getInstallSource(packageInfo.packageName, packageManager);
    }

    @Test
    public void installSourceFollowsInstaller() {
        assertEquals(InstallSource.GOOGLE, installedBy("com.android.vending"));
        assertEquals(InstallSource.AMAZON, installedBy("com.amazon.venezia"));
        assertEquals(InstallSource.OTHER, installedBy("org.fdroid.fdroid"));
        // A null installer, as for a sideloaded app, gives OTHER rather than an error.
        assertEquals(InstallSource.OTHER, installedBy(null));
    }
}
