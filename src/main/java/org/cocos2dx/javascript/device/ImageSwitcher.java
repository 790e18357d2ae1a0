/*
 * Lets the JavaScript side take a photo or pick one from the gallery, optionally crop it, and
 * receive the resulting file path. imageSwitcher parses the request, stores the crop size in
 * static fields and launches an activity; the host activity must forward its results to
 * onActivityResult. Camera and gallery results either launch a crop activity, when both crop sizes
 * are positive, or answer at once; the crop result answers after re-encoding. Camera and crop
 * output share one temp file in the writable dir, so each request overwrites the previous image.
 * Every answer goes through sendResponse with requestType 103, 104 or 105.
 */
package org.cocos2dx.javascript.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.javascript.toolkit.AppKits;
import org.cocos2dx.javascript.toolkit.DeviceUtil;
import org.cocos2dx.javascript.toolkit.Util;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.打开相机 PHOTO_REQUEST_CAMERA
 * 2.打开相册  PHOTO_REQUEST_GALLERY
 * 3.裁剪 PHOTO_REQUEST_CUT
 */

public class ImageSwitcher {
    private static final String TAG = "PhotoActivityLog";
    /* 请求码 */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Result codes are sent as strings in the response's code field: success, cancel and failure.
     */
    private static final String ERR_SUCCESS = "0";
    private static final String ERR_CANCEL = "1";
    private static final String ERR_FAILED = "2";

    /* 照片名字 */
    private static final String TEMP_FILE_NAME = "K3K_PickerTemp.jpg";

    /* 图片函数 */
    private static ImageSwitcher instance;
    /* 裁剪大小 */
    private static int mCropWidth;
    /**
     * Set on every imageSwitcher call and read later by onActivityResult and crop, so a result is
     * always handled with the size from the latest request.
     */
    private static int mCropHeight;
    /**
     * Kept as an Activity because startActivityForResult and requestPermissions need one; init
     * casts to it.
     */
    private static Activity mActivity;

    public static ImageSwitcher getInstance()
    {
        if(instance == null){
            instance = new ImageSwitcher();
        }
        return instance;
    }

