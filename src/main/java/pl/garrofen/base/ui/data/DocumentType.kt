package pl.garrofen.base.ui.data

/** Kind of a company document (regulations etc.). */
enum class DocumentType {
    LOYALTY_PROGRAM,
}
