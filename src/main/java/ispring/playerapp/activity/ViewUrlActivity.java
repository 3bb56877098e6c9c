/*
 * Shows one linked resource of a content item. onCreate resolves relativeUrl against the item's
 * base URL into mFixedUrl. Schemes other than http, https and file are handed to an outside app
 * and the activity finishes. When showContent is called, the action bar and WebView are set up and
 * the MIME type picks the route. The page loads in the WebView, with a local copy preferred.
 * Otherwise the file is downloaded with Ion and opened in an outside app, or the request is
 * forwarded to ViewEmptyActivity_. WebViewClient callbacks and a JavaScript bridge share the
 * mbErrorOccurred and mbReloadPressed flags, which decide when the error layout with its reload
 * button is shown or hidden.
 */
package ispring.playerapp.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ispring.playerapp.data.ContentItem;

import java.io.File;
import java.net.HttpURLConnection;

import utils.ClipboardUtils;
import utils.IntentUtils;
import utils.JavaUtils;
import utils.NetUtils;
import utils.filesystem.FileUtils;

public class ViewUrlActivity extends ViewActivity implements View.OnClickListener{

    /**
     * These key strings are the same as the ViewEmptyActivity_ keys for relative URL and content
     * item.
     */
    public static final String EXTRA_URL = "relativeUrl";
    public static final String EXTRA_CONTENT_ITEM = "contentItem";

    private Context mContext = this;
    /**
     * Absolute URL built in onCreate and reused by initWebView and the menu actions.
     */
    private String mFixedUrl;

    protected RelativeLayout mlLayoutRequestError;
    protected Button mBtnReload;
    protected WebView m_webView;

    private Uri mUri;
    private String mMimeType;

    protected String relativeUrl;
    protected ContentItem contentItem;
    /**
     * Created in initWebView; hideErrorLayout needs it to exist.
     */
    private Handler mhErrorLayoutHide = null;
    /**
     * Set by any WebViewClient error callback or when the page HTML contains "not found"; cleared
     * when reload is pressed.
     */
    private boolean mbErrorOccurred = false;
    /**
     * Set by the reload button; processError clears it once a reloaded page arrives with no error,
     * hiding the error layout.
     */
    private boolean mbReloadPressed = false;

