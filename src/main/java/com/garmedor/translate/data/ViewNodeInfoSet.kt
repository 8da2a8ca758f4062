/*
 * Collects text nodes in a depth-first walk from the active window's root. A node is kept when it
 * is visible and, for part translation, when its bounds contain the point. Kept nodes stay
 * unrecycled inside ViewNodeInfo until recycleNodeInfo or recycleNodeInfoSet frees them. All other
 * nodes are recycled during the walk.
 */
package com.garmedor.translate.data

import android.graphics.Rect
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo
import com.garmedor.translate.service.TextRecognizeService

/**
 * Walks the active window's node tree (through TextRecognizeService) for the text nodes under a
 * point or in the whole window.
 */
class ViewNodeInfoSet private constructor() {

    /** The text nodes, outermost first; null when the service or the window is missing. */
    fun getInfoSet(type: Int, x: Int, y: Int): ArrayList<ViewNodeInfo>? {
        val root = TextRecognizeService.instance?.rootInActiveWindow ?: return null
        val result = ArrayList<ViewNodeInfo>()
        walk(root, type, x, y, result)
        return result
    }

    private fun walk(node: AccessibilityNodeInfo, type: Int, x: Int, y: Int, result: ArrayList<ViewNodeInfo>) {
        val rect = Rect()
        node.getBoundsInScreen(rect)
        // An invisible node, or one that misses the point in part mode, is dropped with its whole
        // subtree, because its children are never fetched.
        if (!node.isVisibleToUser || (type == WALK_TREE_TYPE_FOR_PART_TRANSLATE && !containNodes(rect, x, y))) {
            node.recycle()
            return
        }
        // Text made only of digits, such as "42", is skipped. A node is added before its children,
        // so parents come first.
        val taken = !TextUtils.isEmpty(node.text) && !TextUtils.isDigitsOnly(node.text)
        if (taken) result.add(ViewNodeInfo(node))
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { walk(it, type, x, y, result) }
        }
        // Nodes added to result are not recycled here, because their ViewNodeInfo still holds
        // them.
        if (!taken) node.recycle()
    }

    /**
     * Returns an empty string when the service or the window is missing.
     */
    fun getCurrentPackageName(): String =
        TextRecognizeService.instance?.rootInActiveWindow?.packageName?.toString() ?: ""

    companion object {
        const val WALK_TREE_TYPE_FOR_PART_TRANSLATE = 1
        const val WALK_TREE_TYPE_FOR_GLOBAL_TRANSLATE = 2

        private val instance = ViewNodeInfoSet()

        fun getInstance() = instance

        fun containNodes(rect: Rect, x: Int, y: Int) = rect.contains(x, y)

        fun recycleNodeInfo(info: ViewNodeInfo) {
            info.nodeInfo?.recycle()
            info.nodeInfo = null
        }

        fun recycleNodeInfoSet(set: Collection<ViewNodeInfo>) {
            set.forEach { recycleNodeInfo(it) }
        }
    }
}
