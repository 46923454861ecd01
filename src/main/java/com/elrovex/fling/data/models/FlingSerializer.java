/*
 * A Gson adapter for lists of flings that accepts either a single JSON object or an array of them.
 * Each element is parsed as a DBFling; its nested media object is then parsed on its own and
 * attached with setMedia.
 */
package com.elrovex.fling.data.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FlingSerializer implements JsonSerializer<ArrayList<DBFling>>, JsonDeserializer<ArrayList<DBFling>> {

    @Override
    public ArrayList<DBFling> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final ArrayList<DBFling> list = new ArrayList<>();
        JsonArray jsonArray = new JsonArray();
        // A lone object is wrapped in a new array so that both shapes go through the same loop; a
        // single object therefore yields a one-element list.
        if(json.isJsonObject()) {
            jsonArray.add(json);
        } else {
            jsonArray = json.getAsJsonArray();
        }
        for (JsonElement element : jsonArray) {
            final JsonObject flingJson = element.getAsJsonObject();
            final JsonObject mediaJson = flingJson.getAsJsonObject("media");
            DBFling fling = context.deserialize(flingJson, DBFling.class);

            // Media is parsed separately and set explicitly, which overwrites whatever the fling
            // parse left in that field.
            DBMedia media = context.deserialize(mediaJson, DBMedia.class);
            fling.setMedia(media);

            list.add(fling);
        }
        return list;
    }

    /**
     * Writes only the first element, as a single object, matching the one-object input form. The
     * list must hold at least one fling.
     */
    @Override
    public JsonElement serialize(ArrayList<DBFling> src, Type typeOfSrc, JsonSerializationContext context) {
        DBFling fling = src.get(0);
        return context.serialize(fling);
    }
}
