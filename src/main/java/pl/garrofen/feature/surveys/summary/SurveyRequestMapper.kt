/*
 * Builds the request body from an answered form: one NetworkSurveyAnswer per answer, in the same
 * order, with the answer text trimmed; surveyId stays out of the body.
 */
package pl.garrofen.feature.surveys.summary

import javax.inject.Inject
import pl.garrofen.feature.surveys.summary.network.NetworkSurveyAnswer
import pl.garrofen.feature.surveys.summary.network.NetworkSurveyAnswersRequest
import pl.garrofen.feature.surveys.summary.ui.model.UiAnsweredSurveyForm

class SurveyRequestMapper @Inject constructor() {
    fun map(form: UiAnsweredSurveyForm) = NetworkSurveyAnswersRequest(form.answers.map { NetworkSurveyAnswer(it.questionId, it.answer.trim()) })
}
