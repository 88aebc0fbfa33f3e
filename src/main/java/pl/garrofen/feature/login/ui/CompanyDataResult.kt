package pl.garrofen.feature.login.ui

import pl.garrofen.base.ui.data.CompanyStorage

/** The catering company's public data, or why it could not be read. */
sealed class CompanyDataResult {
    data class Success(val data: CompanyStorage) : CompanyDataResult()
    data class Error(val error: Throwable) : CompanyDataResult()
}
