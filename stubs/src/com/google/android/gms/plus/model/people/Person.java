// Stand-in for Google Play services' Person: the identity of
// stubs/resources/social_identity.properties.
package com.google.android.gms.plus.model.people;

import com.stubs.SocialIdentity;

public class Person {

    public String getId() {
        return SocialIdentity.get("id");
    }

    public String getDisplayName() {
        return SocialIdentity.facebookField("name");
    }

    public String getUrl() {
        // This is always null here, while the real Person gives the profile URL when it has one.
        return null;
    }

    public Name getName() {
        return new Name();
    }

    public Image getImage() {
        return new Image();
    }

    public static class Name {
        public String getGivenName() {
            return SocialIdentity.get("first_name");
        }

        public String getFamilyName() {
            return SocialIdentity.get("last_name");
        }
    }

    public static class Image {
        public String getUrl() {
            return SocialIdentity.get("photo_url");
        }
    }
}
