package com.garmedor.translate.event

/**
 * Posted by the float menu when it switches whole-window translation; value is the new state.
 */
class MenuToggleEvent(val type: Int, val value: Boolean)
