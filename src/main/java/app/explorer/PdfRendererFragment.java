/*
 * Displays a PDF, given by file path, as a vertically scrolling, pinch-zoomable list of rendered
 * pages, with text search and password unlocking. Once the view exists, loadFileIfReady reads the
 * file asynchronously and onPdfBytesLoaded decides whether it is encrypted. Plain documents go
 * through openRendererAsync, and locked ones go through the password dialog and openLockedPdf;
 * both reach openRenderer, which writes the bytes to a cache file, opens a platform renderer on it
 * and posts setupRecyclerView to the UI thread. The host activity's bottom menu supplies the
 * search controls: bindPageControls disables them while loading, and the search callback, onStop
 * and onDestroyView enable them again. The renderer, descriptor and temp file are owned here and
 * freed by releaseResources, and every step reads the shared pdfBytes.
 */
package app.explorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.helpers.AdHelper;
import callbacks.ClickCallback;
import app.docs.ByteMarkerScanner;
import app.docs.DocsUtil;
import app.helpers.CenterItemScrollListener;
import app.helpers.CenterItemScrollListener.OnCenterItemListener;
import app.helpers.KeyboardUtils;
import logging.Logger;
import app.reporting.EventReporter;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnDialogClick;
import com.pridalor.anypdf.services.interfaces.IReadFileToByteArray;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.adapters.PdfAdapter;
import com.pridalor.anypdf.ui.customViews.PinchRecyclerView;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.dialogs.PasswordDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.utils.SpeedyLinearLayoutManager;
import com.pridalor.firebase.reporting.PridaLorReporting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.util.TextPositions;
import com.pridalor.anypdf.services.interfaces.ICallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A fragment that shows a PDF with {@link PdfRenderer}.
 */
@SuppressLint("NewApi")
public class PdfRendererFragment extends Fragment {

    /**
     * Log tag for the file-reading and password-dialog trace messages.
     */
    private static final String SAF_TRACE_TAG = "AnyPDFSaf";
    /**
     * Bundle key under which the layout manager's scroll state is saved and read back.
     */
    private static final String LIST_STATE_KEY = "LIST_STATE_KEY";

    /**
     * Read-only descriptor over tempFile that backs pdfRenderer; closed and cleared in
     * releaseResources.
     */
    private ParcelFileDescriptor fileDescriptor;

    /**
     * {@link PdfRenderer} to render the PDF.
     */
    private PdfRenderer pdfRenderer;

    /**
     * Closed in releaseResources if set, and handed to PdfAdapter by setupRecyclerView.
     */
    private PdfRenderer.Page currentPage;

    private PdfAdapter adapter;
    public PinchRecyclerView recyclerView;
    /**
     * Cache-directory copy of pdfBytes made by createPdfDescriptor; it is deleted on release, so
     * each reopen writes a new file.
     */
    private File tempFile;
    public LinearLayoutManager layoutManager;
    /**
     * The file named by the "file" argument, set in loadFileIfReady before the read starts.
     */
    private File materializedFile;
    public androidx.recyclerview.widget.PagerSnapHelper snapHelper;
    /**
     * Scroll state from a saved bundle or the last save, applied in onResume and after the adapter
     * is set.
     */
    private Parcelable listState;
    public PasswordDialog passwordDialog;
    /**
     * Document loaded with the password in openLockedPdf; closed before each reload and in
     * onDetach.
     */
    public PDDocument document;
    /**
     * Last password the user entered; when set, onPdfBytesLoaded unlocks directly instead of
     * asking again.
     */
    private String password;
    /**
     * Search engine created in onAttach; it supplies the highlight bitmap, and its current page is
     * kept in step with the centered list item.
     */
    private TextPositions textPositions;
    /**
     * Index of the page last centered by scrolling or highlighted by a search.
     */
    private int highlightedPage = 0;
    /**
     * Text searched by the next and previous buttons; it changes only when the page field holds
     * two or more characters.
     */
    private String searchText = "";
    /**
     * Raw PDF bytes, replaced by the unlocked copy after a correct password; every renderer open
     * reads them.
     */
    private byte[] pdfBytes;

