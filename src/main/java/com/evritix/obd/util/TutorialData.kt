/*
 * Holds one tutorial entry's integer values; the description and both images may be null.
 */
package com.evritix.obd.util

data class TutorialData(
        val title: Int,
        val desc: Int?,
        val layoutType: Int,
        val image1: Int?,
        val image2: Int?
)
