/*
 * Gson fills the fields from matching JSON keys, and the name methods build display strings from
 * them, with getFormattedName falling back on getFullname.
 */
package cewp.knexis.com.cewp.apiservices.model;

import cewp.knexis.com.cewp.utils.Prefs;

import java.io.Serializable;

/**
 * The person who holds a certificate.
 */
public class Applicant implements Serializable {
    private String first_name;
    private String other_names;
    private String last_name;
    private String town;
    private String phone_number;
    private String nationality;
    private String gender;
    private Pictures pictures;

    public String getFirst_name() {
        return first_name;
    }

    public String getTown() {
        return town;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getNationality() {
        return nationality;
    }

    public String getGender() {
        return gender;
    }

    public Pictures getPictures() {
        return pictures;
    }

    public String getFullname() {
        // Joins only the first and last names with one space; other_names is never used here.
        return first_name + " " + last_name;
    }

    /**
     * First, other and last names, the other names left out when Prefs.isEmpty says they are empty.
     */
    public String getFormattedName() {
        if (Prefs.isEmpty(other_names)) {
            return getFullname();
        }
        return first_name + " " + other_names + " " + last_name;
    }

    public String getNameInitials() {
        // The leading "" makes each char join as text; without it the two chars would add as
        // numbers. Both names must be non-empty: first "Xa" and last "Yb" give "XY".
        return "" + first_name.charAt(0) + last_name.charAt(0);
    }
}
