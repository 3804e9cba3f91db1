/*
 * Header/footer adapter base that passes a null context to its parent.
 */
package app.ui.decoration

import androidx.recyclerview.widget.RecyclerView

abstract class GenericHeaderFooterAdapter<VH : RecyclerView.ViewHolder, T> : HeaderFooterRecyclerAdapter<VH, T>(null)