    /**
     * Cached so onCreateView reuses the same inflated layout; nulled when the view is destroyed
     * and on detach.
     */
    private View rootView;
    /**
     * Set when a password dialog is wanted but cannot be shown yet; cleared once a dialog is shown
     * or found already restored.
     */
    private boolean passwordPending;
    /**
     * Set once the bytes are found encrypted; it stops loadFileIfReady from loading again and
     * makes the first layout pass hide the search controls.
     */
    private boolean isEncrypted;
    /**
     * Guards against a second concurrent load; cleared when loading fails, when a stale callback
     * is dropped, or when the view is destroyed.
     */
    private boolean isLoading;

    /**
     * Time of the last next or previous button press, used for the 200 ms debounce.
     */
    private long lastClickTime = 0;

    public PdfRendererFragment() {
    }

    /**
     * Creates and attaches a page snap helper only when none is held, so repeated calls don't
     * stack helpers.
     */
    public void attachSnapHelper() {
        if (snapHelper == null) {
            snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
    }

    public byte[] getPdfBytes() {
        return pdfBytes;
    }

    public PdfRenderer getRenderer() {
        return pdfRenderer;
    }

    public TextPositions getTextPositions() {
        return textPositions;
    }

    public boolean isEncryptedState() {
        return isEncrypted;
    }

    /**
     * Undoes attachSnapHelper. The fling listener is cleared too because a snap helper installs
     * itself as the list's fling listener, and nulling the field lets attachSnapHelper create a
     * fresh helper later.
     */
    public void detachSnapHelper() {
        if (snapHelper != null && recyclerView != null) {
            snapHelper.attachToRecyclerView(null);
            recyclerView.setOnFlingListener(null);
            snapHelper = null;
        }
    }

    public void setPdfBytes(byte[] pdfBytes) {
        this.pdfBytes = pdfBytes;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the saved scroll position so onResume or setupRecyclerView can apply it once a
        // layout manager exists.
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Created on attach so searches can run as soon as the bytes load. If the constructor
            // throws, the IOException is logged and textPositions stays null, and the search and
            // highlight steps then do nothing.
            textPositions = new TextPositions();
            // When the search engine reports back, this undoes bindPageControls: it hides the
            // progress text and provider icon, shows the page text and enables the search button
            // and the page field. The isDone flag is not consulted.
            textPositions.setICallBack(new ICallBack() {
                @Override
                public void onCallBack(boolean isDone) {
                    if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getBottomMenuView() != null) {
                        View rootView = ((MainActivity) getActivity()).getBottomMenuView();
                        View progressView = rootView.findViewById(R.id.progressTextView);
                        View button = rootView.findViewById(R.id.toolbarsearch);
                        View providerIcon = rootView.findViewById(R.id.providerIcon);
                        View nextPrev = rootView.findViewById(R.id.editTextNumbers);
                        if (progressView != null)
                            progressView.setVisibility(View.INVISIBLE);
                        setPageControlsVisible(rootView, true);
                        if (button != null)
                            button.setEnabled(true);
                        if (providerIcon != null)
                            providerIcon.setVisibility(View.INVISIBLE);
                        if (nextPrev != null)
                            nextPrev.setEnabled(true);
                    }
                }
            });
        } catch (IOException e) {
            Logger.d("PdfRendererFragment", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the app's current one before logging the screen view.
        AppController.getInstance().setCurrentFragment(this);
        EventReporter.getInstance().logScreenView(getActivity(), getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused if the fragment's view is created again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_pdf_renderer, container, false);
        PinchRecyclerView reView = (PinchRecyclerView) rootView.findViewById(R.id.pinch_layout);
        // The page list stays hidden until setupRecyclerView has a renderer and an adapter to
        // show.
        if (reView != null)
            reView.setVisibility(View.INVISIBLE);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the toolbar is configured only on the
                // first layout pass; an encrypted document then hides the search controls again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).configureToolbar(true, true, true, true, true, true, false);
                    if (isEncrypted)
                        setToolbarVisible(false);
                }
            }
        });
        // Controls are bound and disabled on every view creation; onDestroyView removes the text
        // watcher so listeners don't pile up on the shared page field.
        bindPageControls();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search engine is released only when the fragment itself is destroyed, not with its
        // view.
        if (textPositions != null)
            textPositions.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting these lets a recreated view load the file again through loadFileIfReady and
        // ask for the password again if needed.
        isEncrypted = false;
        isLoading = false;
        passwordPending = false;
        passwordDialog = null;
        rootView = null;
        if (getActivity() != null) {
            // Shows again the activity areas that setupRecyclerView hid.
            View layoutForFr = getActivity().findViewById(R.id.layoutForFr);
            if (layoutForFr != null)
                layoutForFr.setVisibility(View.VISIBLE);
            View fragment = getActivity().findViewById(R.id.bottomView);

            if (fragment != null) {
                fragment.setVisibility(View.VISIBLE);
            }


        }
        //showing toolbar and banner when closing pdf rendering fragment
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            View bottomMenuView = mainActivity.getBottomMenuView();
            if (bottomMenuView != null) {
                View nextPrev = bottomMenuView.findViewById(R.id.editTextNumbers);
                if (nextPrev instanceof EditText)
                    ((EditText) nextPrev).removeTextChangedListener(searchWatcher);
            }
            // With nothing left on the back stack, the activity returns to its root state with an
            // empty current path; otherwise it configures the toolbar for the fragment below.
            if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mainActivity.setCurrentPath("");
                mainActivity.configureToolbar(false, false, false, false, false, true, false, true);
            } else {
                mainActivity.configureToolbar(false, false, false, true, false, true, false, false);

            }
                restoreActivityUi();
        }
    }

    @Override
    public void onDetach() {
        try {
            rootView = null;
            // Dismisses any progress dialog the load left open, then frees the renderer and temp
            // file and closes the document. Any failure is only logged, so detaching still
            // completes.
            if (getActivity() != null)
                ((BaseActivity) getActivity()).dismissProgressDialog((AppCompatActivity) getActivity());
            releaseResources();
            if (document != null)
                document.close();
        } catch (Exception e) {
            Logger.d("PdfRendererFragment", e);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the saved scroll position when returning to a list that is already built.
        if (listState != null && layoutManager != null)
            layoutManager.onRestoreInstanceState(listState);

        // Snap paging is turned off each time the fragment resumes.
        if (snapHelper != null) {
            detachSnapHelper();
        }
        // A password request made while the fragment was not resumed is shown from here.
        showPasswordDialogIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        TextPositions.isWithPassword(null, null);
        DocsUtil.readFileAsync(null, null);
        notifyActivityLoaded();
        super.onSaveInstanceState(outState);
        //saving list and scroll state
        if (layoutManager != null) {
            // The scroll position is written only once the list has a layout manager; before that
            // the bundle gets no list state.
            listState = layoutManager.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, listState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen enables the bottom menu controls as the search callback does, so an
        // interrupted load doesn't leave them disabled.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            View rootView = mainActivity.getBottomMenuView();
            if (rootView != null) {
                View progressView = rootView.findViewById(R.id.progressTextView);
                View button = rootView.findViewById(R.id.toolbarsearch);
                View providerIcon = rootView.findViewById(R.id.providerIcon);
                View nextPrev = rootView.findViewById(R.id.editTextNumbers);
                if (progressView != null)
                    progressView.setVisibility(View.INVISIBLE);
                setPageControlsVisible(rootView, true);
                if (button != null)
                    button.setEnabled(true);
                if (providerIcon != null)
                    providerIcon.setVisibility(View.INVISIBLE);
                if (nextPrev != null)
                    nextPrev.setEnabled(true);
            }
            try {
                // Cancels the activity's conversion task; failures are logged and otherwise
                // ignored.
                mainActivity.getConverter().cancel(true);
            } catch (Exception e) {
                Logger.d("PdfRendererFragment", e);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the given view and then starts loading; loadFileIfReady needs getView() to be
        // non-null, which holds from this point on.
        rootView = view;
        loadFileIfReady();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reads the same key as onActivityCreated, so listState holds the saved position whichever
        // of the two receives a bundle.
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    /**
     * Closes resources in dependency order: the open page, then the renderer that owns it, then
     * the descriptor the renderer reads, then the cache file is deleted. Each field is nulled, so
     * a second call does nothing and openRenderer can call this before every reopen. An exception
     * skips the remaining steps and is logged and reported.
     */
    private void releaseResources() {
        try {
            if (currentPage != null) {
                currentPage.close();
                currentPage = null;
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
                pdfRenderer = null;
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }

        } catch (final Exception e) {
            Logger.d("PdfRendererFragment", e);
            PridaLorReporting pridaLorReporting = PridaLorReporting.get();
            if (pridaLorReporting != null)
                pridaLorReporting.report(e);
        }
    }

    /**
     * Returns null when there is no context or no bytes, or when writing or opening fails;
     * openRenderer then builds no renderer.
     */
    private ParcelFileDescriptor createPdfDescriptor() {
        try {
            Context context = getContext();
            if (context == null || getPdfBytes() == null) {
                return null;
            }

            // A new, uniquely named file in the cache directory each time; its path is kept in
            // tempFile for later deletion.
            tempFile = File.createTempFile("tmp", ".pdf", context.getCacheDir());

            FileOutputStream outputStream = null;
            // The stream is closed in finally, so a failed write still releases it; errors on
            // close are ignored.
            try {
                outputStream = new FileOutputStream(tempFile);
                outputStream.write(getPdfBytes());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // The platform renderer needs a seekable file descriptor, which a file provides and
            // in-memory bytes don't.
            return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            Logger.d("PdfRendererFragment", e);
            return null;
        }
    }

    /**
     * Searches for the current search text on a background thread.
     */
    private void searchPage(boolean isDown) {
        // Each press starts a new thread. The search reads searchText when it runs, isDown picks
        // searchDown for next and searchUp for previous, and highlightCurrentPage posts the result
        // to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (textPositions != null) {
                    if (isDown)
                        textPositions.searchDown(searchText);
                    else
                        textPositions.searchUp(searchText);

                    highlightCurrentPage();
                }
            }
        }).start();
    }

    /**
     * Loads the document with the password, strips its security, stores the saved unlocked copy as
     * the new pdfBytes and reopens the renderer on it, since the platform renderer cannot open
     * protected files. A wrong password reaches the caller as an IOException. Everything,
     * including the renderer open, runs on the caller's thread.
     */
    private void openLockedPdf(String password) throws IOException {
        byte[] array = getPdfBytes();
        if (array != null && array.length != 0) {
            //remove password
            if (document != null)
                document.close();
            document = PDDocument.load(array, password);
            if (document != null) {
                document.setAllSecurityToBeRemoved(true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                document.save(out);
                setPdfBytes(out.toByteArray());
                openRenderer();
            }
        } else {
            // Missing or empty bytes are only logged as an event; the user sees nothing.
            EventReporter.getInstance().logItemEvent("ERROR_openLockedPDF()_getArray()_0_OR_NULL", "");
        }
    }

    /**
     * Runs on a background thread when called from openRendererAsync, or on the caller's thread
     * when called from openLockedPdf; only the list setup is posted to the UI thread.
     */
    private void openRenderer() {
        if (getPdfBytes() != null) {
            // Frees the previous renderer, descriptor and temp file before creating new ones.
            releaseResources();
            fileDescriptor = createPdfDescriptor();

            if (fileDescriptor != null) {
                try {
                    pdfRenderer = new PdfRenderer(fileDescriptor);
                } catch (SecurityException s) {
                    Logger.d("PdfRendererFragment", s);
                    PridaLorReporting pridaLorReporting = PridaLorReporting.get();
                    if (pridaLorReporting != null)
                        pridaLorReporting.report(s);
                    try {
                        fileDescriptor.close();
                        fileDescriptor = null;
                        if (tempFile != null)
                            tempFile.delete();
                    } catch (Exception e) {
                        Logger.d("PdfRendererFragment", e);
                    }
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }
                        });
                } catch (IOException e) {
                    // Other read failures show the unlock error dialog and leave pdfRenderer null.
                    Logger.d("PdfRendererFragment", e);
                    showErrorDialog(R.string.password_unlock_error);

                }
                // Posted even after a failure; the null check means the list is built only when
                // the renderer opened.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pdfRenderer != null) {
                                setupRecyclerView();
                            }
                        }
                    });
            }
        } else {
            showOpenError();
        }
    }

    /**
     * The request is marked first, so onResume can still show the dialog if it cannot be shown
     * now.
     */
    private void requestPassword() {
        passwordPending = true;
        showPasswordDialogIfNeeded();
    }

    /**
     * Exceptions are caught inside the thread, so a failed open is logged instead of ending the
     * process.
     */
    private void openRendererAsync() {
        //opens the renderer off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openRenderer();
                } catch (Exception exception) {
                    Logger.d("PdfRendererFragment", exception);
                }
            }
        }).start();
    }

    /**
     * Called from the search thread. The bitmap is fetched there, and everything that touches
     * views is posted to the UI thread.
     */
    private void highlightCurrentPage() {
        Bitmap bitmap = textPositions != null ? textPositions.getBitMap() : null;
        if (getActivity() != null && bitmap != null) {
            final Bitmap _bitmap = bitmap;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is built only by setupRecyclerView, so a search that finishes
                    // before that changes nothing.
                    if (recyclerView == null || textPositions == null || adapter == null)
                        return;
                    // Zoom is reset before scrolling, so the zero offset puts the page top at the
                    // top of the list.
                    recyclerView.resetScale();
                    int currentPageNo = textPositions.getCurrentPageNo();
                    // The page number is checked against the adapter: with 10 pages, only 0 to 9
                    // are highlighted and scrolled to.
                    if (currentPageNo >= 0 && currentPageNo < adapter.getItemCount()) {
                        adapter.setHighlight(currentPageNo, _bitmap);
                        if (layoutManager != null)
                            layoutManager.scrollToPositionWithOffset(currentPageNo, 0);
                        else
                            recyclerView.scrollToPosition(currentPageNo);
                        highlightedPage = currentPageNo;
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the bottom menu's search controls. When hidden, the search button collapses
     * with GONE, while the search container turns INVISIBLE and keeps its space.
     */
    private void setToolbarVisible(boolean isVisible) {
        if (getActivity() instanceof MainActivity) {
            View bottomMenuView = ((MainActivity) getActivity()).getBottomMenuView();
            if (bottomMenuView != null) {
                int visibility = isVisible ? View.VISIBLE : View.GONE;
                View toolbarSearchView = bottomMenuView.findViewById(R.id.toolbarsearch);
                if (toolbarSearchView != null) {
                    toolbarSearchView.setVisibility(visibility);
                }
                View searchContainer = bottomMenuView.findViewById(R.id.searchContainer);
                if (searchContainer != null) {
                    searchContainer.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds the page list on the UI thread once pdfRenderer is open, then hides the activity's
     * other content areas and shows the search controls.
     */
    private void setupRecyclerView() {
        // With no root view, the list item layout is inflated instead, and the list is looked up
        // in that layout.
        if (rootView == null)
            rootView = getLayoutInflater().inflate(R.layout.fragment_pager_list_item, null, false);
        adapter = new PdfAdapter((AppCompatActivity) getActivity(), pdfRenderer, currentPage, getResources());
        layoutManager = new SpeedyLinearLayoutManager(getContext(), SpeedyLinearLayoutManager.VERTICAL, false);

        if (rootView != null)
            recyclerView = (PinchRecyclerView) rootView.findViewById(R.id.pinch_layout);

        if (recyclerView != null) {
            recyclerView.setOnScrollChangedCallback(scrollCallback);
            recyclerView.setIOnClick(toolbarCallback);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // Saved scroll state is applied after the adapter is set, so the positions it refers
            // to exist.
            if (listState != null && layoutManager != null)
                layoutManager.onRestoreInstanceState(listState);
            // Reports the centered page to pageChangeCallback while the list scrolls.
            recyclerView.addOnScrollListener(new CenterItemScrollListener(getContext(), layoutManager, pageChangeCallback, 0));
        }

        if (getActivity() != null) {
            // Hidden here and made visible again in onDestroyView.
            View layoutForFr = getActivity().findViewById(R.id.layoutForFr);
            if (layoutForFr != null)
                layoutForFr.setVisibility(View.GONE);
            View fragment = getActivity().findViewById(R.id.bottomView);

            if (fragment != null) {
                fragment.setVisibility(View.GONE);
            }


        }
        setToolbarVisible(true);
    }

    /**
     * Connects the bottom menu's page field and previous and next buttons to this fragment and
     * puts the menu in its loading state. The progress text and provider icon are shown, the page
     * text is hidden, and the search button and page field stay disabled until the search callback
     * or onStop enables them. Returns early when the host is not MainActivity or has no bottom
     * menu.
     */
    private void bindPageControls() {
        if (!(getActivity() instanceof MainActivity))
            return;

        View bottomMenuView = ((MainActivity) getActivity()).getBottomMenuView();
        if (bottomMenuView == null)
            return;

        View nextPrev = bottomMenuView.findViewById(R.id.editTextNumbers);
        if (nextPrev instanceof EditText) {
            ((EditText) nextPrev).addTextChangedListener(searchWatcher);
        }

        View next = bottomMenuView.findViewById(R.id.nextDocument);
        View prev = bottomMenuView.findViewById(R.id.prevDocument);
        if (next != null)
            next.setOnClickListener(navClickListener);
        if (prev != null)
            prev.setOnClickListener(navClickListener);

        View progressView = bottomMenuView.findViewById(R.id.progressTextView);
        View pages = bottomMenuView.findViewById(R.id.toolbarsearch);
        View providerIcon = bottomMenuView.findViewById(R.id.providerIcon);
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        setPageControlsVisible(bottomMenuView, false);
        if (pages != null)
            pages.setEnabled(false);
        if (providerIcon != null)
            providerIcon.setVisibility(View.VISIBLE);
        if (nextPrev != null)
            nextPrev.setEnabled(false);
    }

    /**
     * Static, so the search callback and onStop can apply it to whatever menu view they hold.
     * Hiding uses INVISIBLE, so the layout doesn't shift.
     */
    private static void setPageControlsVisible(View rootView, boolean isVisible) {
        View pageText = rootView.findViewById(R.id.pageText);
        if (pageText != null)
            pageText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Releases the ad helper and shows the activity's banner container again; any exception is
     * logged and reported instead of thrown.
     */
    private void restoreActivityUi() {
        try {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                AdHelper.release();
                ((MainActivity) getActivity()).getBannerContainer().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.d("PdfRendererFragment", e);
            PridaLorReporting upsReporting = PridaLorReporting.get();
            if (upsReporting != null)
                upsReporting.report(e);
        }
    }

    private void showOpenError() {
        showErrorDialog(R.string.bring_back_from_text);
    }

    /**
     * Can be called from any thread: the dialog is shown from a UI-thread post and skipped if the
     * fragment has no activity by then.
     */
    private void showErrorDialog(final int messageResId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        new BaseDialog().showDialog(getActivity().getSupportFragmentManager(),
                                (AppCompatActivity) getActivity(), true, null,
                                getActivity().getString(messageResId), null);
                    }
                }
            });
        }
    }

    /**
     * Returns without any change when the combined flag check fails, which leaves passwordPending
     * set for the next onResume. A dialog that the child fragment manager restored under the
     * class's canonical name is reused instead of adding a second one. A new dialog counts as
     * shown only when showDialog returns true; otherwise the request stays pending.
     */
    private void showPasswordDialogIfNeeded() {
        if (!FlagUtils.checkFlags(passwordPending, isAdded(), isResumed(), getChildFragmentManager().isStateSaved(),
                passwordDialog != null)) {
            return;
        }

        Fragment restoredDialog = getChildFragmentManager().findFragmentByTag(PasswordDialog.class.getCanonicalName());
        if (restoredDialog instanceof PasswordDialog) {
            passwordDialog = (PasswordDialog) restoredDialog;
            passwordPending = false;
            return;
        }

        PasswordDialog dialog = new PasswordDialog();
        if (dialog.showDialog(getChildFragmentManager(), (AppCompatActivity) getActivity(),
                true, null, null, null)) {
            passwordDialog = dialog;
            passwordPending = false;
            Log.i(SAF_TRACE_TAG, "Password dialog shown after fragment reached RESUMED");
        }
    }

    /**
     * Posts to the UI thread and shows the activity's progress only if it is not already showing,
     * so repeated calls don't stack indicators.
     */
    private void showActivityProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((BaseActivity) getActivity() != null
                            && !((BaseActivity) getActivity()).isProgressShowing()) {
                        ((BaseActivity) getActivity()).showProgress();
                    }
                }
            });
        }
    }

    /**
     * Starts one asynchronous read of the file named by the "file" argument. It returns early
     * while a load is running, before the view exists, or once the document is known to be
     * encrypted.
     */
    private void loadFileIfReady() {
        if (isLoading || !isAdded() || getView() == null || isEncrypted) {
            return;
        }

        isLoading = true;
        showActivityProgress();

        // A missing argument ends the load: the flag is cleared, progress is dismissed and the
        // open error is shown.
        if (getArguments() == null || getArguments().getString("file") == null) {
            isLoading = false;
            notifyActivityLoaded();
            showOpenError();
            return;
        }

        final String filePath = getArguments().getString("file");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCurrentFile(new File(filePath));
        }

        // Ad resources are released and a garbage collection requested before the whole file is
        // read into memory.
        AdHelper.release();
        System.gc();
        materializedFile = new File(filePath);
        Log.i(SAF_TRACE_TAG, "Reading materialized SAF file: " + materializedFile.getAbsolutePath());
        DocsUtil.readFileAsync(materializedFile, new IReadFileToByteArray() {
            @Override
            public void onFileDone(final byte[] result) {
                // The read result is handled on the main thread, where views and fragment state
                // can be touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A callback that arrives after the view is gone is dropped, and isLoading
                        // is cleared so a new view can load again.
                        if (!isAdded() || getView() == null) {
                            isLoading = false;
                            Log.i(SAF_TRACE_TAG, "Discarded stale file callback after view detach");
                            return;
                        }

                        // Null and empty results pick different messages: an empty array shows the
                        // empty-file message, and null shows the general open error.
                        if (result == null || result.length <= 0) {
                            isLoading = false;
                            EventReporter.getInstance().logItemEvent(
                                    "ERROR_fileToBytes_0_OR_NULL", "");
                            notifyActivityLoaded();
                            showErrorDialog(result != null
                                    ? R.string.message_empty
                                    : R.string.bring_back_from_text);
                            return;
                        }

                        Log.i(SAF_TRACE_TAG, "SAF file read completed: " + result.length + " bytes");
                        // On success isLoading stays set, so no second read starts until
                        // onDestroyView clears it.
                        setPdfBytes(result);
                        onPdfBytesLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * Treats the bytes as encrypted when either the byte scan or the search engine's password
     * check says so. Encrypted bytes are unlocked with the stored password if there is one, or
     * else the password dialog is requested; plain bytes open the renderer off the UI thread.
     * Progress is dismissed on both paths.
     */
    private void onPdfBytesLoaded(byte[] bytes) {
        boolean isEncrypted = ByteMarkerScanner.containsMarker(bytes) || TextPositions.isWithPassword(bytes, textPositions);
        if (isEncrypted) {
            this.isEncrypted = true;
            Log.i(SAF_TRACE_TAG, "Encrypted PDF detected; password dialog requested");
            setToolbarVisible(false);
            if (password == null || password.isEmpty()) {
                requestPassword();
            } else {
                try {
                    // A wrong stored password is only logged, and no dialog is requested in that
                    // case.
                    openLockedPdf(password);
                } catch (IOException e) {
                    Logger.d("PdfRendererFragment", e);
                }
            }
            notifyActivityLoaded();
            return;
        }

        notifyActivityLoaded();
        openRendererAsync();
    }

    /**
     * True when the list has no children or its first child's top edge is at 0; false when
     * recyclerView is null.
     */
    private boolean isListAtTop() {
        return (recyclerView != null && recyclerView.getChildCount() == 0)
                || (recyclerView != null && recyclerView.getChildAt(0).getTop() == 0);
    }

    /**
     * Dismisses the activity's progress on the UI thread, 500 ms later when the document has more
     * than 14 pages. With no renderer open yet, the count falls back to 15, so that case also
     * takes the delayed path, while a 10-page document dismisses at once. The delayed post checks
     * the activity state again before dismissing.
     */
    private void notifyActivityLoaded() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int pageCount = pdfRenderer != null ? pdfRenderer.getPageCount() : 15;
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        final BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                            if (pageCount > 14)
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!activity.isFinishing() && !activity.isDestroyed())
                                            activity.dismissProgress();
                                    }
                                }, 500);
                            else
                                activity.dismissProgress();
                    }
                }
            });
    }

    /**
     * Sets the search engine's current page to the centered page whenever the two differ, so a
     * manual scroll moves the search start point.
     */
    private OnCenterItemListener pageChangeCallback = new OnCenterItemListener() {
        @Override
        public void onItemCentered(int pageNo) {
            highlightedPage = pageNo;
            //user manually scrolling, update searching params so to start from new page
            if (textPositions != null && textPositions.getCurrentPageNo() != highlightedPage) {
                textPositions.setCurrentPage(highlightedPage);
            }
        }
    };

    /**
     * Taps on the page list toggle the activity's action bar.
     */
    private ClickCallback toolbarCallback = new ClickCallback() {
        @Override
        public void onClick() {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).toggleActionBar();
            }
        }
    };

    /**
     * Ignores presses that come within 200 ms of the previous one. lastClickTime is updated on
     * every press, including ignored ones, so presses at 1000, 1150 and 1300 ms start only the
     * first search.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - 200) > lastClickTime) {
                switch (v.getId()) {
                    case R.id.nextDocument:
                        searchPage(true);
                        break;
                    case R.id.prevDocument:
                        searchPage(false);
                        break;
                }
            }
            lastClickTime = currentTimeMillis;
        }
    };

    /**
     * Positive choice: reads the entered password, unlocks and reopens the document, then on the
     * main thread hides the keyboard and dismisses the dialog. A wrong password throws an
     * IOException, which marks the field with an error and shows a toast while the dialog stays
     * open. Any other choice pops the child back stack.
     */
    public IOnDialogClick dialogClickListener = new IOnDialogClick() {
        @Override
        public void onDialogClick(boolean isPositive, final Dialog currentDialog) {
            if (isPositive && currentDialog != null) {
                final AppCompatEditText editText = currentDialog.findViewById(R.id.password_edittext);
                try {
                    if (getPdfBytes() != null) {
                        // Stored before unlocking, so a later reload can reuse it without asking.
                        password = editText.getText().toString();
                        openLockedPdf(password);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                KeyboardUtils.hideSoftInput(getActivity(), getView());
                                currentDialog.dismiss();
                            }
                        }
                    });
                } catch (IOException e) {
                    if (editText != null)
                        editText.setError(getString(R.string.password_error));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                R.string.password_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    PdfRendererFragment.this.getChildFragmentManager().popBackStack();
                }
            }
        }

        // Destroying the dialog pops the child back stack, just as a cancel does.
        @Override
        public void onDestroy() {
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                PdfRendererFragment.this.getChildFragmentManager().popBackStack();
            }
        }
    };
    /**
     * Typing in the page field sets the search text once it has two or more characters; one or no
     * characters clears the highlight and keeps the previous text. For example, "a" clears the
     * highlight and "ab" sets searchText to "ab".
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 1) {
                searchText = s.toString();
            } else {
                if (adapter != null)
                    adapter.setHighlight(-1, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Shows the action bar and system UI again when a scroll event reports no movement while the
     * list is at the top, the bar is hidden and no pinch is in progress. lastLimit holds a maximum
     * scroll height: the first event stores it, and later events within that maximum reset and
     * restore it, so the check runs only while lastLimit is below the reported maximum. For
     * example, it runs on the first event with maximum 500 and again once the maximum grows to
     * 800.
     */
    PinchRecyclerView.ScrollCallback scrollCallback = new PinchRecyclerView.ScrollCallback() {
        int lastLimit = 0;

        @Override
        public void onScrolled(int dx, int dy, int x, int maxScrollHeight) {
            if (dy <= maxScrollHeight) {
                if (lastLimit >= maxScrollHeight) {
                    lastLimit = 0;
                } else if (dy == 0 && dx == 0 && x == 0) {
                    if (isListAtTop() && getActivity() != null && recyclerView != null && ((MainActivity) getActivity()).isActionBarHidden() && !recyclerView.isScaling()) {
                        ((MainActivity) getActivity()).showActionBar();
                        ((MainActivity) getActivity()).showSystemUi();
                    }
                }
            }
            if (lastLimit == 0)
                lastLimit = maxScrollHeight;
        }
    };
}
