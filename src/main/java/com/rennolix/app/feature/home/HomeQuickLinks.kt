/*
 * Draws a row of four equal-width shortcut tiles, each sending its tap to its own callback.
 * `HomeQuickLinks` fixes the order and the width share of the tiles. `QuickLink` draws one tile as
 * an icon in a tinted circle above a label.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.WarmInk
import com.rennolix.app.core.designsystem.WarmOrange
import com.rennolix.app.core.designsystem.WarmOrangeSoft

/** 首页四个快捷入口：大企项目、附近活动、集市、发需求。 */
@Composable
internal fun HomeQuickLinks(
    onOpenEnterpriseProjects: () -> Unit,
    onOpenActivities: () -> Unit,
    onOpenMarket: () -> Unit,
    onOpenDemand: () -> Unit,
) {
    // Every child takes `weight(1f)`, so the weights use up all the width and `SpaceEvenly` has no
    // spare space to spread. Each tile gets a quarter of the row width after the 12dp side
    // padding.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // `Modifier.weight` exists only inside RowScope, so it is built here and passed in,
        // because `QuickLink`'s own Column is outside that scope.
        QuickLink(Icons.Outlined.Business, "大企项目", onOpenEnterpriseProjects, Modifier.weight(1f))
        QuickLink(Icons.Outlined.Place, "附近活动", onOpenActivities, Modifier.weight(1f))
        QuickLink(Icons.Outlined.Storefront, "集市", onOpenMarket, Modifier.weight(1f))
        QuickLink(Icons.Outlined.EditNote, "发需求", onOpenDemand, Modifier.weight(1f))
    }
}

/**
 * `clip` comes before `clickable`, so the press ripple keeps the 12dp rounded corners. The
 * vertical padding comes after it, so it stays inside the touch area.
 */
@Composable
private fun QuickLink(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The 44dp circle centres a 22dp icon. The icon has no description, so the label text is
        // what gets announced.
        Box(
            modifier = Modifier.size(44.dp).background(WarmOrangeSoft, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = WarmOrange, modifier = Modifier.size(22.dp))
        }
        // The label is the only text of the tile and names it for accessibility.
        Text(label, color = WarmInk, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
