package com.velmeria.instagramdownloader.down;

import android.view.View;
import android.widget.EditText;

import com.velmeria.instagramdownloader.AppRun;
import com.velmeria.instagramdownloader.MainActivity;
import com.velmeria.instagramdownloader.PostServer;
import com.velmeria.instagramdownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadTest {
    private static final byte[] PHOTO = {1, 2, 3, 4, 5};
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        server = new PostServer().post("ABCDEFGHIJK", "Sunny beach", "/media/photo.jpg", null)
                .serve("/media/photo.jpg", PHOTO);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void volleySavesThePhoto() throws Exception {
        MainActivity main = AppRun.startApp();
        AppRun.pointAt(server);
        ((EditText) main.findViewById(R.id.url_editText)).setText("https://www.instagram.com/p/ABCDEFGHIJK/");
        main.findViewById(R.id.download_photo_linearLayout).performClick();
        final PhotoDownloaderVolleyActivity activity = AppRun.startedActivity(main, PhotoDownloaderVolleyActivity.class);

        AppRun.waitFor("success header", () -> activity.findViewById(R.id.sucess_header).getVisibility() == View.VISIBLE);
        File[] saved = DownloadFragment.appVideoDir.listFiles();
        assertEquals(1, saved.length);
        assertEquals("Sunny_beach__.jpg", saved[0].getName());
        assertArrayEquals(PHOTO, Files.readAllBytes(saved[0].toPath()));
        assertEquals(Collections.singletonList("ABCDEFGHIJK|Sunny beach_ |0|1"), AppRun.historyRows());
        assertEquals(1, AppRun.preferences().getInt("numberOfSuccessDownload", 0));
    }
}
