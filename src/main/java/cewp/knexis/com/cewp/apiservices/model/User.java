/*
 * Immutable pair of a username and a name exchanged with the API.
 */
package cewp.knexis.com.cewp.apiservices.model;

public class User {
    public final String username;
    public final String name;

    public User(String username, String name) {
        this.username = username;
        this.name = name;
    }
}
