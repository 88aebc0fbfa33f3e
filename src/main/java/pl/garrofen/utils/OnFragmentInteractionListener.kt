package pl.garrofen.utils

/** A fragment that handles the back press itself; true when it did. */
interface OnFragmentInteractionListener {
    fun backPressed(): Boolean
}
