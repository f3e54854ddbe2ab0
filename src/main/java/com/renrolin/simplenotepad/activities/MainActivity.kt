/*
 * Hosts the notepad's main screen. It has a search bar with settings, sign-in and premium menu
 * actions, a search view that runs a database search into a staggered grid, and a fragment
 * container that switches between the notes, completed and account pages. A navigation rail drives
 * the pages in landscape and a bottom bar in portrait. onCreate wires these up, reads the
 * "notification" and "sharedText" intent extras, and connects a billing client whose purchase
 * query writes a "premiumuser" preference. For non-premium users it also asks for ad consent
 * before starting the ads SDK once. onResume reads saveFlag and searchPageFlag from
 * sharedPrefValues to reopen a page or rerun the search. Fragments are always swapped through
 * replaceFragment, which tags and back-stacks each one by its class simple name, and those names
 * drive the page checks and back navigation.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.adapters.RecyclerAdapterNotes
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.fragments.AccountFragment
import com.renrolin.simplenotepad.fragments.CompletedFragment
import com.renrolin.simplenotepad.fragments.NotesFragment
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.NotesItemClickListener
import com.renrolin.simplenotepad.interfaces.NotesItemLongClickListener
import com.renrolin.simplenotepad.interfaces.SignInChangeListener
import com.renrolin.simplenotepad.objects.AdsHandling
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.search.SearchBar
import com.google.android.material.search.SearchView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Serves as the click and long-click listener for the search adapters it builds, as the sign-in
 * listener that toggles the cloud menu item, and as the billing client's purchase listener.
 */
class MainActivity : BaseActivity(), NotesItemClickListener, NotesItemLongClickListener,SignInChangeListener, PurchasesUpdatedListener {

    /**
     * Floating button that opens WriteActivity; the search transition listener hides it while the
     * search view is showing.
     */
    lateinit var  write: FloatingActionButton
    lateinit var searchbar: SearchBar
    lateinit var searchview: SearchView
    /**
     * Rebuilt from scratch on every change of the search text.
     */
    lateinit var searchAdapter: RecyclerAdapterNotes
    lateinit var diaryContentRecyclerview: RecyclerView
    lateinit var gridLayoutManager: StaggeredGridLayoutManager
    /**
     * Only one of bottomNavigationView and sideNavigationRail is assigned in onCreate, chosen by
     * orientation, so every use of them sits behind the same orientation check; reading the
     * unassigned one would throw UninitializedPropertyAccessException.
     */
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var sideNavigationRail: NavigationRailView
    lateinit var emptyDataTextview: TextView
    /**
     * Holds the current search results, assigned in afterTextChanged; onNoteClick and
     * onNoteLongClick index into it, so click positions refer to this list.
     */
    lateinit var diaryEntries: MutableList<DataItemNote>
    /**
     * Set to 1 while the search view is shown and to 0 when it is hidden; onBackPressed uses it to
     * close the search before finishing the activity.
     */
    var searchFlag:Int=0
    /**
     * Column count for the staggered search grid.
     */
    var gridcount =2

