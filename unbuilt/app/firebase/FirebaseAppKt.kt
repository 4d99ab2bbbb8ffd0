/*
 * Exposes FirebaseApp.getInstance() as an extension property on AppContextHolder, fetched again on
 * every read.
 */
package app.firebase

import app.firebase.FirebaseApp

public val AppContextHolder.app: FirebaseApp
    get() = FirebaseApp.getInstance()
