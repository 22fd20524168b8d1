/*
 * Returns a same-length copy of a char array, so changes to one leave the other unchanged.
 */
package com.daldato.shared.services

private object VerifyOtpCharsCopy : (CharArray) -> CharArray {
    override fun invoke(it: CharArray): CharArray {
        return it.copyOf()
    }
}
