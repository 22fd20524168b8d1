/*
 * Picks the legal document source by build type. Non-development builds get the fixed alpha
 * documents. Development builds read their files from the app's development asset folder.
 */
package com.daldato.ui.legal

import android.content.Context
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.services.AlphaLegalDocuments
import com.daldato.shared.services.DevelopmentLegalDocuments
import com.daldato.ui.onboarding.AndroidBuildInfo
import java.io.IOException

internal object DevelopmentLegalSource {

    fun current(context: Context): LegalDocumentSource =
        if (!AndroidBuildInfo.current(context).isDevelopmentBuild) {
            AlphaLegalDocuments
        } else DevelopmentLegalDocuments(true, { filename ->
            try {
                // Assets larger than 512 KiB are ignored.
                context.assets.open("development/$filename")
                    .use { it.readBytes().takeIf { bytes -> bytes.size <= 512 * 1024 } }
            } catch (_: IOException) {
                // A missing or unreadable asset gives null instead of an exception, the same as an
                // oversized one.
                null
            }
        })
}
