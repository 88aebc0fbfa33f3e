package pl.garrofen.feature.orderdetails.ui

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Host of an order's details screens. A payment finished while it hosts the payment screen ends it
 * with result 3333.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class OrderDetailsActivity : Hilt_OrderDetailsActivity()
