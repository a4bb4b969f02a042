/*
 * Holds two fixed maps from upper-case codes to Chinese display strings: 16 category entries and 5
 * source entries.
 */
package com.rennolix.app.core.network

/**
 * 活动分类、入选方式的显示标签。
 */
val ActivityCategoryLabels: Map<String, String> = mapOf(
    "CULTURE" to "文旅",
    "MUNICIPAL" to "市政",
    "VENUE" to "场馆",
    "SPORTS" to "体育赛事",
    "SPORTS_VENUE" to "体育场馆活动",
    "SPORTS_PARTICIPATION" to "大众运动",
    "PRODUCT_LAUNCH" to "产品发布会",
    "TECH_CONFERENCE" to "科技大会与开发者活动",
    "EXHIBITION" to "展会展览",
    "LIVE_PERFORMANCE" to "演出",
    "MARKET_FAIR" to "市集",
    "PARENT_CHILD" to "亲子",
    "WORKSHOP" to "工作坊",
    "COMMUNITY" to "社团",
    "SQUARE_DANCE" to "广场舞",
    "OTHER" to "其他",
)

/**
 * Lookups are exact and case-sensitive, so an unlisted code such as lower-case "crawl" yields null
 * from get, and callers need their own fallback.
 */
val ActivitySourceLabels: Map<String, String> = mapOf(
    "CRAWL" to "平台采集",
    "USER_REPORT" to "个人发布",
    "ORG_REPORT" to "组织上报",
    "ADMIN" to "服务台录入",
    "CREATOR_IMPORT" to "创作者原帖",
)
