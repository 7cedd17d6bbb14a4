/*
 * Drives the page's two input paths through MainActivity. One is the QR scanner, whose text comes
 * back to the page in a script call. The other is the file input, where the web chrome client
 * opens a chooser for a gallery pick or a camera photo and hands the page a picked address, a
 * shrunk photo or null. It also checks that without the camera and storage permissions the app
 * asks for them before opening the chooser.
 */
package com.sybebex.jjzk1217;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ScanUploadTest extends AppTestBase {
    /**
     * The order matters: the permission request must list exactly these two, in this order.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Tells a callback given null apart from one never called, since answer is null in both cases.
     */
    private boolean answered;
    private Uri[] answer;

    @Test
    public void theScannersAnswerReachesThePage() {
        startMainActivity();
        // The handler starts the scanner for a result, with a ZxingConfig under "zxingConfig".
        pageCalls("getQrContent", "{}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getSerializableExtra("zxingConfig") instanceof ZxingConfig);

        // The scanned text pay "42" reaches the page with its quotes escaped, as result:"pay
        // \"42\"".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "pay \"42\""));
        assertEquals("javascript:getQrContentCallBack({result:\"pay \\\"42\\\"\"})", pageScript());
    }

    /** The page's file input opens; returns the chooser the app started. */
    private Intent pageOpensFileInput() {
        answered = false;
        answer = null;
        // The file-chooser params are null: the app decides on the chooser without them.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answered = true;
                answer = value;
            }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        return chooser.intent;
    }

    @Test
    public void uploadHandsThePageAPickedFileACameraPhotoOrNothing() throws Exception {
        // Granted up front so the chooser opens at once instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        startMainActivity();

        Intent chooser = pageOpensFileInput();
        // The gallery pick is the chooser's main intent; what it returns is handed back as a
        // one-element array.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer);

        chooser = pageOpensFileInput();
        // The camera is the chooser's first extra choice, and its EXTRA_OUTPUT path is where the
        // test writes the "photo".
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photoUri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photoUri.getPath())) {
            // A 2400 by 1200 image; the app should store a copy at half size, 1200 by 600, as
            // asserted below.
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data means the camera path: the app shrinks the file it named and
        // answers with a content address through its file provider, under photos/ with a numeric
        // .jpg name.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(1, answer.length);
        assertEquals("content", answer[0].getScheme());
        assertEquals("com.sybebex.jjzk1217.fileProvider", answer[0].getAuthority());
        assertTrue(answer[0].getPath(), answer[0].getPath().matches(".*/photos/\\d+\\.jpg"));
        try (InputStream in = activity.getContentResolver().openInputStream(answer[0])) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(1200, saved.getWidth());
            assertEquals(600, saved.getHeight());
        }

        File photos = new File(Environment.getExternalStorageDirectory(), "photos");
        for (File saved : photos.listFiles()) {
            saved.delete();
        }
        photos.delete();
        // With a plain file in place of the photos folder the shrunk copy cannot be saved, so the
        // page must still get an answer, null.
        assertTrue(photos.createNewFile()); // a file where photos/ should be: the shrunk photo can't be written
        chooser = pageOpensFileInput();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(answered);
        assertNull(answer);

        chooser = pageOpensFileInput();
        // A cancelled chooser also answers the page with null rather than leaving the callback
        // waiting.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(answer);
    }

    @Test
    public void uploadAsksForTheCameraFirst() {
        // phone and storage were granted on an earlier start, so the app asks nothing at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMainActivity();
        // Camera permission is missing, so the app asks with request code 1311 instead of opening
        // a chooser; a null callback is enough here.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, null, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1311, asked.requestCode);
        assertArrayEquals(CAMERA_AND_STORAGE, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // Granting both permissions in the result resumes the upload and opens the chooser.
        activity.onRequestPermissionsResult(1311, CAMERA_AND_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
