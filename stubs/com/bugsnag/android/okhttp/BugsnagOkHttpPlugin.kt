// Stand-in for the error reporter's OkHttp plugin (com.bugsnag.android.okhttp.BugsnagOkHttpPlugin,
// not served): an okhttp3.EventListener that can be added to a Bugsnag Configuration as a Plugin,
// nothing more; it keeps the client it is loaded into.
package com.bugsnag.android.okhttp

import com.bugsnag.android.Client
import com.bugsnag.android.Plugin
import okhttp3.EventListener

class BugsnagOkHttpPlugin : EventListener(), Plugin {

    @Volatile
    var client: Client? = null
        private set

    override fun load(client: Client) {
        this.client = client
    }

    override fun unload() {
        client = null
    }
}
