// Stand-in for Google Play services' Plus: the current person and account are the identity of
// stubs/resources/social_identity.properties, once the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.stubs.SocialIdentity;

public class Plus {
    public static final Object API = new Object();
    public static final Object SCOPE_PLUS_LOGIN = "plus.login";
    public static final Object SCOPE_PLUS_PROFILE = "plus.profile";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person() : null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? SocialIdentity.get("email") : null;
        }
    }
}
