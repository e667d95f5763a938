/*
 * Creates the shared Pictures folder when it is missing, then writes a full-quality JPEG there
 * under the given name.
 */
package app.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到相册目录
 */
public class ImageSaver {

    /**
     * 把图片以 JPEG 写到 Pictures 目录下的 fileName，失败时返回 null
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the stream fails below and the method returns
            // null.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // try-with-resources closes the stream on both paths; an existing file with the same name
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
