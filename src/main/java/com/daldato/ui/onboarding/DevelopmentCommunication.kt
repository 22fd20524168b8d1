/*
 * Builds a RuntimeCommunication backed by a development runtime that talks to a local server.
 * Because the constructor is private, instances come only from open. open returns null when
 * enabled is false, which it always is here. Otherwise it creates an HTTP client with WebSockets,
 * loads or creates the installation identity, and wires the identity backend and runtime to
 * separately named secure stores. It then logs runtime status and starts the runtime.
 */
package com.daldato.ui.onboarding

import android.content.Context
import android.util.Log
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Platform
import com.daldato.shared.services.DevelopmentCommunicationRuntime
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DevelopmentCommunication private constructor(
    override val runtime: DevelopmentCommunicationRuntime,
    client: HttpClient,
    scope: CoroutineScope,
) : RuntimeCommunication(runtime, client, scope) {
    companion object {
        // The development transport is switched off in this build.
        fun enabled(context: Context): Boolean = false

        fun open(
            context: Context,
            database: SaatvaDatabase,
            scope: CoroutineScope,
        ): DevelopmentCommunication? {
            // With enabled returning false, this returns null and no client, storage or runtime is
            // created.
            if (!enabled(context)) return null
            val client = HttpClient(OkHttp) { install(WebSockets) }
            val installation = InstallationIdentity(
                AndroidSecureStorage(context, "development-installation")
            ).loadOrCreate()
            // This one storage instance is shared by the messaging provider and the runtime.
            val nativeStorage = AndroidSecureStorage(context, "development-native")
            val backend = HttpIdentityBackend(
                httpClient = client,
                baseUrl = "https://10.0.2.2:8443",
                messagingProvider = LibSignalMessagingProvider(installation, nativeStorage),
                credentialStorage = AndroidSecureStorage(context, "development-credential"),
                allowDevelopmentPinning = true,
            )
            val runtime = DevelopmentCommunicationRuntime(
                backend = backend,
                deviceId = installation,
                database = database,
                scope = scope,
                native = nativeStorage,
                keys = AndroidSecureStorage(context, "development-keys"),
                protectedState = AndroidSecureStorage(context, "development-services"),
                platform = Platform.ANDROID,
                label = "Android development",
            )
            val communication = DevelopmentCommunication(runtime, client, scope)
            // The collector runs in the caller's scope, so status lines are logged until that
            // scope is cancelled.
            scope.launch { runtime.status.collect { Log.i("SaatvaDevelopment", it) } }
            // The runtime starts only after the communication object and the status logger exist.
            runtime.start()
            return communication
        }
    }
}
