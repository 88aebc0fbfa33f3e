/*
 * Sends an answered survey in the background and reports its progress through LiveData.
 * `sendSurvey` turns the UI form into a request, passes it to the repository with the form's
 * survey id, and posts Progress, then Error or Success, to one shared LiveData. `dispose` cancels
 * every send still running.
 */
package pl.garrofen.feature.surveys.summary.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.surveys.summary.SurveyRequestMapper
import pl.garrofen.feature.surveys.summary.repository.SurveySummaryRepository
import pl.garrofen.feature.surveys.summary.ui.model.UiAnsweredSurveyForm

class SurveySummaryProvider @Inject constructor(
    private val repository: SurveySummaryRepository,
    private val requestMapper: SurveyRequestMapper
) {

    private val compositeDisposable = CompositeDisposable()

    /**
     * One LiveData instance is shared by all calls, so observers of an earlier send also see the
     * states of later ones.
     */
    private val responseFetchState = MutableLiveData<FetchState<Unit>>()

    fun sendSurvey(form: UiAnsweredSurveyForm): LiveData<FetchState<Unit>> {
        responseFetchState.postValue(FetchState.Progress())

        // The form is wrapped in a Single so that mapping runs on the IO thread too, and a mapper
        // exception ends up as an Error state.
        compositeDisposable += Single.just(form)
            .map(requestMapper::map)
            .flatMap { repository.sendAnsweredSurvey(form.surveyId, it) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { responseFetchState.postValue(FetchState.Error(it)) },
                onSuccess = { responseFetchState.postValue(FetchState.Success(it)) },
            )

        return responseFetchState
    }

    /**
     * Once the composite is disposed, any request added to it later is disposed at once, so its
     * Progress state is never followed by a result.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }
}
