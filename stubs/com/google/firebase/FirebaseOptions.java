// Stand-in for Firebase's FirebaseOptions: the project id, app id and API key an app is made from.
package com.google.firebase;

/**
 * The builder fills one options object and build returns it; unlike Firebase, which requires both,
 * a null or empty app id or API key is accepted.
 */
public class FirebaseOptions {

    private String projectId;
    private String applicationId;
    private String apiKey;

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public static class Builder {

        private final FirebaseOptions options = new FirebaseOptions();

        public Builder setProjectId(String projectId) {
            options.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            options.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            options.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return options;
        }
    }
}
