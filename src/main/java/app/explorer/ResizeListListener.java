/*
 * One-shot layout listener: after the next layout pass it sets the explorer list's height to its
 * measured height minus the bottom bar's, so the bar sits below the rows.
 */
package app.explorer;

import android.view.ViewTreeObserver;

class ResizeListListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ExplorerClickListener listener;

    ResizeListListener(ExplorerClickListener fileExplorerAdapter) {
        this.listener = fileExplorerAdapter;
    }

    @Override
    public void onGlobalLayout() {
        listener.fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        listener.fragment.recyclerView.getLayoutParams().height = listener.fragment.recyclerView.getHeight() - listener.fragment.bottomBar.getHeight();
        listener.fragment.recyclerView.requestLayout();
    }
}
