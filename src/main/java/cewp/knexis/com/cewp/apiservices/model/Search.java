/*
 * A plain holder with no checks: setQ stores any value, null included, and getQ returns it
 * unchanged.
 */
package cewp.knexis.com.cewp.apiservices.model;

/**
 * The query of a search, as sent in the q parameter.
 */
public class Search {
    private String q;

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }
}
