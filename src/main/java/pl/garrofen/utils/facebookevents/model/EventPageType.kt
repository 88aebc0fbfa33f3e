/*
 * Each screen's analytics name, sent as the page name by the Facebook and Google Analytics
 * helpers.
 */
package pl.garrofen.utils.facebookevents.model

/** A screen as analytics name it. */
enum class EventPageType(val pageName: String) {
    CONTACT("contact"),
    LOYALTY_PROGRAM("loyalty_program"),
    MY_DATA("my_data"),
    NEWS("news"),
    NEWS_DETAILS("news_details"),
    ORDER_ADDRESS("order_address"),
    ORDER_CHECKOUT("order_checkout"),
    RECOVER_PASSWORD("recover_password"),
    REMINDERS("reminders")
}
