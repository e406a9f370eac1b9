// Part of the sign-in stand-ins: the one identity that the Facebook and Google stand-ins sign in,
// read from stubs/resources/social_identity.properties.
package com.stubs;

import java.io.InputStream;
import java.util.Properties;

public class SocialIdentity {
    private static Properties identity;

    public static synchronized String get(String key) {
        if (identity == null) {
            identity = new Properties();
            try {
                InputStream in = SocialIdentity.class.getClassLoader().getResourceAsStream("social_identity.properties");
                identity.load(new java.io.InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("social_identity.properties: " + e);
            }
        }
        return identity.getProperty(key);
    }

    /** The Graph API's field names: id, name, first_name, last_name, email, birthday. */
    public static String facebookField(String field) {
        if (field.equals("name")) {
            return get("first_name") + " " + get("last_name");
        }
        return get(field);
    }
}
