/*
 * Handles in-app purchase plumbing: it reports which store installed a given package, decides
 * whether an earlier edition of the app grants the unlock, and starts the purchase flow for a
 * single product.
 */
package com.mellator.prjM.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.common.collect.ImmutableList;
import com.mellator.prjM.MainActivity;

public class BillingUtils {

    public static String sku = "unlock";

    public static InstallSource getInstallSource(String packageName, PackageManager packageManager) {
        String installerPackageName =
                packageManager.getInstallerPackageName(packageName);
        // A package with no recorded installer counts as OTHER.
        if (installerPackageName == null) {
            return InstallSource.OTHER;
        } else if (installerPackageName.equals("com.android.vending")) {
            return InstallSource.GOOGLE;
        } else if (installerPackageName.startsWith("com.amazon")) {
            return InstallSource.AMAZON;
        }
        return InstallSource.OTHER;
    }

    public static boolean isOldAppInstalled(PackageManager packageManager)
    {
        try {
            // Both conditions sit in one try, so if the installer lookup throws, the package-name
            // check is never reached.
            if (getInstallSource("com.mellator.projectM", packageManager) != InstallSource.OTHER || MainActivity.PACKAGE_NAME.equals("com.mellator.projectM")) {
                Log.e("projectM", "OLD UNLOCK SUCCESSFUL");
                return true;
            }
        } catch ( IllegalArgumentException e) {
        }
        return false;
    }

    public static void purchaseUpgrade(Activity activity, BillingClient billingClient, ProductDetails productDetails) {

        // Missing client or product details only log and return, so the caller sees no error.
        if(billingClient == null) {
            Log.e("projectM", "IAP billingClient is null");
            return;
        }

        if(productDetails == null) {
            Log.e("projectM", "IAP productDetails is null");
            return;
        }

        // The billing flow receives a list containing exactly this one product.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                        .build()
        );


        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.e("projectM", "IAP Popup RC=" + billingResult.getResponseCode() + " " + billingResult.toString());
    }
}
