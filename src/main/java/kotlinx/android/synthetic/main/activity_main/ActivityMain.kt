// View accessors for layout activity_main, as the Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanreno.orders.terminal.R

/**
 * Each getter repeats findViewById on every access, searching the activity's whole view hierarchy;
 * nothing is cached.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.navView: BottomNavigationView
    get() = findViewById(R.id.navView)

/**
 * Both banners are typed as plain View, so only generic View members are reachable without a cast.
 */
val Activity.noConnectionBanner: View
    get() = findViewById(R.id.noConnectionBanner)

val Activity.statusOnlineBanner: View
    get() = findViewById(R.id.statusOnlineBanner)