    /**
     * URLs that already start with baseUrl, or that have an http, https or file scheme, come back
     * unchanged; all others are appended to baseUrl, so base B and "docs/a.pdf" give B +
     * "docs/a.pdf". A parse exception yields about:blank.
     */
    private static String addBaseUrl(String baseUrl, String url){
        if (url.startsWith(baseUrl)){
            return url;
        }
        Uri uri;
        try {
            uri = Uri.parse(url);
            String urlScheme = uri.getScheme();
            if(urlScheme != null && (urlScheme.equalsIgnoreCase("http") || urlScheme.equalsIgnoreCase("https") || (urlScheme.equalsIgnoreCase("file")) )    ) {
                return url;
            }
            return baseUrl + url;
        } catch (Exception e) {
            e.printStackTrace();
            return "about:blank";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fixed URL is built from the untouched relativeUrl; only after that is the base
        // stripped from it.
        mFixedUrl = addBaseUrl(contentItem.getBaseUrl(), NetUtils.fixURL(relativeUrl));
        // The stripped form is the key FileUtils.getLocalFile uses to find a local copy, and it is
        // also forwarded to ViewEmptyActivity_.
        relativeUrl = relativeUrl.replace(contentItem.getBaseUrl(), "");
        mUri = Uri.parse(mFixedUrl);
        String urlScheme = mUri.getScheme();
        // A null scheme is let through; only a present scheme that is not web or file is sent
        // outside.
        if (urlScheme != null && !urlScheme.equalsIgnoreCase("http") && !urlScheme.equalsIgnoreCase("https") && !urlScheme.equalsIgnoreCase("file")) {
            IntentUtils.openUrl(mContext, mFixedUrl);
            finish();
        }
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(contentItem.getTitle());
        actionBar.setSubtitle(subtitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void showContent(Uri uri) {
        initActionBar();
        initWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_url_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final String fixedUrl = mFixedUrl;

        // Computed before the switch, so it is looked up even for the home item.
        final File localFile = FileUtils.getLocalFile(mContext, contentItem, relativeUrl);

        switch (menuItem.getItemId()) {
            case R.id.action_open_in:
                // A local copy is opened with mMimeType, which stays null until initWebView has
                // set it.
                if (localFile != null && localFile.exists()) {
                    IntentUtils.openFileWith(mContext, localFile.getPath(), mMimeType);
                } else {
                    IntentUtils.openUrl(mContext, fixedUrl);
                }
                return true;
            case R.id.action_copy_link:
                final String link;
                if (localFile != null && localFile.exists()){
                    // A local copy is shared as a file URL built from its path, not as the remote
                    // link.
                    link = "file://" + NetUtils.fixURL(localFile.getPath());
                }
                else {
                    link = fixedUrl;
                }
                ClipboardUtils.setClipboardText(mContext, link, "link");
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        // Unhandled ids go to the base class.
        return super.onOptionsItemSelected(menuItem);
    }

    protected void initWebView() {
        mBtnReload.setOnClickListener(this);

        WebSettings webSettings = m_webView.getSettings();
        // JavaScript must be on for the HTMLOUT bridge and the javascript URL injected in
        // onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Remote WebView debugging is turned on only on API 19+ and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                { WebView.setWebContentsDebuggingEnabled(true); }
        webSettings.setDisplayZoomControls(false);
        // Lets media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        mhErrorLayoutHide = getErrorLayoutHideHandler();
        m_webView.setWebChromeClient(new WebChromeClient() {
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideProgress();
            }
        });

        m_webView.setWebViewClient(new InnerWebViewClient());

        // The name HTMLOUT must match window.HTMLOUT in the script loaded by
        // InnerWebViewClient.onPageFinished.
        m_webView.addJavascriptInterface(new LoadHtmlListener(), "HTMLOUT");

        Uri uri;
        String scheme = mUri.getScheme();

        // File URIs are kept as they are; others are cleaned, falling back to mUri when the
        // cleaned URI has no host.
        if (scheme != null && scheme.equalsIgnoreCase("file")) {
            uri = mUri;
        } else {
            uri = Uri.parse(NetUtils.cleanUrl(mFixedUrl));
            if (JavaUtils.stringEmpty(uri.getHost())) {
                uri = mUri;
            }
        }
        mUri = uri;
        // A null result means the type could not be told from the URL.
        String mimeType = JavaUtils.mimeTypeFromUrl(NetUtils.cleanUrl(mFixedUrl));
        if (mimeType == null) {
            // A URL with no path after the host is treated as an HTML page
            int schemeSeparator = mFixedUrl.indexOf("//");
            if (schemeSeparator > 0) {
                int pathStart = mFixedUrl.indexOf('/', schemeSeparator + 2);
                if (pathStart == -1) {
                    mimeType = "text/html";
                }
            }
        }
        mMimeType = mimeType;
        viewAttach(uri, mimeType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever result comes back, including from ViewEmptyActivity_ started with request code
        // 0, this activity closes without animation.
        finishActivityNoAnimation();
    }

    @Override
    protected void onDestroy() {
        // The page is switched to blank before destroy so it stops its work first.
        m_webView.loadUrl("about:blank");
        m_webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume are passed on to the WebView so its page is paused and resumed with the
        // activity.
        m_webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_webView.onResume();
    }

    /**
     * Dispatch: a null type loads in the WebView; PDF, MP4, MPEG audio and Office types are
     * downloaded and opened outside; listed text, image and HTML types load in the WebView; any
     * other type goes to the empty activity.
     */
    private void viewAttach(Uri uri, String mimeType) {
        String url = uri.toString();
        if (mimeType == null) {
            openUrl(url);
        } else {
            switch (mimeType) {
                case "application/pdf":
                case "video/mp4":
                case "audio/mpeg":
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                case "application/msword":
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    downloadAndShowFile(url, mimeType);
                    break;
                case "text/plain":
                case "image/png":
                case "image/jpeg":
                case "image/vnd.wap.wbmp":
                case "image/tiff":
                case "image/pjpeg":
                case "text/html":
                case "image/gif":
                    openUrl(url);
                    break;
                default:
                    showEmptyActivity();
                    break;
            }
        }
    }

    private void showEmptyActivity() {
        // Starts the empty activity with request code 0, so onActivityResult here finishes this
        // activity when it returns.
        ViewEmptyActivity_.intent(mContext).contentItem(contentItem).relativeUrl(relativeUrl).mimeType(mMimeType).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).uri(mUri).title(title).subtitle(subtitle).startForResult(0);
    }

    private void openUrl(String url) {
        File localFile = FileUtils.getLocalFile(mContext, contentItem, relativeUrl);
        if (localFile != null && localFile.exists()) {
            // An existing local copy wins over the remote URL.
            String localFileUrl = "file://" + NetUtils.fixURL(localFile.getPath());
            m_webView.loadUrl(localFileUrl);
        }
        else {
            m_webView.loadUrl(url);
        }
    }

    private void downloadAndShowFile(final String url, final String mimeType) {
        final File localFile =  FileUtils.getLocalFile(mContext, contentItem, relativeUrl);
        if (localFile != null && localFile.exists()){
            showLocalFile(localFile, mimeType);
        } else {
            Ion.with(mContext)
                .load(url)
                .write(localFile)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e != null) {
                            // A failed download's file is deleted so a later check does not
                            // mistake a partial file for a cached copy.
                            deleteWrongFile(localFile);
                            showNoFile();
                        } else {
                            showLocalFile(localFile, mimeType);
                        }
                    }
                });
        }
    }

    protected void showLocalFile(File file, String mimeType){
        hideProgress();
        // Success finishes this activity; if no app opens the file, the empty activity is shown
        // instead.
        boolean result = IntentUtils.openFileWith(mContext, file, mimeType);
        if (result) {
            finish();
        } else {
            showNoFile();
        }
    }

    private void showNoFile() {
        hideProgress();
        showEmptyActivity();
    }

    private void deleteWrongFile(File localFile) {
        if (localFile != null) {
            localFile.delete();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnReload:
                // Reload works only after an error has been recorded.
                if (!mbErrorOccurred) return;
                mbReloadPressed = true;
                m_webView.reload();
                // Cleared after reload starts; errors from the new load set it again.
                mbErrorOccurred = false;
                break;
        }
    }

    /**
     * Its method is called from page JavaScript through the HTMLOUT bridge, which does not run on
     * the main thread.
     */
    private class LoadHtmlListener {

        @JavascriptInterface
        public void processHTML(final String html) {

            // The substring "not found" anywhere in the markup counts as an error.
            if (html.indexOf("not found") != -1) {
                mbErrorOccurred = true;
            }

            // Posting to the WebView moves processError onto the main thread, where views may be
            // touched.
            m_webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processError();
                }
            }, 0);

        }

        private void processError(){
            // A clean reload hides the error layout; an error shows it for HTML pages and sends
            // other types to the empty activity; otherwise nothing changes.
            if (!mbErrorOccurred && mbReloadPressed) {
                hideErrorLayout();
                mbReloadPressed = false;
            } else if (mbErrorOccurred) {
                if ("text/html".equals(mMimeType)) {
                    showErrorLayout();
                } else {
                    showEmptyActivity();
                }
            }
        }
    }

    private class InnerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            // Sends the whole html element's markup to processHTML through the bridge.
            view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            mbErrorOccurred = true;
            showErrorLayout();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            hideProgress();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23+, unsupported-scheme errors are ignored; all other errors show the
                // layout.
                if (error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    mbErrorOccurred = true;
                    showErrorLayout();
                }
            } else {
                mbErrorOccurred = true;
                showErrorLayout();
            }
            super.onReceivedError(view, request, error);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            hideProgress();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Favicon requests are skipped, and only a 404 status shows the error layout.
                if (!request.getUrl().toString().contains("/favicon.ico")) {
                    if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        mbErrorOccurred = true;
                        showErrorLayout();
                    }
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            hideProgress();
            mbErrorOccurred = true;
            showErrorLayout();
            // The default WebViewClient handling cancels the load, so pages with SSL errors do not
            // load.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private void showErrorLayout() {
        mlLayoutRequestError.setVisibility(View.VISIBLE);
    }

    private void hideErrorLayout() {
        // The message code is ignored by the handler; its only effect is hiding the layout after
        // 200 ms.
        mhErrorLayoutHide.sendEmptyMessageDelayed(10000, 200);
    }

    private Handler getErrorLayoutHideHandler() {
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in initWebView.
        return new Handler() {
            @Override
            public void handleMessage(final Message message) {
                mlLayoutRequestError.setVisibility(View.GONE);
                super.handleMessage(message);
            }
        };
    }
}
