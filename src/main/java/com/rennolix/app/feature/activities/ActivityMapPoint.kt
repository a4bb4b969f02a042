package com.rennolix.app.feature.activities

/**
 * 地图选点结果，WGS-84（GPS）经纬度；与高德 GCJ-02 的换算在选点页完成。
 */
data class ActivityMapPoint(
    val latitude: Double,
    val longitude: Double,
)
