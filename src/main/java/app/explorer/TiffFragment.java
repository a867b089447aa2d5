/*
 * Decodes the TIFF file named by the "image" argument into a bitmap scaled to the screen size and
 * shows it in an ImageView, keeping the bitmap for getBitmap. Decoding finishes before initViews
 * returns, and a one-shot layout listener sets the host toolbar.
 */
package app.explorer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import activity.BaseActivity;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import app.docs.DocsUtil;

import java.io.File;

import app.docs.ScreenUtil;

public class TiffFragment extends BaseFragment {


    @Override
    protected void initViews(Bundle savedInstanceState) {
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarState(true, true, true, false, false, false);
                    }

                });

        ImageView imageView = getRootView().findViewById(R.id.iv_tiff);
        File file = new File(getArguments().getString("image"));
        // Screen width and height are passed as target bounds for the scaled decode; the call runs
        // before initViews returns, so a large file delays building the view.
        bitmap = DocsUtil.decodeTiffScaled(file, ScreenUtil.screenWidth(getContext()),ScreenUtil.screenHeight(getContext()));
        imageView.setImageBitmap(bitmap);
        // No dialog is shown here; this only dismisses the activity's dialog once the bitmap is
        // set.
        if ((BaseActivity) getActivity() != null)
            ((BaseActivity) getActivity()).dismissDialog();

    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_tiff);


    }


    /**
     * Set only in initViews, so getBitmap returns null before the view is built.
     */
    Bitmap bitmap;

    @Override
    protected void bindListeners() {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
