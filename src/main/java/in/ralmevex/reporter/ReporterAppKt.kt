/*
 * Lets any Context reach the process-wide Graph through its application context.
 */
@file:JvmName("ReporterAppKt")

package `in`.ralmevex.reporter

import android.content.Context

val Context.graph: Graph get() = (applicationContext as ReporterApp).graph
