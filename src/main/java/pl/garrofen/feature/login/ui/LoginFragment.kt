package pl.garrofen.feature.login.ui

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R

/** Start of the login graph: takes the user's login. */
@AndroidEntryPoint(Fragment::class)
class LoginFragment : Hilt_LoginFragment(R.layout.fragment_login)
