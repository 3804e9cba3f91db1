/*
 * Downscales an image file by powers of two until both sides fit within a limit, applies its EXIF
 * rotation, and re-encodes it into a cache folder, all on an IO coroutine. A bounds-only decode
 * yields the size and MIME type, which give the sample size and decide whether to process the
 * image at all; a second, sampled decode produces the pixels that are rotated and compressed. The
 * result is handed to the done callback on the main dispatcher: the new file on success, or the
 * original file when the format is unsupported or encoding fails.
 */
package com.netease.android.cloudgame.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import app.log.Logger2
import com.netease.android.cloudgame.application.CGApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    fun autoCompress(source: String, longerLimit: Int,
                     done: (file: File) -> Unit, quality: Int = 90) {
        // The three exits below each post done to the main dispatcher, so callers get the file
        // there and never on this IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            // 只读取图片尺寸和类型信息
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(source, options)
            var width = options.outWidth
            var height = options.outHeight
            val sourceFmt = options.outMimeType
            var index = 0

            // Halving mirrors what the sample size will do. For example, 4000x3000 with a limit of
            // 1080 becomes 2000x1500, then 1000x750, so index is 2. An undecodable file reports -1
            // sizes, so the loop is skipped.
            while (width > longerLimit || height > longerLimit) {
                width = width shr 1
                height = height shr 1
                index += 1
            }
            // Scale is 2^index (4 in the example above) and becomes inSampleSize, so the decoder
            // reads only every fourth pixel in each direction instead of loading the full image.
            val scale = Math.pow(2.0, index.toDouble()).toInt()
            val sourceFile = File(source)
            // 图片旋转角度
            val degree = if (source.isNotEmpty()) {
                try {
                    val exif = ExifInterface(source)
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL)
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                } catch (e: Exception) {
                    Logger2.logException(e)
                    0
                }

            } else {
                0
            }
            // The MIME subtype after "image/" is compared without regard to case; a null type from
            // an undecodable file makes all four flags false.
            val jpg = sourceFmt?.substringAfter("image/")?.equals("jpg", ignoreCase = true) ?: false
            val jpeg = sourceFmt?.substringAfter("image/")?.equals("jpeg", ignoreCase = true) ?: false
            val png = sourceFmt?.substringAfter("image/")?.equals("png", ignoreCase = true) ?: false
            val bmp = sourceFmt?.substringAfter("image/")?.equals("bmp", ignoreCase = true) ?: false

            val needCompress = (jpg || jpeg || png || bmp)
            // 非 jpg/jpeg/png/bmp 格式不处理，直接返回原图
            if (!needCompress) {
                GlobalScope.launch(Dispatchers.Main) {
                    done.invoke(sourceFile)
                }
                return@launch
            }

            // The same options are reused: clearing bounds-only mode makes the next decode return
            // real pixels at the chosen sample size.
            options.inJustDecodeBounds = false
            options.inSampleSize = scale
            // 获得缓存路径 {externalCache}/image_cache
            val cacheDir = File(CGApp.getApplicationContext().externalCacheDir, "image_cache")
            // A plain file holding the folder's name is removed first, otherwise mkdirs could not
            // create the directory.
            if (cacheDir.exists() && cacheDir.isFile) {
                cacheDir.delete()
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // Keeps the base name and swaps the extension: "photo.bmp" becomes "photo.jpg" and PNG
            // stays PNG; a name without a dot is kept whole. Any earlier output with that name is
            // deleted.
            val targetFile = File(cacheDir, sourceFile.name.substringBeforeLast(".",
                    sourceFile.name) + "${".${if (png) "png" else "jpg"}"}")
            if (targetFile.exists()) {
                targetFile.delete()
            }
            // 压缩图片
            var outStream: BufferedOutputStream? = null
            try {
                outStream = BufferedOutputStream(FileOutputStream(targetFile))
                val srcBitmap = BitmapFactory.decodeFile(source, options)//生成好sample的bitmap
                //旋转图片
                val finalBitmap: Bitmap
                if (degree == 0) {
                    finalBitmap = srcBitmap
                } else {
                    val newWidth = srcBitmap.width
                    val newHeight = srcBitmap.height
                    val matrix = Matrix()
                    matrix.postRotate(degree.toFloat())
                    // For 90 or 270 degrees the new bitmap has width and height swapped; filtering
                    // smooths the rotated pixels.
                    finalBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, newWidth, newHeight, matrix, true)
                }
                // createBitmap may return the same instance, so the source is recycled only when a
                // separate bitmap was made.
                if (finalBitmap !== srcBitmap) {
                    srcBitmap.recycle()
                }
                finalBitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                        quality, outStream)
                finalBitmap.recycle()
                outStream.flush()
                outStream.close()
                launch(Dispatchers.Main) {
                    done.invoke(targetFile)
                }
                return@launch
            } catch (e: Exception) {
                // On failure control reaches the fallback below and the caller gets the original
                // file; a partly written target file is left in the cache.
                e.printStackTrace()
            } finally {
                try {
                    // Closing again here covers exceptions thrown before the explicit close.
                    outStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            launch(Dispatchers.Main) {
                done.invoke(sourceFile)
            }
        }
    }
}
