/*
 * Shows a text file as HTML in an ObservableWebView, cutting text of 1,000,000 characters or more
 * into pages and swapping pages when the user scrolls past an end or a search finds nothing on the
 * current one. loadContent reads the text on a background thread, from AppController or from the
 * "html_file" path, turns line breaks into HTML, appends it to the pages list and calls showPages,
 * which splits and loads on the UI thread. pages and pageIndex are shared by the loader, the
 * scroll callback and the search methods. The search bar's watcher and arrow buttons drive
 * findText and findNextMatch, and onDestroy resets the AppController state this fragment used.
 */
package app.explorer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import activity.BaseActivity;

import callbacks.ClickCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.customViews.ObservableWebView;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.WebViewErrorReporter;
import app.docs.DocsUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.helpers.KeyboardUtils;

public class WebViewFragment extends BaseFragment {
    /**
     * Holds the whole text once loadContent has read it; written from the background thread.
     */
    private String html = null;

    /**
     * A new thread does the file read so it stays off the UI thread; initViews always passes null,
     * so showPages later loads the first page into the WebView.
     */
    private void loadContent(final Bundle savedInstanceState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getArguments() != null) {
                        // Text already held by AppController is used in place of reading the file
                        // again.
                        if (AppController.getInstance().getHtmlContent() != null) {
                            html = AppController.getInstance().getHtmlContent();
                        } else {
                            html = getArguments().getString("html_file");
                            html = DocsUtil.readTextFile(html);
                        }
                    }
                    // CRLF and LF each become an HTML line break, since raw newlines inside body
                    // collapse to spaces; "a\r\nb" becomes "a<br />b".
                    html = html.replaceAll("(\r\n|\n)", "<br />");
                    // Reading the field once means the null check and the add use the same list
                    // even if onDestroy sets pages to null meanwhile; showPages looks only at the
                    // first entry.
                    ArrayList<String> current = pages;
                    if (current != null) {
                        current.add(html);
                        showPages(savedInstanceState);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        }).start();

    }

    /**
     * Also true while pages is empty, since size minus one is -1; with three pages, index 2 is the
     * last.
     */
    private boolean isLastPage() {
        return (pageIndex >= pages.size() - 1);
    }
    private boolean isFirstPage() {
        return (pageIndex == 0);
    }

    /**
     * All matches on the current page are highlighted asynchronously; if setFindIsUp is not found,
     * the next page loads, or the previous one when already on the last, and that new page is not
     * searched by this call.
     */
    private void findText(Editable s) {
        if (webView != null) {
            webView.findAllAsync(s.toString());
            try {
                // setFindIsUp is hidden, so it is looked up by reflection; without it the search moves on to another page
                boolean methodExit = false;
                for(Method method : WebView.class.getDeclaredMethods()) {
                    if(method.getName().equals("setFindIsUp")) {
                        method.setAccessible(true);
                        method.invoke(webView, true);
                        methodExit = true;
                        break;
                    }
                }
                if (webView != null) {
                    if (!methodExit && !isLastPage()) {
                        pageIndex++;
                        webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    } else if (!methodExit && !isFirstPage()) {
                        pageIndex--;
                        webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like findText, but the fallback follows isDown: forward only when isDown and not on the last
     * page, backward only when not isDown and not on the first.
     */
    private void findTextAndPage(Editable s, boolean isDown) {
        if (webView != null) {
            webView.findAllAsync(s.toString());
            try {
                boolean methodExit = false;
                for (Method method : WebView.class.getDeclaredMethods()) {
                    if (method.getName().equals("setFindIsUp")) {
                        method.setAccessible(true);
                        method.invoke(webView, true);
                        methodExit = true;
                        break;
                    }
                }
                if (webView != null) {
                    if (!methodExit && !isLastPage() && isDown) {
                        pageIndex++;
                        webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    } else if (!methodExit && !isFirstPage() && !isDown) {
                        pageIndex--;
                        webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Text zoom 330 draws text at 3.3 times its default size; pinch zoom stays on while the
     * on-screen zoom buttons are hidden, and JavaScript is disabled.
     */
    private void configureSettings() {
        WebSettings setting = webView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setTextZoom(330);
        setting.setJavaScriptEnabled(false);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }

    /**
     * One-shot toolbar update after the WebView's first layout, removed at once so later relayouts
     * do not repeat it.
     */
    private void setupLayout() {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).setToolbarState(true, true, true, true, false, false);
                    }

                });
    }

    /**
     * WebView calls must run on the UI thread, hence runOnUiThread. A first entry of 1,000,000
     * characters or more is cut by splitPages, e.g. 2,500,000 characters give pages of 1,000,000,
     * 1,000,000 and 500,000; shorter text stays one page.
     */
    private void showPages(final Bundle savedInstanceState) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pages != null && pages.size() > 0 && pages.get(0).length() >= 1000000) {
                            pages = splitPages(pages.get(0), 1000000);
                            // After the split the field refers to a new list while AppController
                            // keeps the old one; pageIndex is 0 on a fresh fragment.
                            if (savedInstanceState == null && webView != null && pages != null && pages.size() > 0)
                                webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                        } else {
                            if (savedInstanceState == null && webView != null && pages != null && pages.size() > 0)
                                webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(0) + "</body></html>", "text/html", "UTF-8", null);
                        }
                    }catch (OutOfMemoryError e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * findNext moves to the next (true) or previous (false) highlighted match; when the current
     * page lacks the search text, the page-changing search runs in the same direction.
     */
    private void findNextMatch(boolean isDown) {
        webView.findNext(isDown);
        // While the file is still being read there is no page to check.
        if (searchText != null && pageIndex < pages.size() && !pages.get(pageIndex).contains(searchText.toString())) {
            findTextAndPage(searchText, isDown);
        }
    }

    /**
     * Starts as the list AppController holds, so text appended by loadContent lands in that shared
     * list until showPages replaces it.
     */
    private ArrayList<String> pages = AppController.getInstance().getHtmlPages();
    /**
     * Index into pages of the page on screen, changed by scrolling and by search fallbacks.
     */
    int pageIndex = 0;
    private ClickCallback bottomListener = new ClickCallback() {
        @Override
        public void onClick() {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).toggleActionBar();
            }
        }

    };
    /**
     * After each page load the activity's fragment dialog is dismissed, posted to the view so it
     * runs after this callback returns.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).dismissFragmentDialog((AppCompatActivity) getActivity());
                    }
                }
            });
        }
    };
    /**
     * scrollX receives the last vertical offset t and scrollY the last computed maxScroll.
     */
    int scrollX, scrollY;
    ObservableWebView.ScrollCallback scrollListener = new ObservableWebView.ScrollCallback() {
        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {
            if (webView != null) {
                // Content height times scale, minus view height, minus a 10 px margin; content
                // 2000, scale 1.5 and height 1200 give 3000 - 1200 - 10 = 1790, so t of 1790 or
                // more counts as the bottom.
                int maxScroll = ((int) Math.floor(webView.getContentHeight() * webView.getScale())) - webView.getHeight() - 10;
                // At the bottom the next page loads; at offset 0 on a later page the previous one
                // loads. On the first page at the top, a hidden action bar and system UI come back
                // unless a pinch zoom is under way.
                if (reachedBottom(t, maxScroll) && !isLastPage()) {
                    pageIndex++;
                    webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    Toast.makeText(getContext(), pageIndex >= pages.size() - 1 ? "Loading last page" : "Loading...", Toast.LENGTH_SHORT).show();
                } else if (isAtTop(t) && !isFirstPage()) {
                    pageIndex--;
                    webView.loadDataWithBaseURL(null, "<html><body>" + pages.get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    Toast.makeText(getContext(), pageIndex <= 0 ? "Loading first page" : "Loading...", Toast.LENGTH_SHORT).show();
                } else if (isFirstPage() && isAtTop(t)) {
                    if(getActivity()!=null && webView!=null && ((MainActivity) getActivity()).isActionBarHidden() && !webView.isScaling())
                    {
                        ((MainActivity) getActivity()).showActionBar();
                        ((MainActivity) getActivity()).showSystemUi();
                    }
                }
                scrollX = t;
                scrollY = maxScroll;
            }
        }
    };

    private boolean reachedBottom(int t, int maxScroll)
    {
        return t >= maxScroll;
    }
    private boolean isAtTop(int t)
    {
        // Only an offset of exactly 0 counts as the top.
        return t == 0;
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // findText runs on every edit before searchText is updated, and the stored text is
            // what the arrow buttons search for.
            findText(s);
            searchText = s;
        }

    };
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The keyboard is hidden before moving to the next (down arrow) or previous (up arrow)
            // match.
            KeyboardUtils.hideKeyboard(view);
            switch (view.getId()) {
                case R.id.iv_serch_down:
                    findNextMatch(true);
                    break;
                case R.id.iv_serch_up:
                    findNextMatch(false);
                    break;
                default:
                    break;
            }
        }
    };
    private Editable searchText;

    /**
     * Cuts the string into pieces of chunkSize characters, the last possibly shorter; the capacity
     * is the rounded-up quotient, e.g. (2,500,001 + 999,999) / 1,000,000 = 3 pieces. An empty
     * string gives an empty list.
     */
    public ArrayList<String> splitPages(String string, int chunkSize) {
        ArrayList<String> subStrings = new ArrayList<String>((string.length() + chunkSize - 1) / chunkSize);
        for (int i = 0; i < string.length(); i += chunkSize) {
            subStrings.add(string.substring(i, Math.min(string.length(), i + chunkSize)));
        }
        return subStrings;
    }

    @Override
    protected void bindListeners() {
        // webView must already be set by initViews; the search bar listeners attach only when the
        // host has a search bar.
        WebViewErrorReporter.attach(webView, "web_view", webClient, null);
        webView.setIOnClick(bottomListener);
        webView.setOnScrollChangedCallback(scrollListener);
        if (getActivity() != null && ((MainActivity) getActivity()).getSearchBar()!=null) {
            ((EditText) ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search)).addTextChangedListener(searchWatcher);
            ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.iv_serch_down).setOnClickListener(navClickListener);
            ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.iv_serch_up).setOnClickListener(navClickListener);
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registers this fragment with AppController as the current one.
        AppController.getInstance().setCurrentFragment(this);
        webView = (ObservableWebView) getRootView().findViewById(R.id.webView);
        configureSettings();
        setupLayout();
        // On recreation the WebView restores its own state when it can; otherwise the text is read again.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            loadContent(null);
        }
    }


    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_web_view);
    }


    /**
     * Clears AppController's HTML text and page list so the next fragment starts fresh, and
     * removes the search watcher from the activity's search bar.
     */
    @Override
    public void onDestroy() {
        AppController.getInstance().getVolleyClient().clearCash();
        AppController.getInstance().setHtmlContent(null);
        webClient = null;
        webView = null;
        // Clearing first empties the list object, which may be the one AppController holds, before
        // AppController gets a new empty list below.
        pages.clear();
        pages = null;
        bottomListener = null;
        webClient = null;
        scrollListener = null;
        if (getActivity() != null && ((MainActivity) getActivity()).getSearchBar() != null) {
            ((EditText) ((MainActivity) getActivity()).getSearchBar().findViewById(R.id.search)).removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        navClickListener = null;
        AppController.getInstance().setHtmlPages(new ArrayList<String>());
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private ObservableWebView webView;

    /**
     * Returns null before initViews and after onDestroy.
     */
    public WebView getWebView() {
        return webView;
    }
}
