/*
 * Converts lists of reactions to and from JSON for Gson. deserialize accepts either a single
 * reaction object or an array of them, and builds one DBReaction per element with its separately
 * parsed "media" object attached. serialize writes only the first reaction, as a single object,
 * which is a shape the reader also accepts.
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

public class ReactionSerializer implements JsonSerializer<ArrayList<DBReaction>>,
        JsonDeserializer<ArrayList<DBReaction>> {
    @Override
    public ArrayList<DBReaction> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<DBReaction> list = new ArrayList<>();

        // A single reaction object is treated as a one-element array
        JsonArray jsonReactions = new JsonArray();
        if (json.isJsonObject()) {
            jsonReactions.add(json);
        } else {
            jsonReactions = json.getAsJsonArray();
        }
        for (JsonElement jsonReaction : jsonReactions) {
            // Each element must be an object, because getAsJsonObject throws on anything else. A
            // missing "media" key leaves jsonMedia null.
            JsonObject jsonObject = jsonReaction.getAsJsonObject();
            JsonObject jsonMedia = jsonObject.getAsJsonObject("media");


            DBReaction currentReaction = context.deserialize(jsonObject, DBReaction.class);

            // Media is parsed on its own as a DBMedia and then attached with setMedia, rather than
            // relying on the DBReaction parse.
            DBMedia mediaObject = context.deserialize(jsonMedia, DBMedia.class);


            currentReaction.setMedia(mediaObject);

            list.add(currentReaction);
        }
        return list;
    }

    @Override
    public JsonElement serialize(ArrayList<DBReaction> members, Type typeOfSrc, JsonSerializationContext context) {

        // An empty list makes get(0) throw, and elements after the first are not written.
        DBReaction currentReaction = members.get(0);

        return context.serialize(currentReaction);


    }
}
