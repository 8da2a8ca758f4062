/*
 * Copies a node's window id, text, screen bounds, class and package at construction. The node
 * itself stays in nodeInfo until it is recycled.
 */
package com.garmedor.translate.data

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo

/**
 * A text node found on screen. Text, bounds and names are copied when it is made, so they stay
 * readable after the node is recycled.
 */
class ViewNodeInfo(var nodeInfo: AccessibilityNodeInfo?) {
    /**
     * A null node gives window id -1, null strings and an empty Rect.
     */
    val windowId: Int = nodeInfo?.windowId ?: -1
    val text: String? = nodeInfo?.text?.toString()
    val rect: Rect = Rect().also { nodeInfo?.getBoundsInScreen(it) }
    val viewClassName: String? = nodeInfo?.className?.toString()
    val mPackageName: String? = nodeInfo?.packageName?.toString()
    var translationContent: String? = null

    override fun toString() = "ViewNodeInfo($viewClassName, $text, $rect)"
}
