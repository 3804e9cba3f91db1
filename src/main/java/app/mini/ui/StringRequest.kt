/*
 * Declares a String-typed SimpleHttp request built from the given URL.
 */
package app.mini.ui

import com.netease.android.cloudgame.network.SimpleHttp
import kotlin.jvm.internal.Ref

class StringRequest(ref: Ref.ObjectRef<*>, url: String) : SimpleHttp.Request<String>(url)
