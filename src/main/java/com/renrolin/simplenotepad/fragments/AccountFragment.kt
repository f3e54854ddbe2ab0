/*
 * Runs the account screen: Google and email/password sign-in through Firebase Auth, sign-out,
 * account deletion, profile name and picture edits, and a two-way sync of notes between the local
 * database and the Firebase Realtime Database. onViewCreated binds views and wires listeners, and
 * onStart passes the current user to updateUI, which switches between the signed-in and signed-out
 * layouts and starts a sync when no sync time is stored. A sync is a chain of async callbacks:
 * cloudDatabaseDownload pages through cloud notes, syncDatabaseProcessing works out which local
 * notes to upload, cloudDatabaseUpload writes them one at a time, and lastSyncDetailsSaver records
 * the time. Deletion is another chain: accountDeleteFunction, reAuthenticate, deleteData,
 * deleteFilesInPath, then deleteUser. The key lists and redirectFlag are fragment fields shared
 * across these callbacks, and sharedPrefValues supplies the uid, preferences, local db and cloud
 * references.
 */
package com.renrolin.simplenotepad.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.datamodels.DataItemNoteChild
import com.renrolin.simplenotepad.datamodels.FirebaseDataItemNote
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.SignInChangeListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.internal.Ref

/**
 * Holds view references as lateinit fields because they can only be looked up once onViewCreated
 * has inflated the layout; any method that touches them must run after that point.
 */
class AccountFragment : Fragment() {

    /**
     * Set only when the host activity implements SignInChangeListener, and cleared on detach. The
     * sign-in and sign-out callbacks dereference it with !!, so they rely on the host implementing
     * the interface and on the fragment still being attached when Firebase answers.
     */
    private var signInListener: SignInChangeListener? = null

