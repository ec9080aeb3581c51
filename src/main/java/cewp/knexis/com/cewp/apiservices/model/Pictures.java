package cewp.knexis.com.cewp.apiservices.model;

/**
 * The path of an applicant's picture, relative to the server's base URL.
 */
public class Pictures {
    private String path;

    public String getPath() {
        return path;
    }
}
