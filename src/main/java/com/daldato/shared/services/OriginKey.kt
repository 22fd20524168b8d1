package com.daldato.shared.services

private object OriginKey : (DeltaOperation) -> Comparable<*> {
    /**
     * Second ordering key, used only when clocks tie.
     */
    override fun invoke(op: DeltaOperation): Comparable<*> = op.origin.value
}
