package ispring.playerapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ispringsolutions.mplayer.R;

import ispring.playerapp.data.ContentItem;

/**
 * Info screen of one content item. contentItem is filled by the generated subclass before onCreate.
 */
public class ContentInfoActivity extends AppCompatActivity {

    protected ContentItem contentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_info);
    }

    protected void initActionBar() {
        getSupportActionBar().setTitle(contentItem.getTitle());
    }
}
