/*
 * Base class for screens hosted by MainActivity that splits setup into three subclass hooks and
 * manages the shared toolbar around them. onCreate calls configureLayout, which must choose the
 * layout through setLayoutId. onCreateView then inflates that layout once and keeps it.
 * onActivityCreated calls initViews and then bindListeners, so listeners attach to views already
 * found through getRootView. Toolbar flags are applied after the first layout pass, the toolbar is
 * reset on destroy depending on the back stack, and onStop cancels the activity's converter.
 */
package app.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import app.reporting.EventReporter;

import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;

public abstract class BaseFragment extends Fragment {
    private View rootView;
    /**
     * Layout resource inflated by onCreateView; it stays 0 unless configureLayout calls
     * setLayoutId first.
     */
    private int layoutId;


    /****** private methods **/

    private void showToolbar() {
        // Shows the action bar and the banner container; any exception from these calls is logged
        // and, when a reporting instance exists, reported instead of propagating.
        try {
            if (getActivity() != null && getActivity() instanceof BaseActivity)
                if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
                    ((BaseActivity) getActivity()).getSupportActionBar().show();

                    ((MainActivity) getActivity()).getBannerContainer().setVisibility(View.VISIBLE);
                }
        } catch (Exception ex) {
            Logger.d("BaseFragment", ex);
            PridaLorReporting manager = PridaLorReporting.get();
            if (manager != null)
                manager.report(ex);
        }
    }


    /****** Override Open methods **/

    public View getRootView() {
        return rootView;
    }

    protected abstract void bindListeners();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void configureLayout(Bundle savedInstanceState);

    /**
     * helper method to set toolbar flags form inside the Fragment
     */
    protected void applyMainFlags(boolean showFavoriteImg,
                                  boolean showHomeImgBtn,
                                  boolean showLeftDrawer,
                                  boolean showTitle, boolean showPrintImg,
                                  boolean showSearchBox) {
        // Only the four viewer fragments listed push flags to the activity; for any other subclass
        // this method does nothing.
        if (this instanceof BitmapViewerFragment || this instanceof PdfPageFragment ||
                this instanceof ImageViewerFragment || this instanceof HtmlPageFragment)
            ((MainActivity) getActivity()).setToolbarState(showFavoriteImg,
                    showHomeImgBtn,
                    showLeftDrawer,
                    showTitle, showPrintImg,
                    showSearchBox);
    }

    /******   Public API**/

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }



    /********* Lifecycle hooks **/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so a layout id set here is in place when the view is
        // inflated.
        configureLayout(savedInstanceState);
        AppController.getInstance().setCurrentFragment(this);
        //LOGS
        EventReporter.getInstance().logItemEvent(this.getClass().getName(),
                "BaseFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The inflated view is cached, so a recreated view returns the same tree and the layout id
       // is not read again.
       if (rootView == null) {
            LayoutInflater in;
            // Falls back to the activity's inflater when none is passed in.
            if (inflater == null)
                in = getActivity().getLayoutInflater();
            else
                in = inflater;
            rootView = in.inflate(layoutId, container, false);
        }

        // A fresh one-shot listener is added on every call; it removes itself after the first
        // layout pass and then sets favorite, home, drawer and search box on, and title and print
        // off.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                applyMainFlags(true,
                        true,
                        true,
                        false,
                        false,
                        true);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no back-stack entries left, the current path is cleared and the first toolbar flag
        // set is applied; otherwise a different flag set is applied for the screen still on the
        // stack.
        if (getActivity() != null &&
                getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            //PHASE I: RESET PATH
            ((MainActivity) getActivity()).setCurrentPath("");
            //PHASE II: RESET MAIN UI
            ((MainActivity) getActivity()).configureToolbar(false,
                    false, false, false, false,
                    true, false, true);
        } else {
            //PHASE II: RESET MAIN UI
            ((MainActivity) getActivity()).configureToolbar(false,
                    false, false,
                    true, false, true,
                    false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the action bar and banner when the view goes away, but only for a MainActivity
        // host.
        if (getActivity() instanceof MainActivity) {
            showToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the activity's converter each time the fragment stops; a failure is only logged.
        if (getActivity() != null)
            try {
                ((MainActivity) getActivity()).getConverter().cancel(true);
            } catch (Exception ex) {
                Logger.d("BaseFragment", ex);
            }
    }
}
