/*
 * Gson fills the fields by reflection, matching each name exactly to a JSON key, and there are no
 * setters. Applicant and Pictures are Serializable too, which serializing an ApiResponse needs of
 * every field it holds.
 */
package cewp.knexis.com.cewp.apiservices.model;

import java.io.Serializable;

/**
 * One certified electrician of a search result: the applicant and the certificate.
 */
public class ApiResponse implements Serializable {
    private Applicant applicant;
    private String awarded_class;
    private String date_expired;
    private String certificate_number;

    public Applicant getApplicant() {
        return applicant;
    }

    public String getAwarded_class() {
        return awarded_class;
    }

    public String getDate_expired() {
        return date_expired;
    }

    public String getCertificate_number() {
        return certificate_number;
    }
}
