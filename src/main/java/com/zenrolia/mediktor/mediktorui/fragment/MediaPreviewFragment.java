/*
 * Shows one chat media message full screen. parseBundleParams looks the message up by the
 * messageId and sourceId arguments, onViewCreated binds the views, and
 * updateLayoutsWithCurrentMessage either plays a video in the VideoView or shows a photo or
 * statement image in the zoomable image view. A single tap on either view flips full-screen mode
 * through startFullScreen, which updates the shared SetFullScreenModeMessage for bus subscribers
 * and hides or restores the description bar. The options menu asks for confirmation before handing
 * the media to another app with a view intent. parseBundleParams must run before onResume, because
 * onResume calls startFullScreen, which uses the message object that parseBundleParams creates.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import rfmessagingbus.controller.RFMessage;

/**
 * Fragment to handle the image view of media sent by the chat.
 */
public class MediaPreviewFragment extends GenericFragment {

    private ImageViewTouch ivChatAttachemntBigImage;
    private VideoView vvChatAttachemntBigVideo;
    private MediaController mediaController;
    /**
     * The message to show
     */
    protected MessageVO message;
    /**
     * Root of the inflated layout; every view lookup goes through it rather than through the view
     * passed to onViewCreated.
     */
    protected View mainLayout;
    /**
     * Full-screen mode applied on every onResume, taken from the isFullScreen argument, or false
     * when that argument is absent.
     */
    protected boolean bInitFullScreenMode = false;
    protected TextView tvImageDescription;
    protected LinearLayout llTextLayout;

    /**
     * Class to notify when the fragment is switching between full screen and regular mode
     */
    public class SetFullScreenModeMessage extends RFMessage {
        /**
         * Current mode. It starts false, so a first request for regular mode sends no
         * notification.
         */
        boolean fullScreenMode = false;

        /**
         * Subscribers are notified only on an actual change, so setting true twice in a row
         * notifies once.
         */
        public void setFullScreenMode(boolean newValue) {
            if (newValue != this.fullScreenMode) {
                this.fullScreenMode = newValue;
                this.notifySubscribers();
            }
        }

        public boolean isFullScreenMode() {
            return fullScreenMode;
        }
    }

    /**
     * Created in parseBundleParams and read by startFullScreen and the tap handler; subscribers
     * must attach to this instance.
     */
    public SetFullScreenModeMessage fullScreenModeMessage;

    /**
     * Built in a field initializer, before the fragment has an activity, so it takes the
     * application context. Both media views feed their touches to it.
     */
    GestureDetector overlayGestureDetector =
            new GestureDetector(MediktorApp.getInstance().getAppContext(), new OverlayGestureTap());

