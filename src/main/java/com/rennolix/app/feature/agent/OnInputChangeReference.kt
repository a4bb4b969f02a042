/*
 * Lets onInputChange be passed where a (String) -> Unit callback is expected, forwarding the text
 * unchanged.
 */
package com.rennolix.app.feature.agent

/** Bound reference to [AgentChatViewModel.onInputChange]. */
private class OnInputChangeReference(private val viewModel: AgentChatViewModel) : (String) -> Unit {
    override fun invoke(input: String) {
        viewModel.onInputChange(input)
    }
}
