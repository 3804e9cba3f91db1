/*
 * Value holder for the offered APK. isValid is true only when package, url and md5 are all
 * non-null and non-empty.
 */
package app.gaming.download

/** The full game's APK on offer: its package, download URL and md5 (checked after download when given). */
class DownloadData(val packageName: String?, val url: String?, val md5: String?) {
    fun isValid(): Boolean = !packageName.isNullOrEmpty() && !url.isNullOrEmpty() && !md5.isNullOrEmpty()
}