    class OverlayGestureTap extends GestureDetector.SimpleOnGestureListener {
        /**
         * Called only once a second tap has been ruled out, so a double tap never toggles the
         * mode.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //Handle full screen mode changes on single Tap
            startFullScreen(!fullScreenModeMessage.isFullScreenMode());
            return super.onSingleTapConfirmed(e);
        }

        /**
         * Returning false leaves double taps unconsumed by this listener, and they trigger nothing
         * here.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //Do not activate this
            return false;
        }
    }


    /**
     * Create the options in the top bar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_media_preview, menu);
    }

    /**
     * Capture the click in the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the open-outside item is handled here; any other item goes to the superclass. The
        // file is shared only after the user confirms with the positive button.
        if (item.getItemId() == R.id.menu_media_preview_openoutside) {
            final AlertDialog alertDialog =
                    new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(Utils.getText("alert_title"));
            alertDialog.setIcon(R.drawable.notsecure);
            alertDialog.setMessage(Utils.getText("dialog_open_file_outside"));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getText("si"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog.dismiss();
                    // Uses the message field at click time, which is the message currently
                    // previewed.
                    compartir(message);
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getText("no"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            // Returning true marks the menu event as consumed.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read the bundle parameters for the cycle
     *
     * @param argums The bundle arguments as a Bundle.
     */
    protected void parseBundleParams(Bundle argums) {

        // reads parameters
        if (argums != null) {
            try {
                String messageId = argums.getString("messageId");
                String sourceId = argums.getString("sourceId");
                // Both ids are required for the lookup. If either is missing or no message
                // matches, message keeps whatever value it had, for example one set through
                // setMessage.
                if (messageId != null && sourceId != null) {
                    MessageVO messageRet = MediktorApp.getBO(MessageBO.class).getMessageWithId(sourceId, messageId);
                    if (messageRet != null) {
                        this.message = messageRet;

                    }

                }
                // A new message object is created on each call, so subscribers must attach after
                // this runs. An exception thrown by the lookup skips both this step and the flag
                // read.
                fullScreenModeMessage = new SetFullScreenModeMessage();
                bInitFullScreenMode = argums.getBoolean("isFullScreen", false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mainLayout = inflater.inflate(R.layout.layout_att_media_view, container, false);


        // reads parameters
        Bundle argums = getArguments();
        parseBundleParams(argums);

        // onCreateView must still return a view, so the layout is returned even while the activity
        // finishes.
        if (message == null) {
            //Nothing defined for message. Impossible to load media
            getActivity().finish();
            return mainLayout;
        }

        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the message check, so the fields used by startFullScreen and
        // showMediaDescriptionIfNeeded are set even when there is no message.
        ivChatAttachemntBigImage = mainLayout.findViewById(R.id.ivChatAttachemntBigImage);

        vvChatAttachemntBigVideo = mainLayout.findViewById(R.id.vvChatAttachemntBigVideo);

        mediaController = new MediaController(getActivity());

        vvChatAttachemntBigVideo.setMediaController(mediaController);
        // The controller's playback bar is anchored to the whole layout, not only to the video
        // view.
        mediaController.setAnchorView(mainLayout);

        tvImageDescription = mainLayout.findViewById(R.id.image_description_text);
        llTextLayout = mainLayout.findViewById(R.id.llTextLayout);


        // Without a message the activity is being finished: there is nothing to show.
        if (message == null) {
            return;
        }
        updateLayoutsWithCurrentMessage();
        showMediaDescriptionIfNeeded();

        //Setup the gestures
        setupMovementListeners();

    }

    /**
     * Update the view with the new stored gesture detector
     */
    protected void setupMovementListeners() {

        // Each listener returns the detector's result; when that result is false, the view's own
        // touch handling, such as zoom, still runs.
        ivChatAttachemntBigImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return overlayGestureDetector.onTouchEvent(event);
            }
        });
        vvChatAttachemntBigVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return overlayGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Fill the data to show in the layouts
     */
    protected void updateLayoutsWithCurrentMessage() {

        // Clearing both views first means that switching to a message of another type leaves no
        // old video playing and no old image shown.
        vvChatAttachemntBigVideo.stopPlayback();
        ivChatAttachemntBigImage.setImageBitmap(null);

        // Local types (VIDEO, PHOTO) read a file from the app's private files by
        // getFilenameForSystem, while the ABSOLUTE_URL types treat the message body as a URL.
        if (message.getType() == MessageType.VIDEO || message.getType() == MessageType.VIDEO_ABSOLUTE_URL) {
            ivChatAttachemntBigImage.setVisibility(View.GONE);
            vvChatAttachemntBigVideo.setVisibility(View.VISIBLE);

            //fill the video view
            if (message.getType() == MessageType.VIDEO) {
                vvChatAttachemntBigVideo.setVideoURI(Uri.parse(
                        MediktorApp.getInstance().getAppContext().getFileStreamPath(
                                message.getFilenameForSystem()).getAbsolutePath()
                ));
            } else if (message.getType() == MessageType.VIDEO_ABSOLUTE_URL) {
                vvChatAttachemntBigVideo.setVideoURI(Uri.parse(
                        message.getBody()
                ));
            }
            vvChatAttachemntBigVideo.start();


        } else if (message.getType() == MessageType.PHOTO || message.getType() == MessageType.PHOTO_ABSOLUTE_URL) {
            ivChatAttachemntBigImage.setVisibility(View.VISIBLE);
            vvChatAttachemntBigVideo.setVisibility(View.GONE);

            //fill the image view
            if (message.getType() == MessageType.PHOTO) {

                try {


                    // First decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    String fullPath = MediktorApp.getInstance().getAppContext().getFileStreamPath(message.getFilenameForSystem()).getAbsolutePath();
                    File f = new File(fullPath);
                    Bitmap scImage;
                    try (FileInputStream in = new FileInputStream(f)) {
                        scImage = BitmapFactory.decodeStream(in, null, options);
                    }


                    int targetWidth = 0;
                    int actualHeight = 0;


                    // The target width is the screen width in dp from UIUtils, converted to pixels
                    // two steps below.
                    targetWidth = (int) UIUtils.getScreenWidthInDP(this.getActivity());
                    // A screen width of 0 falls back to 512 before the conversion to pixels.
                    if (targetWidth == 0) {
                        targetWidth = 512;
                    }
                    targetWidth = UIUtils.dpToPx(targetWidth, this.getActivity());

                    // The target height keeps the image's aspect ratio. For example, a 4000x3000
                    // photo with a 1080 px target gives 1080*3000/4000 = 810.
                    actualHeight = targetWidth * options.outHeight / options.outWidth;


                    int inSampleSize = 1;
                    // Doubles the sample size while one more halving still stays at or above both
                    // targets, so the decoded image is never narrower than the target. For
                    // 4000x3000 against 1080x810: 2000>=1080 and 1500>=810 gives 2, then 1000<1080
                    // stops, so the image decodes at 2000x1500.
                    while (options.outWidth / inSampleSize / 2 >= targetWidth &&
                            options.outHeight / inSampleSize / 2 >= actualHeight) {
                        inSampleSize *= 2;
                    }

                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;

                    // Decode bitmap with inSampleSize set
                    try (FileInputStream in = new FileInputStream(f)) {
                        // The stream is reopened because the bounds pass already consumed the
                        // first one.
                        scImage = BitmapFactory.decodeStream(in, null, options);
                    }

                    // BitmapFactory returns null when it cannot decode the file, and in that case
                    // the view stays empty.
                    ivChatAttachemntBigImage.setImageBitmap(scImage);


                } catch (IOException fnfe) {
                    // A missing or unreadable file is only logged, and the image view stays empty.
                    Log.d("File not found", fnfe.getMessage());
                }
            } else if (message.getType() == MessageType.PHOTO_ABSOLUTE_URL) {
                // Picasso loads the URL asynchronously into the view.
                Picasso.get().load(message.getBody()).into(ivChatAttachemntBigImage);
            }
            // Fit-to-screen is applied to both photo sources.
            ivChatAttachemntBigImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        } else if (message.getType() == MessageType.STATEMENT || message.getType() == MessageType.STATEMENT_HISTORY) {
            // A statement shows an image only when it has a filename, which is loaded through
            // Picasso. For other message types the views are only cleared and keep their earlier
            // visibility.
            if (message.getFilename() != null) {
                ivChatAttachemntBigImage.setVisibility(View.VISIBLE);
                vvChatAttachemntBigVideo.setVisibility(View.GONE);
                Picasso.get().load(message.getFilename()).into(ivChatAttachemntBigImage);
                ivChatAttachemntBigImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            }
        }
    }


    /**
     * Show or hide the image description if the message has one, so it is visible or not
     * in the view.
     */
    protected void showMediaDescriptionIfNeeded() {


        // Hidden by default (also without a message); only statements with a non-empty parsed body
        // show their description.
        llTextLayout.setVisibility(View.GONE);


        if (this.message != null && (this.message.getType() == MessageType.STATEMENT_HISTORY || this.message.getType() == MessageType.STATEMENT)) {
            String msgDescription = this.message.getParsedBody();
            if (msgDescription != null && msgDescription.length() > 0) {
                llTextLayout.setVisibility(View.VISIBLE);
                tvImageDescription.setText(msgDescription);
            }
        }

    }

    /**
     * Builds an ACTION_VIEW intent for the message's media and opens a chooser. Stored files are
     * shared through a FileProvider content URI with a read grant; messages without a stored
     * filename pass their body as the URI.
     */
    private void compartir(MessageVO chatMessage) {

        String filenameForSystem = chatMessage.getFilenameForSystem();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = null;
        File file = null;
        String type = "video/*";
        if (filenameForSystem != null) {
            // Resolves under the app files directory, the same place getFileStreamPath points to
            // in the preview.
            file = new File(MediktorApp.getInstance().getAppContext().getFilesDir(), filenameForSystem);
            // The MIME type comes from the file extension first, so a .jpg file gives image/jpeg.
            // Only when the extension is unknown does the message type pick a wildcard type, and
            // types not listed get no type at all.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mimeType == null) {

                if (chatMessage.getType() == MessageType.VIDEO)
                    type = "video/*";
                else if (chatMessage.getType() == MessageType.PHOTO || chatMessage.getType() == MessageType.STATEMENT || chatMessage.getType() == MessageType.STATEMENT_HISTORY)
                    type = "image/*";
                else if (chatMessage.getType() == MessageType.AUDIO)
                    type = "audio/*";
                else
                    type = null;
            } else {
                type = mimeType;
            }
            // The authority comes from the app config and must match a configured FileProvider,
            // otherwise getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(getActivity(), MediktorApp.getInstance().getAppConfigManager().getAppFileProviderAuthority(), file);
            intent.setDataAndType(uri, type);
        } else {
            if (chatMessage.getType() == MessageType.PHOTO_ABSOLUTE_URL) {
                type = "image/*" ;
            }
            else if (chatMessage.getType() == MessageType.VIDEO_ABSOLUTE_URL) {
                type = "video/*" ;
            }
            else {
                type = null;
            }
            // For URL messages the body is the data URI, and any type other than the two URL types
            // is sent with no MIME type.
            intent.setDataAndType(Uri.parse(chatMessage.getBody()), type);

        }

        try {
            // The chooser title comes from the send_to text; when no activity can handle the
            // intent, a short toast is shown instead.
            startActivity(Intent.createChooser(intent, Utils.getText("send_to")));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_app_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the necessary data in the bundle to restore the state of the activity.
     *
     * @param outState Bundle in which to place the fragment's state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.message != null) {
            // The message id is stored under the key body and the source id under title.
            // parseBundleParams reads messageId and sourceId from the arguments, not from this
            // bundle.
            outState.putString("body", this.message.getMessageId());
            outState.putString("title", this.message.getSourceId());
        }
    }


