package com.norlafen.code.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the head photo flow (capture or pick, crop, compress, save, show round) and
 * for mirrored icons in right-to-left languages.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    /**
     * comp() scales a picture to fit within these pixel bounds and then lowers the JPEG quality
     * until the encoded picture is at most COMP_MAX_BYTES.
     */
    private static final int COMP_MAX_WIDTH = 480;
    private static final int COMP_MAX_HEIGHT = 800;
    private static final int COMP_MAX_BYTES = 100 * 1024;

    /**
     * Returns the drawable resource mirrored left to right, or null if it cannot be decoded.
     */
    public static Bitmap bitmapFlip(Context context, int resId) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (flipped != src) {
            src.recycle();
        }
        return flipped;
    }

    /**
     * Shrinks a picture for upload: it is scaled to fit within 480 x 800 pixels (never enlarged)
     * and JPEG-compressed at falling quality until it takes at most 100 KB (quality stops at 10).
     * Returns the decoded result; the source bitmap is left as it is.
     */
    public static Bitmap comp(Bitmap image) {
        if (image == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) COMP_MAX_WIDTH / image.getWidth(),
                (float) COMP_MAX_HEIGHT / image.getHeight()));
        Bitmap scaled = image;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > COMP_MAX_BYTES && quality > 10) {
            quality -= 10;
            baos.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        if (scaled != image) {
            scaled.recycle();
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Decodes the picture behind a content:// or file:// uri; null on any failure.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e(TAG, "getBitmapFromUri: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The media store uri of the image file at path, or a file:// uri when the media store does
     * not list it (pictures kept in the app's own folder). Null when the file does not exist.
     */
    public static Uri getImageContentUri(Context context, String path) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getImageContentUri: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * The rotation recorded in the picture's EXIF orientation: 0, 90, 180 or 270 degrees. 0 when
     * the file has none or cannot be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "readPictureDegree: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the bitmap turned clockwise by angle degrees (a new bitmap unless angle is 0).
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to dir/name, creating dir when needed and
     * replacing an existing file. Failures are logged.
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String dir, String name) {
        if (photoBitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.e(TAG, "savePhotoToSDCard: cannot create " + dir);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "savePhotoToSDCard: " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Crops the centre square of the bitmap into a circle on a transparent background.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits within w x h.
     * The result is always a new bitmap, because the crop screen recycles the source right after.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (w > 0 && h > 0) ? Math.min((float) w / width, (float) h / height) : 1f;
        Bitmap result = bitmap;
        if (scale != 1f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        if (result == bitmap) {
            result = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        return result;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
