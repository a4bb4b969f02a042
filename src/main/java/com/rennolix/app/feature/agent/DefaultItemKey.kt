package com.rennolix.app.feature.agent

/** Default per-item lambda that always yields null. */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * Stateless, so one shared instance serves every list.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
