/*
 * Shows one content item in a WebView and acts as the bridge between that page and the app. It
 * builds the start URL from the item, configures the WebView and routes each navigation. Command
 * URLs go to a CommandUrlHandler. Once the first page has loaded, links outside the page's folder
 * or not of HTML type go to a separate URL viewer, and the rest load in place. Native custom views
 * from the page are swapped in through a container, with the fullscreen state saved before and
 * restored after. Tincan requests from the page are sent through the app's sender and answered by
 * evaluating JavaScript, which runs only while the WebView is marked active.
 */
package ispring.playerapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.PlayerApp;
import ispring.playerapp.activity.viewcontent.FullscreenManager;
import ispring.playerapp.activity.viewcontent.FullscreenScaleOutPainter;
import ispring.playerapp.content.ContentWebViewClient;
import ispring.playerapp.content.IContentManager;
import ispring.playerapp.content.IDialogProvider;
import ispring.playerapp.data.ContentItem;
import ispring.playerapp.dialogs.OpenInBrowserDialogHolder;
import ispring.playerapp.js.CommandUrlHandler;
import ispring.playerapp.js.ICommandProcessor;
import ispring.playerapp.tincan.ITincanSender;
import ispring.playerapp.tincan.TincanRequest;
import ispring.playerapp.ui.activity.MvpAppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;

import kotlin.Unit;

import org.apache.commons.lang3.StringEscapeUtils;

import review.app.api.ICanShowReviewAppDialogUseCase;

import timber.log.Timber;

/**
 * The protected view fields, contentItem and both fullscreen helpers are not set in this class;
 * the ViewContentActivity_ subclass fills them before init is called.
 */
public class ViewContentActivity extends MvpAppCompatActivity implements ICommandProcessor, IDialogProvider {
    protected WebView m_webView;
    protected RelativeLayout m_ContentErrorLayout;
    protected FrameLayout m_customViewContainer;
    protected ProgressBar m_preloader;

    protected ContentItem contentItem;

    protected FullscreenManager m_fullscreenManager;

    protected FullscreenScaleOutPainter m_fullscreenScaleOutPainter;

    private final OpenInBrowserDialogHolder m_openInBrowserDialogHolder;
    private final ICanShowReviewAppDialogUseCase mCanShowDialogUseCase;
    private MenuItem m_fullscreenMenuItem;
    /**
     * Becomes true after the start URL is loaded and false in onDestroy before the WebView is
     * destroyed; callJavascript and sendTincanRequest check it so no script is evaluated on a
     * torn-down WebView.
     */
    private boolean m_webViewActive = false;
    private boolean m_isContentUrlExist = false;
    /**
     * True while a custom view supplied by the WebView sits in the container; hideCustomView,
     * onBackPressed and onConfigurationChanged branch on it.
     */
    private boolean m_customViewShown = false;
    /**
     * Whether the page was already fullscreen when the custom view appeared, so hideCustomView can
     * leave fullscreen on afterwards.
     */
    private boolean m_mainViewInFullscreen = false;
    /**
     * Set when the configuration changes while a custom view is shown; it forces hideCustomView to
     * turn fullscreen off and mark the painter outdated.
     */
    private boolean m_orientationChanged = false;
    /**
     * True between onResume and onPause; openUrl starts the URL viewer only then.
     */
    private boolean m_activityIsRunning = false;
    /**
     * Becomes true at the first onPageFinished and is never reset; until then
     * allowOpenUrlInThisWindow lets every URL load in place.
     */
    private boolean m_pageLoaded = false;
    private WebChromeClient.CustomViewCallback m_customViewCallback;
    /**
     * Gets this activity as its command processor; command URLs intercepted in
     * shouldOverrideUrlLoading are handed to it.
     */
    private CommandUrlHandler m_urlHandler = new CommandUrlHandler(this);

