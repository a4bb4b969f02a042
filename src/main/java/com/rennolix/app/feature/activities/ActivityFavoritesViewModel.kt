/*
 * Keeps a per-user list of favorite activities in DataStore preferences and exposes it as state
 * for the signed-in account session. On each new session or retry, the init collector resolves the
 * user id, then mirrors every preferences change into state, blanking it when the stored data no
 * longer belongs to that session. Writes from toggle and setFavorite only edit DataStore, and the
 * running collector publishes the result.
 */
package com.rennolix.app.feature.activities

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.ActivityItem
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.RequestAccount

import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@HiltViewModel
class ActivityFavoritesViewModel @Inject constructor(
    private val data: DataStore<Preferences>,
    private val tokens: TokenStore,
    private val accounts: ApiService
) : ViewModel() {
    private val cachedSession = stringPreferencesKey("activity_favorites_account_session")
    private val cachedUser = longPreferencesKey("activity_favorites_account_id")
    private val format = Json { ignoreUnknownKeys = true }
    private val reload = MutableStateFlow(0)
    private val _state = MutableStateFlow(ActivityFavoritesState())
    internal val state: StateFlow<ActivityFavoritesState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Pairing the session with the reload counter lets retry restart the pipeline for an
            // unchanged session; collectLatest cancels the previous run, including its endless
            // preferences collection.
            combine(tokens.accountSession, reload) { session, _ -> session }
                .collectLatest { session ->
                    _state.value = ActivityFavoritesState()
                    if (session == null) {
                        _state.value = ActivityFavoritesState(error = "登录后可查看活动收藏")
                        return@collectLatest
                    }
                    try {
                        val userId = resolveUser(session)
                        // This collection never finishes by itself, so it runs until the next
                        // session or retry cancels it.
                        data.data.collect { prefs ->
                            if (!tokens.belongsToSession(prefs, session)) {
                                _state.value = ActivityFavoritesState()
                            } else {
                                _state.value = ActivityFavoritesState(session, userId, readItems(prefs, userId))
                            }
                        }
                    } catch (cause: CancellationException) {
                        throw cause
                    } catch (_: Exception) {
                        // Reached when the user lookup fails its requireNotNull or check, the
                        // request throws, or stored JSON fails to decode.
                        _state.value = ActivityFavoritesState(error = "活动收藏加载失败")
                    }
                }
        }
    }

    // Uses the cached user id for this session, otherwise asks the server and caches the answer.
    private suspend fun resolveUser(session: String): Long {
        val prefs = data.data.first()
        // The cached id is reused only when it was stored for this exact session string.
        if (prefs[cachedSession] == session) {
            prefs[cachedUser]?.let { return it }
        }
        val response = accounts.getMe(RequestAccount(session))
        val userId = requireNotNull(
            response.data?.id?.takeIf { response.code == 0 && it > 0 }
        )
        // check aborts the edit, writing nothing, if the preferences no longer belong to this
        // session.
        data.edit { current ->
            check(tokens.belongsToSession(current, session))
            current[cachedSession] = session
            current[cachedUser] = userId
        }
        return userId
    }

    /**
     * For user 42 the list lives under activity_favorites_v1_42.
     */
    private fun key(userId: Long) = stringPreferencesKey("activity_favorites_v1_$userId")

    private fun readItems(prefs: Preferences, userId: Long): List<ActivityItem> =
        prefs[key(userId)]?.let {
            format.decodeFromString(ListSerializer(ActivityItem.serializer()), it)
        }.orEmpty()

    fun retry() {
        reload.update { it + 1 }
    }

    /** 已收藏则取消，否则加入收藏；会话取自当前状态。 */
    internal fun toggle(item: ActivityItem) {
        val current = _state.value
        setFavorite(item, item.publicId !in current.savedIds, current.session)
    }

    internal fun setFavorite(item: ActivityItem, favorite: Boolean, session: String?) {
        val current = _state.value
        // Ignores the request when no session is given, the state belongs to another session, or
        // the user id is not resolved yet.
        session ?: return
        if (current.session != session) return
        val userId = current.userId ?: return
        viewModelScope.launch {
            try {
                data.edit { prefs ->
                    if (!tokens.belongsToSession(prefs, session)) return@edit
                    // Dropping entries with the same publicId keeps ids unique; a favorite is then
                    // prepended, so [A, B] with B favorited becomes [B, A].
                    val items = readItems(prefs, userId)
                        .filterNot { it.publicId == item.publicId }
                        .let { if (favorite) listOf(item) + it else it }
                    // An emptied list removes the key rather than storing an empty array.
                    if (items.isEmpty()) {
                        prefs.remove(key(userId))
                    } else {
                        prefs[key(userId)] = format.encodeToString(ListSerializer(ActivityItem.serializer()), items)
                    }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                // The error is set only if the state still belongs to the session that made the
                // change.
                _state.update { if (it.session == session) it.copy(error = "活动收藏保存失败") else it }
            }
        }
    }
}
