package com.daldato.shared.services

private object ClockKey : (DeltaOperation) -> Comparable<*> {
    /**
     * First ordering key for winners: the operation's clock.
     */
    override fun invoke(op: DeltaOperation): Comparable<*> = op.clock
}
