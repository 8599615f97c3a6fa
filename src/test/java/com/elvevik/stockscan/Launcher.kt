/*
 * Starts whichever activity the manifest marks as MAIN/LAUNCHER for this package inside
 * Robolectric, then prints its class, its title and the hint or text of the login fields.
 */
package com.elvevik.stockscan

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does: resolves the manifest's
 * MAIN/LAUNCHER entry and starts that activity (README: the start command). Not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Throws a NullPointerException when no activity answers the launcher intent.
        val entry = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(entry.name) as Class<Activity>
        // setup runs create, start and resume, and the intent is aimed at the resolved class as
        // the system would aim it.
        val activity = Robolectric.buildActivity(screen, intent.setClassName(app, entry.name)).setup().get()
        println("Started ${activity.javaClass.name} from the launcher entry, titled \"${activity.title}\"")
        // Fields without a hint print their text instead, as a button's label does.
        println("Its fields: " + listOf(R.id.etUsername, R.id.etPassword, R.id.btnLogin)
            .joinToString { (activity.findViewById<TextView>(it).hint ?: activity.findViewById<TextView>(it).text).toString() })
    }
}
