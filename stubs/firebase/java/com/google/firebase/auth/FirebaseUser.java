// Stand-in for Firebase Authentication's user (com.google.firebase.auth.FirebaseUser).
// Not the real library: holds only the uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
