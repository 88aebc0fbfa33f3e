/*
 * Lists the caterings handed in through the "userCaterings" argument and sends a password reset
 * SMS for the one the user taps. A tap reaches sendLink through the adapter callback, which
 * subscribes to sendSms with that catering's userId. Success navigates to the confirmation screen,
 * and failure shows a popup with the resolved error message. Subscriptions go into one
 * CompositeDisposable that onDestroyView clears, so a reply arriving after the view is gone calls
 * neither callback.
 */
package pl.garrofen.feature.resetpassword.ui.screens.selectcatering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.dialog.AppDialog
import pl.garrofen.base.ui.error.resolveErrorMessage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentLoginChooseCateringBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering
import pl.garrofen.feature.resetpassword.ui.screens.SendLinkToResetPasswordProvider
import pl.garrofen.feature.resetpassword.ui.screens.selectcatering.adapter.UserCateringAdapter

/** Reset password for a phone linked with several caterings: the chosen catering's account gets the link. */
@AndroidEntryPoint(Fragment::class)
class SelectCateringFragment : Hilt_SelectCateringFragment() {

    @Inject
    lateinit var styleProvider: StyleProvider

    @Inject
    lateinit var sendLinkToResetPasswordProvider: SendLinkToResetPasswordProvider

    private val binding by viewBinding(FragmentLoginChooseCateringBinding::inflate)
    /**
     * Cleared rather than disposed in onDestroyView, so it still accepts subscriptions if the view
     * is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        styleProvider.styleToolbar(binding.toolbar)
        binding.toolbar.setOnLeftActionClick { findNavController().popBackStack() }
        // requireArguments throws without an arguments bundle, !! throws when the array is
        // missing, and the cast throws for any element that is not a UiUserCatering.
        val caterings = requireArguments().getParcelableArray("userCaterings")!!.map { it as UiUserCatering }
        // The adapter calls sendLink with the tapped row's catering.
        binding.userCateringsRecycler.adapter = UserCateringAdapter(::sendLink).apply { submitList(caterings) }
    }

    private fun sendLink(catering: UiUserCatering) {
        disposables += sendLinkToResetPasswordProvider.sendSms(catering.userId).subscribeBy(
            onSuccess = {
                findNavController().navigate(R.id.action_selectCateringFragment_to_resetPasswordConfirmationFragment)
            },
            onError = {
                AppDialog.closeOnlyPopup(
                    requireContext(), getString(R.string.passwordresetTitle),
                    it.resolveErrorMessage().get(requireContext()), styleProvider.mainColor
                )
            }
        )
    }

    /**
     * Cleared before super, so a pending request is cancelled while the view still exists.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
