/*
 * Shows MediaPreviewFragment for a message on the UiaTestBase host, either a local photo written
 * to disk first or a video URL. It checks which views are shown and the full-screen toggle on a
 * tap. It also checks the "open outside" path: the warning dialog, then a chooser whose intent has
 * the file-provider URI or the URL, with its MIME type. Without a message the screen closes.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.ImageView;

import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

public class MediaPreviewFragmentTest extends UiaTestBase {

    private MediaPreviewFragment fragment;

    /** A host showing a local photo (its file written) or a media URL. */
    private void open(MessageType type, String body, String filename) throws Exception {
        host();
        // The file-provider authority that forms the content URI expected later.
        config().appFileProviderAuthority = "com.syrelio.fileprovider";
        MessageVO message = new MessageVO();
        message.setType(type);
        message.setBody(body);
        message.setFilename(filename);
        if (filename != null) {
            // Writes a 40×30 PNG at the message's system path, so the fragment has a real image to
            // decode.
            try (FileOutputStream out = new FileOutputStream(Utils.getFile(message.getFilenameForSystem()))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        fragment = new MediaPreviewFragment();
        fragment.setMessage(message);
        show(fragment, new Bundle());
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down event and an up event at the same point 50 ms apart form a single tap; frames()
        // then runs the resulting UI work.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        frames();
    }

    /** "Open outside", warning accepted: the intent given to the chooser. */
    private Intent openOutside() {
        shadowOf(activity).clickMenuItem(R.id.menu_media_preview_openoutside);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning is built on a context that wraps the host activity itself.
        assertSame(activity, ((ContextWrapper) warning.getContext()).getBaseContext());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsALocalPhotoTogglesFullScreenOnATapAndOpensItOutside() throws Exception {
        open(MessageType.PHOTO, null, "chat/photo.png");
        ImageView image = activity.findViewById(R.id.ivChatAttachemntBigImage);
        View description = activity.findViewById(R.id.llTextLayout);
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.vvChatAttachemntBigVideo).getVisibility());
        assertEquals(Utils.getText("dialog_media_photo"), activity.getTitle().toString());

        tap(image);
        // The first tap enters full-screen mode and hides the description.
        assertTrue(fragment.fullScreenModeMessage.isFullScreenMode());
        assertEquals(View.GONE, description.getVisibility());
        tap(image);
        assertFalse(fragment.fullScreenModeMessage.isFullScreenMode());
        // Leaving full-screen mode does not show the description again.
        assertEquals(View.GONE, description.getVisibility());

        Intent view = openOutside();
        // The URI uses the configured authority, and the stored file name is chat_photo.png for
        // the filename "chat/photo.png".
        assertEquals("content://com.syrelio.fileprovider/files/chat_photo.png", view.getDataString());
        assertEquals("image/png", view.getType());
        // The receiving app gets read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void showsAVideoUrlAndOpensTheUrlOutside() throws Exception {
        open(MessageType.VIDEO_ABSOLUTE_URL, "http://localhost/clip.mp4", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vvChatAttachemntBigVideo).getVisibility());
        Intent view = openOutside();
        assertEquals("http://localhost/clip.mp4", view.getDataString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void withoutAMessageTheScreenCloses() {
        host();
        show(new MediaPreviewFragment(), new Bundle());
        // Without setMessage the fragment has nothing to show and finishes its activity.
        assertTrue(activity.isFinishing());
    }
}
