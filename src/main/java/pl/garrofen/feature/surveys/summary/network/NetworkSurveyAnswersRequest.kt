/*
 * Body for posting a survey's answers, one entry per question.
 */
package pl.garrofen.feature.surveys.summary.network

data class NetworkSurveyAnswersRequest(
    val answers: List<NetworkSurveyAnswer>,
)

data class NetworkSurveyAnswer(
    val questionId: Long,
    val answer: String,
)