    /**
     * Expects JSON with integer requestType, cropWidth and cropHeight; a missing or non-integer
     * key throws JSONException and the method returns "false". An unknown requestType still
     * returns "true" but launches nothing, so "true" only means the request parsed.
     */
    public static String imageSwitcher(String message){
        try {
            final JSONObject jsonObject = new JSONObject(message);
            int type = jsonObject.getInt("requestType");
            mCropWidth = jsonObject.getInt("cropWidth");
            mCropHeight = jsonObject.getInt("cropHeight");
            switch (type){
                case PHOTO_REQUEST_CAMERA:
                    // Without camera permission the method only asks for it and still returns
                    // "true"; no activity starts and no response is sent, so the script has to
                    // request again after the grant.
                    if(!AppKits.granted(mActivity , Manifest.permission.CAMERA)){
                        Log.d(TAG, "未开启相机权限");
                        ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.CAMERA},0);
                    }else{
                        // 启动相机程序
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to the temp file given here, and
                        // onActivityResult reads that same path rather than anything in the
                        // returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getInstance().getWritableDir(), TEMP_FILE_NAME)));
                        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

                    }
                    break;
                case PHOTO_REQUEST_GALLERY: {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // The picked item comes back as a URI in data.getData(), which the gallery
                    // branch of onActivityResult resolves to a path.
                    intent.setAction(Intent.ACTION_PICK);
                    mActivity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
                    break;
                default:
                    break;
            }
            return "true";
        }catch (JSONException e){
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * Only the three request codes launched by this class are handled; anything else falls to the
     * default branch, so the host can forward every result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ImageSwitcher onActivityResult.");
        switch (requestCode){
            case PHOTO_REQUEST_CUT: {
                Log.d(TAG, "");
                int nType = 105;
                if (resultCode == Activity.RESULT_CANCELED) {
                    sendResponse(nType, ERR_CANCEL, null);
                    return;
                }
                else if(resultCode == Activity.RESULT_OK) {
                    try {
                        // The crop activity was told to write into the temp file, so the cropped
                        // image is read back from that path.
                        Uri uri = Uri.parse("file://" + (getWritableDir() + File.separator + TEMP_FILE_NAME));
                        Log.d(TAG, "" + uri);
                        // Without read permission it asks for it and returns with no response to
                        // the script.
                        if(!AppKits.granted(mActivity,Manifest.permission.READ_EXTERNAL_STORAGE)){
                            Log.d(TAG, "未开启读写权限");
                            ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                            return;
                        }
                        InputStream stream = mActivity.getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        if (bitmap == null) {
                            sendResponse(nType, ERR_FAILED, null);
                        }
                        else {
                            // The decoded bitmap is turned into bytes by Util.image2Bytes and
                            // written back over the same temp file.
                            byte[] bytes = Util.image2Bytes(bitmap, true, 60, false);
                            // When the bytes are null or the write fails, the success code still
                            // goes out but with a null path.
                            boolean ok = bytes != null && AppKits.writeFile(getWritableDir(), TEMP_FILE_NAME, bytes);
                            String path = null;
                            if(ok){
                                path = getWritableDir() + File.separator + TEMP_FILE_NAME;
                            }
                            sendResponse(nType, ERR_SUCCESS, path);
                        }
                        return;
                    }catch (IOException e) {
                        e.printStackTrace();
                        sendResponse(nType, ERR_FAILED, null);
                        return;
                    }
                }
                // Result codes other than OK or CANCELED are reported as failure.
                sendResponse(nType, ERR_FAILED, null);
                return;
            }
            case PHOTO_REQUEST_CAMERA: {
                Log.d(TAG, "CAREMA.");
                int nType = 103;
                if (resultCode==Activity.RESULT_CANCELED) {
                    sendResponse(nType, ERR_CANCEL, null);
                    return;
                }
                else if(resultCode== Activity.RESULT_OK) {
                    String path = getWritableDir() + File.separator + TEMP_FILE_NAME;
                    // Cropping happens only when both sizes are positive; the crop result then
                    // arrives under PHOTO_REQUEST_CUT and is answered with 105, so no 103 response
                    // is sent for this photo.
                    if(mCropWidth > 0 && mCropHeight > 0){
                        Uri uri = Uri.parse("file://" + path);
                        crop(uri);
                    }else{
                        sendResponse(nType, ERR_SUCCESS, path);
                    }
                    return;
                }
                sendResponse(nType, ERR_FAILED, null);
                return;
            }
            case PHOTO_REQUEST_GALLERY:
                Log.d(TAG, "GALLERY.");
                int nType = 104;
                if (resultCode==Activity.RESULT_CANCELED) {
                    sendResponse(nType, ERR_CANCEL, null);
                    return;
                }
                else if(resultCode== Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    Log.d(TAG, "" + uri);
                    // An empty resolved path sends a failure, even when cropping would work from
                    // the URI alone.
                    String imageAbsolutePath = getImageAbsolutePath(uri);
                    if (!TextUtils.isEmpty(imageAbsolutePath)){
                        if(mCropHeight > 0 && mCropWidth > 0){
                            // The crop activity gets the original picked URI, not the resolved
                            // path, and writes its output to the temp file.
                            crop(uri);
                            return;
                        }
                        byte[] bytes = Util.image2Bytes(imageAbsolutePath, true, 60, mActivity);
                        boolean ok = bytes != null && AppKits.writeFile(getWritableDir(), TEMP_FILE_NAME, bytes);
                        // Unlike the crop branch, a failed re-encode or write falls back to the
                        // original picked path instead of null.
                        String path = imageAbsolutePath;
                        if(ok){
                            path = getWritableDir() + File.separator + TEMP_FILE_NAME;
                        }
                        sendResponse(nType, ERR_SUCCESS, path);
                        return;
                    }
                }
                sendResponse(nType, ERR_FAILED, null);
                return;
            default:
                break;
        }
    }

