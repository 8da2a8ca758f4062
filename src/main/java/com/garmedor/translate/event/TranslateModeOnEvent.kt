package com.garmedor.translate.event

/**
 * Posted by the float menu to turn translate mode back on; carries no fields.
 */
class TranslateModeOnEvent {
}
