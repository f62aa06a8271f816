/*
 * Gson adapter for dates. On read it checks, in order, for JSON null, a number or a string. A
 * number is taken as epoch milliseconds. A string is tried first as ISO-8601 and then as local
 * "yyyy-MM-dd HH:mm:ss" text. If both string parses fail, the read throws JsonParseException.
 */
package com.peldetra.hexalitepa.api.converter;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson adapter for java.util.Date in REST bodies. Reads epoch milliseconds, ISO-8601 text
 * ("2024-05-01T08:30:00Z", with or without fraction and offset) or "yyyy-MM-dd HH:mm:ss" in the
 * device time zone; writes ISO-8601 in UTC with milliseconds.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    private static final String LOCAL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // With milliseconds included, the output looks like "2024-05-01T08:30:00.000Z".
            out.value(ISO8601Utils.format(value, true));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Only an unquoted number arrives here. A quoted "1714552200000" is a STRING token, so it
        // goes through the text parsers.
        if (token == JsonToken.NUMBER) {
            return new Date(in.nextLong());
        }
        String text = in.nextString().trim();
        // A blank or whitespace-only string reads as null instead of raising an error.
        if (text.isEmpty()) {
            return null;
        }
        try {
            return ISO8601Utils.parse(text, new ParsePosition(0));
        } catch (ParseException isoFailure) {
            try {
                // A new formatter is made on each call, so no formatter state is shared between
                // reads. The text is read in the device's default time zone.
                return new SimpleDateFormat(LOCAL_DATE_TIME, Locale.US).parse(text);
            } catch (ParseException e) {
                // Only the local-format error becomes the cause, and the ISO parse error is
                // dropped.
                throw new JsonParseException("Unparseable date: " + text, e);
            }
        }
    }
}
