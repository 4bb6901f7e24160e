/*
 * Collects app-wide helpers: it locates the preset folder, copies bundled texture and preset
 * assets into it without overwriting, builds a support e-mail chooser, and forms a readable device
 * name. Both copy entry points go through copyAssets, which writes every asset folder into the
 * same preset folder root.
 */
package com.mellator.prjM.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static String getPresetFolder(Context context ) {
        File folder = context.getExternalFilesDir("presets_dir");

        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        if( folder == null ) {
            // FALLBACK to internal storage (should not normally need this)
            folder = context.getFilesDir();
            Log.e("projectM", "Couldn't get external dir, using internal " + folder.toString() );
        }

        return folder.toString();
    }

    // builds a chooser for sending a support e-mail
    public static Intent sendSupportEmail( String version ) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipient addresses, even for a single one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help with projectM  " + version);
        return Intent.createChooser(emailIntent, "Send Email");
    }

    /**
     * Textures and core presets both land in the preset folder root, so a file name present in
     * both folders is copied only from textures.
     */
    public static void copyPresetsIfNeeded(AssetManager assetManager, Context context ) {

        // always copy the textures
        copyAssets(assetManager, "textures", "", context);

        Log.e("projectM", "FREE COPY CORE PRESETS");
        copyAssets(assetManager, "presets_core", "", context);
    }

    public static void copyPaidPresetsIfNeeded(AssetManager assetManager, Context context ) {

        Log.e("projectM", "FREE COPY ALL PRESETS");
        copyAssets(assetManager, "presets_2020", "", context);
    }

    /**
     * An empty dstDir, as every caller passes, makes the target the preset folder itself.
     */
    private static void copyAssets(AssetManager assetManager, String srcDir, String dstDir, Context context) {

        String[] files = null;
        try {
            files = assetManager.list(srcDir);
        } catch (IOException e) {
            Log.e("projectM", "Failed to get asset file list.", e);
        }
        // get location to store presets once and for all
        Log.e("projectM", Utils.getPresetFolder(context));

        dstDir = Utils.getPresetFolder(context) + File.separator + dstDir;
        File dir = new File(dstDir);
        if (!dir.exists()) {
            // mkdir creates only the last path element, so the parent folder must already exist.
            if (!dir.mkdir()) {
                Log.e("projectM", "Could not create: " + dir );
                return;
            }
        }
        for(String filename : files) {
            try {
                // copy only if file is not there yet
                File outFile = new File(dstDir, filename);
                // Existing files are never overwritten, so later calls copy only assets that are
                // not there yet.
                if( outFile.exists() ) {
                    Log.e("projectM", "Skipping " + filename);
                    continue;
                }


                Log.e("projectM", "Copying " + filename);

                // Asset paths join the source folder and file name, e.g. "presets_core" and
                // "a.milk" give "presets_core/a.milk".
                try (InputStream in = assetManager.open(srcDir + File.separator + filename);
                     OutputStream out = new FileOutputStream(outFile)) {
                    copyFile(in, out);
                    out.flush();
                }
            } catch(IOException e) {
                Log.e("projectM", "Failed to copy asset file: " + filename, e);
                // a partial file would be skipped on every later run
                new File(dstDir, filename).delete();
            }
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1 at end of stream, writing only
     * the bytes actually read.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For manufacturer "maker" and model "maker 5" the model alone gives "Maker 5"; for model
        // "Tab 5" the result is "Maker Tab 5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character changes, e.g. "maker" becomes "Maker"; the rest keeps its case.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
