/*
 * Models a chat message that keeps its persisted fields in a MessageDO row and exposes them
 * through delegating accessors. Attachment bytes or a content Uri wait in transient fields. JSON
 * loads go straight into the row. saveDataToDiskAndClearMemoryData writes the attachment under a
 * name derived from filename; generateThumbnailForType then reads that file, so the write must
 * come first. save hands the whole object to MessageBO.
 */
package com.zenrolia.mediktor.lib.model.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.support.MessageType;
import com.zenrolia.mediktor.lib.model.support.SyncStatus;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A chat message: wraps its stored row (MessageDO) plus the attachment data not yet written to disk.
 */
public class MessageVO extends GenericVO {
    /**
     * The row passed in is kept by reference, so changes made through these accessors show up in
     * that MessageDO too.
     */
    private final MessageDO data;
    /**
     * transient keeps the attachment out of Java serialization and Gson's default JSON output.
     */
    private transient byte[] attachmentData;
    private transient Uri attachmentPath;

    public MessageVO() {
        // A fresh empty row backs a message built from scratch.
        this(new MessageDO());
    }

    public MessageVO(MessageDO data) {
        this.data = data;
    }

    public MessageDO getData() { return data; }

    /** JSON fields are those of the row. */
    @Override
    public void loadJson(JsonElement json) {
        // Copies onto the row rather than onto this wrapper, which the inherited loadJson would
        // target.
        Utils.copyJson(data, json.getAsJsonObject());
    }

    public void save() {
        // Persistence goes through the app's MessageBO, not through this object.
        MediktorCoreApp.getBO(MessageBO.class).save(this);
    }

    public String getMessageId() { return data.messageId; }
    public void setMessageId(String messageId) { data.messageId = messageId; }
    public String getGroupId() { return data.groupId; }
    public void setGroupId(String groupId) { data.groupId = groupId; }
    public String getSourceId() { return data.sourceId; }
    public void setSourceId(String sourceId) { data.sourceId = sourceId; }
    public Date getSourceDate() { return data.sourceDate; }
    public void setSourceDate(Date sourceDate) { data.sourceDate = sourceDate; }
    public Date getOrderDate() { return data.orderDate; }
    public void setOrderDate(Date orderDate) { data.orderDate = orderDate; }
    public String getBody() { return data.body; }
    public void setBody(String body) { data.body = body; }
    public MessageType getType() { return data.type; }
    public void setType(MessageType type) { data.type = type; }
    public SyncStatus getStatus() { return data.status; }
    public void setStatus(SyncStatus status) { data.status = status; }
    public SyncStatus getFileStatus() { return data.fileStatus; }
    public void setFileStatus(SyncStatus fileStatus) { data.fileStatus = fileStatus; }
    public String getFilename() { return data.filename; }
    public void setFilename(String filename) { data.filename = filename; }
    public boolean isRead() { return data.read; }
    public void setRead(boolean read) { data.read = read; }
    public void setAttachmentData(byte[] attachmentData) { this.attachmentData = attachmentData; }
    public void setAttachmentPath(Uri attachmentPath) { this.attachmentPath = attachmentPath; }

    public boolean isMine() {
        // Without an app instance or a source id, the message counts as not mine.
        MediktorCoreApp app = MediktorCoreApp.getInstance();
        return app != null && data.sourceId != null && data.sourceId.equals(app.getExternUserId());
    }

    /** The attachment's file name in the app's files dir (slashes of the filename become '_'); null without one. */
    public String getFilenameForSystem() {
        // For example, "docs/a.png" becomes "docs_a.png", so the name stays one path segment.
        return data.filename == null ? null : data.filename.replace('/', '_');
    }

    public boolean fileExists() {
        String name = getFilenameForSystem();
        File file = name == null ? null : Utils.getFile(name);
        return file != null && file.exists();
    }

    /** The text of a statement message: its JSON body's "description", else the body itself. */
    public String getParsedBody() {
        try {
            // Any parse failure returns the raw body, and a null body stays null; a JSON object
            // without "description" also returns the raw body through optString's default.
            return new JSONObject(data.body).optString("description", data.body);
        } catch (Exception e) {
            return data.body;
        }
    }

    /** Writes the attachment (bytes, else the content at attachmentPath) to its file and drops it from memory. */
    public void saveDataToDiskAndClearMemoryData() {
        Context context = Utils.getContext();
        String name = getFilenameForSystem();
        // Returns early and keeps the in-memory data when there is no context, no filename or
        // nothing to write.
        if (context == null || name == null || (attachmentData == null && attachmentPath == null)) {
            return;
        }
        // An existing file of that name is truncated and overwritten.
        try (OutputStream out = new FileOutputStream(Utils.getFile(name))) {
            // The bytes take precedence when both the bytes and a Uri are set.
            if (attachmentData != null) {
                out.write(attachmentData);
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(attachmentPath)) {
                    byte[] buffer = new byte[8192];
                    // A null stream from openInputStream leaves an empty file; the loop ends when
                    // read reports the end of the stream.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed, and the fields are cleared below either way.
            e.printStackTrace();
        }
        attachmentData = null;
        attachmentPath = null;
    }

    /** For photos, writes a 96 px thumbnail beside the file ("thumb_" + file name). */
    public void generateThumbnailForType(MessageType type) {
        String name = getFilenameForSystem();
        // Needs the file on disk, so call this after saveDataToDiskAndClearMemoryData; types other
        // than PHOTO return at once.
        if (type != MessageType.PHOTO || !fileExists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(Utils.getFile(name).getAbsolutePath());
        // A file that cannot be decoded gives null and no thumbnail.
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(Utils.getFile("thumb_" + name))) {
            // extractThumbnail scales and center-crops to 96x96; PNG ignores the quality value.
            ThumbnailUtils.extractThumbnail(bitmap, 96, 96).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
