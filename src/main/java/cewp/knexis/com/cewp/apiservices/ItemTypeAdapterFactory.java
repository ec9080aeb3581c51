/*
 * Claims every type Gson reads, so the check runs at each level: on the whole answer, on each list
 * element and on each nested object. A read parses the value into a JsonElement tree, swaps an
 * object holding "data" for that member, and hands the tree to the adapter Gson would use without
 * this factory. Writes go straight to that adapter.
 */
package cewp.knexis.com.cewp.apiservices;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Unwraps the server's envelope: a JSON object with a "data" member is read as that member.
 * Any other value is read as it is.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory; gson.getAdapter(type) would return this same
        // adapter and recurse.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("data")) {
                    jsonElement = jsonElement.getAsJsonObject().get("data");
                }
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
