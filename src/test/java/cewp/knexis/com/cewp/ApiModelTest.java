/*
 * Reads JSON through a Gson with ItemTypeAdapterFactory registered and checks the models. One test
 * covers list reading with and without the "data" wrapper, and the other covers how the name
 * methods treat empty other names.
 */
package cewp.knexis.com.cewp;

import static org.junit.Assert.assertEquals;

import cewp.knexis.com.cewp.apiservices.ItemTypeAdapterFactory;
import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.Applicant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.Test;

public class ApiModelTest {
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory()).create();
    /**
     * The anonymous TypeToken subclass keeps the element type ApiResponse, which List.class alone
     * would lose.
     */
    private final Type listType = new TypeToken<List<ApiResponse>>() {}.getType();

    @Test
    public void aListReadsTheSameWithAndWithoutTheDataEnvelope() {
        String records = "[{\"certificate_number\":\"CE-1\"},{\"certificate_number\":\"CE-2\"}]";
        List<ApiResponse> wrapped = gson.fromJson("{\"data\":" + records + "}", listType);
        List<ApiResponse> bare = gson.fromJson(records, listType);
        assertEquals(2, wrapped.size());
        assertEquals(2, bare.size());
        // Checking the second element shows that order is kept, not just the count.
        assertEquals("CE-2", wrapped.get(1).getCertificate_number());
        assertEquals("CE-2", bare.get(1).getCertificate_number());
    }

    @Test
    public void emptyOtherNamesAreLeftOutOfTheFormattedName() {
        // An empty string, the text "null" and a JSON null must all count as empty for
        // Prefs.isEmpty, or the formatted name would keep a middle part.
        for (String other : new String[]{"\"\"", "\"null\"", "null"}) {
            Applicant applicant = gson.fromJson(
                    "{\"first_name\":\"Kofi\",\"other_names\":" + other + ",\"last_name\":\"Boateng\"}", Applicant.class);
            assertEquals("Kofi Boateng", applicant.getFormattedName());
            assertEquals("KB", applicant.getNameInitials());
        }
    }
}
