// Stands in for the model provider behind GovernedModelAuthority: it keeps and uses nothing, and
// answers by handing back what it was given.
package com.daldato.stubs.backend

import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelSummary
import com.daldato.shared.services.GovernedModelProvider
import com.daldato.shared.services.ModelProviderControls

class StandInModelProvider : GovernedModelProvider {
    override val controls = ModelProviderControls(advertisingUse = false, contentSale = false, trainingUse = false, retentionSeconds = 0)

    override suspend fun process(request: ModelInvocation): ModelAnswer {
        val given = request.selections.map { it.text }
        return ModelAnswer(
            request.prompt ?: given.joinToString("\n"),
            request.selections.mapNotNull { it.message },
            if (request.feature == ModelFeature.CATCH_ME_UP) ModelSummary(developments = given) else null,
        )
    }
}
