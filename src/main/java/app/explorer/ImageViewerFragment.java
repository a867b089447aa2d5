/*
 * Shows an image file in a PhotoView, which adds pinch zoom, with Picasso loading it from the path
 * in the "image" argument. initViews sets the toolbar state after the first layout, shows the
 * activity's progress indicator unless one is already showing, and starts the load; Picasso's
 * callback dismisses the indicator on success and on error alike. bindListeners needs photoView,
 * which initViews assigns.
 */
package app.explorer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

// Fragment to zoom in zoom out images using PhotoView
public class ImageViewerFragment extends BaseFragment {
    private PhotoView photoView;

    /**
     * Any tap on the image toggles the action bar; the tap coordinates are not used.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).toggleActionBar();
            }
        }
    };

    @Override
    protected void bindListeners() {
        photoView.setOnViewTapListener(tapListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Removes itself on the first layout pass, so the toolbar state is set once.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setToolbarState(true, true, true, false, false, true);
                }
            }
        });
        if ((BaseActivity) getActivity() != null && !((BaseActivity) getActivity()).isProgressShowing()) {
            ((BaseActivity) getActivity()).showProgress();
        }
        photoView = getRootView().findViewById(R.id.imageView);
        File file = new File(getArguments().getString("image"));
        // Picasso loads off the main thread and calls back on it; the activity checks cover the
        // fragment being detached before the load ends.
        Picasso.get().load(file).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                if((BaseActivity) getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgress();
                }
            }

            // No error image or message is set here, so a failed load only closes the progress
            // indicator.
            @Override
            public void onError(Exception e) {
                if((BaseActivity) getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgress();
                }
            }
        });
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_image_viewer);
    }

}
