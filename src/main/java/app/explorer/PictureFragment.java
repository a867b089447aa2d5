/*
 * Displays one image file, whose path comes from the "image" argument, in a zoomable PhotoView
 * loaded by Picasso. initViews registers a one-shot layout listener that sets the host toolbar,
 * shows the activity's progress dialog if none is open, then starts the load, and either Picasso
 * callback dismisses the dialog. bindListeners uses photoView, so it needs initViews to have run
 * first.
 */
package app.explorer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import activity.BaseActivity;

import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureFragment extends BaseFragment {

    private PhotoView photoView;

    /**
     * A tap on the photo toggles the host's action bar; the null check skips taps arriving after
     * the fragment is detached.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if(getActivity()!=null){
                ((MainActivity)getActivity()).toggleActionBar();
            }
        }
    };


    @Override
    protected void bindListeners() {
        photoView.setOnViewTapListener(tapListener);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        // Removing itself at once makes the toolbar update run for the first
                        // layout pass only, not on every relayout.
                        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(getActivity()!=null){
                            ((MainActivity)getActivity()).setToolbarState(true, true, true, false, false, true);
                        }
                    }

                });
        // The isDialogShowing check keeps a second dialog from opening over one already shown.
        if((BaseActivity)getActivity()!=null && !((BaseActivity) getActivity()).isDialogShowing()) {
            ((BaseActivity) getActivity()).showDialog();
        }
        photoView = (PhotoView) getRootView().findViewById(R.id.image);
        // new File throws NullPointerException if the "image" string is null.
        File file = new File(getArguments().getString("image"));
        // Picasso loads asynchronously; both the success and error callbacks dismiss the dialog,
        // so a failed load does not leave it open.
        Picasso.get().load(file).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                if((BaseActivity)getActivity()!=null){
                    ((BaseActivity)getActivity()).dismissDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                if ((BaseActivity) getActivity() != null)
                    ((BaseActivity) getActivity()).dismissDialog();
            }
        });
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(com.pridalor.anypdf.R.layout.fragment_picture);

    }
}
