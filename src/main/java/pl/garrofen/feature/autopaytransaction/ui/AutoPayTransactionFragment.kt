/*
 * Hosts an Autopay payment screen for an already created order and turns its outcome into a dialog
 * or an exit from the host activity. onViewCreated builds an APConfig from the navigation
 * arguments and continues the transaction at the payment URL inside the embedded transaction view.
 * When that flow reports a result, a second callback asks Autopay for the order's transaction
 * status, and only that status picks the success or error dialog and its analytics event. Every
 * error path logs to Timber, Crashlytics and Bugfender, shows a toast and then steps back or
 * leaves the screen.
 */
package pl.garrofen.feature.autopaytransaction.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.bugfender.sdk.Bugfender
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.bluemedia.autopay.sdk.Autopay
import pl.bluemedia.autopay.sdk.callbacks.APTransactionCallback
import pl.bluemedia.autopay.sdk.model.APConfig
import pl.bluemedia.autopay.sdk.model.APError
import pl.bluemedia.autopay.sdk.model.APEvent
import pl.bluemedia.autopay.sdk.model.APResult
import pl.bluemedia.autopay.sdk.model.enums.APEventEnum
import pl.bluemedia.autopay.sdk.model.enums.APResultEnum
import pl.bluemedia.autopay.sdk.model.exceptions.APConfigurationException
import pl.bluemedia.autopay.sdk.views.transaction.APTransactionView
import pl.garrofen.R
import pl.garrofen.base.ui.dialog.AppDialog
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentAutoPayTransactionBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.autopay.ui.AutoPayPaymentMethod
import pl.garrofen.feature.autopay.ui.GetGatewayListError
import pl.garrofen.feature.login.ui.StartActivity
import pl.garrofen.feature.mydiet.ui.home.MyDietRefreshStateStore
import pl.garrofen.feature.order.OrderActivity
import pl.garrofen.feature.orderdetails.ui.OrderDetailsActivity
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.utils.FirebaseEvents
import pl.garrofen.utils.FirebaseEventsResult
import pl.garrofen.utils.OnFragmentInteractionListener
import timber.log.Timber

