package base.cloud.app.core.settings

/** One server setting: its group, key and value. */
class SettingsEntry(val group: String, val key: String, var value: String?)
