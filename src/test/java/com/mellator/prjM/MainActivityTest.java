/*
 * Drives MainActivity under Robolectric through its start, its menu items and its purchase
 * callback, checking the preset files copied, the billing and email intents sent, and the search
 * suggestions served. Billing runs against a BillingClient that logs each flow under the tag
 * BillingClient and answers it as cancelled on the main looper. An older app is faked by
 * installing a package with a chosen installer, and search uses a shadowed SearchManager that
 * reads the searchable info from the manifest.
 */
package com.mellator.prjM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mellator.prjM.providers.PresetsContent;
import com.mellator.prjM.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package whose presence, when installed from the Play Store, unlocks the paid presets.
     */
    private static final String OLD_APP = "com.mellator.projectM";

    /**
     * setup() drives the activity from create through resume, so onCreate's preset copying and
     * billing setup are done on return.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static File preset(Context context, String name) {
        return new File(Utils.getPresetFolder(context), name);
    }

    /**
     * A null installer stands for a sideloaded install.
     */
    private static void installOldApp(String installer) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = OLD_APP;
        shadowOf(packageManager).installPackage(packageInfo);
        packageManager.setInstallerPackageName(OLD_APP, installer);
    }

    @Test
    public void startCopiesTexturesAndCorePresetsOnceAndNoPaidPresets() throws Exception {
        MainActivity activity = start();

        assertEquals("com.mellator.prjM", MainActivity.PACKAGE_NAME);
        assertTrue(preset(activity, "placeholder.png").isFile());
        File core = preset(activity, "core_waves.milk");
        assertTrue(core.isFile());
        assertFalse(preset(activity, "paid_spiral.milk").exists());

        // Overwrites a copied preset, then starts again: the edit must survive the second copy
        // pass.
        Files.write(core.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("edited", new String(Files.readAllBytes(core.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void olderAppFromPlayStoreUnlocksPaidPresetsAtStart() {
        // com.android.vending is the Play Store's installer name, which BillingUtilsTest maps to
        // GOOGLE.
        installOldApp("com.android.vending");
        assertTrue(preset(start(), "paid_spiral.milk").isFile());
    }

    @Test
    public void sideloadedOlderAppUnlocksNothing() {
        installOldApp(null);
        assertFalse(preset(start(), "paid_spiral.milk").exists());
    }

    @Test
    public void unlockLaunchesBillingFlowAndOnlyPurchasedUnlockCopiesPaidPresets() {
        MainActivity activity = start();
        File paid = preset(activity, "paid_spiral.milk");

        assertTrue(shadowOf(activity).clickMenuItem(R.id.unlock));
        // Runs the billing client's posted callback, so onPurchasesUpdated gets USER_CANCELED with
        // a null list.
        shadowOf(Looper.getMainLooper()).idle();
        // The billing client logs the flow's product ids as a list, so this holds when the upgrade
        // sku is unlock.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").get(0).msg.endsWith("[unlock]"));
        // RC=0 is the OK code that launchBillingFlow returns here.
        assertTrue(ShadowLog.getLogsForTag("projectM").stream().anyMatch(log -> log.msg.startsWith("IAP Popup RC=0")));
        assertFalse(paid.exists());

        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK);
        // Neither purchase counts: one is another product, the other is the upgrade but still
        // pending.
        activity.onPurchasesUpdated(ok, Arrays.asList(
                new Purchase(Collections.singletonList("other"), Purchase.PurchaseState.PURCHASED),
                new Purchase(Collections.singletonList("unlock"), Purchase.PurchaseState.PENDING)));
        assertFalse(paid.exists());

        activity.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase(Collections.singletonList("unlock"), Purchase.PurchaseState.PURCHASED)));
        assertTrue(paid.isFile());
    }

    @Test
    public void supportOpensChooserForEmailWithVersion() {
        MainActivity activity = start();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.support));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 1.0"));
    }

    /** The searchable info that the system's search service reads from the manifest's meta-data. */
    @Implements(SearchManager.class)
    public static class ShadowSearchManagerFromManifest extends ShadowSearchManager {
        /**
         * Calls SearchableInfo.getActivityMetaData by reflection with the activity's info read
         * with GET_META_DATA, so the searchable XML named in the manifest is parsed as the system
         * would.
         */
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName componentName) {
            Context context = RuntimeEnvironment.getApplication();
            try {
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, context),
                        ClassParameter.from(android.content.pm.ActivityInfo.class, context.getPackageManager()
                                .getActivityInfo(componentName, PackageManager.GET_META_DATA)),
                        ClassParameter.from(int.class, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // An activity the package manager doesn't know fails the test here instead of
                // yielding null searchable info.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Calls SearchManager's getSuggestions by reflection, which queries the searchable's
     * suggestion provider with the text; the caller closes the cursor.
     */
    private static Cursor suggestions(SearchManager searchManager, SearchableInfo searchable, String query) {
        return ReflectionHelpers.callInstanceMethod(searchManager, "getSuggestions",
                ClassParameter.from(SearchableInfo.class, searchable), ClassParameter.from(String.class, query));
    }

    @Test
    @Config(shadows = ShadowSearchManagerFromManifest.class)
    public void searchOpensAndSuggestsMatchingPresetsOfCurrentPlaylist() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.search));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each row is description, playlist, deleted flag. Three descriptions contain rain, but
        // with the default playlist only Rain Drops may match: Rain Removed is deleted and Rain
        // Kept is in Favourites. The lowercase query also shows that matching ignores case.
        String[][] presets = {
                {"Rain Drops", "All Presets", "0"}, {"Sunny", "All Presets", "0"},
                {"Rain Removed", "All Presets", "1"}, {"Rain Kept", "Favourites", "0"}};
        for (String[] preset : presets) {
            ContentValues values = new ContentValues();
            values.put(PresetsContent.Presets.DESCRIPTION, preset[0]);
            values.put(PresetsContent.Presets.PLAYLIST, preset[1]);
            values.put(PresetsContent.Presets.DELETED, preset[2]);
            activity.getContentResolver().insert(PresetsContent.Presets.CONTENT_URI, values);
        }
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = searchManager.getSearchableInfo(activity.getComponentName());

        try (Cursor cursor = suggestions(searchManager, searchable, "rain")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Rain Drops", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            // The intent data is the preset's item URI, CONTENT_URI/id, as PresetsContentHelper
            // builds it.
            assertEquals(PresetsContent.Presets.CONTENT_URI + "/" + id,
                    cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }

        // commit() writes synchronously, so the next query already sees Favourites as the current
        // playlist and only Rain Kept matches.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("current_preset_playlist", "Favourites").commit();
        try (Cursor cursor = suggestions(searchManager, searchable, "rain")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Rain Kept", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
    }
}
