/*
 * Marker interface with no members, so implementers need provide nothing.
 */
package app.permission.report

interface ReportSink
