/*
 * Building blocks for the activity publish form's category picker and its place search results. A
 * category selection goes through onForm, which takes a transform of the current form, rather than
 * writing the form directly.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rennolix.app.core.network.ActivityCategoryOption
import com.rennolix.app.core.network.ActivityPlace

/** 选中一个分类：写入表单（代码与显示名）并收起分类列表。 */
internal fun CategoryOptionSelected(
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    option: ActivityCategoryOption,
    showCategories: MutableState<Boolean>,
) {
    // Code and label are set in one copy, so this path never updates one without the other.
    onForm { it.copy(category = option.category, categoryLabel = option.label) }
    showCategories.value = false
}

/** 分类按钮上的文字。 */
@Composable
internal fun CategoryOptionLabel(option: ActivityCategoryOption) {
    Text(option.label)
}

/** 地点搜索结果一行：显示名（含审核状态）与详细地址。 */
@Composable
internal fun ActivityPlaceButtonContent(place: ActivityPlace) {
    Column {
        Text(place.label(), style = MaterialTheme.typography.bodyLarge)
        Text(place.addressText, style = MaterialTheme.typography.bodySmall)
    }
}
