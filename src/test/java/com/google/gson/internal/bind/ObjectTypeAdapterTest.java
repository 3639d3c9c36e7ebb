/*
 * Checks that Gson, read into Object, gives plain maps, lists, Double numbers, strings, booleans
 * and nulls, and writes them back, so 1 returns as 1.0.
 */
package com.google.gson.internal.bind;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.gson.Gson;

public class ObjectTypeAdapterTest {

    @Test
    public void readsNestedJsonIntoPlainValuesAndWritesThemBack() {
        Gson gson = new Gson();
        Object value = gson.fromJson("{\"a\":[1,\"s\",true,null,{\"b\":{}}],\"c\":2.5}", Object.class);
        Map<String, Object> expected = new HashMap<>();
        // The comparison passes because Map and List equality goes by contents, not by the classes
        // Gson builds.
        expected.put("a", Arrays.asList(1.0, "s", true, null, Collections.singletonMap("b", Collections.emptyMap())));
        expected.put("c", 2.5);
        assertEquals(expected, value);
        assertEquals("{\"a\":[1.0,\"s\",true,null,{\"b\":{}}],\"c\":2.5}", gson.toJson(value));
        // An Object has no fields, so it is written as an empty JSON object.
        assertEquals("{}", gson.toJson(new Object()));
    }
}
