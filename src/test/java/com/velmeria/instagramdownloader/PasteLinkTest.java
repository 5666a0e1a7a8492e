/*
 * Checks the Download tab's paste button. It puts the clipboard's primary clip into the link
 * field, whether the clip holds plain text or a raw URI. With an empty clipboard it shows a toast
 * and leaves the field empty. Each test starts through AppRun.startApp, so no first-run dialog
 * covers the screen.
 */
package com.velmeria.instagramdownloader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PasteLinkTest {
    private static final String LINK = "https://www.instagram.com/p/ABCDEFGHIJK/";

    @Test
    public void pasteButtonPutsCopiedLinkInField() {
        MainActivity main = AppRun.startApp();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", LINK));

        main.findViewById(R.id.coppy_btn).performClick();

        assertEquals(LINK, ((EditText) main.findViewById(R.id.url_editText)).getText().toString());
    }

    @Test
    public void pasteButtonPutsCopiedUriInField() {
        MainActivity main = AppRun.startApp();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse(LINK)));

        main.findViewById(R.id.coppy_btn).performClick();

        assertEquals(LINK, ((EditText) main.findViewById(R.id.url_editText)).getText().toString());
    }

    @Test
    public void pasteWithEmptyClipboardAsksToCopyTheLink() {
        // Nothing is placed on the clipboard in this test.
        MainActivity main = AppRun.startApp();

        main.findViewById(R.id.coppy_btn).performClick();

        // ShadowToast records the text of the most recent toast.
        assertEquals(main.getString(R.string.sure_you_are_copy_link), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) main.findViewById(R.id.url_editText)).getText().toString());
    }
}
