/*
 * Gson fills path from the applicant's pictures object; nothing here builds a full URL from it.
 */
package cewp.knexis.com.cewp.apiservices.model;

import java.io.Serializable;

/**
 * The path of an applicant's picture, relative to the server's base URL.
 */
public class Pictures implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }
}
