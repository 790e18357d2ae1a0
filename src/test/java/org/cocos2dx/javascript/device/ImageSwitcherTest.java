/*
 * Robolectric tests of ImageSwitcher's photo flows as seen by the game: camera, gallery pick,
 * document pick and crop. Each test sends a JSON request, takes the activity it started and feeds
 * a result back through AppActivity. It then checks the answer's request type (103 camera, 104
 * gallery, 105 crop), its code and its path. MediaStoreProvider plays the media and downloads
 * providers so that picked content URIs resolve to file paths. Every successful answer points at
 * the same temp file in the external files directory.
 */
package org.cocos2dx.javascript.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Bridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageSwitcherTest {

    private AppActivity activity;
    private File temp;

    @Before
    public void start() {
        // It is registered before the activity starts so that MediaStore calls made through the
        // content resolver reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Every success is expected to answer this path, whatever the source of the image.
        temp = new File(activity.getExternalFilesDir(null), "K3K_PickerTemp.jpg");
    }

    @Test
    public void cameraPhotoPathIsSent() throws Exception {
        // Without this grant the camera permission is requested instead, as badRequests shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = request(1, 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write, so a null result intent is still a success.
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        assertAnswer(103, "0", temp.getPath());
    }

    @Test
    public void galleryPhotoIsCompressedIntoTempFile() throws Exception {
        File picked = new File(activity.getFilesDir(), "picked.png");
        writePng(picked);
        // Scanning goes through MediaStoreProvider.call, which stores the path and returns a
        // content URI ending in the new row id.
        Uri uri = MediaStore.scanFile(activity.getContentResolver(), picked);
        Intent pick = request(2, 0, 0);

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // A PNG source still ends up as a JPEG in the temp file, as assertJpeg checks.
        assertAnswer(104, "0", temp.getPath());
        assertJpeg(temp);
    }

    @Test
    public void documentPicksAreLookedUpInTheirProviders() throws Exception {
        File picked = new File(activity.getFilesDir(), "picked.png");
        writePng(picked);
        long mediaId = ContentUris.parseId(MediaStore.scanFile(activity.getContentResolver(), picked));
        // A second instance under "downloads" has its own table, so its ids are separate from the
        // media ids.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "downloads");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picked.getPath());
        long downloadId = ContentUris.parseId(activity.getContentResolver()
                .insert(Uri.parse("content://downloads/public_downloads"), values));
        // Media documents carry "image:" plus the row id, and download documents carry the bare
        // id. Both must resolve to the file's path.
        Uri[] documents = {
                documentUri("com.android.providers.media.documents", "image:" + mediaId),
                documentUri("com.android.providers.downloads.documents", String.valueOf(downloadId))};

        for (Uri document : documents) {
            shadowOf(activity).receiveResult(request(2, 0, 0), Activity.RESULT_OK, new Intent().setData(document));
            assertAnswer(104, "0", temp.getPath());
        }
    }

    @Test
    public void cameraPhotoIsCroppedThenCompressed() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A non-zero crop size of 50 by 40 makes a successful camera result start a crop activity
        // instead of answering.
        shadowOf(activity).receiveResult(request(1, 50, 40), Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop reads and overwrites the same temp file the camera wrote.
        assertEquals(Uri.fromFile(temp), crop.getData());
        assertEquals(50, crop.getIntExtra("outputX", 0));
        assertEquals(40, crop.getIntExtra("outputY", 0));
        // This writes what the crop app would produce into the temp file.
        writePng(temp);

        // without the storage permission the crop is not read: the permission is asked for
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // Only the storage permission is asked for, and no answer is sent yet.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, lastRequestedPermission());
        assertEquals(0, Bridge.answers().size());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same crop result, delivered again after the grant, is now read and answered as type
        // 105.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertAnswer(105, "0", temp.getPath());
        // The output stays 80 pixels wide: it is compressed as written, not scaled to outputX.
        assertJpeg(temp);
    }

    @Test
    public void cancelAndFailureCodes() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(request(1, 0, 0), Activity.RESULT_CANCELED, null);
        // A canceled camera answers code "1" with no path.
        assertAnswer(103, "1", null);

        shadowOf(activity).receiveResult(request(2, 0, 0), Activity.RESULT_OK, new Intent());
        // An OK result without data gives code "2".
        assertAnswer(104, "2", null);
    }

    @Test
    public void badRequests() {
        // A request without crop sizes is refused with "false".
        assertEquals("false", ImageSwitcher.imageSwitcher("{\"requestType\":1}"));

        // without the camera permission it is asked for, and no camera starts
        assertEquals("true", ImageSwitcher.imageSwitcher("{\"requestType\":1,\"cropWidth\":0,\"cropHeight\":0}"));
        assertEquals(Manifest.permission.CAMERA, lastRequestedPermission());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        // The permission request was the only activity started, so no camera follows it.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private Intent request(int type, int cropWidth, int cropHeight) {
        String message = "{\"requestType\":" + type + ",\"cropWidth\":" + cropWidth + ",\"cropHeight\":" + cropHeight + "}";
        // Every request these tests make must be accepted before its started intent is taken.
        assertEquals("true", ImageSwitcher.imageSwitcher(message));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** A document of the given documents provider, registered as the device registers it. */
    private Uri documentUri(String authority, String documentId) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = activity.getPackageName();
        provider.name = authority;
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    private String lastRequestedPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each permission request is expected to name exactly one permission.
        assertEquals(1, request.requestedPermissions.length);
        return request.requestedPermissions[0];
    }

    private static void assertAnswer(int requestType, String code, String path) throws Exception {
        JSONObject answer = Bridge.last();
        assertEquals(requestType, answer.getInt("requestType"));
        JSONObject response = answer.getJSONObject("response");
        assertEquals(code, response.getString("code"));
        // optString with a null fallback lets an answer without a path compare equal to null.
        assertEquals(path, response.optString("path", null));
    }

    private static void writePng(File file) throws Exception {
        // A fixed 80 by 60 size lets assertJpeg tell whether the image was rescaled.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00ff00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    private static void assertJpeg(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Every JPEG starts with the bytes 0xFF 0xD8.
        assertTrue((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(80, bitmap.getWidth());
        // JPEG has no alpha channel, so the decoded result has none.
        assertFalse(bitmap.hasAlpha());
    }
}
