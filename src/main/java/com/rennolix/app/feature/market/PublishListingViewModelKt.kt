/*
 * Exact names are checked first. Every acceptanceItems[…] path gets one caption whatever its
 * index, and unknown paths come back unchanged.
 */
package com.rennolix.app.feature.market

/** 把字段路径（含 acceptanceItems[0] 这类索引）映射成给用户看的中文标签。 */
fun fieldCaption(field: String): String = when {
	field == "title" -> "标题"
	field == "description" -> "描述"
	field == "coverUrl" -> "封面"
	field == "cityCode" -> "城市"
	field.startsWith("acceptanceItems[") -> "验收条款"
	else -> field
}
