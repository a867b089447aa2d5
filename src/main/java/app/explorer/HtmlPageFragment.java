/*
 * Shows a text or HTML file in a WebView, one page of at most a million characters at a time, with
 * paging on scroll and find-in-page. initViews configures the WebView and, unless it restores
 * saved state, starts a background thread that reads the content, turns line breaks into <br />
 * tags, appends it to pages and posts displayPages to the UI thread, where content of a million
 * characters or more is split into chunks. pageIndex is the shared cursor: the scroll callback,
 * the search watcher and the find buttons each move it by one and reload that page. onDestroy
 * clears the cached content and page list and nulls the listeners.
 */
package app.explorer;

import callbacks.ClickCallback;
import app.docs.DocsUtil;
import app.docs.ViewUtils;
import logging.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.customViews.ObservableWebView;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;
import com.pridalor.firebase.reporting.WebViewErrorReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;

// Fragment to display file contents as html text
public class HtmlPageFragment extends BaseFragment {
    private ObservableWebView webView;
    private String pageHtml;
    /**
     * Starts as the list from AppController.getHtmlPages(); displayPages may replace it with a new
     * chunk list, and onDestroy sets it to null, which the background reader checks before adding
     * to it.
     */
    private ArrayList pages = AppController.getInstance().getHtmlPages();
    /**
     * Index into pages of the page now shown in the WebView.
     */
    int pageIndex = 0;
    /**
     * Latest text from the find field; it stays null until the watcher first fires.
     */
    private Editable searchText;
    int lastScrollY = 0;
    int bottomOffset;
    /**
     * A tap on the WebView shows or hides the action bar.
     */
    private ClickCallback clickCallback = new ClickCallback() {
        @Override
        public void onClick() {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).toggleActionBar();
            }
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        // Returns false for null, about:, data: and # links so the WebView loads them itself. Any
        // other link is handed to an ACTION_VIEW intent and returns true, so the WebView stays on
        // the current page; when starting the activity throws, for example because no app can open
        // the link, the URL is shown in a toast instead.
        private boolean handleUrl(String url) {
            // Ignore certain schemes or fragments
            if (url == null || url.startsWith("about:") || url.startsWith("data:") || url.startsWith("#")) {
                return false;
            }

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), url, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        // Both overloads go through handleUrl: newer Android versions call the request form and
        // older ones the String form.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Posting defers the dismissal until the current callback has returned; the activity
            // check covers the fragment being detached by then.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if ( getActivity() != null){
                        ((BaseActivity) getActivity()).dismissProgressDialog((AppCompatActivity)getActivity());
                    }
                }
            });
        }
    };
    ObservableWebView.ScrollCallback scrollListener = new ObservableWebView.ScrollCallback() {
        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {
            if (webView != null) {
                // Largest scroll offset, less a margin of 10: content height times scale minus
                // view height. Example: content height 2000 at scale 1.5 gives 3000; with a view
                // 800 tall, bottomScroll is 3000 - 800 - 10 = 2190, so any t of 2190 or more
                // counts as the bottom.
                int bottomScroll = (int) Math.floor((webView.getContentHeight() * webView.getScale())) - webView.getHeight() - 10;
                // At the bottom with a page left, move forward one; otherwise at offset 0 with an
                // earlier page, move back one; on the first page at offset 0, the hidden bars come
                // back unless webView.isScaling() is true.
                if (checkBottomReached(t, bottomScroll) && !checkLastPage()) {
                    pageIndex++;
                    webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    // The message is chosen after the index moves: with 3 pages, going from index
                    // 1 to 2 shows "Loading last page".
                    Toast.makeText(getContext(), pageIndex >= getPages().size() - 1 ? "Loading last page" : "Loading...", Toast.LENGTH_SHORT).show();
                } else if (isScrollTop(t) && !checkFirstPage()) {
                    pageIndex--;
                    webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    Toast.makeText(getContext(), pageIndex <= 0 ? "Loading first page" : "Loading...", Toast.LENGTH_SHORT).show();
                } else if (checkFirstPage() && isScrollTop(t)) {
                    if (getActivity() != null && webView != null) {
                        if (((MainActivity) getActivity()).isActionBarHidden() && !webView.isScaling()
                        ) {
                            ((MainActivity) getActivity()).showActionBar();
                            ((MainActivity) getActivity()).showSystemUi();
                        }
                    }
                }
                lastScrollY = t;
                bottomOffset = bottomScroll;
            }
        }
    };
    /**
     * Only afterTextChanged acts: it runs a search for the whole current text, then stores the
     * Editable for the find buttons.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchAfterTextChanged(s);
            setSearchText(s);
        }
    };
    /**
     * btnFind passes true and btnFindNext passes false to findNextMatch, which hands the flag to
     * WebView.findNext, where true steps forward through matches and false steps backward.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.playClickFeedback(v);
            switch (v.getId()) {
                case R.id.btnFind:
                    onFindButtonClick(true);
                    break;
                case R.id.btnFindNext:
                    onFindButtonClick(false);
                    break;
            }
        }
    };

    private boolean isZero(int t) {
        return t == 0;
    }

    /**
     * Also true when pages is empty, since index 0 is at least -1, so an empty list never pages
     * forward.
     */
    private boolean isLastPage() {
        return pageIndex >= pages.size() - 1;
    }

    private boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * True once the vertical scroll offset is at or past bottomScroll.
     */
    private boolean reachedBottom(int l, int bottomScroll) {
        return l >= bottomScroll;
    }

    /**
     * Highlights every match of s on the current page, then tries the setFindIsUp call; only when
     * no method of that name is found does it move a page, forward while one is left, else back
     * while not on the first page.
     */
    private void findInPage(Editable s) {
        if (webView != null) {
            webView.findAllAsync(s.toString());
            boolean setFindIsUpExists = false;
            try {
                // Call the hidden setFindIsUp method through reflection, if present
                Method[] methods = WebView.class.getDeclaredMethods();
                for (Method m : methods) {
                    // The first declared method with that name is taken without checking its
                    // parameters; if invoke throws, the catch below logs it and no page move
                    // happens.
                    if (m.getName().compareTo("setFindIsUp") == 0) {
                        m.setAccessible(true);
                        m.invoke(webView, true);
                        setFindIsUpExists = true;
                        break;
                    }
                }
                if (webView != null) {
                    // Example with 3 pages and no setFindIsUp: each edit at index 0 or 1 moves
                    // forward, and at index 2 moves back to 1.
                    if (!setFindIsUpExists && !isLastPage()) {
                        pageIndex++;
                        webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    } else if (!setFindIsUpExists && !isFirstPage()) {
                        pageIndex--;
                        webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    }
                }
            } catch (Exception e) {
                Logger.error("WebViewFragment", e);
            }
        }
    }

    /**
     * Same search and setFindIsUp step as findInPage, but the fallback page move follows isNext:
     * forward only when isNext and not on the last page, back only when isNext is false and not on
     * the first page.
     */
    private void findInPageDirected(Editable s, boolean isNext) {
        if (webView != null) {
            webView.findAllAsync(s.toString());
            boolean setFindIsUpExists = false;
            try {
                // Call the hidden setFindIsUp method through reflection, if present
                Method[] methods = WebView.class.getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().compareTo("setFindIsUp") == 0) {
                        m.setAccessible(true);
                        m.invoke(webView, true);
                        setFindIsUpExists = true;
                        break;
                    }
                }
                if (webView != null) {
                    if (!setFindIsUpExists && !isLastPage() && isNext) {
                        pageIndex++;
                        webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    } else if (!setFindIsUpExists && !isFirstPage() && !isNext) {
                        pageIndex--;
                        webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                    }
                }
            } catch (Exception e) {
                Logger.error("WebViewFragment", e);
            }
        }
    }

    /**
     * searchText is set by the text watcher; before any text only findNext runs. The contains check
     * runs on the raw page HTML, including inserted <br /> tags, and moves a page when there is no
     * match.
     */
    private void findNextMatch(boolean isNext) {
        // Steps through the matches of the last search in the WebView before the page check below
        // can replace the page.
        webView.findNext(isNext);
        // While the file is still being read there is no page to check.
        if (pageIndex >= pages.size())
            return;
        String page = (String) pages.get(pageIndex);
        // The fallback page move in findInPageDirected happens only when setFindIsUp is not found,
        // so a miss here does not always change the page.
        if (searchText != null && !page.contains(searchText.toString())) {
            findInPageDirected(searchText, isNext);
        }

    }

    /**
     * Runs on a new thread: the HTML cached in AppController wins, else the file named by the
     * "html_file" argument is read. An OutOfMemoryError while reading or converting is logged and
     * reported, and nothing is added or shown; other exceptions are not caught here.
     */
    private void loadHtmlAsync(Bundle savedInstanceState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getArguments() != null) {
                        if (AppController.getInstance().getHtmlContent() != null) {
                            pageHtml = AppController.getInstance().getHtmlContent();
                        } else {
                            pageHtml = getArguments().getString("html_file");
                            pageHtml = DocsUtil.readTextFile(pageHtml);
                        }
                    }

                    // Example: "a\r\nb\nc" becomes "a<br />b<br />c"; a lone \r is left as it is.
                    pageHtml = pageHtml.replaceAll("(\r\n|\n)", "<br />");
                    // The fragment was destroyed while the file was read: nothing is kept or shown.
                    ArrayList current = pages;
                    if (current == null)
                        return;
                    // A later load reuses this cached, already converted text, so the replace
                    // above finds no line breaks in it.
                    AppController.getInstance().setHtmlContent(pageHtml);
                    current.add(pageHtml);
                    // initViews passes null here, so displayPages loads a page into the WebView.
                    loadPages(savedInstanceState);
                } catch (OutOfMemoryError e) {
                    Logger.error("WebViewFragment", e);
                    PridaLorReporting reporting = PridaLorReporting.get();
                    if (reporting != null) {
                        reporting.report(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Same clean-up as onDestroy, except that the cached HTML content and searchWatcher are kept
     * and pages is emptied but not set to null; AppController then gets a new empty page list.
     */
    public void releaseResources() {
        AppController.getInstance().getVolleyClient().clearCash();
        webViewClient = null;
        webView = null;
        pages.clear();
        clickCallback = null;
        webViewClient = null;
        scrollListener = null;
        buttonClickListener = null;
        AppController.getInstance().setHtmlPages(new ArrayList<>());
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Zoom works by pinch only: built-in controls on, on-screen buttons off. Text is enlarged by
     * adding 55 to the current text zoom percentage, so the default 100 becomes 155. JavaScript is
     * off, and overview mode with a wide viewport starts the page zoomed out to fit its width.
     */
    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(settings.getTextZoom() + 55);
        settings.setJavaScriptEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Removes itself on the first layout pass, so the toolbar state is set once; the fourth flag
     * is true here where both image fragments pass false.
     */
    private void setupLayoutListener() {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setToolbarState(true, true, true, true, false, false);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and loads nothing when savedData is non-null. After a split, pages no
     * longer refers to the list AppController handed out, and the page at pageIndex is shown;
     * otherwise the first entry is shown as it is.
     */
    private void displayPages(final Bundle savedData) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Very large content is split into pages of 1000000 characters
                        if (getPages() != null && getPages().size() > 0 && ((String) getPages().get(0)).length() >= 1000000) {
                            // Example: 2,500,000 characters give chunks of 1,000,000, 1,000,000
                            // and 500,000, so pages.size() becomes 3.
                            pages = splitIntoChunks((String) getPages().get(0), 1000000);
                            if (savedData == null && webView != null && getPages() != null && getPages().size() > 0) {
                                webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(pageIndex) + "</body></html>", "text/html", "UTF-8", null);
                            }
                        } else {
                            if (savedData == null && webView != null && getPages() != null && getPages().size() > 0) {
                                webView.loadDataWithBaseURL(null, "<html><body>" + getPages().get(0) + "</body></html>", "text/html", "UTF-8", null);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.error("WebViewFragment", e);
                        PridaLorReporting reporting = PridaLorReporting.get();
                        if (reporting != null) {
                            reporting.report(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Capacity is the ceiling of length divided by chunkSize; every chunk is chunkSize characters
     * except the last, which holds the rest. Example: length 7 with chunkSize 3 gives capacity 3
     * and chunks [0,3), [3,6) and [6,7). An empty input gives an empty list; chunkSize must be
     * positive, as zero divides by zero in the capacity.
     */
    public ArrayList splitIntoChunks(String input, int chunkSize) {
        ArrayList<String> chunks = new ArrayList<>((input.length() + chunkSize - 1) / chunkSize);
        for (int start = 0; start < input.length(); start += chunkSize) {
            chunks.add(input.substring(start, Math.min(input.length(), start + chunkSize)));
        }
        return chunks;
    }

    /**
     * Needs webView from initViews and an activity that is a MainActivity. The text watcher is
     * added only when the bottom menu exists, but both find buttons are looked up in it without
     * that check, so the menu must exist. WebViewErrorReporter.attach is given this fragment's
     * webViewClient.
     */
    @Override
    protected void bindListeners() {
        WebViewErrorReporter.attach(webView, "html_page", webViewClient, null);
        webView.setIOnClick(clickCallback);
        webView.setOnScrollChangedCallback(scrollListener);
        if (getActivity() != null && ((MainActivity) getActivity()).getBottomMenuView() != null) {
            ((EditText) ((MainActivity) getActivity()).getBottomMenuView().findViewById(R.id.edtFindInPage)).addTextChangedListener(searchWatcher);
        }
        ((MainActivity) getActivity()).getBottomMenuView().findViewById(R.id.btnFind).setOnClickListener(buttonClickListener);
        ((MainActivity) getActivity()).getBottomMenuView().findViewById(R.id.btnFindNext).setOnClickListener(buttonClickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registers this fragment as AppController's current fragment before the WebView is set
        // up.
        AppController.getInstance().setCurrentFragment(this);
        webView = (ObservableWebView) getRootView().findViewById(R.id.webView);
        configureSettings();
        setupLayoutListener();
        // On recreation the WebView restores its own state when it can; otherwise the content is
        // loaded in the background.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            loadHtmlAsync(null);
        }
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        setLayoutId(R.layout.fragment_webview);
    }

    private boolean isScrollTop(int l) {
        return isZero(l);
    }


    private boolean checkLastPage() {
        return isLastPage();
    }

    private boolean checkFirstPage() {
        return isFirstPage();
    }


    private boolean checkBottomReached(int l, int bottomScroll) {
        return reachedBottom(l, bottomScroll);
    }

    private void setSearchText(Editable s) {
        searchText = s;
    }

    private void searchAfterTextChanged(Editable s) {
        findInPage(s);
    }

    private void onFindButtonClick(boolean isNext) {
        findNextMatch(isNext);
    }

    private ArrayList getPages() {
        return pages;
    }

    @Override
    public void onDestroy() {
        // Empties and drops pages and nulls the WebView and the listener fields; a background read
        // still running then sees pages as null and stops before caching or showing anything.
        AppController.getInstance().getVolleyClient().clearCash();
        // Clearing the cache makes the next HtmlPageFragment read its file from the arguments
        // again instead of reusing this content.
        AppController.getInstance().setHtmlContent(null);
        webViewClient = null;
        webView = null;
        if (pages != null) {
            pages.clear();
        }
        pages = null;
        clickCallback = null;
        webViewClient = null;
        scrollListener = null;
        searchWatcher = null;
        buttonClickListener = null;
        AppController.getInstance().setHtmlPages(new ArrayList<>());
        super.onDestroy();
    }

    private void loadPages(Bundle savedData) {
        displayPages(savedData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
