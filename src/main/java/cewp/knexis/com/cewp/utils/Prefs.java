/*
 * Wraps a private SharedPreferences file named PREFERENCES that stores the last search text, and
 * provides a static emptiness check that the adapter uses for picture paths.
 */
package cewp.knexis.com.cewp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {


    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    public static final String username = "account@mail.example";
    public static final String password = "PASSWORD_PLACEHOLDER";

    public Prefs(Context context){

        sharedpreferences = context.getSharedPreferences("PREFERENCES",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }

    public void saveLastSearch(String lastSearch) {
        editor.putString("lastSearch", lastSearch);
        editor.commit();
    }

    public String getLastSearch() {
        return sharedpreferences.getString("lastSearch", "");
    }

    /**
     * True once a non-empty last search has been saved; with nothing saved, the default "" gives
     * false.
     */
    public boolean showIntroSearchTutorial() {
        if (getLastSearch().length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Empty means null, zero length, or the literal text "null" in any case, so "NULL" counts as
     * empty.
     */
    public static boolean isEmpty(String value){

        return (value == null || value.equalsIgnoreCase("null") || value.length() < 1);
    }
}
