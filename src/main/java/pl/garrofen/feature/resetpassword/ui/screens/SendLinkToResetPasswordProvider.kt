/*
 * Starts the reset SMS for one account, running the request on the IO scheduler and delivering on
 * the main thread; the result is typed Single<*>, so callers can react to success or error but not
 * read the body.
 */
package pl.garrofen.feature.resetpassword.ui.screens

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.resetpassword.repository.ResetPasswordRepository

class SendLinkToResetPasswordProvider @Inject constructor(
    private val resetPasswordRepository: ResetPasswordRepository
) {
    /** Texts the account's phone a link to set a new password. */
    fun sendSms(userId: Long): Single<*> = resetPasswordRepository.sendSms(userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
