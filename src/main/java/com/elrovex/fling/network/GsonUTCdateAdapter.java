/*
 * Converts Date values to and from JSON text for Gson, always writing in UTC and rewriting an
 * incoming zone suffix into a form SimpleDateFormat parses. Both methods share two
 * SimpleDateFormat instances, which are not thread-safe, so both are synchronized.
 */
package com.elrovex.fling.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as ISO-8601 text in UTC, e.g. "2016-03-05T14:07:00.000Z". Reading also
 * takes the forms without milliseconds and with an offset such as "+01:00".
 */
public class GsonUTCdateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Writes every date, and reads text that has a fractional-seconds part.
     */
    private final DateFormat dateFormat;
    private final DateFormat dateFormatNoMillis;

    public GsonUTCdateAdapter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // With UTC set, format ends in "+0000", which serialize turns into "Z".
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormatNoMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        dateFormatNoMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        // "Z" stands for UTC instead of "+0000".
        return new JsonPrimitive(dateFormat.format(date).replace("+0000", "Z"));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // For example, "2016-03-05T15:07:00+01:00" becomes "2016-03-05T15:07:00+0100"; it has no
        // '.', so dateFormatNoMillis parses it as 14:07 UTC.
        String text = jsonElement.getAsString();
        // SimpleDateFormat's Z takes "+0100", not "Z" or "+01:00".
        String normalized = text.endsWith("Z")
                ? text.substring(0, text.length() - 1) + "+0000"
                : text.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            // A '.' can only come from milliseconds, since the date and time parts use '-', 'T'
            // and ':'.
            return normalized.indexOf('.') != -1 ? dateFormat.parse(normalized) : dateFormatNoMillis.parse(normalized);
        } catch (ParseException e) {
            // The message carries the text as received, before normalizing.
            throw new JsonParseException(text, e);
        }
    }
}
