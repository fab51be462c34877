/*
 * Makes a server message behave as a java.util.List by forwarding every List method to a private
 * ArrayList. loadJson and toJsonTree map the object's own fields plus an items array to and from
 * Gson trees. Item classes come from the subclass's type argument, or per item through the
 * overridable getItemClass(JsonElement). Static helpers keep one incremental-sync date per list
 * class in the SDK preferences; WebServiceDAO reads it before a list sync and writes it after a
 * good reply.
 */
package com.zenrolia.mediktor.lib.model.vl;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list message: List methods go to an internal list; JSON is an object with the fields plus "items".
 */
public abstract class GenericVL<T> extends GenericVO implements List<T> {
    /**
     * Marked transient so default Gson field serialization leaves it out; toJsonTree writes the
     * elements under "items" explicitly.
     */
    private final transient List<T> items = new ArrayList<>();

    /** The element class, from the type argument given to GenericVL. */
    @SuppressWarnings("unchecked")
    protected Class<T> getItemClass() {
        // Walks up to the class that extends GenericVL directly and reads its type argument; for
        // CategoryVL the loop never runs and the result is CategoryVO.
        Class<?> c = getClass();
        while (c.getSuperclass() != GenericVL.class) {
            c = c.getSuperclass();
        }
        return (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** The class to parse one JSON item as. */
    protected Class<? extends T> getItemClass(JsonElement item) {
        // The default ignores the item; HistoryVL overrides this to choose a class for each item.
        return getItemClass();
    }

    /**
     * Copies the fields json holds; its "items" (or json itself when an array) replace the elements.
     */
    @Override
    public void loadJson(JsonElement json) {
        JsonArray array = null;
        // A bare array carries no fields, so only the elements are replaced.
        if (json.isJsonArray()) {
            array = json.getAsJsonArray();
        } else {
            JsonObject object = json.getAsJsonObject();
            Utils.copyJson(this, object);
            // An object without an "items" array keeps the current elements.
            if (object.has("items") && object.get("items").isJsonArray()) {
                array = object.getAsJsonArray("items");
            }
        }
        if (array != null) {
            // Cleared only once an array is found, then refilled in array order; an empty array
            // leaves the list empty.
            items.clear();
            for (JsonElement item : array) {
                items.add(Utils.getGson().fromJson(item, getItemClass(item)));
            }
        }
    }

    public JsonObject toJsonTree() {
        // Fields are written first; an "items" key among them is replaced by the array below.
        JsonObject json = Utils.fieldsToJson(this);
        JsonArray array = new JsonArray();
        for (T item : items) {
            array.add(Utils.getGson().toJsonTree(item));
        }
        json.add("items", array);
        return json;
    }

    // ---- per-class "since" date of incremental syncs, kept in the SDK preferences

    public static Date getSinceDate(Class<?> cls) {
        SharedPreferences prefs = Utils.getPreferences();
        // The key is "sinceDate." plus the simple class name, e.g. "sinceDate.ExternUserGroupVL".
        // Missing preferences and a stored 0 both read as null.
        long time = prefs == null ? 0 : prefs.getLong("sinceDate." + cls.getSimpleName(), 0);
        return time == 0 ? null : new Date(time);
    }

    public static void setSinceDate(Class<?> cls, Date date) {
        SharedPreferences prefs = Utils.getPreferences();
        // Without preferences the call does nothing. A null date removes the key, which
        // getSinceDate then reads as null. apply writes asynchronously.
        if (prefs != null) {
            String key = "sinceDate." + cls.getSimpleName();
            (date == null ? prefs.edit().remove(key) : prefs.edit().putLong(key, date.getTime())).apply();
        }
    }

    // ---- List

    @Override public int size() { return items.size(); }
    /**
     * Every List method acts on items, so iteration and edits see the same elements that loadJson
     * replaces and toJsonTree writes.
     */
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    @Override public Iterator<T> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <E> E[] toArray(E[] a) { return items.toArray(a); }
    @Override public boolean add(T t) { return items.add(t); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return items.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return items.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return items.retainAll(c); }
    @Override public void clear() { items.clear(); }
    @Override public T get(int index) { return items.get(index); }
    @Override public T set(int index, T element) { return items.set(index, element); }
    @Override public void add(int index, T element) { items.add(index, element); }
    @Override public T remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return items.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return items.listIterator(index); }
    /**
     * Returns a view of the internal list, so changes made through it change this list too.
     */
    @Override public List<T> subList(int fromIndex, int toIndex) { return items.subList(fromIndex, toIndex); }
}
