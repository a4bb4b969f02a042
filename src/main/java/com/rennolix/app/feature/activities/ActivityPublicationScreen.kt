/*
 * Compose screen for publishing an activity that moves between four in-screen pages: form, map
 * pin, city picker and add-place. The current page lives in a saveable variable, not in navigation
 * destinations. ActivityPublicationScreen collects the view model's state and keeps the add-place
 * draft (name, address, source, coordinates) locally. Every back press goes through one
 * page-dependent action that is ignored while a save runs. The form page changes the view model's
 * form only through copy-based update lambdas, and photo upload and submit pass a ContentResolver
 * to the view model. Shared helpers provide the scaffold, error text, text fields and a
 * date-then-time picker.
 */
package com.rennolix.app.feature.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentResolver
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.paper
import com.rennolix.app.core.network.ActivityPlace
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.util.Locale

@Composable
fun ActivityPublicationScreen(
    onBack: () -> Unit,
    onComplete: (String) -> Unit,
    viewModel: ActivityPublicationViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The when over PublicationPage at the title has no else branch, so these four pages are every
    // value the page can take; rememberSaveable keeps the current page across configuration
    // changes and process recreation.
    var page by rememberSaveable { mutableStateOf(PublicationPage.FORM) }
    // Draft fields for the add-place page are held here, not in the view model, so they survive
    // switching to the map pin page and back without being sent anywhere until submit.
    var name by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var placeSource by rememberSaveable { mutableStateOf("") }
    // Latitude and longitude are saved as two nullable Doubles because each saves on its own; the
    // point below exists only when both are set.
    var mapLat by rememberSaveable { mutableStateOf<Double?>(null) }
    var mapLng by rememberSaveable { mutableStateOf<Double?>(null) }
    val point = mapLat?.let { lat -> mapLng?.let { lng -> ActivityMapPoint(lat, lng) } }
    // Back navigation is hierarchical: the form leaves the screen, the pin page returns to
    // add-place, and the city and add-place pages return to the form.
    val backAction: () -> Unit = {
        when (page) {
            PublicationPage.FORM -> onBack()
            PublicationPage.PIN -> page = PublicationPage.ADD_PLACE
            else -> page = PublicationPage.FORM
        }
    }
    // While state.saving is true every back press is swallowed, so the user cannot leave a page
    // whose request is still in flight.
    val guardedBack = { if (!state.saving) backAction() }

    // On the form page the system back is not intercepted, so it goes straight to the host; the
    // saving guard then applies only to the top bar arrow.
    BackHandler(enabled = page != PublicationPage.FORM, onBack = guardedBack)

    // Keyed on state.published, so the callback fires once per new published value and again only
    // if that value changes; null does nothing.
    LaunchedEffect(state.published) {
        state.published?.let { onComplete(it.status) }
    }

    // Return to the form once a newly added place has been saved and selected
    LaunchedEffect(state.selectedPlace, state.saving) {
        if (page == PublicationPage.ADD_PLACE && !state.saving && state.selectedPlace != null) page = PublicationPage.FORM
    }

    val title = when (page) {
        PublicationPage.FORM -> "发布活动"
        PublicationPage.PIN -> "地图选点"
        PublicationPage.CITY -> "选择活动城市"
        PublicationPage.ADD_PLACE -> "新增公开地点"
    }

    PublicationScaffold(title = title, onBack = guardedBack) { modifier ->
        when {
            // Order of branches matters: loading hides every page, then an initialization error
            // hides them, and only then is the page chosen.
            state.loading -> Column(modifier = modifier) { CircularProgressIndicator(modifier = Modifier.padding(24.dp)) }
            state.initializationError -> Column(
                modifier = modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Shows the view model's error text when present, else a generic load-failure
                // message.
                Text(state.error ?: "加载失败")
                TextButton(onClick = viewModel::initialize, content = { Text("重新加载") })
            }
            // The city picker from the activities feature is reused by wrapping only the current
            // city and the catalog in a fresh ActivitiesUiState.
            page == PublicationPage.CITY -> ActivityCityPicker(
                state = ActivitiesUiState(selectedCity = state.city, cityCatalog = state.cities),
                onSelect = { key ->
                    state.cities.firstOrNull { it.code == key }?.let(viewModel::chooseCity)
                    page = PublicationPage.FORM
                },
                onRetry = viewModel::initialize,
                modifier = modifier.imePadding()
            )
            // Starts the map at the draft point, else at the first listed place that has both lat
            // and lng, else null when no place has coordinates.
            page == PublicationPage.PIN -> ActivityLocationPickScreen(
                point = point ?: state.places.firstNotNullOfOrNull { place ->
                    val lat = place.lat
                    val lng = place.lng
                    if (lat != null && lng != null) ActivityMapPoint(lat, lng) else null
                },
                modifier = modifier,
                onManual = backAction,
                onSelect = { next ->
                    mapLat = next.latitude
                    mapLng = next.longitude
                    page = PublicationPage.ADD_PLACE
                }
            )
            page == PublicationPage.ADD_PLACE -> LazyColumn(
                modifier = modifier.imePadding(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The city field is display-only here; the city can be changed only from the form
                // page.
                item { PublicationField(value = state.city.name, label = "活动城市", onValueChange = {}, readOnly = true) }
                item { PublicationField(value = name, label = "地点名称", onValueChange = { name = it }, readOnly = state.saving) }
                item { PublicationField(value = address, label = "详细地址", onValueChange = { address = it }, readOnly = state.saving) }
                item {
                    PublicationField(
                        value = point?.let { "纬度 %.6f，经度 %.6f".format(Locale.ROOT, it.latitude, it.longitude) } ?: "未选点",
                        label = "坐标",
                        onValueChange = {},
                        readOnly = true
                    )
                    TextButton(onClick = { page = PublicationPage.PIN }, enabled = !state.saving, content = { Text("地图选点") })
                    // Clearing sets both halves to null, which makes point null and disables this
                    // button until a new point is picked.
                    TextButton(
                        onClick = {
                            mapLat = null
                            mapLng = null
                        },
                        enabled = !state.saving && point != null,
                        content = { Text("清除坐标") }
                    )
                }
                item { PublicationField(value = placeSource, label = "来源链接或说明", onValueChange = { placeSource = it }, readOnly = state.saving, multiline = true) }
                item { Text("地点审核通过后才会公开展示") }
                item {
                    PublicationError(state.error)
                    Button(
                        onClick = { viewModel.addPlace(name, address, point, placeSource) },
                        enabled = !state.saving,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("提交地点申请") }
                }
            }
            else -> ActivityPublicationFormContent(
                state = state,
                modifier = modifier,
                onPickCity = { page = PublicationPage.CITY },
                onQueryChange = viewModel::search,
                onPlaceChosen = viewModel::choosePlace,
                onAddPlace = {
                    name = state.query.trim()
                    address = ""
                    placeSource = ""
                    mapLat = null
                    mapLng = null
                    page = PublicationPage.ADD_PLACE
                },
                onFormUpdate = viewModel::updateForm,
                onUpload = viewModel::uploadPhoto,
                onSubmit = viewModel::submit
            )
        }
    }
}

@Composable
private fun ActivityPublicationFormContent(
    state: ActivityPublicationState,
    modifier: Modifier,
    onPickCity: () -> Unit,
    onQueryChange: (String) -> Unit,
    onPlaceChosen: (ActivityPlace) -> Unit,
    onAddPlace: () -> Unit,
    onFormUpdate: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    onUpload: (ContentResolver) -> Unit,
    onSubmit: (ContentResolver) -> Unit
) {
    val context = LocalContext.current
    val form = state.form
    // A cancelled pick returns a null uri and leaves the form unchanged; a picked image replaces
    // coverUri and clears photoFileName so the shown name no longer refers to an earlier upload.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { onFormUpdate { item -> item.copy(coverUri = it.toString(), photoFileName = null) } }
    }
    // Whether the category list is expanded is saved with the screen but reset to false after each
    // choice.
    var showCategories by rememberSaveable { mutableStateOf(false) }
    val selectedPlace = state.selectedPlace

    LazyColumn(
        modifier = modifier.imePadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            PublicationField(value = state.city.name, label = "活动城市", onValueChange = {}, readOnly = true)
            TextButton(onClick = onPickCity, enabled = !state.saving, content = { Text("切换城市") })
        }
        if (selectedPlace == null) {
            item {
                PublicationField(
                    value = state.query,
                    label = "搜索公开地点",
                    onValueChange = onQueryChange,
                    readOnly = state.saving
                )
            }
            // The spinner, the error and the results can show together; the list is not cleared
            // while a search runs.
            if (state.searching) item { CircularProgressIndicator(modifier = Modifier.padding(vertical = 4.dp)) }
            state.searchError?.let { error ->
                item {
                    Column(modifier = Modifier.padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(error, color = MaterialTheme.colorScheme.error)
                        // Retry re-sends the current query through the same change callback, so it
                        // runs the same search again.
                        TextButton(onClick = { onQueryChange(state.query) }, enabled = !state.saving, content = { Text("重试搜索") })
                    }
                }
            }
            // Place ids are used as lazy keys and must be unique within state.places, because
            // LazyColumn rejects duplicate keys.
            items(state.places, key = { it.id }) { place ->
                TextButton(
                    onClick = { onPlaceChosen(place) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "${place.label()}\n${place.addressText}",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start
                    )
                }
            }
            item {
                TextButton(onClick = onAddPlace, content = { Text("地点不存在？提交地点白名单申请") })
            }
        } else {
            item(key = "chosen-place") {
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    OutlinedTextField(
                        value = "地点：${selectedPlace.label()}\n${selectedPlace.addressText}",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        enabled = true,
                        readOnly = true,
                        label = { Text("已选地点") },
                        singleLine = false
                    )
                    // Sends the current place back through the same callback used for choosing
                    // one; whether that clears the selection is decided by the view model's
                    // choosePlace.
                    TextButton(onClick = { onPlaceChosen(selectedPlace) }, enabled = !state.saving, content = { Text("移除并重新选地点") })
                }
            }
            item {
                PublicationField(
                    value = form.title,
                    label = "活动标题",
                    onValueChange = { onFormUpdate { f -> f.copy(title = it) } },
                    readOnly = state.saving
                )
            }
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = { showCategories = !showCategories }, enabled = !state.saving, content = { Text("活动类型 · ${form.categoryLabel}") })
                }
            }
            if (showCategories) {
                // The category- prefix keeps these keys apart from other item keys in the list,
                // such as chosen-place.
                items(state.categories, key = { "category-" + it.category }) { option ->
                    TextButton(
                        onClick = {
                            onFormUpdate {
                                // A category without co-ed support forces roomAllowed to true and
                                // roomMode to "allowed". The
                                // sport entry is kept only if the new category is still a sports
                                // category; otherwise it is cleared.
                                it.copy(
                                    category = option.category,
                                    categoryLabel = option.label,
                                    roomMode = if (option.supportsCoed) it.roomMode else "allowed",
                                    roomAllowed = if (option.supportsCoed) it.roomAllowed else true,
                                    sportCategory = if (option.category in activitySportsCategories) it.sportCategory else ""
                                )
                            }
                            showCategories = false
                        },
                        enabled = !state.saving,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("${option.label} · ${option.coedLabel}") }
                }
            }
            // The sport field appears only for categories in activitySportsCategories, matching
            // the rule that clears sportCategory on switching to any other category.
            if (form.category in activitySportsCategories) {
                item {
                    PublicationField(
                        value = form.sportCategory,
                        label = "运动项目",
                        onValueChange = { value -> onFormUpdate { f -> f.copy(sportCategory = value) } },
                        readOnly = state.saving
                    )
                }
            }
            item {
                PublicationField(
                    value = form.detail,
                    label = "活动简介",
                    onValueChange = { onFormUpdate { f -> f.copy(detail = it) } },
                    readOnly = state.saving,
                    multiline = true
                )
            }
            // Text is parsed with toIntOrNull, so empty, non-numeric or too-large input stores
            // null and the field, which is rebuilt from the form, shows empty; typing 12a leaves
            // it blank.
            item {
                PublicationField(
                    value = form.maxParticipants?.toString().orEmpty(),
                    label = "人数上限",
                    onValueChange = { value -> onFormUpdate { f -> f.copy(maxParticipants = value.toIntOrNull()) } },
                    readOnly = state.saving
                )
            }
            item {
                PublicationField(
                    value = if (form.targetGender.isBlank()) Constants.activityGenderOptions.first().value else form.targetGender,
                    label = "目标人群",
                    onValueChange = { value -> onFormUpdate { f -> f.copy(targetGender = value) } },
                    readOnly = state.saving
                )
                TextButton(onClick = { onFormUpdate { f -> f.copy(targetGender = f.nextGender()) } }, enabled = !state.saving) { Text("男/女切换") }
            }
            item {
                PublicationField(
                    value = if (form.roomMode.isBlank()) Constants.activityRoomOptions.first().value else form.roomMode,
                    label = "房间状态",
                    onValueChange = { value -> onFormUpdate { f -> f.copy(roomMode = value) } },
                    readOnly = state.saving
                )
                // The toggle flips roomAllowed and sets roomMode to match: allowed true becomes
                // proposal with false, anything else becomes allowed with true.
                TextButton(
                    onClick = {
                        onFormUpdate { f ->
                            val next = if (f.roomAllowed) "proposal" else "allowed"
                            f.copy(roomMode = next, roomAllowed = !f.roomAllowed)
                        }
                    },
                    enabled = !state.saving
                ) { Text("允许/拼房切换") }
            }
            item {
                Text("最小参加门槛：${form.minTrustLevel}/5", modifier = Modifier.padding(top = 8.dp, bottom = 0.dp))
                // With range 0 to 5 and four steps the slider snaps to six positions, 0 through 5;
                // toInt truncates and coerceIn keeps the stored level in range.
                Slider(
                    value = form.minTrustLevel.toFloat(),
                    onValueChange = { value -> onFormUpdate { f -> f.copy(minTrustLevel = value.toInt().coerceIn(0, 5)) } },
                    valueRange = 0f..5f,
                    steps = 4,
                    enabled = !state.saving,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Start and end are picked on their own; nothing here checks that end falls after
            // start.
            item {
                PublicationDateButton(
                    label = "最早开始",
                    selected = form.start,
                    enabled = !state.saving,
                    onSelect = { value -> onFormUpdate { f -> f.copy(start = value) } }
                )
            }
            item {
                PublicationDateButton(
                    label = "最晚结束",
                    selected = form.end,
                    enabled = !state.saving,
                    onSelect = { value -> onFormUpdate { f -> f.copy(end = value) } }
                )
            }
            item { RegistrationTextItem(form, onFormUpdate, state) }
            item { RegistrationUrlItem(form, onFormUpdate, state) }
            item { SourceUrlItem(form, onFormUpdate, state) }
            // The field is disabled so it takes no focus or typing; the clickable modifier opens
            // the system photo picker limited to images unless a save or upload is running.
            item {
                OutlinedTextField(
                    value = form.coverUri ?: "",
                    onValueChange = { onFormUpdate { item -> item.copy(coverUri = it) } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !state.saving && !state.uploadingImage) {
                            launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    enabled = false,
                    readOnly = true,
                    label = { Text("点击照片区域选择照片") },
                    singleLine = false
                )
            }
            item {
                PublicationError(state.error)
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Shows the uploaded file name when set, else the raw cover uri; a newly
                    // picked image clears the name, so its uri is shown until an upload sets one.
                    if (!state.form.coverUri.isNullOrBlank()) {
                        Text("已上传：${state.form.photoFileName ?: state.form.coverUri}")
                    }
                }
                // Upload takes the content resolver from the local context so the view model can
                // read the picked uri.
                TextButton(
                    onClick = {
                        onUpload(context.contentResolver)
                    },
                    enabled = !state.saving && !state.uploadingImage
                ) {
                    if (state.uploadingImage) {
                        CircularProgressIndicator(modifier = Modifier.padding(6.dp).fillMaxWidth())
                    } else {
                        Text("从相册上传")
                    }
                }
            }
            // Submit also receives the context, which ActivitySubmitButton uses when calling
            // onSubmit.
            item { ActivitySubmitButton(onSubmit, state, context) }
        }
    }
}