@AndroidEntryPoint(Fragment::class)
class AutoPayTransactionFragment :
    Hilt_AutoPayTransactionFragment(),
    OnFragmentInteractionListener {
    private val binding by viewBinding(FragmentAutoPayTransactionBinding::inflate)

    private val viewModel: AutoPayTransactionViewModel by viewModels()

    /**
     * Set in onViewCreated and read when the first callback's result arrives, so the transaction
     * must not be started before this assignment.
     */
    private lateinit var config: APConfig

    @Inject
    lateinit var firebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var firebaseCrashlytics: FirebaseCrashlytics

    @Inject
    lateinit var myDietRefreshStateStore: MyDietRefreshStateStore

    @Inject
    lateinit var styleProvider: StyleProvider

    private val autoPayTransactionFragmentArgs: AutoPayTransactionFragmentArgs by lazy {
        AutoPayTransactionFragmentArgs.fromBundle(requireArguments())
    }

    /**
     * Supplies the APConfig values, the order id for the status query and the newAccountOrder flag
     * that chooses how the screen is left.
     */
    private val autoPayData by lazy {
        autoPayTransactionFragmentArgs.autoPayData
    }

    private val paymentResult by lazy {
        autoPayTransactionFragmentArgs.paymentResult
    }

    /**
     * Receives events from the transaction started in startTransaction; its result is not shown
     * directly but only triggers the status query.
     */
    private val transactionCallback =
        object : APTransactionCallback {
            override fun onTransactionResult(result: APResult?) {
                // A fresh Autopay client is built from the stored config on each result, and the
                // answer goes to transactionStatus rather than back here.
                val autoPay = Autopay(config)
                autoPay.getTransactionStatus(transactionStatus, autoPayData.orderId.toString())
            }

            // Both callbacks swap the spinner for the content once the SDK reports CONTENT_LOADED,
            // whichever stage is loading.
            override fun onEvent(event: APEvent) {
                if (event.event == APEventEnum.CONTENT_LOADED) {
                    showContent()
                }
            }

            // Errors are reported only while the fragment still has a context and a view;
            // otherwise the callback does nothing.
            override fun onError(error: APError) {
                val context =
                    context ?: return
                if (view != null) {
                    Timber.d(context.getString(R.string.globalblumediaBugfenderTag) + " " + error.error + " + " + error.message)
                    firebaseCrashlytics.recordException(GetGatewayListError())
                    firebaseCrashlytics.setCustomKey(error.toString(), error.message)
                    Bugfender.d(
                        context.getString(R.string.globalblumediaBugfenderTag),
                        "${error.error} -> ${error.message}"
                    )
                    // With no activity the elvis return also skips backPressed, so the toast and
                    // the navigation happen together or not at all.
                    activity?.let {
                        Toast
                            .makeText(
                                it,
                                context.getString(R.string.globalerrorsunexpected),
                                Toast.LENGTH_LONG
                            ).show()
                    } ?: return
                    backPressed()
                }
            }
        }

    /**
     * Gets the status result for the order id; its value alone decides which dialog appears.
     */
    private val transactionStatus =
        object : APTransactionCallback {
            override fun onTransactionResult(result: APResult) {
                showTransactionResult(result.result)
            }

            override fun onEvent(event: APEvent) {
                if (event.event == APEventEnum.CONTENT_LOADED) {
                    showContent()
                }
            }

            // Same reporting as the first callback, except there is no view check, so it also runs
            // while the view is gone but the context remains.
            override fun onError(error: APError) {
                val context =
                    context ?: return
                Timber.d(context.getString(R.string.globalblumediaBugfenderTag) + " " + error.error + " + " + error.message)
                firebaseCrashlytics.recordException(GetGatewayListError())
                firebaseCrashlytics.setCustomKey(error.toString(), error.message)
                Bugfender.d(
                    context.getString(R.string.globalblumediaBugfenderTag),
                    "${error.error} -> ${error.message}"
                )
                activity?.let {
                    Toast
                        .makeText(
                            it,
                            context.getString(R.string.globalerrorsunexpected),
                            Toast.LENGTH_LONG
                        ).show()
                } ?: return
                backPressed()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    /**
     * The config assignment comes before startTransaction so that config exists by the time
     * transactionCallback runs.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        config =
            APConfig(
                autoPayData.token,
                autoPayData.serviceId,
                autoPayData.acceptorId,
                autoPayData.environmentEnum
            )
        styleViews()

        // Requires a non-null payment URL in the arguments; a null url throws here before the
        // transaction view is used.
        startTransaction(
            paymentResult.url!!,
            binding.transactionView
        )
    }

    /**
     * Walks back through pages inside the transaction view while it has history, and leaves the
     * screen only after the first page; it always returns false.
     */
    override fun backPressed(): Boolean {
        if (binding.transactionView.canGoBack()) {
            binding.transactionView.goBack()
        } else {
            finishActivityAndNavigateToMyDiet()
        }
        return false
    }

    /**
     * Only APConfigurationException from continueTransaction is caught; any other exception
     * propagates to the caller.
     */
    private fun startTransaction(
        apAuthUrl: String,
        apTransactionView: APTransactionView
    ) {
        try {
            Autopay.continueTransaction(
                transactionCallback,
                apAuthUrl,
                apTransactionView
            )
        } catch (e: APConfigurationException) {
            // Crashlytics is written before the context check, so the exception is recorded even
            // when the fragment is already detached.
            firebaseCrashlytics.recordException(GetGatewayListError())
            firebaseCrashlytics.setCustomKey(
                e.cause.toString(),
                e.message ?: "startTransaction"
            )
            val context =
                context ?: return
            Bugfender.d(
                context.getString(R.string.globalblumediaBugfenderTag),
                "startTransaction -> " + e.message
            )
            activity?.let {
                Toast
                    .makeText(
                        it,
                        context.getString(R.string.globalerrorsunexpected),
                        Toast.LENGTH_LONG
                    ).show()
            } ?: return
            Timber.d(
                e,
                context.getString(R.string.ordererrorstransactionProblem)
            )
            // After a configuration failure this either steps back inside the transaction view or
            // closes the screen, depending on its history.
            backPressed()
        }
    }

    private fun showContent() {
        // The check keeps a late CONTENT_LOADED event from touching the binding after the view is
        // destroyed.
        if (view != null) {
            binding.progressBar.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * When the status arrives after the fragment was removed, no dialog is shown; an OrderActivity
     * host is closed and any other host is left open.
     */
    private fun showTransactionResult(result: APResultEnum?) {
        if (!isAdded) {
            activity?.let {
                if (it is OrderActivity) {
                    it.finish()
                }
            } ?: return
        } else {
            // SUCCESS, SUCCESS_MANY and PENDING all count as success; every other value, including
            // null, shows the failure dialog.
            when (result) {
                APResultEnum.SUCCESS, APResultEnum.SUCCESS_MANY, APResultEnum.PENDING ->
                    showSuccessDialog()
                else -> showErrorDialog()
            }
        }
    }

    /**
     * The analytics event is logged before the context check, so it is sent even when no dialog
     * can be shown.
     */
    private fun showSuccessDialog() {
        logOrderPaymentEvent(
            FirebaseEventsResult.OK,
            OnlinePaymentOperator.BLUE_MEDIA,
            autoPayTransactionFragmentArgs.autoPayPaymentMethod
        )
        val context =
            context ?: return
        AppDialog
            .makeConfirmationDialog(
                context,
                context.getString(R.string.orderpaymentConfirm),
                context.getString(R.string.orderpaymentConfirmMessage),
                styleProvider.mainColor
            ) {
                // Marks the diet screen for a refresh before leaving, which only happens on the
                // success path.
                myDietRefreshStateStore.refreshMyDiet(true)
                finishActivityAndNavigateToMyDiet()
            }
    }

    /**
     * Logs an ERROR payment event and, after confirmation, leaves the screen without asking for a
     * refresh.
     */
    private fun showErrorDialog() {
        logOrderPaymentEvent(
            FirebaseEventsResult.ERROR,
            OnlinePaymentOperator.BLUE_MEDIA,
            autoPayTransactionFragmentArgs.autoPayPaymentMethod
        )
        val context =
            context ?: return
        AppDialog
            .makeConfirmationDialog(
                context,
                context.getString(R.string.globalattention),
                context.getString(R.string.ordererrorspaymentFailed),
                styleProvider.mainColor
            ) {
                finishActivityAndNavigateToMyDiet()
            }
    }

    private fun logOrderPaymentEvent(
        result: FirebaseEventsResult,
        provider: OnlinePaymentOperator?,
        paymentForm: AutoPayPaymentMethod?
    ) {
        // Provider and payment form may be null, and then their values in the bundle are null
        // rather than being left out.
        val bundle =
            bundleOf(
                "result" to result.name,
                "provider" to provider?.name,
                "payment_form" to paymentForm?.name
            )
        firebaseAnalytics.logEvent(
            FirebaseEvents.ORDER_PAYMENT.value,
            bundle
        )
    }

    private fun styleViews() {
        // The toolbar's right action closes the screen directly and does not step back through the
        // transaction view's history.
        binding.toolbar.setOnRightActionClick {
            finishActivityAndNavigateToMyDiet()
        }

        styleProvider.styleProgressBar(binding.progressBar)
        styleProvider.styleToolbar(binding.toolbar)
    }

    /**
     * Closes the payment flow in one of two ways, used by the dialogs, the toolbar and
     * backPressed.
     */
    private fun finishActivityAndNavigateToMyDiet() {
        // Only an order placed with a new account and an existing session restarts at
        // StartActivity in a fresh task that replaces the current one.
        if (autoPayData.newAccountOrder && viewModel.hasSession()) {
            val intent = Intent(requireContext(), StartActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity?.startActivity(intent)
        } else {
            // Otherwise the host activity gets a result code and finishes; nothing happens when
            // the fragment has no activity.
            activity?.let {
                if (it is OrderDetailsActivity) {
                    // An OrderDetailsActivity host receives the result code 3333 instead of
                    // RESULT_OK.
                    it.setResult(3333)
                } else {
                    it.setResult(Activity.RESULT_OK)
                }
                it.finish()
            }
        }
    }
}
