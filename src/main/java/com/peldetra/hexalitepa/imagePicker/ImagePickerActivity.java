/*
 * Runs a one-shot photo capture or gallery pick chosen by intent extras, then watermarks the
 * photo, saves it to the shared DCIM gallery and returns its path and metadata to the caller.
 * onCreate reads the extras into fields and starts either the camera or the gallery picker. For
 * the camera, the output file path is kept in currentPhotoPath. onActivityResult hands the camera
 * path, or a cache copy of the picked content, to handlePhotoResult, which runs
 * processCapturedPhoto and finishes with RESULT_OK or RESULT_CANCELED. processCapturedPhoto sets
 * the coordinate and time fields that returnPhotoResult reads, so it must run first; static
 * helpers keep an integer picker type in default shared preferences.
 */
package com.peldetra.hexalitepa.imagePicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import androidx.exifinterface.media.ExifInterface;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.imaging.exif.ExifHelper;
import com.peldetra.hexalitepa.watermark.WaterMark;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.vo.OAuth2User;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImagePickerActivity extends android.app.Activity {


    private static final String TAG = "ImagePickerActivity";
    /**
     * Preference key shared by getSavedPickerType, setSavedPickerType and clearPendingImage.
     */
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera result from a gallery result.
     */
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 6678;
    public static final int REQUEST_CODE_PICK_FROM_GALLERY = 6679;
    /**
     * Values expected in the IMAGE_PICKER_TYPE extra; onCreate starts no picker when the extra
     * matches neither.
     */
    public static final String IMAGE_PICKER_CAMERA_TYPE = "IMAGE_PICKER_CAMERA_TYPE";
    public static final String IMAGE_PICKER_GALLERY_TYPE = "IMAGE_PICKER_GALLERY_TYPE";

    /**
     * Extra keys of the RESULT_OK intent built by returnPhotoResult; IMAGE_PICKER_CATEGORY_ID is
     * also read from the launching intent and sent back unchanged.
     */
    public static final String IMAGE_PICKER_RESULT_FILE_PATH = "IMAGE_PICKER_RESULT_FILE_PATH";
    public static final String IMAGE_PICKER_RESULT_LATITUDE = "IMAGE_PICKER_RESULT_LATITUDE";
    public static final String IMAGE_PICKER_RESULT_LONGITUDE = "IMAGE_PICKER_RESULT_LONGITUDE";
    public static final String IMAGE_PICKER_RESULT_TIME_TAKEN = "IMAGE_PICKER_RESULT_TIME_TAKEN";
    public static final String IMAGE_PICKER_CATEGORY_ID = "IMAGE_PICKER_CATEGORY_ID";

    /**
     * Extra keys read from the launching intent in onCreate.
     */
    public static final String IMAGE_PICKER_TYPE = "IMAGE_PICKER_TYPE";
    public static final String IMAGE_PICKER_FILE_NAME = "IMAGE_PICKER_FILE_NAME";
    public static final String IMAGE_PICKER_CATEGORY_NAME = "IMAGE_PICKER_CATEGORY_NAME";
    public static final String IMAGE_PICKER_CASE_NUMBER = "IMAGE_PICKER_CASE_NUMBER";

    public static String DEFAULT_FOLDER_NAME = "DefaultFolderImage";
    public static String TEMP_FOLDER_NAME = "Temp";
    private String imagePickerType;
    private String pictureName;
    private String mCategoryName, mCaseNumber;
    /**
     * Absolute path of the camera output file, set by createTempImageFile before the camera starts
     * and read when the camera result arrives.
     */
    private String currentPhotoPath;
    private int mCategoryId;

    /**
     * Set near the end of processCapturedPhoto and copied into the result intent by
     * returnPhotoResult.
     */
    private double photoLatitude = 0;
    private double photoLongitude = 0;
    private String photoTimeTaken = "";
    /**
     * Watermarked gallery file from processCapturedPhoto; null means processing failed and the
     * pick is cancelled.
     */
    private File mImageFileWaterMark;

    /**
     * Parses the raw EXIF date string with DateUtil and formats it again; any exception is
     * reported and gives an empty string instead of failing the pick.
     */
    private String formatTimeTaken(String timeTaken) {
        try {
            Date photoTimeTakenDate = DateUtil.parseDate(timeTaken);
            return DateUtil.formatDate(photoTimeTakenDate);
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            return "";
        }
    }

    /**
     * Creates a uniquely named .jpg in the app-specific external files directory and records its
     * path; File.createTempFile adds random characters after fileName and throws when the prefix
     * is shorter than three characters.
     */
    private File createTempImageFile(String fileName) throws IOException {
        File storageDir = getExternalFilesDir(null);
        File image = File.createTempFile(fileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reads EXIF location, time and description, fills in camera-specific values, truncates
     * coordinates to six decimals, draws the watermark, saves the result to DCIM and writes EXIF
     * into the saved file. Any exception is reported and gives null, which handlePhotoResult turns
     * into a cancel.
     */
    private File processCapturedPhoto(String filePath) {
        try {
            // Read EXIF data from the original photo
            ExifInterface exif = new ExifInterface(filePath);

            String caption = getExifDescription(exif); // may be null
            double[] photoCoordinate = getPhotoCoordinates(exif);

            // Camera shots always get the fixed camera caption; gallery picks keep the EXIF
            // description, which may be null.
            if (imagePickerType.equals(IMAGE_PICKER_CAMERA_TYPE)) {
                caption = getString(R.string.caption_from_camera);
                // Coordinates of exactly 0,0 count as missing, and only then is the last provider
                // location written into the array in place.
                if (isLocationEmpty(photoCoordinate)) {
                    AMapLocation lastUpdatedLocation = ProviderLocationManager.getLastLocation();
                    photoCoordinate[0] = lastUpdatedLocation.getLatitude();
                    photoCoordinate[1] = lastUpdatedLocation.getLongitude();
                }
            }

            // Round coordinates
            double[] roundedCoordinate = roundCoordinates(photoCoordinate, 6);

            // Raw EXIF DateTime string, or empty when absent; it feeds both the watermark text and
            // formatTimeTaken.
            String timeTaken = getExifDateTime(exif);

            // Add watermark to the photo
            Bitmap waterMarkedImage = WaterMark.addWatermark(
                    filePath, 1024, getAppInfo(),
                    roundedCoordinate[0], roundedCoordinate[1], timeTaken);

            // Save the watermarked image to the gallery
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(new Date());

            // Gallery file name built from case number, minute timestamp, category name and epoch
            // seconds, for example A1_<yyyyMMdd_HHmm>_Roof_<seconds>.jpg; a null case number or
            // category becomes the text null.
            String imageName = mCaseNumber + "_" + timeStamp + "_" + mCategoryName + "_" + System.currentTimeMillis() / 1000 + ".jpg";

            Uri mCapturedImageURI = saveBitmapToGallery(this, imageName, waterMarkedImage);

            // Maps the MediaStore row back to a filesystem path through the DATA column; a null
            // path makes the File constructor throw, which lands in the catch below.
            File imageFileWaterMark = new File(getFilePathFromUri(this,mCapturedImageURI));

            // Write exif into new image
            ExifHelper.writeExifData(imageFileWaterMark.getPath(), photoCoordinate[0], photoCoordinate[1], timeTaken, caption);

            // Store location/date info
            this.photoLatitude = roundedCoordinate[0];
            // The result carries the truncated coordinates, while the EXIF written above keeps the
            // unrounded ones.
            this.photoLongitude = roundedCoordinate[1];
            this.photoTimeTaken = formatTimeTaken(timeTaken);

            return imageFileWaterMark;

        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            return null;
        }
    }

    /**
     * Copy a file from URI into sandbox/temp
     */
    private File copyUriToCacheFile(String fileName, Uri uri)  throws Exception  {
        // Copies the picked content into a temp file in the cache directory with a suffix from
        // getFileExtension; a null suffix makes createTempFile use .tmp. Errors are reported and
        // rethrown as new exceptions of the same type.
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            File cacheDirectory = getCacheDir();
            File photo = File.createTempFile(fileName,
                    getFileExtension(this, uri), cacheDirectory);
            copyStreamToFile(in, photo);
            return photo;
        } catch (FileNotFoundException e) {
            AnalyticsTracker.trackError(e);
            throw new FileNotFoundException();

        } catch (IOException e) {
            AnalyticsTracker.trackError(e);
            throw new IOException();
        }
    }

    /**
     * Launches the camera app with EXTRA_OUTPUT set to a FileProvider URI for a new temp file, so
     * the full-size photo is written to currentPhotoPath.
     */
    private void startCameraCapture(String fileName) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No activity is started, and picking is cancelled, when no camera app can handle the
        // intent or the temp file cannot be created.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createTempImageFile(fileName);
            } catch (Exception e) {
                AnalyticsTracker.trackError(e);
            }

            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with the authority packageName.fileProvider covers that directory.
                Uri photoUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileProvider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(cameraIntent, REQUEST_CODE_PICK_FROM_CAMERA);
                // Returning here skips the cancel below, which runs only when launching could not
                // happen.
                return;
            }
        }
        cancelPicking();
    }

    /**
     * Truncates each of the two coordinates toward zero instead of rounding to nearest.
     */
    private double[] roundCoordinates(double[] coordinates, int decimalPlaces) {
        return new double[]{
                roundDown(coordinates[0], decimalPlaces),
                roundDown(coordinates[1], decimalPlaces)
        };
    }

    /**
     * Reads the DateTime tag; a missing tag or an exception yields an empty string, never null.
     */
    private String getExifDateTime(ExifInterface exif) {
        String result = "";
        try {
            result = exif.getAttribute("DateTime");
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
        }
        return (result != null) ? result : "";
    }

    /**
     * Builds the watermark user line as first name, last name and login account id separated by
     * spaces; any exception yields an empty string.
     */
    private String getAppInfo() {
        try {
            OAuth2User user = AppPreferences.getLoginInfo(this).getOAuth2User();
            String appVersion = user.getFirstName() + " " + user.getLastName();
            String appAccountId = AppPreferences.getLoginAccountId(this);
            return appVersion + " " + appAccountId;
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            return "";
        }
    }

    /**
     * Unlike getExifDateTime, this returns null when the tag is absent; only an exception yields
     * an empty string.
     */
    private String getExifDescription(ExifInterface exif) {
        try {
            return exif.getAttribute("ImageDescription");
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            return "";
        }
    }

    /**
     * Queries the legacy DATA column for the URI and returns null when there is no cursor or no
     * row; the finally block closes the cursor on every path.
     */
    private String getFilePathFromUri(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String filePath = cursor.getString(columnIndex);
                return filePath;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns EXIF latitude and longitude, with 0.0 standing for a missing pair or a NaN part,
     * which isLocationEmpty then treats as no location.
     */
    private double[] getPhotoCoordinates(ExifInterface exif) {
        double[] latLong = exif.getLatLong();
        if (latLong == null) {
            latLong = new double[]{0.0, 0.0};
        } else {
            if (Double.isNaN(latLong[0])) latLong[0] = 0.0;
            if (Double.isNaN(latLong[1])) latLong[1] = 0.0;
        }
        return latLong;
    }

    /**
     * Builds a dot-prefixed extension: for content URIs from the resolver MIME type, so image/jpeg
     * gives .jpg and an unknown type gives null; for other URIs from the path, which gives just a
     * dot when the path has no extension.
     */
    private String getFileExtension(Context context, Uri uri) {
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
            return extension != null ? "." + extension : null;
        } else {
            return "." + MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
    }

    /**
     * Treats a null array, both values exactly 0, or an array too short to index as no location.
     */
    private boolean isLocationEmpty(double[] latLong) {
        try {
            return latLong == null
                    || (latLong[0] == 0
                    && latLong[1] == 0);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Opens the system picker over external images; the chosen content URI arrives as data in
     * onActivityResult.
     */
    private void startGalleryPick() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_FROM_GALLERY);
    }

    /**
     * Finishes the activity either way: with the result intent when processing produced a file,
     * otherwise as cancelled.
     */
    private void handlePhotoResult(String filePath) {
        mImageFileWaterMark = processCapturedPhoto(filePath);
        if (mImageFileWaterMark != null) {
            returnPhotoResult();
        } else {
            cancelPicking();
        }
    }


    /**
     * Reads the stored picker type, 0 when nothing was saved or it was cleared.
     */
    public static int getSavedPickerType(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_TYPE, 0);
    }


    /**
     * Writes the bitmap into DCIM and returns its MediaStore URI, using the scoped MediaStore API
     * on Android 10 and later and a direct file write before that; a null bitmap is reported and
     * gives null.
     */
    private Uri saveBitmapToGallery(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            Map<String, String> map = new HashMap<>();
            map.put("image", ""+bitmap);
            AnalyticsTracker.trackEventWithProperties("SaveBitmapToGallery", map);
            return null;
        }

        // Check if we are running on Android 10 (API level 29) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveBitmapScoped(context, fileName, bitmap);
        }
        else {
            return saveBitmapLegacy(context, fileName, bitmap);
        }
    }


    /**
     * Inserts a pending MediaStore row under DCIM, streams JPEG bytes at quality 100 into it, then
     * clears IS_PENDING so other apps can see the image.
     */
    private Uri saveBitmapScoped(Context context, String fileName, Bitmap bitmap) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    values);

            if (uri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                } catch (IOException e) {
                    AnalyticsTracker.trackError(e);
                }
            }

            return uri;
    }


    /**
     * Writes the JPEG directly into the public DCIM directory and inserts a row whose DATA column
     * is the file path, so getFilePathFromUri can map the returned URI back to that file; an
     * IOException gives null.
     */
    private Uri saveBitmapLegacy(Context context, String fileName, Bitmap bitmap) {

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);

        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            // Make the file visible in MediaStore
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IOException e) {
            AnalyticsTracker.trackError(e);
        }

        return null;
    }

    /**
     * Sends the watermarked file as both data URI and absolute path, plus the values
     * processCapturedPhoto stored and the category id received at start.
     */
    private void returnPhotoResult() {

        Intent resultIntent = new Intent();
        resultIntent.setData(Uri.fromFile(mImageFileWaterMark));
        resultIntent.putExtra(IMAGE_PICKER_RESULT_FILE_PATH, mImageFileWaterMark.getAbsolutePath());
        resultIntent.putExtra(IMAGE_PICKER_RESULT_LATITUDE, photoLatitude);
        resultIntent.putExtra(IMAGE_PICKER_RESULT_LONGITUDE, photoLongitude);
        resultIntent.putExtra(IMAGE_PICKER_RESULT_TIME_TAKEN, photoTimeTaken);
        resultIntent.putExtra(IMAGE_PICKER_CATEGORY_ID, mCategoryId);

        // Finish activity with success result
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void cancelPicking() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Stores the integer under KEY_TYPE with apply, so the write to disk happens asynchronously.
     */
    public static void setSavedPickerType(Context context, int type) {

        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_TYPE, type).apply();
    }

    /**
     * Forgets what setSavedPickerType stored.
     */
    public static void clearPendingImage(Context context) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_TYPE).apply();
    }

    // Round a double down to a specific number of decimal places
    private double roundDown(double value, int decimalPlaces) {
        // BigDecimal.valueOf works from the double's shortest decimal string, and DOWN truncates
        // toward zero: 31.2345678 becomes 31.234567 and -121.9999999 becomes -121.999999.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(decimalPlaces, RoundingMode.DOWN);
        return bigDecimal.doubleValue();
    }


    /**
     * Copies an InputStream to a File
     *
     * @param in   InputStream to read from.
     * @param file File to write to.
     */
    private void copyStreamToFile(InputStream in, File file) {
        // Stays null when opening the file fails, and closeQuietly then skips it.
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);

            // Copies in 1 KB chunks until read returns -1. Errors are printed, not thrown; the
            // partial file is deleted so later processing cancels.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(out);
            closeQuietly(in);
            file.delete();
        }
    }

    /**
     * Closes the stream and ignores any IOException; a null argument does nothing.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * A non-OK result, including a user cancel, finishes as cancelled; an unknown request code
     * with RESULT_OK is ignored and leaves the activity open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_FROM_CAMERA:
                    // Uses the path recorded before the camera was launched, because the camera
                    // writes to EXTRA_OUTPUT and the returned intent is not read.
                    handlePhotoResult(currentPhotoPath);
                    break;

                case REQUEST_CODE_PICK_FROM_GALLERY:
                    try {
                       // pictureName becomes the temp-file prefix; the cache copy is then
                       // processed the same way as a camera file.
                       File photo = copyUriToCacheFile(pictureName, data.getData());
                       handlePhotoResult(photo.getAbsolutePath());
                    } catch (IOException e) {
                        // An IOException is printed and cancels; other exceptions are rethrown unchecked.
                        e.printStackTrace();
                        cancelPicking();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    break;

                default:
                    break;
            }
        } else {
            cancelPicking();
        }
    }

    /**
     * Reads the launch extras into fields and starts the matching picker; the extras bundle and
     * the type string must be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        imagePickerType = bundle.getString(IMAGE_PICKER_TYPE);
        pictureName = bundle.getString(IMAGE_PICKER_FILE_NAME);
        mCategoryId = bundle.getInt(IMAGE_PICKER_CATEGORY_ID);
        mCategoryName = bundle.getString(IMAGE_PICKER_CATEGORY_NAME);
        mCaseNumber = bundle.getString(IMAGE_PICKER_CASE_NUMBER);

        // Case camera
        if (imagePickerType.equals(IMAGE_PICKER_CAMERA_TYPE)) {
            startCameraCapture(pictureName);
        }
        // Case picker from gallery
        else if (imagePickerType.equals(IMAGE_PICKER_GALLERY_TYPE)) {
            startGalleryPick();
        }
    }
}
