/*
 * Typed as Any, so a cast is needed before show() can be called.
 */
package app.cloud.client.base.notice

/** Where notices are shown. */
object Notices {
    @JvmStatic
    val service: Any = NoticeServiceImpl()
}
