/*
 * Tests the photo-picking bridge under Robolectric by playing the gallery, the camera and the crop
 * screen. Each test sends Bridge.getPhonePhoto a JSON request, then checks which activity the code
 * starts and with which request code. The album tests answer the pick with a generated PNG and,
 * when crop is on, run UCropActivity on the crop intent the code starts and feed its result back.
 * They then read the path that awaitScript catches in the Bridge.cropPicturePathBack script line.
 * The camera test checks that a permission request comes before the capture intent.
 */
package com.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTestBase {

    /**
     * Writes a blank bitmap of the given size as a PNG in the cache and returns its file URI; the
     * fixed name means each call overwrites the last picture.
     */
    private Uri image(int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private ShadowActivity.IntentForResult pickFromAlbum(boolean crop) {
        // Storage permission is granted first, so the request is expected to start the picker at
        // once rather than ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 450 by 300 result limit and a 1:1 aspect; photoType 2 is expected to open the picker
        // with ACTION_PICK, as asserted below.
        Bridge.getPhonePhoto("{\"photoType\":2,\"cropEnabled\":" + crop
                + ",\"width\":450,\"height\":300,\"aspectX\":1,\"aspectY\":1}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ImageCropUtils.GET_BY_ALBUM, pick.requestCode);
        return pick;
    }

    @Test
    public void albumPhotoIsCroppedToTheAspectAndItsPathComesBack() throws Exception {
        ShadowActivity.IntentForResult pick = pickFromAlbum(true);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(400, 200)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // setup() runs onCreate, where the crop screen crops and finishes at once, so its result
        // code and intent are already set.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        String line = awaitScript("Bridge.cropPicturePathBack(");
        // Drops the prefix with its opening quote and the last two characters, so a line ending in
        // ") yields the bare path.
        String path = line.substring("Bridge.cropPicturePathBack(\"".length(), line.length() - 2);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // A 400 by 200 source with a 1:1 aspect gives a centred 200 by 200 square; that is within
        // 450 by 300, so no scaling follows.
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
    }

    @Test
    public void withoutCropThePhotoIsSavedToTheWritablePath() throws Exception {
        ShadowActivity.IntentForResult pick = pickFromAlbum(false);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(1000, 500)));

        String line = awaitScript("Bridge.cropPicturePathBack(");
        File saved = new File(line.substring("Bridge.cropPicturePathBack(\"".length(), line.length() - 2));
        assertEquals(activity.getFilesDir(), saved.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        // The saved copy is expected to be 500 of the 1000 picked pixels wide, so the picture is
        // not stored unchanged.
        assertEquals(500, bounds.outWidth);
    }

    @Test
    public void cameraAsksForPermissionFirstThenOpens() {
        Bridge.getPhonePhoto("{\"photoType\":1,\"cropEnabled\":true,\"width\":1,\"height\":1,\"aspectX\":1,\"aspectY\":1}");
        // No camera permission is granted yet, so a permission request is expected instead of an
        // intent.
        assertEquals(ImageCropUtils.CAMERA_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow as well as reported here (0 is
        // PERMISSION_GRANTED), so any later permission check also passes.
        activity.onRequestPermissionsResult(20, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ImageCropUtils.GET_BY_CAMERA, camera.requestCode);
    }
}
