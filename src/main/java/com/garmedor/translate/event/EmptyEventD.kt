/*
 * Like EmptyEventC, an empty class distinguished only by its type.
 */
package com.garmedor.translate.event

class EmptyEventD {
}
