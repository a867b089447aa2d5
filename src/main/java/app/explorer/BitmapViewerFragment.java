/*
 * Shows one image file, decoded as TIFF and scaled to the screen width and height, in an
 * ImageView. initViews decodes the file named by the "image" argument, shows an error toast when
 * decoding gives null and dismisses the activity's progress indicator either way; getBitmap
 * exposes the decoded result.
 */
package app.explorer;

import app.docs.DocsUtil;
import app.docs.ScreenUtil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;

import java.io.File;

/**
 * Fragment to display bitmap images
 */
public class BitmapViewerFragment extends BaseFragment {
    /**
     * Null until initViews runs, and it stays null when decoding fails.
     */
    Bitmap bitmap;

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The listener removes itself on its first call, so the toolbar state is set once, after
        // the first layout pass rather than on every later one.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setToolbarState(true, true, true, false, false, false);
                }
            }
        });
        ImageView imageView = getRootView().findViewById(R.id.bitmapView);
        bitmap = DocsUtil.decodeTiffScaled(new File(getArguments().getString("image")), ScreenUtil.screenWidth(getContext()), ScreenUtil.screenHeight(getContext()));
        imageView.setImageBitmap(bitmap);
        // A null bitmap is still handed to the ImageView above, which then shows nothing; the
        // toast is the only sign of the failure.
        if (bitmap == null) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.error_loading_image, Toast.LENGTH_LONG).show();
            }
        }
        if ((BaseActivity) getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgress();
        }
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_bitmap_viewer);
    }

    public Bitmap getBitmap(){
         return  bitmap;
    }
}
