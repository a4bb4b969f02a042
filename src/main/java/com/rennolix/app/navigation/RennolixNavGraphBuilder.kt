/*
 * Packages the nav controller, both content composables, the splash callbacks and the selected tab
 * into a function object of type (NavGraphBuilder) -> Unit. It can then be passed wherever a
 * graph-building lambda is expected, and applying it to a graph runs buildRennolixNavGraph with
 * these stored values.
 */
package com.rennolix.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

@Suppress("LongParameterList")
internal class RennolixNavGraphBuilder(
    private val navController: NavHostController,
    private val firstContent: @Composable (route: NavBackStackEntry) -> Unit,
    private val splashContent: @Composable (
        onFinished: (loggedIn: Boolean) -> Unit,
        onDeclined: () -> Unit,
    ) -> Unit,
    private val onDeclined: () -> Unit,
    private val secondContent: @Composable (route: NavBackStackEntry) -> Unit,
    private val tab: MainTab,
) : (NavGraphBuilder) -> Unit {

    /**
     * Forwards every constructor value, plus the graph being built, to buildRennolixNavGraph.
     */
    override fun invoke(graph: NavGraphBuilder) {
        // Named arguments keep the mapping explicit, because firstContent and secondContent share
        // a type and could be swapped silently if passed by position.
        buildRennolixNavGraph(
            navController = navController,
            firstContent = firstContent,
            splashContent = splashContent,
            onDeclined = onDeclined,
            secondContent = secondContent,
            tab = tab,
            graph = graph,
        )
    }
}
