package app.prirazo

/** The crash reporting session handed to each initializer (PriraZo). */
interface CrashSession : MonitorConfig
