/*
 * Empty class that holds no state and has no behaviour.
 */
package app.gaming.model

class Placeholder
