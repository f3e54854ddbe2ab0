// Stand-in for Firebase Authentication (no registry here serves it): a plain sign-in stand-in
// holding its accounts in memory, so the app's own branches run: create (collision when the email
// exists), sign in (invalid credentials, unknown user), profile change, verification mail,
// re-authentication, delete and sign out. Results come as real Tasks (play-services-tasks).
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

open class FirebaseAuthException(message: String) : FirebaseException(message)
class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)
class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)
class FirebaseAuthUserCollisionException(message: String) : FirebaseAuthException(message)
class FirebaseAuthRecentLoginRequiredException(message: String) : FirebaseAuthException(message)

open class AuthCredential internal constructor(internal val providerId: String, internal val email: String?, internal val secret: String?)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential("password", email, password)
}

object GoogleAuthProvider {
    /**
     * accessToken is ignored; the real provider also accepts a credential with only an access
     * token.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", null, idToken)
}

class UserProfileChangeRequest private constructor(internal val changes: Map<String, Any?>) {
    class Builder {
        private val changes = HashMap<String, Any?>()
        fun setDisplayName(name: String?) = apply { changes["displayName"] = name }
        fun setPhotoUri(uri: Uri?) = apply { changes["photoUrl"] = uri }
        fun build() = UserProfileChangeRequest(changes)
    }
}

class FirebaseUserMetadata internal constructor(val lastSignInTimestamp: Long)

class UserInfo internal constructor(val providerId: String)

class AuthResult internal constructor(val user: FirebaseUser)

class FirebaseUser internal constructor(val uid: String, val email: String?, private val credential: AuthCredential) {
    var displayName: String? = null
        private set
    var photoUrl: Uri? = null
        private set
    var isEmailVerified = false
        private set
    var metadata: FirebaseUserMetadata? = null
        internal set

    val providerData: List<UserInfo>
        get() = listOf(UserInfo(credential.providerId))

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if ("displayName" in request.changes) displayName = request.changes["displayName"] as String?
        if ("photoUrl" in request.changes) photoUrl = request.changes["photoUrl"] as Uri?
        return Tasks.forResult(null)
    }

    /**
     * Sends nothing, and isEmailVerified never turns true; the real call emails a verification
     * link.
     */
    fun sendEmailVerification(): Task<Void> = Tasks.forResult(null)

    fun reauthenticate(credential: AuthCredential): Task<Void> {
        if (credential.providerId != this.credential.providerId || credential.secret != this.credential.secret) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The password is invalid."))
        }
        metadata = FirebaseUserMetadata(System.currentTimeMillis())
        return Tasks.forResult(null)
    }

    /**
     * No recent-login check; the real call can fail with FirebaseAuthRecentLoginRequiredException.
     */
    fun delete(): Task<Void> {
        val auth = FirebaseAuth.getInstance()
        auth.accounts.values.remove(this)
        if (auth.currentUser == this) auth.signOut()
        return Tasks.forResult(null)
    }
}

class FirebaseAuth private constructor() {
    internal val accounts = LinkedHashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * No email format or password strength check; the real service rejects passwords under six
     * characters.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in accounts) {
            return Tasks.forException(FirebaseAuthUserCollisionException("The email address is already in use."))
        }
        accounts[email] = FirebaseUser("uid" + (email.hashCode().toLong() and 0xffffffffL), email, EmailAuthProvider.getCredential(email, password))
        return signInWithCredential(EmailAuthProvider.getCredential(email, password))
    }

    fun signInWithEmailAndPassword(email: String, password: String) =
        signInWithCredential(EmailAuthProvider.getCredential(email, password))

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Any non-null token is accepted and becomes the account key; the real service verifies it
        // and keys the user by Google account.
        if (credential.providerId == "google.com" && credential.secret != null) {
            accounts.getOrPut("google:" + credential.secret) { FirebaseUser("uid" + (credential.secret.hashCode().toLong() and 0xffffffffL), null, credential) }
        }
        val user = accounts[credential.email ?: "google:" + credential.secret]
            ?: return Tasks.forException(FirebaseAuthInvalidUserException("There is no user record for this identifier."))
        if (user.reauthenticate(credential).exception != null) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The password is invalid."))
        }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in accounts) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthInvalidUserException("There is no user record for this identifier."))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
