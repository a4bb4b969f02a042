/*
 * Wraps the profile-area requests (support card, skills, favorites, disputes, addresses) so each
 * suspend method returns unwrapped data or throws MineRequestFailure. Every call passes its
 * ApiResponse through requireData, which rejects nonzero codes and missing data. Changing a
 * favorite does not refresh other views by itself; invalidateFavorites bumps favoritesRevision so
 * views keyed on it reload.
 */
package com.rennolix.app.feature.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.rennolix.app.core.network.AddressDraft
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.FavoriteState
import com.rennolix.app.core.network.FeedbackApi
import com.rennolix.app.core.network.MineDispute
import com.rennolix.app.core.network.PageResponse
import com.rennolix.app.core.network.PersonalCenterApi
import com.rennolix.app.core.network.SavedAddress
import com.rennolix.app.core.network.SavedListing
import com.rennolix.app.core.network.ServiceSkill
import com.rennolix.app.core.network.SkillSelection
import com.rennolix.app.core.network.SupportCard
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PersonalCenterViewModel @Inject constructor(
    private val api: PersonalCenterApi,
    private val supportApi: FeedbackApi
) : ViewModel() {
    suspend fun support(): SupportCard = requireData(supportApi.wechatGroupCard())
    suspend fun skills(): List<ServiceSkill> = requireData(api.skills())
    /**
     * Passing a Set means duplicate ids are dropped before they become the list in SkillSelection;
     * the result is the skill list the server returns.
     */
    suspend fun saveSkills(ids: Set<Long>): List<ServiceSkill> = requireData(api.saveSkills(SkillSelection(ids.toList())))
    suspend fun favorites(page: Int): PageResponse<SavedListing> = requireData(api.favorites(page))
    suspend fun favorite(id: Long): Boolean = requireData<FavoriteState>(api.favorite(id)).favorited
    /**
     * Picks the add or remove endpoint from the flag and returns the state the server reports, not
     * the requested one.
     */
    suspend fun setFavorite(id: Long, favorited: Boolean): Boolean = requireData<FavoriteState>(if (favorited) api.addFavorite(id) else api.removeFavorite(id)).favorited
    /**
     * Bumped whenever a favorite changes; views keyed on it fetch their favorite state again.
     */
    var favoritesRevision by mutableIntStateOf(0)
        private set

    /**
     * favoritesRevision is Compose snapshot state, so this increment makes views that read it
     * recompose.
     */
    fun invalidateFavorites() {
        favoritesRevision++
    }

    suspend fun disputes(page: Int): PageResponse<MineDispute> = requireData(api.disputes(page))
    suspend fun addresses(): List<SavedAddress> = requireData(api.addresses())
    /**
     * A null id creates a new address; any other id edits that address. Both paths return the
     * saved-address list from the response.
     */
    suspend fun saveAddress(id: Long?, draft: AddressDraft): List<SavedAddress> = requireData(if (id == null) api.addAddress(draft) else api.editAddress(id, draft))
    suspend fun deleteAddress(id: Long): List<SavedAddress> = requireData(api.deleteAddress(id))

    /**
     * Code 0 counts as success; any other code becomes a message from ErrorMessages. A response
     * with code 0 but null data still throws, with the fixed retry message.
     */
    private fun <T : Any> requireData(response: ApiResponse<T>): T {
        if (response.code != 0) throw MineRequestFailure(ErrorMessages.messageFor(response.code, response.message))
        return response.data ?: throw MineRequestFailure("没有收到有效数据，请重试")
    }
}
