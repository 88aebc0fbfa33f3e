/*
 * Loads the calling-code list either from the catering's backend or from the catalog and maps both
 * to UiCallingCode. The two sources share toUi, which keeps the list order, pairs each calling
 * code with its country code, runs the request on IO and delivers on the main thread.
 */
package pl.garrofen.feature.resetpassword.ui.screens.phone

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.base.ui.data.UiCallingCode
import pl.garrofen.feature.common.catalog.network.NetworkCallingCode
import pl.garrofen.feature.common.catalog.repository.CatalogRepository
import pl.garrofen.feature.resetpassword.repository.ResetPasswordRepository

class CallingCodesProvider @Inject constructor(
    private val resetPasswordRepository: ResetPasswordRepository,
    private val catalogRepository: CatalogRepository
) {
    /** The calling codes the catering's backend accepts. */
    fun get(): Single<List<UiCallingCode>> = resetPasswordRepository.getCallingCodes().toUi()

    /** The calling codes the catalog knows. */
    fun getWithCatalog(): Single<List<UiCallingCode>> = catalogRepository.getCallingCodes().toUi()

    /**
     * An empty list stays empty; errors from either repository pass through unchanged.
     */
    private fun Single<List<NetworkCallingCode>>.toUi() =
        map { codes -> codes.map { UiCallingCode(it.countryCallingCode, it.countryCode) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
