/*
 * Tests two Utils helpers: the device name built from manufacturer and model, and the preset
 * folder when no external files directory exists.
 */
package com.mellator.prjM.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void deviceNameCapitalisesAndDoesNotRepeatManufacturer() {
        ShadowBuild.setManufacturer("acme");
        // A model that already starts with the manufacturer isn't prefixed again; the manufacturer
        // is capitalised either way.
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", Utils.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", Utils.getDeviceName());
    }

    @Test
    public void presetFolderFallsBackToInternalFilesWithoutExternalStorage() {
        // getExternalFilesDir gives null when shared storage is unavailable; this wrapper forces
        // that case.
        Context noExternal = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(noExternal.getFilesDir().toString(), Utils.getPresetFolder(noExternal));
    }
}
