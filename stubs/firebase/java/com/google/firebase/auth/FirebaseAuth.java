// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth).
// Not the real library: the signed-in user is kept in memory only.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Used by the stand-in sign-in screen (com.firebase.ui.auth.PhoneSignInActivity). */
    public synchronized void signInWithUid(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    public synchronized void signOut() {
        // Unlike the real signOut, no auth-state listeners are told.
        currentUser = null;
    }
}
