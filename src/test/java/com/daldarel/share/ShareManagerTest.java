/*
 * Tests ShareManager's text and image sharing under Robolectric by reading back the intents that
 * the shadow application records as started. Text with a title goes through a chooser, text with
 * no title is sent directly, and empty text starts nothing. An image from a drawable resource is
 * saved as a PNG under the files dir's share folder, and an image from a path is copied there.
 * Both are then shared as a content URI, which assertSharedStream checks. getNextStartedActivity
 * takes the recorded intents in call order, so a later null shows that a call started nothing.
 */
package com.daldarel.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * setup() takes the activity through create, start and resume, so it is a live Activity that
     * ShareManager can start intents from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every startActivity made in the test is queued on this shadow, and each
     * getNextStartedActivity call removes the oldest one, so the checks must read intents in the
     * order the calls made them.
     */
    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

    @Test
    public void shareTextGoesThroughChooserOnlyWithTitle() {
        ShareManager.shareText(activity, "Pick", "Subj", "Hello");
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pick", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser only wraps the real intent: the ACTION_SEND that carries the subject and
        // text is inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));

        // With a null title and subject, the ACTION_SEND intent is started itself, with no chooser
        // around it.
        ShareManager.shareText(activity, null, null, "Hi");
        send = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));

        // The two earlier intents were already taken from the queue, so the null below shows that
        // empty text started nothing, even with a title and subject.
        ShareManager.shareText(activity, "Pick", "Subj", "");
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void shareImageFromResourceWritesPngAndSharesContentUri() {
        // The drawable is saved as files/share/pic.png. Only a non-empty file is checked, not its
        // pixels.
        ShareManager.shareImage(activity, android.R.drawable.ic_dialog_info, "pic", null, "Look");
        File png = new File(activity.getFilesDir(), "share/pic.png");
        assertTrue(png.length() > 0);
        assertSharedStream(app.getNextStartedActivity(), "share/pic.png", "Look");
    }

    @Test
    public void shareImageFromPathCopiesFileAndMissingFileSharesNothing() throws Exception {
        File source = new File(activity.getCacheDir(), "photo.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(source.toPath(), bytes);
        // The copy keeps the source's name, photo.jpg, and must match it byte for byte.
        ShareManager.shareImage(activity, source.getPath(), null, "Look");
        assertArrayEquals(bytes, Files.readAllBytes(new File(activity.getFilesDir(), "share/photo.jpg").toPath()));
        assertSharedStream(app.getNextStartedActivity(), "share/photo.jpg", "Look");

        // A source file that does not exist makes no copy and starts no intent.
        ShareManager.shareImage(activity, new File(activity.getCacheDir(), "none.jpg").getPath(), null, "Look");
        assertNull(app.getNextStartedActivity());
    }

    private static void assertSharedStream(Intent send, String path, String text) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.daldarel.adhub", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/" + path));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
