/*
 * Static helpers shared by the SDK: one configured Gson, reflective field copying to and from
 * JSON, file and preference access, a cached text table, and small device and drawable helpers.
 * The file and preference helpers resolve their Context through MediktorCoreApp on each call and
 * yield null or do nothing when no context is available. setTexts writes the text table and
 * getText reads it lazily; both share the static cache fields under the class lock. getText
 * reloads from disk whenever the file's path or modification time differs from what was cached.
 * The nested Gson adapters call back into the same static GSON, so dates, MessageVO values and
 * GenericVL lists serialize the same way everywhere.
 */
package com.zenrolia.mediktor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.data.MessageDO;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rfmessagingbus.controller.RFMessage;

public class Utils {

    /**
     * Name of the text table in the app files dir; setTexts writes it and getText watches its
     * modification time.
     */
    public static final String TEXTS_FILE = "texts.json";

    /**
     * Date values go through DateAdapter, MessageVO and its subclasses through MessageAdapter, and
     * every GenericVL subtype through ListAdapterFactory. nullSafe wraps the first two so a JSON
     * null reads and writes as null without reaching their code.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .registerTypeHierarchyAdapter(MessageVO.class, new MessageAdapter().nullSafe())
            .registerTypeAdapterFactory(new ListAdapterFactory())
            .create();

    /**
     * Cached table from language to key to text, touched only inside the synchronized setTexts and
     * getText. It is null when the file is missing.
     */
    private static Map<String, Map<String, String>> texts;
    /**
     * File the cache was filled from; getText compares it by path with the current file.
     */
    private static File textsFile;
    /**
     * lastModified of textsFile when the cache was filled, or 0 without a file. Any other time on
     * disk forces a reload.
     */
    private static long textsStamp;

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String s, Class<T> cls) {
        return GSON.fromJson(s, cls);
    }

    /**
     * Copies onto target every non-transient field (up to RFMessage) that json holds, parsed as the field's type.
     */
    public static void copyJson(Object target, JsonObject json) {
        // Fields come from fields(), so statics, transients, synthetics and anything declared in
        // RFMessage or its superclasses are never touched.
        for (Field field : fields(target.getClass())) {
            // Only keys present in json are copied, and fields without a key keep their current
            // value, so this merges rather than replaces.
            if (json.has(field.getName())) {
                try {
                    // Parsing with the generic type keeps element types: a List<StatementVO> field
                    // is filled with StatementVO objects rather than maps.
                    field.set(target, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    // fields() has already made the field accessible; any remaining access failure
                    // is rethrown unchecked so callers need no try.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The non-null serializable fields of o as a JSON object. */
    public static JsonObject fieldsToJson(Object o) {
        JsonObject json = new JsonObject();
        for (Field field : fields(o.getClass())) {
            try {
                Object value = field.get(o);
                // Null values are skipped, so the result holds only the fields that have something
                // in them.
                if (value != null) {
                    // The declared generic type is passed so collections serialize with their
                    // element type.
                    json.add(field.getName(), GSON.toJsonTree(value, field.getGenericType()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    /**
     * Walks from cls up the superclass chain, collecting subclass fields first. The walk stops at
     * Object or RFMessage, so neither they nor RFMessage's superclasses contribute fields.
     */
    private static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class && c != RFMessage.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Statics are class state, transients are marked to stay out of serialization, and
                // synthetic fields include an inner class's reference to its outer instance; all
                // three are skipped.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    // Made accessible here so copyJson and fieldsToJson can read and set private
                    // fields.
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    // ---- files and preferences of the app

    public static Context getContext() {
        // Null when no app object exists yet; the context-based helpers below check for this.
        MediktorCoreApp app = MediktorCoreApp.getInstance();
        return app == null ? null : app.getAppContext();
    }

    /** The SDK's preferences; null when the SDK is not set up. */
    public static SharedPreferences getPreferences() {
        Context context = getContext();
        // Preferences file named "mediktor" opened in MODE_PRIVATE, so it belongs to this app
        // only.
        return context == null ? null : context.getSharedPreferences("mediktor", Context.MODE_PRIVATE);
    }

    /** A file in the app's files dir; null when the SDK is not set up. */
    public static File getFile(String name) {
        Context context = getContext();
        // Resolved against getFilesDir, so name is a plain file name such as TEXTS_FILE.
        return context == null ? null : new File(context.getFilesDir(), name);
    }

    public static void writeFile(String name, String content) {
        File file = getFile(name);
        // Without a context there is no files dir, and the write is dropped without an error.
        if (file == null) {
            return;
        }
        try {
            // Files.write creates or truncates the file, so the previous content is fully
            // replaced.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // I/O errors are only printed; callers get no signal that the write failed.
            e.printStackTrace();
        }
    }

    /** The file's text; null when missing or unreadable. */
    public static String readFile(String name) {
        File file = getFile(name);
        // A missing context and a missing file both read as null, the same as an I/O error below.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T readJsonFile(String name, Class<T> cls) {
        String json = readFile(name);
        // Null only for a missing or unreadable file; text that is not valid JSON for cls makes
        // Gson throw instead.
        return json == null ? null : fromJson(json, cls);
    }

    // ---- texts

    /** Stores all texts by language (LocalizationVL reply). */
    public static synchronized void setTexts(Map<String, Map<String, String>> allTexts) {
        // The file is written before the cache is set, and the stamp is read after the write.
        // getText then finds a matching path and time and keeps this map instead of reloading it.
        writeFile(TEXTS_FILE, toJson(allTexts));
        texts = allTexts;
        textsFile = getFile(TEXTS_FILE);
        // Without a context, textsFile stays null and the stamp stays 0. getText then returns keys
        // directly and never reads this cache.
        textsStamp = textsFile == null ? 0 : textsFile.lastModified();
    }

    /**
     * The stored text of key in the server info's language (en_US when unset); the key itself when missing.
     */
    public static synchronized String getText(String key) {
        // Looked up on each call, so a context that appears later is picked up.
        File file = getFile(TEXTS_FILE);
        if (file == null) {
            // With no context there is no table at all, so the key itself serves as the text.
            return key;
        }
        // File.equals compares paths. For example, a cache stamped 1000 while the file now reports
        // 2000 triggers a reload, while an equal path and stamp reuse the map.
        if (!file.equals(textsFile) || file.lastModified() != textsStamp) {
            String json = readFile(TEXTS_FILE);
            // A missing file clears the cache to null, which makes every lookup below fall back to
            // the key.
            texts = json == null ? null : GSON.fromJson(json, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            textsFile = file;
            textsStamp = file.lastModified();
        }
        // getInstance is non-null here, since getFile only returned a file because getContext
        // found the app object.
        ServerInfoVO serverInfo = MediktorCoreApp.getInstance().getServerInfo();
        // A server language of "es_ES" selects texts.get("es_ES"); no server info or no language
        // selects "en_US".
        String language = serverInfo == null || serverInfo.getLanguage() == null ? "en_US" : serverInfo.getLanguage();
        Map<String, String> languageTexts = texts == null ? null : texts.get(language);
        String text = languageTexts == null ? null : languageTexts.get(key);
        // For example, key "send" with no entry in the chosen language, or no such language at
        // all, comes back as "send".
        return text == null ? key : text;
    }

    public static String replaceText(String text, String placeholder, String value) {
        // Every occurrence is replaced, and a null value removes the placeholder: replaceText("Hi
        // {n}!", "{n}", null) gives "Hi !".
        return text == null ? null : text.replace(placeholder, value == null ? "" : value);
    }

    /** Trimmed, without accents; "" for null. */
    public static String normalizeString(String s) {
        if (s == null) {
            return "";
        }
        // NFD splits an accented letter into a base letter plus a combining mark, and the \p{M}
        // class deletes those marks: "  Café " becomes "Cafe".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }

    // ---- device and app

    /** ANDROID_ID, else a UUID stored on first use. */
    public static String getDeviceID() {
        Context context = getContext();
        // ANDROID_ID is tried first. Without a context, or with a null or empty id, the stored
        // UUID path below is used.
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = getPreferences();
        id = prefs == null ? null : prefs.getString("deviceId", null);
        // With preferences, the first UUID is saved under "deviceId" and returned on later calls.
        // Without preferences nothing is saved, so each call yields a new UUID.
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (prefs != null) {
                // apply writes in the background, and the id is returned at once.
                prefs.edit().putString("deviceId", id).apply();
            }
        }
        return id;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            // Any failure, such as the package not being found, gives null instead of an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that has a bitmap hands back that same bitmap object, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Math.max(1, ...) turns that into a 1 by 1
        // bitmap, so createBitmap never gets a size below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable fills the new bitmap when drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- Gson adapters

    /** Dates as epoch milliseconds (numbers or numeric strings are read). */
    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            // Written as a JSON number of milliseconds; because of nullSafe, value is never null
            // here.
            out.value(value.getTime());
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // Accepts a number or a numeric string: both 42 and "42" give new Date(42). A
            // non-numeric string throws NumberFormatException.
            return new Date(in.peek() == JsonToken.STRING ? Long.parseLong(in.nextString()) : in.nextLong());
        }
    }

    /** A MessageVO is written as its row. */
    private static class MessageAdapter extends TypeAdapter<MessageVO> {
        @Override
        public void write(JsonWriter out, MessageVO value) throws IOException {
            // Only getData() is serialized, as a MessageDO, so a MessageVO's JSON is exactly its
            // row's JSON.
            GSON.toJson(value.getData(), MessageDO.class, out);
        }

        @Override
        public MessageVO read(JsonReader in) throws IOException {
            // Reverse of write: the value is parsed as MessageDO and wrapped in a new MessageVO.
            return new MessageVO((MessageDO) GSON.fromJson(in, MessageDO.class));
        }
    }

    /** A VL is an object with its own fields plus "items". */
    private static class ListAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
            // Returning null tells Gson this factory does not handle the type, so non-VL types
            // fall through to other adapters.
            if (!GenericVL.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // The VL builds its own JSON tree of its fields plus items, which the
                        // shared GSON then streams out.
                        GSON.toJson(((GenericVL<?>) value).toJsonTree(), out);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole value is read into a tree first, since loadJson takes a
                    // JsonElement rather than the stream.
                    JsonElement json = JsonParser.parseReader(in);
                    if (json.isJsonNull()) {
                        return null;
                    }
                    try {
                        // The concrete VL class needs a no-argument constructor reachable by
                        // reflection, so a nested VL must be static. Otherwise the
                        // ReflectiveOperationException is rethrown as IOException.
                        GenericVL<?> list = (GenericVL<?>) type.getRawType().getDeclaredConstructor().newInstance();
                        // loadJson fills the fresh, empty list from the tree. The unchecked cast
                        // matches the raw type Gson asked for.
                        list.loadJson(json);
                        return (T) list;
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
