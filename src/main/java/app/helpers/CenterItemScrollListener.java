package app.helpers;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This scroller is attached to a RecyclerView and receives changes in
 * index of the center item in the list.
 */
public class CenterItemScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Receives the position chosen after a matching scroll state change.
     */
    public interface OnCenterItemListener {

        void onItemCentered(int index);
    }

    private LinearLayoutManager layoutManager;
    private OnCenterItemListener listener;
    private int targetState;
    private Context context;

    public CenterItemScrollListener(Context context,
                                    LinearLayoutManager layoutManager,
                                    OnCenterItemListener listener,
                                    int targetState) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.listener = listener;
        this.targetState = targetState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView,
                           int dx,
                           int dy) {
        // NO - OP
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A target state of 10 reacts to every state change
        if (targetState == 10 || targetState == newState && layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // Items from the first to the last visible position inclusive. For example, 3 and 7 give 5 items.
            int visibleItemCount = layoutManager.findLastVisibleItemPosition() -
                    firstVisibleItem + 1;
            // Half the display height in pixels. For example, 1920 gives 960.
            int screenCenter = (context
                    .getResources()
                    .getDisplayMetrics()
                    .heightPixels) / 2;
            // Reported as 0 when the loop checks no item.
            int centerIndex = 0;
            int leastDistance = Integer.MAX_VALUE;

            for (int i = 0; i < visibleItemCount; i++) {
                View view = layoutManager.getChildAt(i);
                if (view == null) {
                    // A missing child view ends the call without notifying the listener.
                    return;
                }
                int measuredTop = view.getTop();
                int measuredBottom = view.getBottom();

                // The sum of both edge distances from screenCenter. For example, edges 100 and 500
                // with center 960 give 860 + 460 = 1320.
                int distanceFromCenter =
                        Math.abs(measuredTop - screenCenter) +
                                Math.abs(
                                        measuredBottom - screenCenter);

                // Keep the visible item closest to the center
                if (leastDistance > distanceFromCenter) {
                    leastDistance = distanceFromCenter;
                    centerIndex = firstVisibleItem + i;
                }
            }

            listener.onItemCentered(centerIndex);
        }
    }

}
