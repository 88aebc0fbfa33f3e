package pl.garrofen.feature.userdata.ui.validator

/** Polish tax id (NIP): ten digits (dashes and spaces allowed) whose last one is the checksum. */
object NipValidator {
    private val WEIGHTS = intArrayOf(6, 5, 7, 2, 3, 4, 5, 6, 7)

    fun isNipValid(nip: String): Boolean {
        val digits = nip.replace(Regex("[\\s-]"), "")
        if (!digits.matches(Regex("\\d{10}"))) return false
        val checksum = WEIGHTS.indices.sumOf { WEIGHTS[it] * (digits[it] - '0') } % 11
        return checksum == digits[9] - '0'
    }
}
