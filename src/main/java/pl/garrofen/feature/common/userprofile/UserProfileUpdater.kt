/*
 * Keeps the user profile stored in AppPreferences current and broadcasts loyalty point changes.
 * Each write replaces the saved profile with a modified copy, and point updates also push the new
 * value to subscribers.
 */
package pl.garrofen.feature.common.userprofile

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.feature.userdata.ui.model.UiUserProfile
import javax.inject.Inject

class UserProfileUpdater @Inject constructor(
    private val appPreferences: AppPreferences,
) {

    /**
     * A PublishRelay sends values only to current subscribers, so a later subscriber misses
     * earlier points, and it never terminates on errors.
     */
    private val _pointsChanges = PublishRelay.create<Int>()

    val pointsChanges: Observable<Int> = _pointsChanges

    fun update(userProfile: UiUserProfile) {
        appPreferences.userProfile = userProfile
        // Emits only after saving, so subscribers that read preferences see the new profile.
        _pointsChanges.accept(userProfile.loyaltyPoints)
    }

    fun pointsChanged(points: Int) {
        appPreferences.userProfile = appPreferences.userProfile.copy(loyaltyPoints = points)
        _pointsChanges.accept(points)
    }

    fun addDietOwner(dietOwner: UiDietOwner) {
        updateDietOwners { it + dietOwner }
    }

    fun updateDietOwner(dietOwner: UiDietOwner) {
        updateDietOwners { userDietOwners ->
            userDietOwners.map {
                // Every entry with a matching id is replaced, and the list is unchanged if no id
                // matches.
                if (it.id == dietOwner.id) dietOwner else it
            }
        }
    }

    private fun updateDietOwners(updateDietOwnersBlock: (List<UiDietOwner>) -> List<UiDietOwner>) {
        val userDietOwners = appPreferences.userProfile.dietOwners
        appPreferences.userProfile = appPreferences.userProfile.copy(
            dietOwners = updateDietOwnersBlock(userDietOwners),
        )
    }
}
