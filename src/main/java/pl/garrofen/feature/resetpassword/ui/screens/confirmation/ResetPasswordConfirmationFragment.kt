package pl.garrofen.feature.resetpassword.ui.screens.confirmation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import pl.garrofen.R
import pl.garrofen.databinding.FragmentResetPasswordConfirmationBinding

/** The reset link is on its way; back leads to the login screen. */
class ResetPasswordConfirmationFragment : Fragment(R.layout.fragment_reset_password_confirmation) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentResetPasswordConfirmationBinding.bind(view).backToLoginButton.setOnClickListener {
            findNavController().popBackStack()
        }
    }
}