    /**
     * A new dialog is built on every EmailSignIn call; EmailsignIn dismisses it after a successful
     * login, so it must only be reached from that dialog's own button.
     */
    private lateinit var signInDialog: Dialog
    /**
     * Built by EmailSignUp and dismissed by createAccount once the new profile is saved.
     */
    private lateinit var signUpDialog: Dialog
    lateinit var sign_in_button: SignInButton
    lateinit var sign_out_button: MaterialButton
    lateinit var emailSignin: MaterialButton
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var auth: FirebaseAuth
    lateinit var profileimage: ImageView
    lateinit var fabimage: FloatingActionButton
    lateinit var profileback: ImageView
    lateinit var cloudtxt0: TextView
    lateinit var cloudtxt: TextView
    lateinit var cloudtxt2: TextView
    lateinit var profilename: TextView
    lateinit var profilemailid: TextView
    lateinit var deleteAccount: TextView
    lateinit var privacy: TextView
    lateinit var progressBar: ProgressBar
    /**
     * Built once in onViewCreated and shared by both ways a sync can start, the sync button and
     * the first sign-in; it is closed either by lastSyncDetailsSaver or by the download's
     * onCancelled.
     */
    lateinit var progressDialog: Dialog
    lateinit var progressTextview: TextView
    lateinit var verifyEmailButton: MaterialButton
    lateinit var verifyemaillin: LinearLayout
    lateinit var logedindetailslin: LinearLayout
    lateinit var sync: MaterialButton
    lateinit var userStatsLinearlayout: RelativeLayout
    lateinit var journalStats: TextView
    lateinit var backgroundImage: ImageView
    /**
     * Number of local notes recorded just before a sync begins. lastSyncDetailsSaver compares the
     * count after the sync with it to tell whether the download added notes.
     */
    var redirectFlag = 0
    /**
     * Keys of every cloud note seen during the current sync. Keys are note creation times written
     * as strings, which is why they are later parsed with toLong.
     */
    var cloudCreatedList = ArrayList<String>()
    /**
     * Creation times of all local notes, refilled in syncDatabaseProcessing when the cloud already
     * holds notes.
     */
    var offlineCreatedList = ArrayList<String>()
    /**
     * Creation times of the local notes to upload. syncDatabaseProcessing builds it and
     * cloudDatabaseUpload walks it by index.
     */
    var pendingCreatedList = ArrayList<String>()
    /**
     * Defaults to the moment the fragment is created and is replaced in onViewCreated by the
     * stored "joined" value if one exists. On first sign-in it is written to the cloud profile
     * when the cloud has none.
     */
    var joined = System.currentTimeMillis()
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment reaches STARTED. Only a RESULT_OK result is handled; a cancelled picker does
     * nothing at all.
     */
    var resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
                try {
                    // getResult rethrows a failed Google sign-in as ApiException, which the catch
                    // below turns into the signed-out layout. The id token exists because the
                    // options built in onViewCreated ask for it.
                    val account = task.getResult(ApiException::class.java)!!
                    val idToken = account.idToken!!
                    firebaseAuthWithGoogle(idToken)
                } catch (e: ApiException) {
                    updateUI(null)
                }
            }
        }
    /**
     * The TakePicture contract reports only success or failure, so the photo's location has to be
     * kept here by whoever launches the camera. While it is null, a successful capture is ignored.
     */
    var latestTmpUri: Uri? = null
    val takeImageResult =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) {
                latestTmpUri?.let { uri ->
                    processImageGiven(uri)
                }
            }
        }
    /**
     * GetContent hands back null when the user leaves the picker, so only a real selection reaches
     * the upload path.
     */
    private val selectImageFromGalleryResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                processImageGiven(uri)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; every view lookup and listener happens in onViewCreated once
        // the view exists.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }


    /**
     * Keeps a reference to the host only when it implements SignInChangeListener; any other host
     * leaves the listener null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SignInChangeListener) {
            signInListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        signInListener = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A value of 0 means this device has never finished a sync; updateUI uses the same test to
        // decide whether to sync right after sign-in.
        val synctime = sharedPrefValues.prefs.getLong("synctime", 0L)
        joined = sharedPrefValues.prefs.getLong("joined", System.currentTimeMillis())

        sign_in_button = view.findViewById(R.id.sign_in_button)
        sign_out_button = view.findViewById(R.id.sign_out_button)
        profileimage = view.findViewById(R.id.profileimage)
        profileback = view.findViewById(R.id.profileback)
        cloudtxt0 = view.findViewById(R.id.cloudtxt0)
        cloudtxt = view.findViewById(R.id.cloudtxt)
        cloudtxt2 = view.findViewById(R.id.cloudtxt2)
        profilename = view.findViewById(R.id.profilename)
        profilemailid = view.findViewById(R.id.profilemailid)
        sync = view.findViewById(R.id.sync)
        emailSignin = view.findViewById(R.id.emailSignin)
        verifyEmailButton = view.findViewById(R.id.verifyEmailButton)
        verifyemaillin = view.findViewById(R.id.verifyemaillin)
        logedindetailslin = view.findViewById(R.id.logedindetailslin)
        fabimage = view.findViewById(R.id.fabimage)
        deleteAccount = view.findViewById(R.id.deleteAccount)
        privacy = view.findViewById(R.id.privacy)
        progressBar = view.findViewById(R.id.progressBar)
        userStatsLinearlayout = view.findViewById(R.id.userStatsLinearlayout)
        journalStats = view.findViewById(R.id.journalStats)
        backgroundImage = view.findViewById(R.id.backgroundImage)

        // A non-empty value with no "http" in it is treated as a marker for a local image, and the
        // fixed cached file is loaded instead. Memory and disk caching are switched off so that a
        // replaced file at the same path shows up at once. Any other value, empty or a web
        // address, is passed straight to Glide.
        if (!sharedPrefValues.backgroundurlString.contains("http") && sharedPrefValues.backgroundurlString != "") {
            Glide.with(requireContext())
                .load(
                    Uri.fromFile(
                        File(
                            requireActivity().cacheDir,
                            "/images/background.jpg"
                        )
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(backgroundImage)
        } else {
            Glide.with(requireContext()).load(sharedPrefValues.backgroundurlString)
                .into(backgroundImage)
        }

        // Warns only when a sync has happened before and is now more than 604800000 ms old, which
        // is 7 × 24 × 3600 × 1000, or seven days. A device that has never synced gets no warning.
        if (synctime != 0L) {
            if (Date().time - synctime > 604800000L) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.not_synced_msg),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The progress dialog and its text view are created here once, so the sync code can show
        // it and change its message without building it again.
        progressDialog = Dialog(requireContext())
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.dialogbox_progress)
        progressTextview = progressDialog.findViewById(R.id.progressTextview)

        // requestIdToken is needed so that the Google account carries an id token, which
        // firebaseAuthWithGoogle turns into a Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id_firebase))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        // Must be assigned here, because onStart, which runs after onViewCreated, reads
        // auth.currentUser straight away.
        auth = Firebase.auth

        sign_in_button.setOnClickListener {
            signIn()
        }

        emailSignin.setOnClickListener {
            EmailSignIn()
        }

        sign_out_button.setOnClickListener {
            signOut()
        }

        deleteAccount.setOnClickListener {
            accountDeleteFunction()
        }

        verifyEmailButton.setOnClickListener {
            sendEmailVerification()
        }

        // Syncs only while a uid is stored. The local note count is taken before the download so
        // lastSyncDetailsSaver can spot notes that came from the cloud, and the empty key makes
        // the download start from the first page.
        sync.setOnClickListener {
            if (sharedPrefValues.uid != "") {
                progressBar.visibility = View.VISIBLE
                progressDialog.show()
                progressTextview.text = getString(R.string.syncing_notes)
                redirectFlag = sharedPrefValues.db.countNotes()
                cloudDatabaseDownload("")
            }
        }
        profilename.setOnClickListener {
            profileNamefunction()
        }
        fabimage.setOnClickListener {
            profilePicChanger()
        }
        profileimage.setOnClickListener {
            profilePicChanger()
        }

        // Any failure to open the page, for example when no app can handle the view intent, is
        // swallowed so the tap simply does nothing.
        privacy.setOnClickListener {
            try {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://notepad-site.example/notepadprivacy.html")
                )
                startActivity(browserIntent)
            } catch (_: Exception) {

            }
        }
        // The ad container in the layout is always hidden on this screen.
        view.findViewById<FrameLayout>(R.id.ad_frame).visibility = View.GONE
    }


    /**
     * Starts the Google account picker; the outcome arrives in resultLauncher's callback, not
     * here.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        resultLauncher.launch(signInIntent)
    }

    /**
     * Exchanges the Google id token for a Firebase credential; the access token is passed as null.
     * On success the layout switches to the signed-in user before the host is notified, and the
     * progress bar is hidden in both outcomes.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        progressBar.visibility = View.VISIBLE
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    val user = auth.currentUser
                    updateUI(user)
                    signInListener!!.onSignIn()
                } else {
                    updateUI(null)
                }
                progressBar.visibility = View.GONE
            }
    }

    /**
     * Has two outcomes. For a user it saves the profile to preferences with commit, so the values
     * are written before the method goes on, and shows the signed-in views; for null it shows only
     * the sign-in options. When no sync time is stored it also starts the first sync.
     */
    private fun updateUI(user: FirebaseUser?) {
        if (user != null) {
            sharedPrefValues.uid = user.uid
            sharedPrefValues.prefsEditor.putString("email", user.email)
            sharedPrefValues.prefsEditor.putString("uid", user.uid)
            // A user with no photo gets the default picture address saved, so the stored value is
            // never null; later code treats that address like an empty one.
            if (user.photoUrl != null) {
                sharedPrefValues.prefsEditor.putString("photourl", "${user.photoUrl}")
            } else {
                sharedPrefValues.prefsEditor.putString(
                    "photourl",
                    "https://notepad-site.example/user.png"
                )
            }
            sharedPrefValues.prefsEditor.putString("displayname", user.displayName)
            sharedPrefValues.prefsEditor.commit()

            progressBar.visibility = View.GONE
            sign_in_button.visibility = View.GONE
            emailSignin.visibility = View.GONE
            privacy.visibility = View.GONE
            cloudtxt.visibility = View.GONE
            cloudtxt0.visibility = View.GONE
            profileback.visibility = View.GONE
            deleteAccount.visibility = View.VISIBLE
            sign_out_button.visibility = View.VISIBLE

            logedindetailslin.visibility = View.VISIBLE
            if (user.photoUrl != null) {
                // Both the default address and an empty string fall back to the bundled account
                // icon, so only a real custom photo is downloaded.
                if ("${user.photoUrl}" != "https://notepad-site.example/user.png" && "${user.photoUrl}" != "") {
                    Glide.with(requireContext()).load("${user.photoUrl}")
                        .circleCrop()
                        .into(profileimage)
                } else {
                    Glide.with(requireContext())
                        .load(R.drawable.ic_baseline_account_circle_24).circleCrop()
                        .into(profileimage)
                }
            } else {
                Glide.with(requireContext())
                    .load(R.drawable.ic_baseline_account_circle_24)
                    .circleCrop()
                    .into(profileimage)
            }


            profilename.text = user.displayName
            profilemailid.text = user.email
            // Email-password accounts stay unverified until the link is used; Google accounts
            // normally report as verified, so the banner is hidden for them.
            if (user.isEmailVerified) {
                verifyemaillin.visibility = View.GONE
            } else {
                verifyemaillin.visibility = View.VISIBLE
            }

            // With no stored sync time this is treated as a first sign-in on this device, so a
            // full sync starts at once and the "synced on" text stays blank until it ends.
            val synctime = sharedPrefValues.prefs.getLong("synctime", 0L)
            if (synctime == 0L) {
                cloudtxt2.text = ""
                progressBar.visibility = View.VISIBLE
                progressDialog.show()
                progressTextview.text = getString(R.string.syncing_notes)

                //Checking if this is user's first login
                redirectFlag = sharedPrefValues.db.countNotes()
                // Reads the cloud join time. If there is none, the local value is uploaded; if
                // there is one and it is older, it replaces the local preference. For example, a
                // cloud value of 1000 and a local value of 2000 leave 1000 stored, while the
                // reverse leaves local untouched. This read runs alongside the download started
                // below, and neither waits for the other.
                sharedPrefValues.fDatabase.child("profile")
                    .child(sharedPrefValues.uid)
                    .child("joined")
                    .get()
                    .addOnSuccessListener { cloudJoined ->

                        if (cloudJoined.value == null) {
                            sharedPrefValues.fDatabase.child("profile")
                                .child(sharedPrefValues.uid)
                                .child("joined")
                                .setValue(joined)

                        } else {
                            if ("${cloudJoined.value}".toLong() < joined)//date of joining according to cloud is older
                            {//update joined to cloud date
                                sharedPrefValues.prefsEditor.putLong("joined", "${cloudJoined.value}".toLong())
                                sharedPrefValues.prefsEditor.apply()
                            }
                        }
                    }
                // Records the moment of this first sign-in in preferences; it is written before
                // the download result comes back.
                sharedPrefValues.prefsEditor.putLong("signinTime", System.currentTimeMillis())
                sharedPrefValues.prefsEditor.apply()

                cloudDatabaseDownload("")

            } else {
                // A saved sync time is shown in a 12-hour format with an AM/PM marker, using the
                // device's default locale.
                val date = Date(synctime)
                val formatter =
                    SimpleDateFormat("dd MMM yyyy hh:mm aa")
                val dateString = formatter.format(date)

                cloudtxt2.text =
                    getString(R.string.synced_on) + ": " + dateString
            }

            // The stats block is hidden when there are no notes; otherwise it shows the count
            // followed by the "journals" text, for example "12 journals".
            val totalnotes = sharedPrefValues.db.countNotes()
            if (totalnotes == 0) {
                userStatsLinearlayout.visibility = View.GONE
            } else {
                journalStats.text = totalnotes.toString() + " " + getString(R.string.journals)
            }
        } else {
            progressBar.visibility = View.GONE
            sign_in_button.visibility = View.VISIBLE
            emailSignin.visibility = View.VISIBLE
            privacy.visibility = View.VISIBLE
            cloudtxt.visibility = View.VISIBLE
            cloudtxt0.visibility = View.VISIBLE
            profileback.visibility = View.VISIBLE
            deleteAccount.visibility = View.GONE
            sign_out_button.visibility = View.GONE
            verifyemaillin.visibility = View.GONE
            logedindetailslin.visibility = View.GONE
        }
    }

    /**
     * Checks input before contacting Firebase, in this order: both fields filled, then an email
     * containing both "@" and ".", then a password of at least 8 characters. For example, "a@b"
     * fails the email check because it has no dot. The Kotlin "and" used here evaluates both
     * sides, but the result is the same as with &&.
     */
    private fun EmailSignIn() {
        signInDialog = Dialog(requireContext())
        signInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        signInDialog.setContentView(R.layout.dialogbox_signin)
        signInDialog.show()

        val emailfield: EditText = signInDialog.findViewById(R.id.usersigninemail)
        val passwordfield: EditText = signInDialog.findViewById(R.id.usersigninpass)
        val sign_in_button: MaterialButton =
            signInDialog.findViewById(R.id.sign_in_button)
        val forgotpassbtn: TextView = signInDialog.findViewById(R.id.forgotPassword)
        val primarysignup: TextView = signInDialog.findViewById(R.id.dontHaveAccount)

        sign_in_button.setOnClickListener {
            val email = emailfield.text.toString()
            val password = passwordfield.text.toString()

            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.enter_email_password),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (email.contains("@") and email.contains(".")) {
                // A password shorter than 8 characters cannot be valid here, so the wrong-password
                // message appears without a network call.
                if (password.length < 8) {
                    Toast.makeText(
                        requireContext(),
                        requireActivity().getString(R.string.wrong_password),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    //Now Doing Sign In operations
                    progressBar.visibility = View.VISIBLE
                    EmailsignIn(email, password)
                }

            } else {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.enter_valid_email),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        // The sign-in dialog is closed before the sign-up dialog opens, so the two are never on
        // screen together.
        primarysignup.setOnClickListener {
            signInDialog.dismiss()
            EmailSignUp()
        }

        // Uses whatever is typed in the sign-in email field. It checks the shape the same way as
        // sign-in and closes the dialog before the reset request goes out.
        forgotpassbtn.setOnClickListener {
            val email = emailfield.text.toString()
            if (email.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.enter_email),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (email.contains("@") and email.contains(".")) {
                signInDialog.dismiss()
                progressBar.visibility = View.VISIBLE
                sendPasswordReset(email)
            } else {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.enter_valid_email),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Checks in this order: every field filled, email shape, both passwords at least 8 characters,
     * then the two passwords equal. For example, "password1" and "password2" pass the length check
     * but stop at the mismatch message. Only input that passes all four checks reaches
     * createAccount.
     */
    private fun EmailSignUp() {
        signUpDialog = Dialog(requireContext())
        signUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        signUpDialog.setContentView(R.layout.dialogbox_signup)
        signUpDialog.show()

        val username: EditText = signUpDialog.findViewById(R.id.username)
        val useremail: EditText = signUpDialog.findViewById(R.id.useremail)
        val userpass1: EditText = signUpDialog.findViewById(R.id.userpass1)
        val userpass2: EditText = signUpDialog.findViewById(R.id.userpass2)
        val sign_up_button: MaterialButton =
            signUpDialog.findViewById(R.id.sign_up_button)

        sign_up_button.setOnClickListener {
            val name = username.text.toString()
            val email = useremail.text.toString()
            val password = userpass1.text.toString()
            val passwordAgain = userpass2.text.toString()


            if (name.isEmpty() || email.isEmpty() || password.isEmpty() || passwordAgain.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.fill_the_fields),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (!(email.contains("@") and email.contains("."))) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.enter_valid_email),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (password.length < 8 || passwordAgain.length < 8) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.weak_password),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (password != passwordAgain) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.passwords_not_match),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                //Making account
                progressBar.visibility = View.VISIBLE
                createAccount(email, password, name)
            }
        }
    }

    /**
     * The dialog is dismissed only on success, so after a failure the user can correct the input
     * and try again. The failure is rethrown so that the catch clauses can pick a message by
     * exception type: bad credentials, an unknown account, or anything else.
     */
    private fun EmailsignIn(email: String, password: String) {

        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {
                    signInDialog.dismiss()
                    val user = auth.currentUser
                    updateUI(user)
                    signInListener!!.onSignIn()
                } else {
                    progressBar.visibility = View.GONE
                    try {
                        throw task.exception!!
                    } catch (e: FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.incorrect_password),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } catch (e: FirebaseAuthInvalidUserException) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.account_not_found),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } catch (e: Exception) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
    }

    /**
     * Shows one of two messages and hides the progress bar whatever the outcome; the sign-in
     * dialog was already closed by the caller.
     */
    fun sendPasswordReset(useremail: String) {
        auth.sendPasswordResetEmail(useremail).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.password_reset_mail_sent),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Creating the account also signs the user in. The follow-up profile update sets the chosen
     * name and the default picture address that updateUI and profilePicChanger treat as "no
     * photo". Only when that update succeeds does the signed-in flow continue.
     */
    private fun createAccount(email: String, password: String, username: String) {
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful) {

                    // Account created, set the profile name and picture
                    val user = auth.currentUser

                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(username)
                        .setPhotoUri(Uri.parse("https://notepad-site.example/user.png"))
                        .build()

                    user!!.updateProfile(profileUpdates)
                        .addOnCompleteListener { updateTask ->
                            if (updateTask.isSuccessful) {
                                // sendEmailVerification is asynchronous, so updateUI and the
                                // welcome message run first; once the mail is sent, it signs the
                                // new user out so that they sign in again after verifying.
                                signUpDialog.dismiss()
                                sendEmailVerification()
                                updateUI(user)
                                signInListener!!.onSignIn()
                                Toast.makeText(
                                    requireContext(),
                                    requireActivity().getString(R.string.welcome) + " " + user.displayName,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                } else {
                    // If account creation fails, display a message to the user.
                    try {
                        // An email that is already registered gets its own message, and any other
                        // failure the generic one; both leave the signed-out layout.
                        throw task.exception!!
                    } catch (e: FirebaseAuthUserCollisionException) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.already_registered),
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    progressBar.visibility = View.GONE
                    updateUI(null)
                }
            }
    }

    /**
     * Needs a signed-in user. After a successful send it shows where the mail went and signs out,
     * and signOut's updateUI(null) also hides the progress bar. On failure it only hides the bar
     * and shows a message.
     */
    private fun sendEmailVerification() {
        progressBar.visibility = View.VISIBLE
        val user = auth.currentUser!!
        user.sendEmailVerification()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val alertBuilder = MaterialAlertDialogBuilder(requireContext())
                    alertBuilder.setMessage(
                        requireActivity().getString(R.string.verification_mail_to) + " " + user.email + "\n\n${
                            requireActivity().getString(R.string.click_to_verify)
                        }"
                    )
                    alertBuilder.setPositiveButton(requireActivity().getString(R.string.okay)) { _, _ ->
                    }
                    alertBuilder.show()
                    signOut()
                } else {
                    progressBar.visibility = View.GONE
                    Toast.makeText(
                        requireContext(),
                        requireActivity().getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    /**
     * Firebase sign-out and the in-memory uid are cleared at once. The stored profile values are
     * blanked, with commit, only after the Google client has also signed out; then the layout is
     * reset and the host is told.
     */
    private fun signOut() {
        auth.signOut()
        sharedPrefValues.uid = ""
        googleSignInClient.signOut().addOnCompleteListener(requireActivity()) {
            val edit: SharedPreferences.Editor = sharedPrefValues.prefs.edit()
            edit.putString("email", "")
            edit.putString("uid", "")
            edit.putString("photourl", "")
            edit.putString("displayname", "")
            edit.commit()
            updateUI(null)
            signInListener!!.onSignOut()
        }
    }

    /**
     * Firebase only deletes an account after a recent login, so the delete path goes straight to
     * reauthentication only within the time limit below. A missing timestamp or an older login
     * leads to a prompt that signs the user out so they can sign in again.
     */
    fun accountDeleteFunction() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_delete)

        dialog.show()

        val deleteBtnDialog = dialog.findViewById<TextView>(R.id.deletebtn)
        val cancelBtnDialog = dialog.findViewById<TextView>(R.id.cancelbtn)

        cancelBtnDialog.setOnClickListener {
            dialog.dismiss()
        }
        deleteBtnDialog.setOnClickListener {
            dialog.dismiss()
            progressBar.visibility = View.VISIBLE


            val tmpCurrentUser = FirebaseAuth.getInstance().currentUser
            val currentTimeMillis = System.currentTimeMillis()
            //the user's last sign in(miliseconds)
            val lastSignInTimeMillis = tmpCurrentUser?.metadata?.lastSignInTimestamp
            if (lastSignInTimeMillis != null && (currentTimeMillis - lastSignInTimeMillis <= 600000))//10 mins survival limit
            {
                reAuthenticate(tmpCurrentUser!!)
            } else {
                val alertBuilder = MaterialAlertDialogBuilder(requireContext())
                alertBuilder.setMessage(getString(R.string.signin_again_msg))
                alertBuilder.setPositiveButton(getString(R.string.sign_in_again)) { _, _ ->
                    progressBar.visibility = View.GONE
                    signOut()
                }
                alertBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    progressBar.visibility = View.GONE
                }
                alertBuilder.show()

            }
        }
    }

    /**
     * Reauthenticates through each sign-in provider linked to the user. A "password" provider asks
     * for the password in a dialog, while "google.com" reuses the last Google account's id token.
     * Other provider ids are skipped, and a successful reauthentication leads to deleteData.
     */
    fun reAuthenticate(theCurrentUser: FirebaseUser) {
        for (user in theCurrentUser.providerData) {
            val providerId = user.providerId
            if (providerId == "password") {
                val layoutInflater = requireActivity().layoutInflater
                val view: View = layoutInflater.inflate(R.layout.dialogbox_password, null)
                val editname: EditText = view.findViewById(R.id.editname)
                val save: TextView = view.findViewById(R.id.save)
                val cancel: TextView = view.findViewById(R.id.cancel)
                val mBuilder =
                    MaterialAlertDialogBuilder(requireActivity())
                        .setCancelable(true)
                        .setView(view)
                val mAlertDialog = mBuilder.create()
                mAlertDialog.show()

                cancel.setOnClickListener {
                    mAlertDialog.dismiss()
                    progressBar.visibility = View.GONE
                }
                // The dialog closes only after the reauthentication succeeds; after a wrong
                // password it stays open, so the user can try again.
                save.setOnClickListener {
                    val email = theCurrentUser.email
                    val authCredential: AuthCredential =
                        EmailAuthProvider.getCredential(email!!, editname.text.toString())
                    theCurrentUser.reauthenticate(authCredential)
                        .addOnCompleteListener(OnCompleteListener<Void?> { task ->
                            if (task.isSuccessful) {
                                deleteData()
                                mAlertDialog.dismiss()
                            } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.wrong_password),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                }
            } else if (providerId == "google.com") {
                // Without a Google account cached on the device nothing happens here, and the
                // progress bar shown by accountDeleteFunction stays visible.
                val signInAccount = GoogleSignIn.getLastSignedInAccount(requireContext())
                if (signInAccount != null) {
                    val authCredential =
                        GoogleAuthProvider.getCredential(signInAccount.idToken, null)
                    theCurrentUser.reauthenticate(authCredential)
                        .addOnCompleteListener(OnCompleteListener<Void?> { task ->
                            if (task.isSuccessful) {
                                deleteData()
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                                progressBar.visibility = View.GONE
                            }
                        })
                }
            }
        }
    }

    /**
     * Starts removing the user's notes node and profile node without waiting for either to finish,
     * then goes on to the storage files. The account itself is deleted last, at the end of
     * deleteFilesInPath.
     */
    fun deleteData() {
        sharedPrefValues.fDatabase.child(sharedPrefValues.uid).removeValue()
        sharedPrefValues.fDatabase.child("profile").child(sharedPrefValues.uid).removeValue()

        deleteFilesInPath()
    }

    /**
     * Deletes every file directly under this user's storage folder, then deletes the account. The
     * account deletion runs once the count of finished deletes, successful or not, reaches the
     * number of files. A failed file delete still counts, so one failure does not block account
     * removal, and neither does a failed listing.
     */
    fun deleteFilesInPath() {
        // This is the same folder that processImageGiven uploads the profile picture into.
        val storageRef = sharedPrefValues.fStorage.child("diary/" + sharedPrefValues.uid)
        storageRef.listAll()
            .addOnSuccessListener { listResult ->
                val deletedCount = Ref.IntRef()
                val totalCount = listResult.items.size
                // With no files no callback would ever fire, so the account is deleted right away
                // and the loop below runs zero times.
                if (totalCount == 0) {
                    deleteUser()
                }

                for (fileRef in listResult.items) {
                    val onDeleted = DeleteFilesCallback(deletedCount, totalCount, this)
                    fileRef.delete().addOnSuccessListener(onDeleted).addOnFailureListener { onDeleted(null) }
                }
            }
            .addOnFailureListener { deleteUser() }
    }

    /**
     * On success it clears the local tables and the "pref" preferences, resets the layout and
     * closes every activity in the task. If Firebase still wants a recent login, the user is
     * offered a sign-out so they can sign in again; other errors show a generic message.
     */
    fun deleteUser() {
        val theCurrentUser = auth.currentUser
        theCurrentUser!!.delete()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    sharedPrefValues.db.clearTables()
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.account_deleted_2),
                        Toast.LENGTH_SHORT
                    ).show()
                    sharedPrefValues.uid = ""

                    val prefs: SharedPreferences = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val edit = prefs.edit()
                    edit.clear()
                    edit.commit()

                    updateUI(null)
                    progressBar.visibility = View.GONE
                    requireActivity().finishAffinity()
                } else {
                    try {
                        throw task.exception!!
                    } catch (e: FirebaseAuthRecentLoginRequiredException) {
                        val alertBuilder = MaterialAlertDialogBuilder(requireContext())
                        alertBuilder.setMessage(getString(R.string.signin_again_msg))
                        alertBuilder.setPositiveButton(getString(R.string.sign_in_again)) { _, _ ->
                            signOut()
                        }
                        alertBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ ->

                        }
                        alertBuilder.show()
                    } catch (e: Exception) {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Runs after either branch, so the progress bar is hidden whatever happened.
                progressBar.visibility = View.GONE
            }
    }


    /**
     * Shows the current picture in a dialog; the default address, an empty value or no user at all
     * shows the bundled icon. The upload button swaps this dialog for a chooser: the negative
     * button opens the gallery and the positive button the camera.
     */
    private fun profilePicChanger() {
        val layoutInflater = requireActivity().layoutInflater
        val view: View = layoutInflater.inflate(R.layout.dialogbox_profile_pic, null)
        val dialogProfileImage: ImageView = view.findViewById(R.id.profileimage)
        val uploadimgbtn: MaterialButton =
            view.findViewById(R.id.uploadimage)


        val mBuilder =
            MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setView(view)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.show()

        val user = auth.currentUser

        if (user != null && user.photoUrl != null) {
            val tmpPhotoUrl = if ("${user.photoUrl}" == "https://notepad-site.example/user.png" || "${user.photoUrl}" == "") {
                ""
            } else {
                "${user.photoUrl}"
            }

            if (tmpPhotoUrl == "") {
                Glide.with(requireActivity())
                    .load(R.drawable.ic_baseline_account_circle_24)
                    .into(dialogProfileImage)

            } else {
                Glide.with(requireActivity())
                    .load(tmpPhotoUrl)
                    .into(dialogProfileImage)
            }

        } else {
            Glide.with(requireActivity())
                .load(R.drawable.ic_baseline_account_circle_24)
                .into(dialogProfileImage)
        }

        uploadimgbtn.setOnClickListener {
            mAlertDialog.dismiss()

            val builder = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.choose_image_from)
                .setCancelable(true)
                .setNegativeButton(R.string.gallery) { _, _ ->
                    selectImageFromGalleryResult.launch("image/*")
                }
                .setPositiveButton(R.string.camera) { _, _ ->
                    lifecycleScope.launchWhenStarted {
                        // launchWhenStarted holds the camera block back until the fragment is at
                        // least STARTED, so it runs even if the tap arrives while the fragment is
                        // in the background.
                        PickImageSelectionBlock(this@AccountFragment)()
                    }
                }
                .create()
            builder.show()
        }
    }

    /**
     * createTempFile already creates the file in the cache directory with a random middle part, so
     * createNewFile here returns false and has no effect. The returned content Uri uses this
     * authority, which has to match a FileProvider declared for the app.
     */
    fun getTmpFileUri(): Uri {
        val tmpFile = File.createTempFile(
            "tmp_image_file",
            ".png",
            requireActivity().cacheDir
        ).apply {
            createNewFile()
            deleteOnExit()
        }
        return FileProvider.getUriForFile(
            requireContext().applicationContext,
            "com.renrolin.simplenotepad.provider",
            tmpFile
        )
    }

    /**
     * Glide decodes the image as a bitmap without disk caching. The bitmap is then scaled so its
     * longer side is at most 512 pixels, compressed to JPEG at quality 70 and uploaded to the
     * user's profile-picture path, replacing any earlier file there. The outer catch only covers
     * errors while the Glide request is set up; work inside onResourceReady is covered by the
     * inner catch.
     */
    private fun processImageGiven(uri: Uri) {
        progressBar.visibility = View.VISIBLE
        Toast.makeText(
            requireContext(),
            requireActivity().getString(R.string.uploading) + ". " + requireActivity().getString(R.string.please_wait) + "..!",
            Toast.LENGTH_SHORT
        ).show()

        try {
            Glide
                .with(requireContext())
                .asBitmap()
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        try {
                            val scaled: Bitmap? = scaleBitmapDown(bitmap, 512)
                            val baos = ByteArrayOutputStream()
                            scaled?.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                            val data = baos.toByteArray()

                            val storage = FirebaseStorage.getInstance()
                            val storageRef = storage.reference
                            val profilePicRef =
                                storageRef.child("diary/" + sharedPrefValues.uid + "/profilepic.jpg")

                            val uploadTask = profilePicRef.putBytes(data)

                            uploadTask.addOnFailureListener {
                                // Handle unsuccessful uploads
                                Toast.makeText(
                                    requireContext(),
                                    requireActivity().getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                                progressBar.visibility = View.GONE
                            }.addOnSuccessListener(ImageUploadSuccessCallback(profilePicRef, this@AccountFragment))

                        } catch (_: Exception) {
                            Toast.makeText(
                                requireContext(),
                                requireActivity().getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                            progressBar.visibility = View.GONE
                        }
                    }
                })
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                requireActivity().getString(R.string.something_went_wrong) + " Error 208",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Keeps the aspect ratio and never enlarges an image that is smaller on both sides. For
     * example, 1024×768 with max 512 gives 512×384, 768×1024 gives 384×512, 600×600 gives 512×512
     * and 300×200 stays 300×200. An image of 512×100 falls into the wide branch and stays 512×100.
     * Filtering is off, so the scaling is nearest-neighbour.
     */
    fun scaleBitmapDown(bitmap: Bitmap, maxDimension: Int): Bitmap? {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        var resizedWidth = maxDimension
        var resizedHeight = maxDimension
        if (originalHeight < maxDimension && originalWidth < maxDimension) {
            resizedWidth = originalWidth
            resizedHeight = originalHeight
        } else if (originalHeight > originalWidth) {
            resizedHeight = maxDimension
            resizedWidth = (resizedHeight * originalWidth.toFloat() / originalHeight).toInt()
        } else if (originalWidth > originalHeight) {
            resizedWidth = maxDimension
            resizedHeight = (resizedWidth * originalHeight.toFloat() / originalWidth).toInt()
        } else {
            resizedHeight = maxDimension
            resizedWidth = (resizedHeight * originalWidth.toFloat() / originalHeight).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false)
    }

    /**
     * The edit field starts with the name currently shown. Save closes the dialog right away; the
     * profile update finishes later, and only a success updates the label and the stored
     * "displayname".
     */
    private fun profileNamefunction() {
        val layoutInflater = requireActivity().layoutInflater
        val view: View = layoutInflater.inflate(R.layout.dialogbox_profile_name, null)
        val editname: EditText = view.findViewById(R.id.editname)
        val save: TextView = view.findViewById(R.id.save)
        val cancel: TextView = view.findViewById(R.id.cancel)

        editname.setText(profilename.text.toString())

        val mBuilder =
            MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setView(view)
        val mAlertDialog = mBuilder.create()
        mAlertDialog.show()

        cancel.setOnClickListener {
            mAlertDialog.dismiss()
        }
        save.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            val user = auth.currentUser

            val profileUpdates = UserProfileChangeRequest.Builder()
                .setDisplayName(editname.text.toString())
                .build()

            user!!.updateProfile(profileUpdates)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.name_changed),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        profilename.text = editname.text.toString()
                        val prefs = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                        val edit: SharedPreferences.Editor = prefs.edit()
                        edit.putString("displayname", editname.text.toString())
                        edit.apply()
                    } else {
                        Toast.makeText(
                            requireContext(),
                            requireActivity().getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    progressBar.visibility = View.GONE
                }
            mAlertDialog.dismiss()
        }
    }

    private fun cloudDatabaseDownload(nextitem: String) {
        // A sync starts on the first page with the key lists of any earlier sync emptied, so only
        // this sync's keys decide what is uploaded.
        if (nextitem == "") {
            cloudCreatedList.clear()
            pendingCreatedList.clear()
        }
        // Notes are downloaded in pages of 256, continuing after the last key of the previous page
        val query = if (nextitem == "") {
            // Paging relies on the same orderByKey: startAfter the previous page's last key
            // returns the next 256 keys in the same order. For example, 600 cloud notes arrive as
            // pages of 256, 256 and 88, and the fourth, empty query ends the download.
            sharedPrefValues.fDatabase.child(sharedPrefValues.uid + "/").orderByKey()
                .limitToFirst(256)
        } else {
            sharedPrefValues.fDatabase.child(sharedPrefValues.uid + "/").orderByKey()
                .startAfter(nextitem).limitToFirst(256)
        }

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.childrenCount > 0) {
                    var lastKey = ""
                    for (child in dataSnapshot.children) {
                        // The key is recorded even if its value cannot be read as
                        // FirebaseDataItemNote, so such a key still counts as present in the
                        // cloud.
                        cloudCreatedList.add("${child.key}")
                        lastKey = "${child.key}"

                        val cloudSnapshot = child.getValue(FirebaseDataItemNote::class.java)

                        // A cloud note is added locally only when no local note has the same
                        // creation time, so existing local notes are never overwritten. Missing
                        // fields become empty strings or 0, and the final 1 is the same status
                        // cloudDatabaseUpload sets through updateSyncStatus after a successful
                        // upload.
                        if (sharedPrefValues.db.isNoteCreatedTimePresent(child.key.toString()
                                .toLong()) == 0
                            && cloudSnapshot != null
                        ) {
                            val title = cloudSnapshot.titleContent ?: ""
                            val note = cloudSnapshot.noteContent ?: ""
                            val tag = cloudSnapshot.categoryContent ?: ""
                            val pin = cloudSnapshot.pinned ?: 0

                            sharedPrefValues.db.addNote(
                                child.key.toString().toLong(),
                                title,
                                note,
                                tag,
                                pin,
                                1
                            )
                        }
                    }

                    // Asks for the next page, even after a short page; only an empty result ends
                    // the loop.
                    cloudDatabaseDownload(lastKey)
                } else {
                    //Sychronisation download and sharedPrefValues.db update is done
                    syncDatabaseProcessing()
                }
            }

            // A cancelled or denied query ends the sync with a message. Nothing is uploaded and
            // no sync time is recorded.
            override fun onCancelled(databaseError: DatabaseError) {
                Toast.makeText(
                    requireContext(),
                    requireActivity().getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
                progressBar.visibility = View.GONE
                progressDialog.dismiss()
            }
        })

    }

    /**
     * Runs after the download, so local notes already include everything pulled from the cloud.
     * Local notes with an empty cloud means everything is uploaded, and both empty means only the
     * sync time is saved. Otherwise the upload list is the local notes the cloud lacks plus any
     * from getPendingSyncList, with no duplicates. For example, local {1,2,3,4}, cloud {2,3,4} and
     * pending-sync {3} give {1,3}.
     */
    private fun syncDatabaseProcessing() {
        if (sharedPrefValues.db.countNotes() != 0 && cloudCreatedList.size == 0) {
            //cloud is empty
            //upload all offline and pending to online
            pendingCreatedList = sharedPrefValues.db.getNoteCreatedList()
            cloudDatabaseUpload(0)
        } else if (sharedPrefValues.db.countNotes() == 0 && cloudCreatedList.size == 0) {
            //both are empty
            lastSyncDetailsSaver()
        } else {
            //cloud contains items
            offlineCreatedList = sharedPrefValues.db.getNoteCreatedList()
            offlineCreatedList.forEachIndexed { index, item ->
                if (!cloudCreatedList.contains(offlineCreatedList[index])) {
                    pendingCreatedList.add(offlineCreatedList[index])
                }
            }

            var noteItemdetail = sharedPrefValues.db.getPendingSyncList()
            noteItemdetail.forEachIndexed { index, item ->
                if (!pendingCreatedList.contains(noteItemdetail[index])) {
                    pendingCreatedList.add(noteItemdetail[index])
                }
            }

            if (pendingCreatedList.size == 0) {
                //this means cloud and offline both contain all possible data to each other
                lastSyncDetailsSaver()
            } else {
                //Upload ONLY pending list to cloud
                cloudDatabaseUpload(0)
            }
        }
    }

    /**
     * Uploads one note at a time; each write's callback starts the next index, so writes never
     * overlap. A failed write still moves on and leaves that note unmarked, so it can be picked up
     * by a later sync. A key with no local note is skipped, and after the last index the sync time
     * is saved.
     */
    private fun cloudDatabaseUpload(i: Int) {
        if (i < pendingCreatedList.size) {
            val itemdetail = sharedPrefValues.db.getANoteByCreatedTime(pendingCreatedList[i])
            if (itemdetail.size != 0) {
                val titleContent = itemdetail[0].titleContent
                val noteContent = itemdetail[0].noteContent
                val categoryContent = itemdetail[0].categoryContent
                val pinned = itemdetail[0].pinned
                val note = DataItemNoteChild(
                    titleContent,
                    noteContent,
                    categoryContent,
                    pinned
                )

                // Written under the user's node with the creation time as its key, the same place
                // and key format that cloudDatabaseDownload reads.
                sharedPrefValues.fDatabase.child(sharedPrefValues.uid).child(pendingCreatedList[i])
                    .setValue(note).addOnSuccessListener {
                        sharedPrefValues.db.updateSyncStatus(pendingCreatedList[i].toLong(), 1)
                        cloudDatabaseUpload(i + 1)
                    }.addOnFailureListener {
                        cloudDatabaseUpload(i + 1)
                    }
            } else {
                cloudDatabaseUpload(i + 1)
            }
        } else {
            lastSyncDetailsSaver()
        }
    }

    /**
     * Records the sync time with commit and updates the label and progress views. The dismiss is
     * guarded by the try because requireActivity throws when the fragment is no longer attached.
     */
    fun lastSyncDetailsSaver() {
        val currentDate = Date()

        // convert date to milliseconds
        val millis = currentDate.time

        sharedPrefValues.prefsEditor.putLong("synctime", millis)
        sharedPrefValues.prefsEditor.commit()
        val formatter = SimpleDateFormat("dd MMM yyyy hh:mm aa") // Maintaining Format
        val formattedDate = formatter.format(currentDate)

        cloudtxt2.text = getString(R.string.synced_on) + ": " + formattedDate
        Toast.makeText(
            requireContext(),
            requireActivity().getString(R.string.synced_successfully),
            Toast.LENGTH_SHORT
        )
            .show()
        progressBar.visibility = View.GONE
        try {
            if (!requireActivity().isFinishing) {
                progressDialog.dismiss()
            }
        } catch (_: Exception) {

        }


        // A count above the one taken before the sync means the download added notes, so
        // MainActivity is started fresh and the old task is closed. For example, 5 notes before
        // and 3 downloaded gives 8 > 5 and a restart; a sync that only uploads leaves the count
        // unchanged and stays on this screen.
        if (sharedPrefValues.db.countNotes() > redirectFlag) {
            //New data has been added to offline notes from returning user cloud
            val intent = Intent(requireActivity(), MainActivity::class.java)
            startActivity(intent)
            requireActivity().finishAffinity()
        }
    }


    /**
     * Runs each time the fragment becomes visible, so the layout follows the current Firebase
     * user, and a signed-in user with no stored sync time starts a sync again.
     */
    override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = auth.currentUser
        updateUI(currentUser)

    }

}
