package pl.garrofen.utils.generator

import kotlin.random.Random

object RandomGenerator {

    /** A random number of exactly `length` digits (1 to 18). */
    fun generateRandomLong(length: Int): Long {
        val lowest = (1 until length).fold(1L) { acc, _ -> acc * 10 }
        return Random.nextLong(lowest, lowest * 10)
    }
}
