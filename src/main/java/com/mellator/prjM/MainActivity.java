/*
 * Runs at app start: records the package name in a static field, copies the free presets, and then
 * either copies the paid presets at once when BillingUtils finds the older app installed, or
 * connects to billing and fetches the upgrade's product details. The billing client and those
 * details are kept in fields that the unlock menu item hands to BillingUtils.purchaseUpgrade. The
 * outcome of a purchase comes back to onPurchasesUpdated, which copies the paid presets for a
 * completed purchase of the upgrade sku. The menu also opens a support email chooser and the
 * search dialog.
 */
package com.mellator.prjM;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.mellator.prjM.util.BillingUtils;
import com.mellator.prjM.util.Utils;

import java.util.List;

public class MainActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Set in every onCreate, so it is null until the first one runs.
     */
    public static String PACKAGE_NAME;

    private BillingClient billingClient;
    private ProductDetails productDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PACKAGE_NAME = getPackageName();

        // Runs on each start; files already present are kept, which the test checks by editing
        // one.
        Utils.copyPresetsIfNeeded(getAssets(), this);
        // In this branch billing is never set up, so billingClient and productDetails stay null.
        if (BillingUtils.isOldAppInstalled(getPackageManager())) {
            Utils.copyPaidPresetsIfNeeded(getAssets(), this);
        } else {
            setUpBilling();
        }
    }

    private void setUpBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details are asked for only after setup answers OK.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryUpgradeDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("projectM", "IAP billing service disconnected");
            }
        });
    }

    private void queryUpgradeDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingUtils.sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Only one product id is queried, so the first entry is the upgrade; an empty list
            // leaves productDetails as it was.
            if (!productDetailsList.isEmpty()) {
                productDetails = productDetailsList.get(0);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null list, as a cancelled flow gives, is logged and ignored.
        if (purchases == null) {
            Log.e("projectM", "IAP no purchase " + billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases and other products copy nothing.
            if (purchase.getProducts().contains(BillingUtils.sku)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Utils.copyPaidPresetsIfNeeded(getAssets(), this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.unlock) {
            BillingUtils.purchaseUpgrade(this, billingClient, productDetails);
        } else if (id == R.id.support) {
            startActivity(Utils.sendSupportEmail(getVersionName()));
        } else if (id == R.id.search) {
            onSearchRequested();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
