/*
 * Turns any JSON value into plain Java values: arrays become lists, objects become string-keyed
 * maps, strings and booleans stay as they are, numbers become doubles, and JSON null becomes null.
 * read peeks at the next token and calls itself for each array element and object member, so the
 * nesting of the result follows the nesting of the input.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
   public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
      @SuppressWarnings("unchecked")
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
         return token.getRawType() == Object.class ? (TypeAdapter<T>) new ObjectTypeAdapter(gson) : null;
      }
   };
   private final Gson gson;

   private ObjectTypeAdapter(Gson gson) {
      this.gson = gson;
   }

   public Object read(JsonReader in) throws IOException {
      JsonToken token = in.peek();
      switch(token) {
      case BEGIN_ARRAY:
         // Each element is read by a recursive call, so a nested array becomes a list inside a
         // list.
         List<Object> list = new ArrayList<Object>();
         in.beginArray();

         while(in.hasNext()) {
            list.add(this.read(in));
         }

         in.endArray();
         return list;
      case BEGIN_OBJECT:
         // LinkedTreeMap keeps members in the order they are read, and put makes a repeated name
         // replace its earlier value.
         Map<String, Object> map = new LinkedTreeMap<String, Object>();
         in.beginObject();

         while(in.hasNext()) {
            map.put(in.nextName(), this.read(in));
         }

         in.endObject();
         return map;
      case STRING:
         return in.nextString();
      case NUMBER:
         // Every number becomes a Double, so 3 reads back as 3.0.
         return in.nextDouble();
      case BOOLEAN:
         return in.nextBoolean();
      case NULL:
         in.nextNull();
         return null;
      // Any other token, such as a closing bracket or the end of the document, cannot start a
      // value here, so it is rejected.
      default:
         throw new IllegalStateException();
      }
   }

   @SuppressWarnings("unchecked")
   public void write(JsonWriter writer, Object o) throws IOException {
      if (o == null) {
         writer.nullValue();
         return;
      }

      TypeAdapter<Object> typeAdapter = (TypeAdapter<Object>) this.gson.getAdapter(o.getClass());
      // A plain Object has no fields, so it is written as an empty object.
      if (typeAdapter instanceof ObjectTypeAdapter) {
         writer.beginObject();
         writer.endObject();
         return;
      }

      typeAdapter.write(writer, o);
   }
}
