/*
 * Shows a single URL from a content item and turns off its parent's automatic content display and
 * action-bar hiding and showing. At start it only sets up the action bar with the title and
 * subtitle. Its menu opens the target in another app or copies its link, preferring a local copy
 * of the file when one exists.
 */
package ispring.playerapp.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.data.ContentItem;

import java.io.File;

import utils.ClipboardUtils;
import utils.IntentUtils;
import utils.NetUtils;
import utils.filesystem.FileUtils;

public class ViewEmptyActivity extends ViewActivity {

    public static final String EXTRA_CONTENT_ITEM = "contentItem";
    public static final String EXTRA_URL = "relativeUrl";
    public static final String EXTRA_MIMETYPE = "mimeType";

    protected ContentItem contentItem;
    protected String relativeUrl;
    protected String mimeType;

    private Context mContext = this;

    /**
     * Both start-up overrides replace the parent's behaviour: nothing is shown automatically, and
     * startToShowContent only sets up the action bar.
     */
    @Override
    protected void showContent(Uri uri) {
        // отключить автостарт в наследуемом классе
    }

    @Override
    protected void startToShowContent() {
        // отключить автостарт в наследуемом классе
        initActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initActionBar() {
        ActionBar bar = getSupportActionBar();
        // Without an action bar in the theme, the title is simply not set.
        if (bar != null) {
            bar.setTitle(title);
            bar.setSubtitle(subtitle);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void hideActionBar() {
        // отключить в наследуемом классе
    }

    @Override
    protected void showActionBar() {
        // отключить в наследуемом классе
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_url_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The web URL and the local file lookup are computed for every item, Home included; the
        // file may be null or missing when there is no local copy.
        String webFileUrl = NetUtils.fixURL(uri.toString());
        File file = FileUtils.getLocalFile(mContext, contentItem, relativeUrl);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_open_in: {
                // An existing local file opens with the stored mimeType; otherwise the web URL is
                // opened.
                if ((file != null) && file.exists())
                    IntentUtils.openFileWith(mContext, file.getPath(), mimeType);
                else
                    IntentUtils.openUrl(mContext, webFileUrl);
                return true;
            }
            case R.id.action_copy_link: {
                String copyUrl;
                // A local copy is copied as a file link built from its path; otherwise the web URL
                // is copied, with "link" as the clip label.
                if ((file != null) && file.exists())
                    copyUrl = "file://" + NetUtils.fixURL(file.getPath());
                else
                    copyUrl = webFileUrl;
                ClipboardUtils.setClipboardText(mContext, copyUrl, "link");
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
