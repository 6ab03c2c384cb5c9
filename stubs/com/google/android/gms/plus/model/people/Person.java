/*
 * Stand-in for Google Play services' Person: the signed-in device account. A device account has
 * only a name, so there is no image or profile url.
 */
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
