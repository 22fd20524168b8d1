package com.daldato.shared.services

private object IdKey : (DeltaOperation) -> Comparable<*> {
    /**
     * Last ordering key, breaking ties of both clock and origin.
     */
    override fun invoke(op: DeltaOperation): Comparable<*> = op.id
}
