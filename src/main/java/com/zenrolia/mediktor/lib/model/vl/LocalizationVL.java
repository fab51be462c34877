/*
 * Parses a per-language text table from JSON in either of two shapes and registers it with Utils;
 * hasLanguage later checks whether a language has any entries.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.Map;

/**
 * The UI texts by language ({"en_US": {key: text}, ...}, alone or under "texts"). Loading stores them for
 * Utils.getText.
 */
public class LocalizationVL extends GenericVO {
    private Map<String, Map<String, String>> texts;

    public Map<String, Map<String, String>> getTexts() { return texts; }

    @Override
    public void loadJson(JsonElement json) {
        // getAsJsonObject throws on JSON that is not an object. With a "texts" key, GenericVO's
        // copy fills the fields.
        if (json.getAsJsonObject().has("texts")) {
            super.loadJson(json);
        } else {
            texts = Utils.getGson().fromJson(json, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        }
        if (texts != null) {
            Utils.setTexts(texts);
        }
    }

    public boolean hasLanguage(String language) {
        // An empty map counts as missing: {"en_US": {}} gives false for "en_US".
        return texts != null && texts.get(language) != null && !texts.get(language).isEmpty();
    }
}
