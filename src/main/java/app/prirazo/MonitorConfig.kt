package app.prirazo

/** Configuration seen by the monitors started with crash reporting. */
interface MonitorConfig
