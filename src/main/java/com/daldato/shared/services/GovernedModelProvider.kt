package com.daldato.shared.services

import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelInvocation

/** Single gate for every non-human reasoning provider and tool request. */
public interface GovernedModelProvider {
    public val controls: ModelProviderControls
    public suspend fun process(request: ModelInvocation): ModelAnswer
}
