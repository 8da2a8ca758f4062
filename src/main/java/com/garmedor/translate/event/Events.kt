package com.garmedor.translate.event

/** Turns the float-ball switch of the home tab. */
class ToggleBallEvent

/** The float ball went off elsewhere; the home tab shows it off. */
class BallOffEvent

/** The home tab turned the float ball off. */
class FloatBallClosedEvent

/** Something shown on the main screen changed and is read again. */
class RefreshEvent

/** Asks the main screen to come back to the front. */
class ReturnEvent
