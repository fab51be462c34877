package com.zenrolia.mediktor.lib.model.vo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONObject;

import rfmessagingbus.controller.RFMessage;

/**
 * Base of the model objects: a bus message that loads itself from the web service's JSON.
 */
public abstract class GenericVO extends RFMessage {

    /**
     * Copies the fields present in json onto this object.
     */
    public void loadDataFromService(String method, JSONObject json) throws Exception {
        loadJson(JsonParser.parseString(json.toString()));
    }

    public void loadJson(JsonElement json) {
        Utils.copyJson(this, json.getAsJsonObject());
    }

    public String toJsonString() {
        return Utils.toJson(this);
    }
}
