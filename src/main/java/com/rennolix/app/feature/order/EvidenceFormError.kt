package com.rennolix.app.feature.order

/**
 * A failed photo upload or evidence submit. The message is meant for the user and is shown inside
 * the evidence form, which stays open.
 */
class EvidenceFormError(message: String) : Exception(message)
