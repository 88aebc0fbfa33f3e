package pl.garrofen.feature.surveys.summary.ui.model

/** A survey with the user's answer to each of its questions. */
data class UiAnsweredSurveyForm(
    val surveyId: Long,
    val answers: List<Answer>,
) {
    data class Answer(val questionId: Long, val answer: String)
}
