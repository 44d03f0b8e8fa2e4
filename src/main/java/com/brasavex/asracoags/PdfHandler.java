/*
 * Turns one asset name into a viewer launch. The asset's bytes are streamed into a same-named file
 * under the cache's pdfs folder, and that file gets a content URI under the fixed authority. A
 * view intent granting read access then goes out through a chooser titled by the stored message.
 * Both setters should run before openPdf, because the chooser title and the error dialog text are
 * read from those fields at that moment.
 */
package com.brasavex.asracoags;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a PDF bundled in the assets: it is copied to a cache file that GenericFileProvider shares,
 * then handed to a viewer app. The callback's onDone or onError runs either way.
 */
class PdfHandler {
    /**
     * getUriForFile looks up the FileProvider registered under this authority to turn the cache
     * file into a content URI.
     */
    private static final String AUTHORITY = "com.brasavex.asracoags.fileprovider";

    private Activity mActivity;
    private String mErrorMessage;
    private String mMessage;

    PdfHandler(Activity activity) {
        mActivity = activity;
    }

    void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    void setMessage(String message) {
        mMessage = message;
    }

    void openPdf(String fileName, KProgressHudCallback callback) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        try {
            File directory = new File(mActivity.getCacheDir(), "pdfs");
            // The result is ignored because the folder usually exists already; if it can't be
            // made, opening the output stream throws IOException and the error path runs.
            directory.mkdirs();
            // Opening the same asset again overwrites the earlier copy.
            File file = new File(directory, fileName);
            // Both streams close before the URI is built, so the viewer never sees a partial file;
            // a missing asset also throws IOException here.
            try (InputStream in = mActivity.getAssets().open(fileName);
                 OutputStream out = new FileOutputStream(file)) {
                // Only count bytes are written because the last read can fill part of the buffer:
                // a 20,000-byte asset reads 8192, 8192, then 3616.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, file);
            viewIntent.setDataAndType(uri, "application/pdf");
            // The viewer app reads the file through the URI under this grant.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException e) {
            showError(callback);
            return;
        }

        // With no app for application/pdf, the error shows instead of a chooser with nothing in
        // it.
        if (viewIntent.resolveActivity(mActivity.getPackageManager()) == null) {
            showError(callback);
            return;
        }
        mActivity.startActivity(Intent.createChooser(viewIntent, mMessage));
        // onDone runs once the chooser is launched, not when the viewer closes.
        callback.onDone();
    }

    private void showError(KProgressHudCallback callback) {
        callback.onError();
        new AlertDialog(mActivity, null, new SpannableStringBuilder(mErrorMessage),
                new AlertDialogButtonInfo[]{new AlertDialogButtonInfo("OK", null)}).show();
    }
}