@Composable
private fun PublicationDateButton(
    label: String,
    selected: OffsetDateTime?,
    enabled: Boolean,
    onSelect: (OffsetDateTime) -> Unit
) {
    val context = LocalContext.current
    TextButton(
        onClick = { pickActivityDate(context, selected, onSelect) },
        enabled = enabled
    ) {
        // Falls back to a placeholder when nothing is selected or formatStartAt returns null for
        // the value.
        Text("$label · ${formatStartAt(selected?.toString()) ?: "选择时间"}")
    }
}

/**
 * Shows a date dialog and, only after a date is set, a 24-hour time dialog; cancelling either
 * dialog never calls onSelect.
 */
private fun pickActivityDate(
    context: Context,
    selected: OffsetDateTime?,
    onSelect: (OffsetDateTime) -> Unit
) {
    // Starts at the selected moment converted into activityZone, or at the current time there, so
    // the dialogs show wall-clock values in that zone.
    val time = selected?.atZoneSameInstant(activityZone) ?: ZonedDateTime.now(activityZone)
    // Android date pickers count months from zero, so the month is lowered by one here and raised
    // by one in the callback: March passes 2 and 2 comes back as 3.
    DatePickerDialog(
        context,
        { _, year, month, day ->
            TimePickerDialog(
                context,
                { _, hour, minute ->
                    onSelect(
                        LocalDateTime.of(year, month + 1, day, hour, minute)
                            .atZone(activityZone)
                            .toOffsetDateTime()
                    )
                },
                time.hour,
                time.minute,
                true
            ).show()
        },
        time.year,
        time.monthValue - 1,
        time.dayOfMonth
    ).show()
}

@Composable
fun PublicationError(value: String?) {
    // Null or blank messages render nothing, so callers can pass state.error without checking it.
    if (!value.isNullOrBlank()) {
        Text(value, modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.error)
    }
}

@Composable
internal fun PublicationField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    readOnly: Boolean,
    multiline: Boolean = false
) {
    // The readOnly parameter is mapped to enabled, so a read-only field is a disabled field that
    // cannot be focused or edited; the real readOnly flag stays false.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = !readOnly,
        readOnly = false,
        label = { Text(label) },
        singleLine = !multiline
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicationScaffold(
    title: String,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit
) {
    // The back icon itself is clickable, so the caller's onBack, guarded or not, is the only back
    // action in the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", modifier = Modifier.clickable(onClick = onBack)) }
            )
        },
        containerColor = paper
    ) { padding ->
        content(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp, vertical = 6.dp))
    }
}
