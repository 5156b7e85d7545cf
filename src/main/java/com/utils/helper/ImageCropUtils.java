/*
 * Gets a photo from the camera or the gallery for the JavaScript side, optionally crops it with
 * UCrop, and reports a local file path back through Bridge.cropPicturePathBack. getPhonePhoto
 * stores the size and crop settings in static fields and starts the capture or pick on the UI
 * thread. The activity's results are then fed to onActivityResult, which either launches UCrop or
 * decodes and saves the bitmap directly. A later crop result reports the crop file's path. The
 * camera URI and file carry state from capture to result, and the crop URI carries it from crop
 * launch to crop result, so only one request should be in flight at a time.
 */
package com.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.selvitia.rummy.MainActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCropUtils {

    /**
     * Request codes for the activity and permission results. Each is distinct, so onActivityResult
     * can tell which flow finished. CROP shares a branch with UCrop.REQUEST_CROP.
     */
    public static final int GET_BY_ALBUM = 17;
    public static final int GET_BY_CAMERA = 18;
    public static final int CROP = 19;
    public static final int CAMERA_PERMISSIONS = 20;
    public static final int RC_WRITE_EXTERNAL_STORAGE = 999;

    /**
     * Destination of the camera capture. It is set by createImagePathUri and read back in the
     * GET_BY_CAMERA result, because the camera writes the image there instead of returning it in
     * the intent.
     */
    private static Uri takePictureUri;
    /**
     * Output location of the current crop, assigned by startUCrop or crop. The crop result turns
     * it into the path sent to JavaScript.
     */
    private static Uri cropPictureTempUri;
    /**
     * Only assigned below Android Q, where the capture is a plain file; the camera result uses it
     * to ask the media scanner to index that file.
     */
    public static File takePictureFile;

    public static boolean cropEnabled = true;
    public static boolean cropFromJs = false;

    /**
     * Defaults until getPhonePhoto overwrites them. width and height cap the cropped image's pixel
     * size, and aspectX and aspectY set its ratio, 800:500 here.
     */
    public static int width = 450;
    public static int height = 300;
    public static int aspectX = 800;
    public static int aspectY = 500;

    /**
     * All six keys are required. The fields are assigned in order before the JSONException is
     * swallowed, so a request lacking "height" still leaves new cropEnabled and width values
     * behind. photoType 1 opens the camera, 2 opens the gallery, and other values start nothing.
     * Both launches are posted to the UI thread because they start activities and may show
     * permission prompts.
     */
    public static void getPhonePhoto(String params) {
        try {
            JSONObject paramsData = new JSONObject(params);
            int photoType = paramsData.getInt("photoType");
            cropEnabled = paramsData.getBoolean("cropEnabled");
            width = paramsData.getInt("width");
            height = paramsData.getInt("height");
            aspectX = paramsData.getInt("aspectX");
            aspectY = paramsData.getInt("aspectY");
            if (photoType == 1) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCropUtils.getByCamera(MainActivity.activity, null);
                    }
                });
            } else if (photoType == 2) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageCropUtils.getByAlbum(MainActivity.activity);
                    }
                });
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Without storage permission this only requests it and returns. Nothing in this method resumes
     * the pick after the user grants it, so the picker opens only on a later call.
     */
    public static void getByAlbum(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RC_WRITE_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    /**
     * Lets a caller choose where the camera writes its image. getPhonePhoto passes null, which
     * falls back to createImagePathUri.
     */
    public interface OnMakePicFile {
        Uri createImagePathUri(Activity activity);
    }

    /**
     * Like getByAlbum, a missing camera permission only triggers the request and returns. A null
     * output URI, for example a failed MediaStore insert, shows a toast instead of opening the
     * camera.
     */
    public static void getByCamera(Activity activity, OnMakePicFile makePicFile) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSIONS);
            return;
        }

        if (makePicFile == null) {
            takePictureUri = createImagePathUri(activity);
        } else {
            takePictureUri = makePicFile.createImagePathUri(activity);
        }
        Log.e("DLog", "takePictureUri: " + takePictureUri);
        if (takePictureUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);
            activity.startActivityForResult(intent, GET_BY_CAMERA);
        } else {
            Toast.makeText(activity, "open camera fail", Toast.LENGTH_LONG).show();
        }
    }

    public static Uri createImagePathUri(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String status = Environment.getExternalStorageState();
            String mTimeStamp = String.valueOf(System.currentTimeMillis());
            ContentValues value = new ContentValues(2);
            value.put(MediaStore.Images.Media.DISPLAY_NAME, mTimeStamp);
            value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                takePictureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
            } else {
                takePictureUri = activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, value);
            }
        } else {
            String path = new StringBuffer().append(FileUtils.getExtPicturesPath(activity)).append(File.separator).append(System.currentTimeMillis()).append(".jpg").toString();
            takePictureFile = new File(path);
            //获取图片的Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", takePictureFile);
            } else {
                takePictureUri = Uri.fromFile(takePictureFile);
            }
        }

        return takePictureUri;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture returns null and sends nothing.
     * The returned path, and the JavaScript callback below, come only from the crop branch. The
     * no-crop paths report through saveBitmapToLocal instead.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        String saveSuccessPath = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_BY_ALBUM://相册
                    try {
                        // The picked image's content URI. With cropping off, it is decoded at
                        // reduced size and saved; with cropping on, a null URI starts nothing.
                        Uri uri = data.getData();
                        if (cropEnabled) {
                            if (uri != null) {
                                startUCrop(activity, uri, width, height, aspectX, aspectY);
                            }
                        } else {
                            saveBitmapToLocal(activity, getBitmapFromUri(activity, uri));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_BY_CAMERA://拍照
                    // The camera result carries no image, so the URI stored before capture is used
                    // for both the crop and the direct save.
                    Uri uri = takePictureUri;
                    if (cropEnabled) {
                        try {
                            startUCrop(activity, uri, width, height, aspectX, aspectY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            saveBitmapToLocal(activity, getBitmapFromUri(activity, uri));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //刷新图库
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below Q the capture is a bare file, so the media scanner is told about
                        // it to make it appear in the gallery. On Q and later the MediaStore
                        // insert already registered it.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(takePictureFile)));
                    }
                    break;
                case CROP://裁剪
                case UCrop.REQUEST_CROP: {
                    File fileByUrl = new File(cropPictureTempUri.getPath());
                    Log.e("DLog", "exist: " + fileByUrl.exists());
                    saveSuccessPath = fileByUrl.getAbsolutePath();
                }
                break;
                case UCrop.RESULT_ERROR: {
                    UCrop.getError(data);
                }
                break;
            }

        }
        if (saveSuccessPath != null) {
            Bridge.callbackJs(String.format("Bridge.cropPicturePathBack(\"%s\")", saveSuccessPath));
        }
        return saveSuccessPath;
    }

    /**
     * The parameter names do not match their use: the first pair caps the result size and the
     * second pair is the aspect ratio. With the defaults, the crop is fixed to 800:500 and limited
     * to 450x300 pixels. The output goes to <millis>.jpg in the image cache directory at JPEG
     * quality 50, and with the bottom controls hidden the user adjusts the crop only by gestures.
     */
    private static void startUCrop(Activity activity, Uri uri, int maxWidth, int maxHeight, int outputX, int outputY) {
        cropPictureTempUri = Uri.parse(new StringBuffer().append("file:///").append(FileUtils.getImageCacheDir(activity)).append(File.separator)
                .append(System.currentTimeMillis()).append(".jpg").toString());
        UCrop uCrop = UCrop.of(uri, cropPictureTempUri);
        uCrop.withAspectRatio(outputX, outputY);

        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setCompressionQuality(50);
        options.setMaxScaleMultiplier(3f);
        options.setToolbarTitle("Crop");
        options.setCropGridStrokeWidth(2);
        options.setCropFrameStrokeWidth(2);
        options.setToolbarWidgetColor(Color.GREEN);
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);
        options.withMaxResultSize(maxWidth, maxHeight);

        uCrop.withOptions(options);
        uCrop.start(activity);
    }

    /**
     * Builds, but does not start, an intent for the system crop action. A zero size falls back to
     * 480x480 and a zero ratio to 1:1. It also sets cropPictureTempUri, so a CROP result reads the
     * same path this intent writes.
     */
    public static Intent crop(Activity activity, Uri uri, int width, int height, int aspectX, int aspectY) {
        if (width == 0 || height == 0) {
            width = 480;
            height = 480;
        }
        if (aspectX == 0 || aspectY == 0) {
            aspectX = 1;
            aspectY = 1;
        }
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(uri, "image/*");
        i.putExtra("crop", "true");
        // The test uses integer division, so any ratio from 1:1 up to just under 2:1 counts. For
        // example, 800/500 is 1, so on that manufacturer both values are replaced.
        if (aspectX / aspectY == 1) {
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                aspectX = 9998;
                aspectY = 9999;
            }
        }
        i.putExtra("aspectX", aspectX);
        i.putExtra("aspectY", aspectY);
        i.putExtra("outputX", width);
        i.putExtra("outputY", height);
        i.putExtra("scale", true);
        i.putExtra("scaleUpIfNeeded", true);
        // 打开系统剪裁功能的关键API 授予权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The crop app needs this flag to read a content URI it did not create.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cropPictureTempUri = Uri.parse(new StringBuffer().append("file:///").append(FileUtils.getImageCacheDir(activity)).append(File.separator)
                .append(System.currentTimeMillis()).append(".jpg").toString());
        i.putExtra(MediaStore.EXTRA_OUTPUT, cropPictureTempUri);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        i.putExtra("noFaceDetection", true);
        i.putExtra("return-data", true);
        return i;
    }

    /**
     * 保存图片至本地
     *
     * @param bitmap
     */
    public static void saveBitmapToLocal(Activity context, Bitmap bitmap) {
        String photoPath = Cocos2dxHelper.getWritablePath();

        //将要保存图片的路径
        String mTimeStamp = String.valueOf(System.currentTimeMillis());
        String photoName = mTimeStamp + ".jpg";

        File file = new File(photoPath, photoName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            String pathName = file.getPath();
            fileOutputStream.flush();
            fileOutputStream.close();
            Bridge.callbackJs(String.format("Bridge.cropPicturePathBack(\"%s\")", pathName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 压缩图片
     *
     * @param filePath
     * @param targetWidth  压缩后指定图片宽度
     * @param targetHeight 压缩后指定图片高度
     * @return
     */
    public static Bitmap compressImageFromFile(String filePath, float targetWidth, float targetHeight) {
        // Two-pass decode: the first pass reads only the dimensions, and the second decodes with a
        // sample size so a large file is never loaded at full size.
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;//只读边,不读内容
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;

        int size = 1;
        // The sample size comes from the longer side. For example, 4000x3000 with a target width
        // of 1000 gives 4, so the image decodes at about 1000x750. A square image matches neither
        // branch and stays at 1.
        if (w > h && w > targetWidth) {
            size = (int) (opts.outWidth / targetWidth);
        } else if (w < h && h > targetHeight) {
            size = (int) (opts.outHeight / targetHeight);
        }
        if (size <= 0)
            size = 1;
        opts.inSampleSize = size;
        // inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3， 这缩略图的宽和高
        // 就为原始图片的 1/3
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的
        // 设置像素点使用
        opts.inPurgeable = true;
        opts.inInputShareable = true;// 同时设置才会有效

        bitmap = BitmapFactory.decodeFile(filePath, opts);

        return bitmap;
    }

    /**
     * Instance method, unlike the rest. It skips null or already recycled bitmaps, since recycle
     * must not be relied on for them.
     */
    public void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Opens the stream twice, because the bounds-only decode consumes the first one. Dimensions of
     * -1 mean the data could not be decoded, and the method then returns null.
     */
    public static Bitmap getBitmapFromUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //图片分辨率以480x800为标准
        float hh = 800f;
        float ww = 480f;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;
        // The sample factor comes from the longer side, against a 480x800 reference. For example,
        // a 3000x2000 landscape gives 3000/480 = 6, and the decoder may round that down to a power
        // of two. A square image keeps factor 1.
        if (originalWidth > originalHeight && originalWidth > ww) { //如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) { //如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;// 设置缩放比例
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

}
