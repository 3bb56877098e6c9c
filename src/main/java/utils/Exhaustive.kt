package utils

/**
 * Makes a `when` an expression, so the compiler demands every branch.
 */
val <T> T.exhaustive: T
    get() = this
