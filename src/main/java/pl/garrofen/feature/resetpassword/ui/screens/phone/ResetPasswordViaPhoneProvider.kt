/*
 * Looks up the accounts linked to a phone number, either across the catalog or at one catering's
 * backend, and maps each to UiUserCatering with UserCateringNetworkCatalogMapper. Both paths strip
 * the typed number to digits before sending, run the request on IO and deliver on the main thread.
 */
package pl.garrofen.feature.resetpassword.ui.screens.phone

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.catalog.repository.CatalogRepository
import pl.garrofen.feature.login.ui.NoCateringsForUserException
import pl.garrofen.feature.login.ui.mapper.UserCateringNetworkCatalogMapper
import pl.garrofen.feature.resetpassword.repository.ResetPasswordRepository
import pl.garrofen.feature.resetpassword.repository.ResetPasswordViaPhoneRequest
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

class ResetPasswordViaPhoneProvider @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val resetPasswordRepository: ResetPasswordRepository,
    private val mapper: UserCateringNetworkCatalogMapper
) {
    /** The caterings the number has an account in, from the catalog; none fails with NoCateringsForUserException. */
    fun resetWithCatalog(countryCallingCode: String, phone: String): Single<List<UiUserCatering>> =
        catalogRepository.getCateringsListViaPhone(countryCallingCode, phone.digits())
            .map { response ->
                if (response.companies.isEmpty()) throw NoCateringsForUserException()
                // Reached only for a non-empty list; the throw above turns an empty one into
                // onError, the same path the UI takes for a network error.
                response.companies.map(mapper::mapFromNetwork)
            }
            .onMain()

    /** The number's accounts at the catering's backend; none fails with its 404. */
    fun reset(countryCallingCode: String, phone: String, cateringCode: String?): Single<List<UiUserCatering>> =
        resetPasswordRepository.findAccountsByPhone(ResetPasswordViaPhoneRequest(countryCallingCode, phone.digits(), cateringCode))
            .map { it.map(mapper::mapFromNetwork) }
            .onMain()

    /**
     * Keeps digits only, e.g. "600 123-456" becomes "600123456"; spaces and dashes are the
     * separators PhoneNumberValidator accepts.
     */
    private fun String.digits() = filter { it.isDigit() }

    /**
     * Shared by both lookups.
     */
    private fun <T> Single<T>.onMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
