/*
 * Route names are compile-time string constants, so they can be used wherever a constant
 * expression is required.
 */
package com.example.ui

object AppNavDestinations {
    const val DASHBOARD_HOME = "dashboard_home"
    const val ONBOARDING_SPLASH = "onboarding_splash"
    const val PASSWORD_LOGIN = "password_login"
    const val BACKGROUND_PIN_LOCK = "background_pin_lock"
    const val RE_VERIFY_SIM = "re_verify_sim"
}