    /**
     * 裁剪
     * @param data
     */
    private void crop(Uri data){
        // The crop asks for a 1:1 aspect and an output of mCropWidth by mCropHeight; with
        // return-data false the image comes back only through the EXTRA_OUTPUT file, which the
        // PHOTO_REQUEST_CUT branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop","true");// 裁剪框比例
        intent.putExtra("circleCrop", false);
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);// 输出图片大小
        //设置剪切图片宽高
        intent.putExtra("outputX", mCropWidth);
        intent.putExtra("outputY", mCropHeight);// 是否返回数据
        intent.putExtra("return-data",false);
        Uri cropUri = Uri.parse("file://" + getWritableDir() + File.separator + TEMP_FILE_NAME) ;
        // 剪切的位图存储在什么地方
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // 输出格式为JPEG
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 获取图片地址
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getImageAbsolutePath(Uri uri){
        // A null URI gives an empty string, which the caller treats as failure.
        if(uri == null){
            return "";
        }
        String imagePath = "";
        // 以下是KTIKAT及以上的系统使用这个方法处理图片。
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mActivity, uri)){
            if(isExternalStorageDocument(uri)){
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                // The document id has the form type:relative; only the primary volume is mapped to
                // the external storage root plus the relative part, other volumes give an empty
                // path.
                if("primary".equalsIgnoreCase(type)){
                    String path = DeviceUtil.getExternalStorageDirectory();
                    if(path != null){
                        imagePath = path + "/" + split[1];
                    }
                }
            }else if(isDownloadsDocument(uri)){
                String docId = DocumentsContract.getDocumentId(uri);
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getDataColumn(contentUri, null, null);
            }else if(isMediaDocument(uri)){
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                // Only an image document gets a content URI; for other types contentUri stays
                // null, getDataColumn returns null and the path ends up empty.
                if("image".equals(type)){
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{split[1]};
                imagePath = getDataColumn(contentUri, selection, selectionArgs);
            }
        }else if(uri.getScheme().equalsIgnoreCase("content")){
            if(isGooglePhotosUri(uri)){
                imagePath = uri.getLastPathSegment();
            }else{
                imagePath = getDataColumn(uri, null, null);
            }
        }else if(uri.getScheme().equalsIgnoreCase("file")){
            imagePath = uri.getPath();
        }
        // Null is turned into an empty string so the caller's single isEmpty check covers both
        // cases.
        return imagePath != null ? imagePath : "";
    }

    /**
     * 发送数据到js层
     * @param requestCode       请求码
     * @param err               错误码
     * @param path              图片路径
     */
    private void sendResponse(int requestCode, String err, String path) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestType", requestCode);
            //send response
            final JSONObject response = new JSONObject();
            response.put("code", err);
            // With org.json, putting a null value leaves the key out, so failure and cancel
            // messages carry no path field.
            response.put("path", path);
            jsonObject.put("response", response);
            final String jsonString = jsonObject.toString();
            Log.d(TAG, "call js data: " + jsonString);
            // 转义后放入js单引号字符串
            final String escapedString = jsonString.replace("\\", "\\\\").replace("'", "\\'");
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsString = "cc.InterfaceManager.handleResponse('"
                            + escapedString + "')";
                    Cocos2dxJavascriptJavaBridge.evalString(jsString);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片绝对路径的辅助方法
     */
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs){
        Cursor cursor = null;
        if(uri == null){
            return null;
        }
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try{
            cursor = mActivity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row's DATA column is read; no row yields null, and the finally block
            // closes the cursor even when getColumnIndexOrThrow throws.
            if(cursor != null && cursor.moveToFirst()){
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    private String getWritableDir() {
       // Every temp path is built from this directory, so the camera output, the crop output and
       // the reported path all name the same file.
       return DeviceUtil.getWritableDir(mActivity);
    }

    /**
     * @param url  The Uri to check
     * @return Whether the Uri authority is ExternalStorageProvider
     */
    private static boolean isExternalStorageDocument(Uri  url){
        return url.getAuthority().equals("com.android.externalstorage.documents");
    }
    /**
     * @param url  The Uri to check
     * @return Whether the Uri authority is DownloadsProvider
     */
    private static boolean isDownloadsDocument(Uri  url){
        return url.getAuthority().equals("com.android.providers.downloads.documents");
    }
    /**
     * @param url  The Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    private static boolean isMediaDocument(Uri  url){
        return url.getAuthority().equals("com.android.providers.media.documents");
    }

    /**
     * @param url  The Uri to check
     * @return Whether the Uri authority is Google Photos
     */
    private static boolean isGooglePhotosUri(Uri  url){
        return url.getAuthority().equals("com.google.android.apps.photos.content");
    }

    public Context getContext() {
        return mActivity;
    }

    public void init(Context context) {
        // The context passed in must be an Activity, otherwise the cast throws ClassCastException.
        mActivity = (Activity) context;
    }
}
