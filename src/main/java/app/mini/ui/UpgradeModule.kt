/*
 * Declares an empty class with no members or behavior.
 */
package app.mini.ui

class UpgradeModule
