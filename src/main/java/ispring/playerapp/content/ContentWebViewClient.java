/*
 * Shows an error layout and an error dialog when web content fails to load. The layout starts
 * hidden and becomes visible on a reported failure, and each failure asks the dialog provider for
 * a dialog carrying the base URL. Which failures count depends on the platform level. Below M
 * every error callback reports. From M on, only 404 responses other than favicon requests count,
 * and only load errors other than unsupported-scheme and unknown.
 */
package ispring.playerapp.content;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.HttpURLConnection;

@SuppressWarnings("unused")
public class ContentWebViewClient extends WebViewClient {

    private RelativeLayout mErrorLayout;

    private IDialogProvider mDialogProvider;

    private String mBaseUrl;

    public ContentWebViewClient(RelativeLayout errorLayout, String baseUrl,
                                IDialogProvider dialogProvider) {
        mErrorLayout = errorLayout;
        mDialogProvider = dialogProvider;

        // A null base URL becomes an empty string, so the dialog provider never receives null.
        mBaseUrl = (baseUrl == null) ? "" : baseUrl;

        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Favicon requests are excluded and only status 404 shows the error; other statuses only
        // reach super.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !request.getUrl().toString().contains("/favicon.ico") && errorResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)
            showError();
        super.onReceivedHttpError(view, request, errorResponse);
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            showError();
        }
        else if ((error.getErrorCode() != WebViewClient.ERROR_UNSUPPORTED_SCHEME) && (error.getErrorCode() != ERROR_UNKNOWN)) {
            showError();
        }
        super.onReceivedError(view, request, error);
    }


    /**
     * The deprecated overload is the only one called below M, so it shows the error there.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showError();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * mDialogProvider is used without a check, so the constructor needs a non-null provider. Each
     * failure shows the dialog again.
     */
    private void showError(){
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
        }
        mDialogProvider.showErrorDialog(mBaseUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
