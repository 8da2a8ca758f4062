/*
 * Carries one nullable tab index as a string; equality compares it.
 */
package com.garmedor.translate.event

data class SkipEvent(val tabIndex: String?) {
}
