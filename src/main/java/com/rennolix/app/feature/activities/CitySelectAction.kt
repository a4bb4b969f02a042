/*
 * A click callback that passes only the city's code to onSelect.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityCity

internal class CitySelectAction(
    private val onSelect: (String) -> Unit,
    private val city: ActivityCity,
) : () -> Unit {
    override fun invoke() = onSelect(city.code)
}
