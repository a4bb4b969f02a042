/*
 * Filter chips for the activities list that read the current choice from ActivitiesUiState and
 * send taps to ActivitiesViewModel. Each chip's selected flag is a plain equality test against
 * uiState, and the chips store no selection of their own.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rennolix.app.core.network.ActivityCategoryCount

/** 分类行首个芯片「全部」：未选分类时选中，点击清除分类。 */
@Composable
internal fun CityHeader(
    viewModel: ActivitiesViewModel,
    colors: SelectableChipColors,
    uiState: ActivitiesUiState,
) {
    FilterChip(
        selected = uiState.selectedCategory == null,
        onClick = { viewModel.selectCategory(null) },
        label = { Text("全部") },
        colors = colors,
    )
}

/** 单个分类芯片，标签后附该分类的活动数。 */
@Composable
internal fun CategoryChip(
    category: ActivityCategoryCount,
    viewModel: ActivitiesViewModel,
    colors: SelectableChipColors,
    uiState: ActivitiesUiState,
) {
    // The count is appended only when it is positive: label 跑步 with count 3 shows as 跑步 3, while a
    // count of 0 shows just 跑步.
    FilterChip(
        selected = uiState.selectedCategory == category.code,
        onClick = { viewModel.selectCategory(category.code) },
        label = { Text(if (category.count > 0) "${category.label} ${category.count}" else category.label) },
        colors = colors,
    )
}

/** 运动标签芯片；再次点击已选标签即取消（由 selectSport 处理）。 */
@Composable
internal fun SportTagChip(
    tag: String,
    viewModel: ActivitiesViewModel,
    colors: SelectableChipColors,
    uiState: ActivitiesUiState,
) {
    // Matching is exact string equality between sportTag and tag.
    FilterChip(
        selected = uiState.sportTag == tag,
        onClick = { viewModel.selectSport(tag) },
        label = { Text(tag) },
        colors = colors,
    )
}
