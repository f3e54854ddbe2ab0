/*
 * Callback pair that is notified when a user signs in or signs out.
 */
package com.renrolin.simplenotepad.interfaces

interface SignInChangeListener {
    fun onSignIn()
    fun onSignOut()
}