    /**
     * Assigned only for non-premium users in onCreate, just before requestConsent, which needs it.
     */
    private lateinit var consentInformation: ConsentInformation
    // Use an atomic boolean to initialize the Google Mobile Ads SDK only once.
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    /**
     * Null until onCreate builds it; queryPurchases and handlePurchase dereference it with !!, so
     * they depend on that build having succeeded.
     */
    private var billingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_main)

        // Both default to empty: an empty sharedText skips the shared-text flow below, and an
        // empty notificationText skips opening the purchase screen.
        var sharedText = ""
        var notificationText = ""

        // Initialize your UI components
        write=findViewById(R.id.write)
        searchbar=findViewById(R.id.searchbar)
        searchview=findViewById(R.id.searchview)
        diaryContentRecyclerview = findViewById(R.id.diaryContentRecyclerview)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)

        try {
            val arguments: Intent = this.intent
            // A missing "notification" extra counts as empty, so a "sharedText" extra is still
            // read below.
            notificationText = arguments.getStringExtra("notification") ?: ""
            try {
                // getStringExtra returns null when the extra is absent, so !! throws; the inner
                // catch swallows that and leaves sharedText as "".
                sharedText = arguments.getStringExtra("sharedText")!!
            }catch (e:Exception){

            }
        }catch (e:Exception){
            // Any failure reading the intent falls back to no notification action.
            notificationText = ""
        }

        searchbar.inflateMenu(R.menu.searchbar_menu)
        // The listener returns true for every item, so each tap counts as consumed.
        searchbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.settingsButton ->{
                    // Settings opens from the block handed to AdsHandling.showAd, not directly.
                    AdsHandling.showAd(context = this,activity = this){
                        val intent=Intent(this,SettingsActivity::class.java)
                        startActivity(intent)
                    }
                }

                R.id.cloudButton ->{
                    // The tag check avoids stacking a second AccountFragment on top of the current
                    // one. The nav item is checked in both cases, so the highlighted item matches
                    // the page.
                    val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                    if (currentFragment?.tag != "AccountFragment") {
                        replaceFragment(AccountFragment())
                    }
                    // Picks whichever navigation view was assigned for the current orientation.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        var menuItem = sideNavigationRail.menu.findItem(R.id.account)
                        menuItem.isChecked = true
                    } else {
                        var menuItem = bottomNavigationView.menu.findItem(R.id.account)
                        menuItem.isChecked = true
                    }
                }

                R.id.premiumButton ->{
                    startActivity(Intent(this,PurchaseActivity::class.java))
                }
            }
            true
        }

        // Links the search view to the bar so that tapping the bar expands the full search view.
        searchview.setupWithSearchBar(searchbar)

        // The premium entry is shown only when premiumuser is 0.
        if(sharedPrefValues.premiumuser==0) {
            searchbar.menu.findItem(R.id.premiumButton).isVisible = true
        }else{
            searchbar.menu.findItem(R.id.premiumButton).isVisible = false
        }

        // The empty-state text starts visible; the search watcher later switches its message and
        // visibility.
        emptyDataTextview.visibility=View.VISIBLE
        val searchViewEditText = searchview.editText
        searchViewEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Not needed
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {
                // The trimmed text decides the branch, so whitespace-only input such as "   " is
                // treated as an empty query and shows the search hint.
                if (s?.trim()!!.isNotBlank()) {
                    // The untrimmed string is passed to the search, so " milk" is searched with
                    // its leading space.
                    diaryEntries = sharedPrefValues.db.getSearchNotes(s.toString())
                    // A new layout manager and adapter are built on each keystroke, and this
                    // activity is passed as both click listeners, which routes taps on results to
                    // onNoteClick and onNoteLongClick.
                    gridLayoutManager = StaggeredGridLayoutManager(gridcount, LinearLayout.VERTICAL)
                    searchAdapter = RecyclerAdapterNotes(this@MainActivity,diaryEntries,this@MainActivity,this@MainActivity)
                    diaryContentRecyclerview.layoutManager = gridLayoutManager
                    diaryContentRecyclerview.adapter = searchAdapter
                    // With zero matches the list is empty and the "no matching" message replaces
                    // it.
                    if(diaryEntries.size==0) {
                        emptyDataTextview.visibility=View.VISIBLE
                        emptyDataTextview.text = this@MainActivity.getString(R.string.no_matching_journal)
                    }else{
                        emptyDataTextview.visibility=View.INVISIBLE
                    }
                } else {
                    // Clearing the query swaps in an empty list, so the grid empties and the
                    // "search for journals" hint shows.
                    diaryEntries = ArrayList()
                    gridLayoutManager = StaggeredGridLayoutManager(gridcount, LinearLayout.VERTICAL)
                    searchAdapter = RecyclerAdapterNotes(this@MainActivity,diaryEntries,this@MainActivity,this@MainActivity)
                    diaryContentRecyclerview.layoutManager = gridLayoutManager
                    diaryContentRecyclerview.adapter = searchAdapter
                    if(diaryEntries.size==0) {
                        emptyDataTextview.visibility=View.VISIBLE
                        emptyDataTextview.text = this@MainActivity.getString(R.string.search_for_journals)
                    }else{
                        emptyDataTextview.visibility=View.INVISIBLE
                    }
                }
            }
        })

        // Only the SHOWING and HIDDEN states change anything; the intermediate states leave
        // searchFlag and the button as they are.
        searchview.addTransitionListener { searchView, previousState, newState ->
            if (newState == SearchView.TransitionState.SHOWING) {
               searchFlag=1
               write.visibility=View.GONE
            } else if (newState == SearchView.TransitionState.HIDDEN) {
                searchFlag=0
                write.visibility=View.VISIBLE
            }
        }

        // Landscape uses the side navigation rail, portrait the bottom navigation view
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each rail item replaces the fragment only when the current tag differs and
                    // returns true so the rail marks the item selected; the else branch also
                    // returns true.
                    sideNavigationRail = findViewById(R.id.sideNavigationRail)

                    sideNavigationRail.setOnItemSelectedListener { item ->
                        when (item.itemId) {
                            R.id.notes -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "NotesFragment") {
                                    replaceFragment(NotesFragment())
                                }
                                true
                            }
                            R.id.recyclebin -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "CompletedFragment") {
                                    replaceFragment(CompletedFragment())
                                }
                                true
                            }
                            R.id.account -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "AccountFragment") {
                                    replaceFragment(AccountFragment())
                                }
                                true
                            }
                            else -> true
                        }
                    }
                }
                else {
                    // Same item-to-fragment mapping as the rail, for portrait.
                    bottomNavigationView = findViewById(R.id.bottomNavigationView)
                    bottomNavigationView.setOnItemSelectedListener { item ->
                        when (item.itemId) {
                            R.id.notes -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "NotesFragment") {
                                    replaceFragment(NotesFragment())
                                }
                                true
                            }
                            R.id.recyclebin -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "CompletedFragment") {
                                    replaceFragment(CompletedFragment())
                                }
                                true
                            }
                            R.id.account -> {
                                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                                if (currentFragment?.tag != "AccountFragment") {
                                    replaceFragment(AccountFragment())
                                }
                                true
                            }
                            else -> true
                        }
                    }
                }

        // The notes page is always loaded first and, like every page, goes onto the back stack as
        // "NotesFragment".
        replaceFragment(NotesFragment())

        // The write button also routes through AdsHandling.showAd before opening WriteActivity.
        write.setOnClickListener {
            AdsHandling.showAd(context = this,activity = this){
                val intent=Intent(this,WriteActivity::class.java)
                startActivity(intent)
            }
        }

        // The cloud item is shown only while uid is empty; onSignIn and onSignOut keep it in step
        // afterwards.
        if((sharedPrefValues.uid.length)==0) {
            searchbar.menu.findItem(R.id.cloudButton).isVisible = true
        }else{
            searchbar.menu.findItem(R.id.cloudButton).isVisible = false
        }

        // Shared text is placed into the writing buffer kept in prefs, and then WriteActivity is
        // opened.
        if(sharedText!="") {
            val edit = sharedPrefValues.prefs.edit()
            // Missing keys read as "", so a fresh install counts as having no unfinished draft.
            var ti: String? = sharedPrefValues.prefs.getString("writing_buffer_title","")
            var note: String? = sharedPrefValues.prefs.getString("writing_buffer_note","")
            // With no draft, the shared text becomes the buffered note with the current time;
            // title and category are not written.
            if (ti == "" && note == "") {
                edit.putLong("writing_buffer_date", System.currentTimeMillis())
                edit.putString("writing_buffer_note", sharedText)
                edit.apply()
                AdsHandling.showAd(context = this,activity = this){
                    val intent = Intent(this, WriteActivity::class.java)
                    startActivity(intent)
                }
            }else {
                // With a draft present, the user chooses. Yes clears the title, stores the shared
                // text as the note, and sets the category to the last used one, or to the
                // "personal" string when getLastCategory returns "". Cancel leaves the draft
                // untouched and drops the shared text.
                val dialog: AlertDialog = MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.discard_uncompleted).setCancelable(true)
                    .setPositiveButton(R.string.yes, { dialogInt, i ->
                        edit.putLong("writing_buffer_date", System.currentTimeMillis())
                        edit.putString("writing_buffer_title","")
                        edit.putString("writing_buffer_note", sharedText)
                        val lastCategory=sharedPrefValues.db.getLastCategory()
                        if(lastCategory==""){
                            edit.putString("writing_buffer_category", this.getString(R.string.personal))
                        }else{
                            edit.putString("writing_buffer_category", lastCategory)
                        }
                        edit.apply()
                        AdsHandling.showAd(context = this,activity = this){
                            val intent = Intent(this, WriteActivity::class.java)
                            startActivity(intent)
                        }
                    }).setNegativeButton(R.string.cancel, { dialogInt, i ->
                    }).create()
                dialog.show()
            }
        }

        // A "premium" notification extra opens the purchase screen straight away.
        if(notificationText == "premium"){
            startActivity(Intent(this,PurchaseActivity::class.java))
        }

        // The client allows pending purchases and reports updates to onPurchasesUpdated. Purchases
        // are queried only when setup finishes with OK. Any exception here is caught and ignored.
        try{
            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            billingClient?.startConnection(object : BillingClientStateListener {

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchases()
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }catch (e:Exception){
        }

        // Consent and ads set-up run only for users whose premiumuser value is 0 at this point.
        if(sharedPrefValues.premiumuser==0) {
            // Set the consentInformation variable by obtaining a ConsentInformation instance.
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            requestConsent()
        }
    }


    /**
     * saveFlag values 1, 2 and 3 reopen the notes, completed and account pages and check the
     * matching nav item, then reset to 0 so each request is handled once. For example, saveFlag 2
     * loads CompletedFragment and checks recyclebin.
     */
    override fun onResume() {
        super.onResume()
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sharedPrefValues.saveFlag == 1) {
                // This code will run when the activity resumes
                replaceFragment(NotesFragment())
                sharedPrefValues.saveFlag=0
                sideNavigationRail.menu.findItem(R.id.notes).isChecked = true
            } else if(sharedPrefValues.saveFlag == 2) {
                replaceFragment(CompletedFragment())
                sharedPrefValues.saveFlag=0
                sideNavigationRail.menu.findItem(R.id.recyclebin).isChecked = true
            } else if(sharedPrefValues.saveFlag == 3) {
                replaceFragment(AccountFragment())
                sharedPrefValues.saveFlag=0
                sideNavigationRail.menu.findItem(R.id.account).isChecked = true
            }

        // Setting the text to its own value fires afterTextChanged, which reruns the search so the
        // results show any changes. setSelection then puts the cursor back at the end.
        if (sharedPrefValues.searchPageFlag == 1){
            sharedPrefValues.searchPageFlag = 0
            searchview.editText.setText(searchview.editText.text)
            searchview.editText.setSelection(searchview.editText.text.length)
        }

        }else{
            if (sharedPrefValues.saveFlag == 1) {
                // This code will run when the activity resumes
                replaceFragment(NotesFragment())
                sharedPrefValues.saveFlag=0
                bottomNavigationView.menu.findItem(R.id.notes).isChecked = true
            }
            else if(sharedPrefValues.saveFlag == 2) {
                replaceFragment(CompletedFragment())
                sharedPrefValues.saveFlag=0
                bottomNavigationView.menu.findItem(R.id.recyclebin).isChecked = true
            }
            else if(sharedPrefValues.saveFlag == 3) {
                replaceFragment(AccountFragment())
                sharedPrefValues.saveFlag=0
                bottomNavigationView.menu.findItem(R.id.account).isChecked = true
            }

            if (sharedPrefValues.searchPageFlag == 1){
                sharedPrefValues.searchPageFlag = 0
                searchview.editText.setText(searchview.editText.text)
                searchview.editText.setSelection(searchview.editText.text.length)
            }
        }
    }

    /**
     * On the notes page, back closes an open search first and finishes the activity otherwise. On
     * any other page it pops the back stack and checks the nav item of the page underneath.
     */
    override fun onBackPressed() {
        // Get the current active fragment tag from the FragmentManager
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (currentFragment?.tag == "NotesFragment") {
            if (searchFlag == 1){
                searchFlag = 0
                searchview.hide()
                write.visibility=View.VISIBLE
            } else {
                // If the current fragment is the NotesFragment, finish the activity
                finish()
            }
        } else {
            // If the current fragment is another fragment (e.g., AccountFragment, CompletedFragment),
            // pop the back stack to go back to the previous fragment
            supportFragmentManager.popBackStack()
            // popBackStack is asynchronous, so the count still includes the entry being popped,
            // and count - 2 is the entry that ends up on top. With [NotesFragment,
            // CompletedFragment], count 2 gives index 0, so notes is checked.
            var menuItem =getMenuItemIdForFragment(supportFragmentManager.getBackStackEntryAt(supportFragmentManager.getBackStackEntryCount() - 2).getName())
            // After popping the back stack, update the UI of your navigation menus if needed
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val sideNavMenu = sideNavigationRail.menu
                // getMenuItemIdForFragment returns null for unknown names, and !! then throws.
                sideNavMenu.findItem(menuItem!!).isChecked = true
            } else {
                val bottomNavMenu = bottomNavigationView.menu
                bottomNavMenu.findItem(menuItem!!).isChecked = true
            }
        }
    }

    // Helper function to map fragment names to menu item IDs
    fun getMenuItemIdForFragment(fragmentName: String?): Int? {
        if(fragmentName == "NotesFragment"){
            return R.id.notes
        }
        if(fragmentName == "CompletedFragment"){
            return R.id.recyclebin
        }
        if(fragmentName == "AccountFragment"){
            return R.id.account
        }
        return null
    }

    /**
     * The tag and the back-stack name are both the class simple name. The tag checks and
     * getMenuItemIdForFragment compare against that name, and every call adds one back-stack
     * entry.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragment::class.java.simpleName)
            .addToBackStack(fragment::class.java.simpleName)
        fragmentTransaction.commit()
    }

    /**
     * Like replaceFragment, but add keeps the previous fragment in the container underneath the
     * new one.
     */
    private fun addFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment, fragment::class.java.simpleName)
            .addToBackStack(fragment::class.java.simpleName)
        fragmentTransaction.commit()
    }

    /**
     * Signing in hides the cloud sign-in entry; onSignOut shows it again.
     */
    override fun onSignIn() {
        searchbar.menu.findItem(R.id.cloudButton).isVisible = false
    }

    override fun onSignOut() {
        searchbar.menu.findItem(R.id.cloudButton).isVisible = true
    }
    /**
     * Opens the tapped search result through AdsHandling.showAd. It passes the note id, fromFlag 1
     * on the notes page or 2 on the completed page (none on the account page), and searchPageFlag
     * 1.
     */
    override fun onNoteClick(position: Int) {
        AdsHandling.showAd(context = this,activity = this) {
            val intent = Intent(this,WriteActivity::class.java)
                intent.putExtra("id",diaryEntries[position].id)
                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                when (currentFragment?.tag) {
                    "NotesFragment" -> {
                        intent.putExtra("fromFlag",1)
                    }
                    "CompletedFragment" -> {
                        intent.putExtra("fromFlag",2)
                    }
                }
            intent.putExtra("searchPageFlag",1)
            startActivity(intent)
        }
    }

    /**
     * Same extras as onNoteClick, but WriteActivity is started directly without going through
     * AdsHandling.
     */
    override fun onNoteLongClick(position: Int, itemcard: MaterialCardView) {
        val intent = Intent(this,WriteActivity::class.java)
        intent.putExtra("id",diaryEntries[position].id)
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        when (currentFragment?.tag) {
            "NotesFragment" -> {
                intent.putExtra("fromFlag",1)
            }
            "CompletedFragment" -> {
                intent.putExtra("fromFlag",2)
            }
        }
        intent.putExtra("searchPageFlag",1)
        startActivity(intent)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase?>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }

    /**
     * Subscriptions are checked first. If any is PURCHASED, premiumuser is set to 1 in the "pref"
     * file and each purchase goes to handlePurchase. Otherwise in-app purchases are queried the
     * same way, and if none is purchased, premiumuser becomes 0. For example, a pending
     * subscription plus a purchased in-app product gives 1.
     */
    fun queryPurchases() {
        // One editor is shared by both callbacks, and commit writes each value synchronously.
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        val subscriptionParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        billingClient!!.queryPurchasesAsync(subscriptionParams) { billingResult, subscriptionlist ->
            if (subscriptionlist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                editor.putInt("premiumuser",1);
                editor.commit();
                // Every purchase is passed on; handlePurchase itself skips any that are not
                // PURCHASED.
                for (purchase in subscriptionlist) {
                    handlePurchase(purchase)
                }
            }else{
                // No subscription found, fall back to one-time purchases
                val inAppParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()

                billingClient!!.queryPurchasesAsync(inAppParams) { billingResult, inapplist ->
                    if (inapplist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        editor.putInt("premiumuser",1);
                        editor.commit();
                        for (purchase in inapplist) {
                            handlePurchase(purchase)
                        }
                    }else{
                        editor.putInt("premiumuser",0);
                        editor.commit();
                    }
                }
            }
        }
    }
    /**
     * Only purchased, not-yet-acknowledged purchases are acknowledged, using their purchase token;
     * the response listener takes no action on the result.
     */
    fun handlePurchase(purchase: Purchase) {
        // Only completed purchases need to be acknowledged
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
            }
            if (!purchase.isAcknowledged) {
                // Create an AcknowledgePurchaseParams object
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // Acknowledge the purchase with the listener
                billingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
        }
    }

    /**
     * The update request is marked as not under the age of consent. On success it loads the
     * consent form if one is required and starts the ads SDK once ads can be requested; on failure
     * it does nothing. The check at the end lets consent from an earlier session start the SDK
     * without waiting for the update, so both paths may call initializeMobileAdsSdk.
     */
    fun requestConsent() {
        // Create a ConsentRequestParameters object.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Update the consent information
        consentInformation.requestConsentInfoUpdate(this, params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { formError ->
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {
                // Error occurred during consent information update
            }
        )

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value: the first call sees false and initialises, and
        // every later call sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
    }
}
