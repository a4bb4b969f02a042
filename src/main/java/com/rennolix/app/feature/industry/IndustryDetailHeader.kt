/*
 * Builds the industry detail page's header from the shared project cover, amount, schedule and
 * qualification blocks, and adds the summary text and fixed button captions.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.warmInk2

/** 项目详情头：封面（主题名随目录加载补上）、金额、两个截止时间和资格要求。 */
@Composable
internal fun ProjectHeaderItem(item: IndustryItem, catalog: MutableState<IndustryCatalog?>) {
    Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
        // The topic name is looked up only once the catalog has loaded. Until then, or when the
        // item has no topic, the cover gets null, and reading catalog.value here recomposes the
        // header when the catalog arrives.
        IndustryProjectCover(item, item.topic?.let { catalog.value?.label(it) })
        IndustryProjectAmount(item)
        IndustryProjectSchedule(item)
        IndustryProjectQualification(item, comfortableDensity = false)
    }
}

/** 项目摘要正文。 */
@Composable
internal fun SummaryItem(text: String) {
    Text(text, color = warmInk2, style = MaterialTheme.typography.bodyMedium)
}

/** 详情页按钮文案。 */
@Composable
internal fun DetailSourceLabel() {
    Text("查看信息来源")
}

@Composable
internal fun DetailActivityLabel() {
    Text("查看关联活动")
}

@Composable
internal fun DetailOutcomesLabel() {
    Text("记录进展")
}
