/*
 * Turns an integration check on the app context into a report holding a pass flag and any error
 * messages.
 */
package com.yandex.mobile.ads.impl

import android.content.Context

class IntegrationStatus(
    private val appContext: Context,
    private val integrationChecker: IntegrationChecker
) {
    fun checkIntegration(): IntegrationReport {
        return when (val integrationState = integrationChecker.check(appContext)) {
            is IntegrationChecker.IntegrationState.Success -> IntegrationReport(true, emptyList())
            is IntegrationChecker.IntegrationState.IntegrationErrors -> {
                // Only each error's message text is kept, in the checker's order.
                IntegrationReport(false, integrationState.errors.map { it.message })
            }
        }
    }
}