    public ViewContentActivity() {
        // The dialog holder gets two callbacks: one opens a URL through a system chooser, the
        // other finishes this activity.
        m_openInBrowserDialogHolder = new OpenInBrowserDialogHolder(this::openChooser, this::finishActivity);
        mCanShowDialogUseCase = PlayerApp.getAppContext().getCanShowReviewAppDialogUseCase();
    }

    protected void initActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setTitle(contentItem.getTitle());
        bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_content_actions, menu);
        m_fullscreenMenuItem = menu.findItem(R.id.action_fullscreen);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requires onCreateOptionsMenu to have run first; before that m_fullscreenMenuItem is null.
     */
    public void setFullscreenMenuItemVisibility(boolean visible) {
        m_fullscreenMenuItem.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_fullscreen:
                m_fullscreenManager.toggleFullscreenOn(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While a custom view is up, fullscreen handling is deferred: the flag makes
        // hideCustomView turn fullscreen off later instead of disturbing the custom view now.
        if (m_customViewShown) {
            m_orientationChanged = true;
        } else {
            m_fullscreenManager.toggleFullscreenOff();
            m_fullscreenScaleOutPainter.markAsOutdated();
        }

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_webView.getWindowToken(), 0);

        // Reports the WebView's current width and height to the page's setPlayerSize function;
        // nothing is sent once the WebView is inactive.
        callJavascript("window.setPlayerSize(" + m_webView.getWidth() + "," + m_webView.getHeight() + ")");
    }

    @Override
    protected void onDestroy() {
        if (m_customViewShown)
            hideCustomView();

        // Cleared before teardown so late Tincan responses or size updates are not evaluated on
        // the destroyed WebView.
        m_webViewActive = false;
        // Loading about:blank replaces the page and ends its scripts before the cache is cleared
        // and the WebView destroyed.
        m_webView.loadUrl("about:blank");
        m_webView.clearCache(true);
        m_webView.destroy();
        m_openInBrowserDialogHolder.dismiss();
        mCanShowDialogUseCase.invoke();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        m_webView.onPause();

        // Any custom view is closed on pause; hideCustomView returns at once when none is shown.
        hideCustomView();

        super.onPause();
        m_activityIsRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_webView.onResume();
        m_activityIsRunning = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown custom view and leaves the activity only when none is shown.
        if (m_customViewShown) {
            hideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requires contentItem, the views and both fullscreen helpers to be set. The painter is
     * initialised before FullscreenManager because the manager receives it, and the manager then
     * becomes the WebView's touch listener.
     */
    protected void init() {
        String startUrl = getContentItemViewUrl(contentItem);
        initWebView(startUrl);

        // m_webViewActive is set only after loadUrl, so callJavascript does nothing before the
        // first load is requested.
        m_webView.loadUrl(startUrl);
        m_webViewActive = true;

        m_fullscreenScaleOutPainter.init(this);
        m_fullscreenManager.init(this, m_fullscreenScaleOutPainter);

        m_webView.setOnTouchListener(m_fullscreenManager);
    }

    /**
     * startUrl is captured by the WebViewClient to tell the main page apart from later loads when
     * showing and hiding the preloader.
     */
    private void initWebView(final String startUrl) {
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setTextZoom(100);
        // Pages loaded from file URLs may read other file URLs, while universal cross-origin
        // access from them stays off.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Remote WebView debugging is turned on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Wraps the default user agent with fixed tokens before and after it.
        webSettings.setUserAgentString("ispringmobile/73 " + webSettings.getUserAgentString() + " ismobile");

        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Timber.d(cmsg.messageLevel().toString() + ": " + cmsg.message() + "(" + cmsg.sourceId() + ":" + cmsg.lineNumber() + ")");
                // Returning false keeps the WebView's default console handling after logging.
                return false;
            }
        });

        m_webView.setWebViewClient(new ContentWebViewClient(m_ContentErrorLayout, startUrl, this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.d("shouldOverrideUrlLoading %s", url);

                // Command URLs never navigate: they are handled and the load is cancelled by
                // returning true.
                if (m_urlHandler.isCommandUrl(url)) {
                    m_urlHandler.handleCommandUrl(url);
                    return true;
                }

                // URLs that may not stay in this window are cancelled here and shown in the URL
                // viewer instead.
                if (!allowOpenUrlInThisWindow(url)) {
                    openUrl(url);
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The preloader appears only when the start URL itself begins loading, not for
                // later navigations.
                if (!m_preloader.isShown() && url.equals(startUrl))
                    m_preloader.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The first load of anything other than the start URL hides the preloader again,
                // so it shows only until the page starts fetching its resources.
                if (m_preloader.isShown() && !url.equals(startUrl))
                    m_preloader.setVisibility(View.GONE);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Only host lookup failures of online content are passed on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below Android M nothing reaches the parent handler at all, because the error
                    // code can only be read from M on.
                    if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP && !contentItem.isOffline())
                        super.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (m_preloader.isShown())
                    m_preloader.setVisibility(View.GONE);
                // From here on allowOpenUrlInThisWindow starts checking links.
                m_pageLoaded = true;
                super.onPageFinished(view, url);
            }
        });
    }

    private String getContentItemViewUrl(final ContentItem contentItem) {
        return (contentItem.isOffline() ? contentItem.getOfflineViewUrl() : contentItem.getOnlineViewUrl()) + contentItem.getParams() + "#insideApp";
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Saves the current fullscreen state for hideCustomView and resets the orientation flag,
        // since only a change while this view is up should count.
        m_mainViewInFullscreen = m_fullscreenManager.isFullscreen();
        m_orientationChanged = false;
        m_fullscreenManager.toggleFullscreenOn(false);

        m_webView.setVisibility(View.GONE);

        // The WebView is hidden and the supplied view fills the container; the callback is kept so
        // the WebView can be told when the view goes away.
        m_customViewContainer.addView(view);
        m_customViewContainer.setVisibility(View.VISIBLE);

        m_customViewCallback = callback;
        m_customViewShown = true;
    }

    private void hideCustomView() {
        // Repeated calls, e.g. from onPause then onDestroy, return here without touching the
        // cleared callback.
        if (!m_customViewShown) {
            return;
        }

        // Cleared first so any nested call to hideCustomView returns at the guard.
        m_customViewShown = false;

        m_customViewContainer.removeAllViews();
        m_customViewContainer.setVisibility(View.GONE);
        m_customViewCallback.onCustomViewHidden();
        m_customViewCallback = null;

        m_webView.setVisibility(View.VISIBLE);

        // Fullscreen is turned off unless the page was fullscreen before the view appeared. A
        // configuration change during the view turns it off in any case and marks the painter
        // outdated, as onConfigurationChanged would have done.
        if (!m_mainViewInFullscreen || m_orientationChanged) {
            m_fullscreenManager.toggleFullscreenOff();

            if (m_orientationChanged) {
                m_fullscreenScaleOutPainter.markAsOutdated();
            }
        }
    }

    /**
     * Example: "page.html#" becomes "page.html", whose extension the lookup can match; the result
     * is null when no type is known.
     */
    private String mimeTypeFromUrl(String url) {
        // strip characters that break guessing the type from the file extension
        url = url.replace("#", "");
        url = url.replace("%", "");
        return URLConnection.guessContentTypeFromName(url);
    }

    private boolean allowOpenUrlInThisWindow(final String url) {
        if (!m_pageLoaded)
            return true;
        String webViewUrl = m_webView.getUrl();
        if (url.startsWith(webViewUrl.substring(0, webViewUrl.lastIndexOf("/") + 1))) {
            String mimeType = mimeTypeFromUrl(url);
            return (mimeType != null && mimeType.equals("text/html"));
        }
        return false;
    }

    /**
     * Does nothing once the WebView is inactive; the script's result is discarded.
     */
    private void callJavascript(String jsExpression) {
        if (m_webViewActive) {
            m_webView.evaluateJavascript("javascript: " + jsExpression, null);
        }
    }

    // restoring the relative url by full url
    private String createRelativeUrl(final String url) {
        IContentManager contentManager = PlayerApp.getAppContext().getContentManager();
        // ищу префикс ('https:' + baseUrl)
        String prefixHttps = contentItem.getBaseUrl();
        // ищу префикс ('file:///' + ContentItemExternalDir)
        String prefixFiles = "file://" + contentManager.getContentItemExternalDir(contentItem).getAbsolutePath() + "/";

        String relativeUrl = url;
        // есть префикс https
        if (url.startsWith(prefixHttps))
            // нашли префикс https - вырезаем и получаем относительную часть url
            relativeUrl = url.substring(prefixHttps.length());
        else {
            // есть префикс локального существования контента - то есть file:///...
            if (contentItem.isOffline() && url.startsWith(prefixFiles))
                // нашли префикс file:/// - вырезаем и получаем относительную часть url
                relativeUrl = url.substring(prefixFiles.length());
        }
        return relativeUrl;
    }

    @Override
    public void openUrl(final String url) {
        Timber.d("openUrl in ViewUrlActivity_ %s", url);
        String title = contentItem.getTitle();
        String rel = createRelativeUrl(url);
        Uri uri = Uri.parse(rel);
        // The subtitle is the URL-decoded last path segment of the relative URL, e.g.
        // "my%20doc.pdf" becomes "my doc.pdf"; it is empty when there is no segment and stays
        // undecoded if decoding fails.
        String subtitle = uri.getLastPathSegment();
        if (subtitle == null)
            subtitle = "";
        else
            try {
                subtitle = URLDecoder.decode(subtitle, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
            }

        // Opens the viewer only while resumed, so a URL arriving after onPause is dropped. The
        // full URL is passed as relativeUrl, while the relative form only feeds the subtitle.
        if (m_activityIsRunning) {
            ViewUrlActivity_.intent(this)
                    .contentItem(contentItem)
                    .relativeUrl(url)
                    .title(title)
                    .subtitle(subtitle)
                    .start();
        }
    }

    @Override
    public void sendTincanRequest(String requestId, TincanRequest request) {
        // The request is sent before the flag is checked, so it goes out even if the WebView
        // became inactive meanwhile; the page then just gets no answer.
        ITincanSender.SendRequestResult requestResult = PlayerApp.getAppContext().getTincanSender().sendRequest(request);
        if (m_webViewActive) {
            String response = null;

            // A sent request maps to the server response, a postponed one to an empty string that
            // still counts as success, and any other status to null, which reports failure.
            switch (requestResult.status()) {
                case REQUEST_WAS_SENT: {
                    response = requestResult.response();
                    break;
                }

                case REQUEST_WAS_POSTPONED: {
                    response = "";
                    break;
                }

                default:
                    response = null;
                    break;
            }

            sendTincanResponse(requestId, response);
        }
    }

    /**
     * A null response gives onRequestComplete('id', false, ''), and a postponed one gives ('id',
     * true, ''). The body is escaped for a JavaScript string literal, while requestId is inserted
     * as is.
     */
    protected void sendTincanResponse(String requestId, String response) {
        callJavascript(String.format("Tincan.MobileHttpTransport.onRequestComplete('%s', %s, '%s')",
                requestId, (response == null) ? "false" : "true", (response == null) ? "" : StringEscapeUtils.escapeEcmaScript(response)));
    }

    @Override
    public void showErrorDialog(String url) {
        m_openInBrowserDialogHolder.show(this, url);
    }

    /**
     * Returns Unit because the dialog holder takes these as Kotlin function callbacks. The
     * chooser, with an empty title, lets the user pick which app views the URL.
     */
    private Unit openChooser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        Intent chooser = Intent.createChooser(browserIntent, "");
        startActivity(chooser);
        return Unit.INSTANCE;
    }

    private Unit finishActivity() {
        finish();
        return Unit.INSTANCE;
    }
}
