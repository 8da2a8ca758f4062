package com.garmedor.translate.event

/**
 * Posted when the saved push messages change; receivers reload them from prefs.
 */
class PushUpdateEvent
