/*
 * Holds a ConstraintLayout root, a RecyclerView named keyList, an ImageView, a LoaderLayout and a
 * FrameLayout for one page, all final and set once.
 */
package app.gaming.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

public final class ListPageBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The binding attaches no adapter, so items appear only once a caller sets one on this
   * RecyclerView.
   */
  @NonNull
  public final RecyclerView keyList;

  @NonNull
  public final ImageView dialogSelectControl;

  @NonNull
  public final LoaderLayout loadContainer;

  @NonNull
  public final FrameLayout frameLayout;

  public ListPageBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView keyList,
      @NonNull ImageView dialogSelectControl, @NonNull LoaderLayout loadContainer,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.keyList = keyList;
    this.dialogSelectControl = dialogSelectControl;
    this.loadContainer = loadContainer;
    this.frameLayout = frameLayout;
  }
}