    @Override
    public void updateData() {
        super.updateData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    } //end onDestroy method

    @Override
    public void onResume() {
        // Tracks the page, then reapplies the initial full-screen flag on each resume. Because the
        // message only notifies on change, a resume in the same mode sends nothing, while a mode
        // toggled by a tap is reset to the initial one.
        MediktorApp.getInstance().TrackPage("/MediaPreview");
        super.onResume();
        startFullScreen(this.bInitFullScreenMode);

    } // end onResume method


    @Override
    public String getTitle() {

        // Only local VIDEO and PHOTO messages get a title; URL media and statements get an empty
        // string.
        if (this.message != null && this.message.getType() != null) {
            if (this.message.getType() == MessageType.VIDEO)
                return Utils.getText("dialog_media_video");
            if (this.message.getType() == MessageType.PHOTO)
                return Utils.getText("dialog_media_photo");
        }

        return "";
    }

    /**
     * Return the message of the preview
     */
    public MessageVO getMessage() {
        return message;
    }

    /**
     * Set the current message for the preview
     */
    public void setMessage(MessageVO message) {
        // Only stores the reference. The views change only when updateLayoutsWithCurrentMessage
        // and showMediaDescriptionIfNeeded run again.
        this.message = message;
    }

    /**
     * Start the full screen mode
     */
    protected void startFullScreen(boolean newMode) {
        // Subscribers are notified first. The description bar is then hidden in full screen mode
        // and shown otherwise only when there is a description.
        fullScreenModeMessage.setFullScreenMode(newMode);

        if (newMode) {
            llTextLayout.setVisibility(View.GONE);
        } else {
            showMediaDescriptionIfNeeded();
        }
    }
}
