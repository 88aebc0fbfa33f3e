// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

/** Every area's endpoints; each area keeps its routes (and seed file) in its own file. */
internal fun Backend.registerRoutes() {
    loyaltyRoutes()
    userRoutes()
    newsRoutes()
    loginRoutes()
    menuRoutes()
    ordersRoutes()
    remindersRoutes()
    orderProviderRoutes()
    orderSummaryRoutes()
}
